/*
 * Search home page: shows case labels as a tag cloud and shortcuts to the favourite, group,
 * follow-up and search-history screens, each list opening CaseListActivity with its own extras.
 * loadLabels fetches the label list, stores it, and posts to labelHandler, which hands it to the
 * tag cloud with a limit of 3. The tag cloud reports overflow through onOverflowChanged, which
 * shows the "more" toggle, and the toggle switches the limit between 3 and Integer.MAX_VALUE. A
 * tag click maps its position back into labels to build the case-list intent.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.fragment.search.CaseLabelAdapter;
import com.galvavex.assistant.data.CaseLabelForSearch;
import com.galvavex.assistant.data.response.CaseLabelResponseForSearch;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.CaseLabelSearchParser;
import com.galvavex.assistant.view.CloudTag.TagCloudLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索页
 */

public class SearchFragment extends BaseFragment implements TagCloudLayout.OnOverflowListener {

    @ViewInject(R.id.container) private TagCloudLayout tagCloudLayout;
    @ViewInject(R.id.tv_more) private TextView tvMoreTag;

    /**
     * Written by the network callback and read by the handler and the tag-click listener; click
     * positions index this list, so it must be the same list given to the adapter.
     */
    private List<CaseLabelForSearch> labels;
    private CaseLabelAdapter tagAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_normal_search, null);
        x.view().inject(this, view);
        tagAdapter = new CaseLabelAdapter(getActivity());
        tagCloudLayout.setListener(this);
        tagCloudLayout.setItemClickListener(new TagCloudLayout.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Positions come from tags built from labels, so the list is already loaded when a
                // tag can be tapped.
                CaseLabelForSearch label = labels.get(position);
                Intent intent=new Intent(activity,CaseListActivity.class);
                intent.putExtra("label_id",label.getId());
                if (label.isDepart()){
                    // Department labels get the "(科室)" suffix on both the label name and the
                    // screen title; other labels pass their name unchanged.
                    intent.putExtra("label_name",label.getLabel_name()+"(科室)");
                    intent.putExtra("table_name",label.getLabel_name()+"(科室)");
                }else {
                    intent.putExtra("label_name",label.getLabel_name());
                    intent.putExtra("table_name",label.getLabel_name());
                }
                intent.putExtra("label_type",label.getCategory());
                intent.putExtra("rules_desc",label.getRules_desc());
                startActivity(intent);
            }
        });
        loadLabels();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Event(value = R.id.tv_more, type = View.OnClickListener.class)
    private void onClick_btnMoreLabel(View view) {
        // The toggle's selected state is the expanded flag: selected means every tag is shown.
        if (tvMoreTag.isSelected()) {
            tvMoreTag.setSelected(false);
            tvMoreTag.setText("展开全部");
            tagCloudLayout.setAdapter(tagAdapter, 3);
        } else {
            tvMoreTag.setSelected(true);
            tvMoreTag.setText("收起");
            // Integer.MAX_VALUE lifts the limit so every tag is shown.
            tagCloudLayout.setAdapter(tagAdapter, Integer.MAX_VALUE);
        }
    }

    @Event(value = R.id.btn_to_collection, type = View.OnClickListener.class)
    private void onClick_btnCollection(View view) {
        Intent intent=new Intent(getActivity(),CaseListActivity.class);
        intent.putExtra("case_is_colletion",true);
        intent.putExtra("table_name",getString(R.string.my_favor));
        intent.putExtra("is_case_list",true);
        startActivity(intent);
    }

    @Event(value = R.id.btn_to_group, type = View.OnClickListener.class)
    private void onClick_btnGroup(View view) {
        Intent intent = new Intent(getActivity(), CaseListActivity.class);
        // Needs the app's user info to be loaded, since getGroup_id is called on it directly.
        intent.putExtra("group_id", GalvaVexApp.getInstance().getUserInfo().getGroup_id());
        intent.putExtra("table_name", getString(R.string.group_patient));
        intent.putExtra("is_case_list", true);
        startActivity(intent);
    }

    @Event(value = R.id.btn_follow, type = View.OnClickListener.class)
    private void onClick_btnFollowUp(View view) {
        Intent intent=new Intent(getActivity(),CaseListActivity.class);
        intent.putExtra("case_is_followup",true);
        intent.putExtra("table_name",getString(R.string.follow_up));
        intent.putExtra("is_case_list",true);
        startActivity(intent);
    }

    @Event(R.id.btn_search)
    private void onClick_btnSearch(View view) {
        startActivity(new Intent(getActivity(), SearchHistoryActivity.class));
        // Zero resources turn off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onOverflowChanged(boolean swipeEnable) {
        // The "more" toggle is shown only while the tag cloud reports overflow.
        tvMoreTag.setVisibility(swipeEnable ? View.VISIBLE : View.GONE);
    }

    private void loadLabels() {
        HttpRequests.getInstance().getRequest("https://api.health-assist.example/Labels/Label_list")
                .build()
                .execute(new CaseLabelSearchParser() {

                    // On failure the tag cloud stays empty and nothing is shown to the user.
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(CaseLabelResponseForSearch response) {
                        labels = response.getLabelList();
                        // The result is passed through labelHandler so the adapter is updated on
                        // that handler's thread.
                        labelHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * each message reloads the tags from labels.
     */
    Handler labelHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tagAdapter.setLabels(labels);
            // Each load resets the tag cloud to the limit of 3, whatever the toggle currently
            // shows.
            tagCloudLayout.setAdapter(tagAdapter, 3);
        }
    };

}
