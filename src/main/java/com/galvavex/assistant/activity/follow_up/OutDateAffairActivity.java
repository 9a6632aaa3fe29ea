/*
 * Shows a patient's expired schedule entries, fetched from the server for the wx_pid passed in the
 * intent. loadAffairs posts the request and hands the parsed list to the AffairAdapter, switching
 * between the list and the empty-message stub. It runs from onCreate and again from every
 * onResume, so the list reloads each time the screen comes back. Tapping a row flattens the
 * affairs into key and entry objects to find the tapped entry, then opens its detail screen with
 * that entry's patient id and schedule id.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.AffairDetailActivity;
import com.galvavex.assistant.activity.patient.adapter.AffairAdapter;
import com.galvavex.assistant.data.PatientAffair;
import com.galvavex.assistant.data.response.PatientAffairResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.PatientAffairParser;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_out_date_affair)
public class OutDateAffairActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleView;//title
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;//左按钮
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;//右按钮
    @ViewInject(R.id.empty)
    private ViewStub emptyStub;

    private String wxPid;
    private String scheduleId;

    @ViewInject(R.id.listView)
    private SwipeMenuRecyclerView listView;
    /***患者日程数据源*******/
    private List<PatientAffair> affairs;
    private AffairAdapter affairAdapter;

    /**
     * 左上角返回按钮
     */
    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("过期日程");//title
        rightButton.setVisibility(View.GONE);//右按钮不可见
        leftButton.setVisibility(View.VISIBLE);//左按钮可见
        // The stub is inflated once here so its message can be set to the no-expired-schedule
        // text; it then stays hidden until a load result shows it.
        View inflate = emptyStub.inflate();
        TextView mess = (TextView) inflate.findViewById(R.id.tv_message);
        mess.setText("无过期日程");
        emptyStub.setVisibility(View.INVISIBLE);
        wxPid = getIntent().getStringExtra("wx_pid");

        // init
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).positionInsideItem(true).build());
        listView.setOpenInterpolator(new BounceInterpolator());
        listView.setCloseInterpolator(new BounceInterpolator());
        // 初始化ListView上的患者数据源
        loadAffairs();
        // The adapter is created after loadAffairs has already sent its request; the response
        // callback feeds its list into this adapter.
        affairAdapter = new AffairAdapter(this, listView);
        listView.setAdapter(affairAdapter);
        affairAdapter.setOnItemClickListener(new AffairAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rebuilds the rows as each affair's key followed by its data entries, so a row
                // position can be looked up in this sequence. Example: affair A with 2 entries and
                // affair B with 1 give [A key, A1, A2, B key, B1], and position 4 resolves to B1.
                List<Object> objects = new ArrayList<>();
                for (PatientAffair affair : affairs) {
                    objects.add(affair.getKey());
                    List<PatientAffair.Data> data = affair.getData();
                    for (PatientAffair.Data affairData : data) {
                        objects.add(affairData);
                    }
                }
                PatientAffair.Data data = (PatientAffair.Data) objects.get(position);
                String wx_pid = data.getWx_pid();
                // The tapped entry's id is kept in scheduleId and sent with that entry's own
                // wx_pid, not the activity's wxPid.
                scheduleId = data.getId();
                Intent intent = new Intent(getBaseContext(), AffairDetailActivity.class);
                intent.putExtra("wx_pid",wx_pid);
                intent.putExtra("schedule_id",scheduleId);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list after returning from the detail screen; on first start
        // it follows right after the load issued in onCreate.
        loadAffairs();
        // 友盟页面统计(start)
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // 友盟页面统计(end)
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟页面统计(start)
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        // 友盟页面统计(end)
    }



    /**
     * 显示空视图
     */
    public void registerUpdateReceiver() {
        // Only makes the empty stub visible; it changes neither the list view nor the adapter.
        emptyStub.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化患者数据源
     */
    private void loadAffairs() {
        // Posts wx_pid to the expired-reminder endpoint; a failure does nothing, leaving the
        // current list and views as they were.
        HttpRequests.getInstance().postRequest("https://api.app.example/schedule/ScheOutRemid").addParams("wx_pid", wxPid)
                .build().execute(new PatientAffairParser() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(PatientAffairResponse data) {
                affairs = data.getPatientAffairList();

                // Only a null list shows the empty stub; an empty but non-null list keeps the list
                // visible with no rows.
                if (affairs == null) {
                    emptyStub.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyStub.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // The adapter receives the result even when it is null.
                affairAdapter.setAffairs(affairs);
            }
        });
    }

}
