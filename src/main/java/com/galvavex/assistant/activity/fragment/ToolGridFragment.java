/*
 * Shows one grid of tool shortcuts and opens the matching screen when a cell is tapped.
 * newInstance stores the tool type both in a field and in the fragment's arguments, and
 * onCreateView reads it back from the arguments before handing it to FollowupToolAdapter.
 * onItemClick then maps the tapped position to a screen with the same type: type 0 has eight
 * positions and type 1 has one, while any other type or position does nothing.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.follow_up.DepartAffairActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpDepActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpPlanActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpReplyActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpTableActivity;
import com.galvavex.assistant.activity.follow_up.MessageLabelGroupSelectActivity;
import com.galvavex.assistant.activity.follow_up.PatientEducationActivity;
import com.galvavex.assistant.activity.fragment.search.FollowupToolAdapter;
import com.galvavex.assistant.view.NoScroolGridView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class ToolGridFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    /**
     * Set through newInstance and kept in arguments, so a fragment recreated by the system
     * restores it.
     */
    private int toolType;

    /**
     * Use this instead of the constructor, so the type is kept in arguments and survives when the
     * system recreates the fragment.
     */
    public static ToolGridFragment newInstance(int toolType)
    {
        ToolGridFragment fragment = new ToolGridFragment();
        fragment.toolType = toolType;
        Bundle args = new Bundle();
        args.putInt("tool_type", toolType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            // The argument wins; the field's current value is the fallback when the key is
            // missing.
            toolType = getArguments().getInt("tool_type", toolType);
        }
        View view = inflater.inflate(R.layout.fragment_tool_common, null);
        x.view().inject(this, view);

        NoScroolGridView gridView = (NoScroolGridView) view.findViewById(R.id.grid_view);
        // The adapter gets the same type, so the cell it shows at each position must match the
        // switch in onItemClick.
        gridView.setAdapter(new FollowupToolAdapter(activity, toolType));
        gridView.setOnItemClickListener(this);

        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions follow the adapter's order for type 0; for example tapping the fourth cell,
        // position 3, opens the patient education screen.
        if (toolType == 0)
        {
            switch (position)
            {
                case 0: // 随访数据
                    Intent followEchartsIntent = new Intent(activity, WebViewActivity.class);
                    // The database name and token are read from the app at tap time and appended
                    // as query parameters, so the web page gets the current session's values.
                    followEchartsIntent.putExtra("url_webview",
                            "https://api.clinic-app.example/Chart/Follow_chart?"
                                    + "dbname=" + GalvaVexApp.getInstance().getDbName() + "&"
                                    + "token=" + GalvaVexApp.getInstance().getToken());
                    startActivity(followEchartsIntent);
                    break;
                case 1: // 随访计划
                    Intent followIntent = new Intent(getActivity(), FollowUpPlanActivity.class);
                    startActivity(followIntent);
                    break;
                case 2: // 科室事务
                    Intent intent3 = new Intent(getActivity(), DepartAffairActivity.class);
                    startActivity(intent3);
                    break;

                case 3: // 健康宣教
                    Intent intent4 = new Intent(getActivity(), PatientEducationActivity.class);
                    startActivity(intent4);
                    break;
                case 4: // 随访列表
                    Intent intent5 = new Intent(getActivity(), FollowUpTableActivity.class);
                    startActivity(intent5);
                    break;
                case 5: // 科室简介
                    Intent intent6 = new Intent(getActivity(), FollowUpDepActivity.class);
                    startActivity(intent6);
                    break;
                case 6: // 统一回复
                    Intent intent7 = new Intent(getActivity(), FollowUpReplyActivity.class);
                    startActivity(intent7);
                    break;
                case 7: // 群发助手
                    // These extras open the group-select screen in double-selection mode, jumping
                    // to all patients, with the source label in "from".
                    Intent intent8 = new Intent(activity, MessageLabelGroupSelectActivity.class);
                    intent8.putExtra("is_double_selected_mode", true);
                    intent8.putExtra("jump_to_all_patient", true);
                    intent8.putExtra("from", "群发助手");
                    startActivity(intent8);
                    break;
                default:
                    break;
            }
        }
        else if (toolType == 1)
        {
            switch (position)
            {
                case 0: // 临床工具
                    // Type 1 has only this position; the web page gets no session parameters.
                    Intent followEchartsIntent = new Intent(activity, WebViewActivity.class);
                    followEchartsIntent.putExtra("url_webview", "https://api.clinic-app.example/Medical/MedicalTools");
                    startActivity(followEchartsIntent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the analytics page record on each resume; onPause ends it under the same class
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
