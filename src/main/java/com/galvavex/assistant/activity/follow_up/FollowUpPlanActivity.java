/*
 * Shows a pull-to-refresh list of follow-up plans fetched from the server, optionally filtered by
 * the "wx_pid" and "userid" extras. Tapping a plan opens CreatePlanActivity to edit it, and a
 * separate button opens it with a blank plan. registerUpdateReceiver performs the fetch and
 * replaces planList, which both the adapter and the click handlers index into. That fetch runs in
 * onCreate, on every onResume and on pull-down. A long press offers a one-item delete menu; on
 * success the plan is removed locally without refetching. An empty view inflated from a ViewStub
 * and a divider line are toggled to match whether any plans are shown.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.follow_up.adapter.FollowUpPlanAdapter;
import com.galvavex.assistant.common.ContextMenuDialog;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.FollowUpPlan;
import com.galvavex.assistant.data.response.FollowUpPlanListResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.FollowUpPlanListParser;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 随访方案列表
 */
@ContentView(R.layout.ac_followup_plan)
public class FollowUpPlanActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.line)
    private View lineView;
    @ViewInject(R.id.empty)
    private ViewStub emptyStub;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private FollowUpPlanAdapter planAdapter;
    /**
     * Replaced by each successful fetch and shrunk by deletes, then handed to the adapter with
     * setPlans. Taps and long presses index it with adapter positions, so it has to match what the
     * adapter was last given.
     */
    private List<FollowUpPlan> planList;
    private String wxPid;
    /**
     * Derived from wxPid in onCreate. It decides whether item taps pass a followup_plan_event_type
     * extra.
     */
    private boolean hasWxPid;
    private boolean isGroup;

    private String userId;
    private int descLength;
    private boolean patientInfo;
    private boolean jumpFromChat;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }


    @Event(value = R.id.btn_createRelay, type = View.OnClickListener.class)
    private void onClick_btnCreateRelay(View view) {
        //空白方案
        Intent intent = new Intent(getBaseContext(), CreatePlanActivity.class);
        intent.putExtra("is_empty_followup_plan", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxPid = getIntent().getStringExtra("wx_pid");
        isGroup = getIntent().getBooleanExtra("is_group", false);
        userId = getIntent().getStringExtra("userid");
        // Defaults to 1 when the extra is absent. In this class it is only forwarded to
        // CreatePlanActivity.
        descLength = getIntent().getIntExtra("desc_length", 1);//默认为1

        patientInfo = getIntent().getBooleanExtra("patient_info", false);
        jumpFromChat = getIntent().getBooleanExtra("jump_from_chat", false);

        hasWxPid = !TextUtils.isEmpty(wxPid);
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.ac_followup_plan));
        // Inflating once here means later setVisibility calls on the stub show or hide the
        // inflated empty view, because a ViewStub passes visibility to the view it inflated. The
        // view stays hidden until a load decides.
        TextView messageView = (TextView) emptyStub.inflate().findViewById(R.id.tv_message);
        messageView.setText(R.string.follow_up_plan_empty);
        emptyStub.setVisibility(View.GONE);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        planAdapter = new FollowUpPlanAdapter(this);
        listView.setAdapter(planAdapter);
        // The long-click listener goes on the inner ListView wrapped by PullToRefreshListView. Its
        // positions still include header rows, so onItemLongClick subtracts them.
        listView.getRefreshableView().setOnItemLongClickListener(this);
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Reloads on every return to this screen, so plans created or edited in CreatePlanActivity
        // show up without a manual pull.
        registerUpdateReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reruns the same full fetch. Both of its callbacks call onRefreshComplete,
        // which stops the refresh indicator.
        registerUpdateReceiver();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions count the header rows the pull-to-refresh list adds, so those are
        // subtracted before indexing planList. For example, with one header, tapping position 3
        // opens planList.get(2).
        position = position - this.listView.getRefreshableView().getHeaderViewsCount();
        FollowUpPlan followUpPlan = planList.get(position);
        Intent intent = new Intent(getBaseContext(), CreatePlanActivity.class);
        intent.putExtra("followup_plan_id", followUpPlan.getFp_id());
        intent.putExtra("table_name", "编辑随访方案");
        intent.putExtra("wx_pid", wxPid);
        intent.putExtra("is_group", isGroup);
        intent.putExtra("is_empty_followup_plan", false);
        intent.putExtra("patient_info", patientInfo);
        intent.putExtra("jump_from_chat", jumpFromChat);
        intent.putExtra("desc_length", descLength);
        //wx_pid 不为空时 传入event_type
        if (hasWxPid) {
            // isIn_fplan picks TYPE_PLAN_SELECTED or TYPE_PLAN_UNSELECT. Without a wx_pid the
            // extra is never put, so CreatePlanActivity gets no event type.
            if (followUpPlan.isIn_fplan()) {//随访中的
                intent.putExtra("followup_plan_event_type", Constant.TYPE_PLAN_SELECTED);
            } else {//未随访的
                intent.putExtra("followup_plan_event_type", Constant.TYPE_PLAN_UNSELECT);
            }
        }
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - this.listView.getRefreshableView().getHeaderViewsCount();
        showItemMenu(position);
        // Returning true consumes the long press, so no item click fires after it.
        return true;
    }

    private void showItemMenu(final int position) {
        String[] items = new String[]{"删除"};
        ContextMenuDialog menuDialog = new ContextMenuDialog(this, items, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs each menu item view's tag to be an Integer. Index 0 is the single
                // entry, and any other index does nothing.
                int index = (int) v.getTag();
                switch (index) {
                    case 0:
                        deletePlan(position);
                        break;
                }
            }
        });
        menuDialog.show();
    }

    private void registerUpdateReceiver() {
        GetBuilder builder = HttpRequests.getInstance()
                .getRequest("https://api.assistant-service.example/followupplan/lists");
        // wx_pid narrows the list only outside a group context. When is_group is true, a given
        // wx_pid is not sent.
        if (!TextUtils.isEmpty(wxPid) && !isGroup) {
            builder.addParams("wx_pid", wxPid);
        }
        if (!TextUtils.isEmpty(userId)) {
            builder.addParams("userid", userId);
        }
        builder
                .build()
                .execute(new FollowUpPlanListParser() {
                    @Override
                    public void onFailure() {
                        // Stops the refresh indicator and shows the empty view with the divider
                        // hidden. The adapter's contents are not touched here.
                        listView.onRefreshComplete();
                        lineView.setVisibility(View.GONE);
                        emptyStub.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(FollowUpPlanListResponse response) {
                        listView.onRefreshComplete();
                        // The list is replaced rather than merged, so item positions from here on
                        // follow this response.
                        planList = response.getPlanList();
                        // A null or empty list shows the empty view. The adapter is cleared so no
                        // earlier rows stay on screen.
                        if (planList == null || planList.size() == 0) {
                            if (planList == null) {
                                // Swapped for an empty list so planList is never null after a
                                // successful load.
                                planList = new ArrayList<FollowUpPlan>();
                            }
                            planAdapter.setPlans(planList);
                            emptyStub.setVisibility(View.VISIBLE);
                            lineView.setVisibility(View.GONE);
                            return;
                        }
                        lineView.setVisibility(View.VISIBLE);
                        emptyStub.setVisibility(View.GONE);
                        planAdapter.setPlans(planList);
                    }
                });
    }

    private void deletePlan(final int position) {
        // The plan object is captured now. On success remove(plan) drops the first element equal
        // to it, rather than whatever sits at position by then.
        final FollowUpPlan plan = planList.get(position);
        HttpRequests.getInstance()
                .getRequest("https://api.assistant-service.example/followupplan/del")
                .addParams("fp_id", plan.getFp_id())
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {
                        // A failed delete leaves planList and the adapter as they were.
                        lineView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The list is updated locally without another fetch. When the last plan
                        // goes, the empty view replaces the divider.
                        planList.remove(plan);
                        planAdapter.setPlans(planList);
                        if (planList.size() == 0) {
                            lineView.setVisibility(View.GONE);
                            emptyStub.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
