/*
 * Shows department affairs in a vertical swipe-menu list. The host passes grouped affairs, a
 * business id and schedule times through setData, which hands them to the adapter after replacing
 * a null list with an empty one.
 */
package com.galvavex.assistant.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.adapter.AffairAdapter;
import com.galvavex.assistant.data.DepartAffair;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FollowUpFormFragment extends BaseFragment implements View.OnClickListener
{
    @ViewInject(R.id.listView)
    public SwipeMenuRecyclerView recyclerView;

    public AffairAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_form, null);
        x.view().inject(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Dividers are drawn inside each item's bounds rather than between the items.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).positionInsideItem(true).build());
        // Swipe menus open and close with a bouncing motion.
        recyclerView.setOpenInterpolator(new BounceInterpolator());
        recyclerView.setCloseInterpolator(new BounceInterpolator());
        // The adapter receives the RecyclerView itself as well as the activity.
        adapter = new AffairAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        return view;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onClick(View view)
    {

    }

    /**
     * 重新设置数据
     */
    public void setData(List<DepartAffair> affairs, int bizId, List<String> scheduleTimes)
    {
        // Requires onCreateView to have run, since the adapter is created there.
        if (affairs == null)
        {
            affairs = new ArrayList<>();
        }
        adapter.setAffairs(affairs, bizId, scheduleTimes);
    }
}
