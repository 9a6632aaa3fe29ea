/*
 * Shows a patient's reminder events in a swipe-menu list and opens the detail screen for a tapped
 * event. loadAffairs posts the patient id, stores the grouped reply in affairList and hands it to
 * RemindAdapter, switching between the list and the empty view. The right title button opens
 * AffairRemindActivity with the patient info and name list from this screen's intent. A separate
 * view opens OutDateAffairActivity. Data is requested again on every onResume, so changes made on
 * screens opened from here show on return.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.follow_up.OutDateAffairActivity;
import com.galvavex.assistant.activity.patient.adapter.RemindAdapter;
import com.galvavex.assistant.data.PatientAffair;
import com.galvavex.assistant.data.UserAppRefreshInfo;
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

/**
 * 事件提醒
 */
@ContentView(R.layout.activity_patient_affair_remind)
public class PatientAffairRemindActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;
    @ViewInject(R.id.btn_right)
    private ImageButton btnRight;
    /**
     * Empty-state layout; it is inflated once in onCreate, and later visibility calls on the stub
     * apply to the inflated view.
     */
    @ViewInject(R.id.empty)
    private ViewStub emptyStub;
    @ViewInject(R.id.listView)
    private SwipeMenuRecyclerView listView;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        Intent intent = new Intent(getBaseContext(), AffairRemindActivity.class);
        intent.putExtra("patient_info", patientInfo);
        intent.putExtra("wx_pid", wxPid);
        // Forwards the name list received in onCreate unchanged; getStringArrayListExtra returns
        // null when the caller passed none, replacing the field's initial empty list.
        intent.putStringArrayListExtra("nameList", nameList);
        startActivity(intent);
    }

    @Event(value = R.id.tv_out_date_affair, type = View.OnClickListener.class)
    private void onClick_outDateAffair(View v) {
        Intent intent = new Intent(getBaseContext(), OutDateAffairActivity.class);
        intent.putExtra("wx_pid", wxPid);
        startActivity(intent);
    }

    private String wxPid;
    private RemindAdapter adapter;
    private TextView tvMessage;
    private String patientInfo;

    //扁平化后的List
    private List<Object> flatAffairs;
    private String selectedScheduleId;
    /**
     * Groups from the last reply; each has a key and a list of Data items.
     */
    private List<PatientAffair> affairList;
    ArrayList<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        wxPid = getIntent().getStringExtra("wx_pid");
        patientInfo = getIntent().getStringExtra("patient_info");
        nameList = getIntent().getStringArrayListExtra("nameList");

        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.mipmap.add_affair_remind);
        tvTitle.setText(getString(R.string.ac_patient_affair));
        // inflate() can run only once per stub; tvMessage is kept from it, and the view stays
        // hidden until a load decides.
        tvMessage = (TextView) emptyStub.inflate().findViewById(R.id.tv_message);
        emptyStub.setVisibility(View.INVISIBLE);

//设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        listView.setLayoutManager(layoutManager);
        //设置Item分隔线
        listView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).positionInsideItem(true).build());
        //设置菜单打开、关闭时加速器
        listView.setOpenInterpolator(new BounceInterpolator());
        listView.setCloseInterpolator(new BounceInterpolator());

        // The request is asynchronous, so the adapter created just below is expected to be set by
        // the time onSuccess calls setAffairs.
        loadAffairs();

        adapter = new RemindAdapter(this, listView);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RemindAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The flag branch reads the tapped row from flatAffairs; the other branch rebuilds
                // the row order itself from affairList.
                if (UserAppRefreshInfo.getInstance().isRefreshPatientAffair()) {
                    PatientAffair.Data data = (PatientAffair.Data) flatAffairs.get(position);
                    String wxpid = data.getWx_pid();
                    selectedScheduleId = data.getId();
                    // Opens the detail screen with the event's own wx_pid and its id as
                    // schedule_id; selectedScheduleId keeps that id.
                    Intent intent = new Intent(getBaseContext(), AffairDetailActivity.class);
                    intent.putExtra("wx_pid", wxpid);
                    intent.putExtra("schedule_id", selectedScheduleId);
                    startActivity(intent);
                } else {
                    // Rebuilds the adapter's row order: each group's key, then its Data items. For
                    // group A with two items and group B with one, the list is keyA, a1, a2, keyB,
                    // b1, so position 2 is a2. position must land on a Data row for the cast
                    // below.
                    List<Object> list = new ArrayList<>();
                    for (PatientAffair pa : affairList) {
                        list.add(pa.getKey());
                        for (PatientAffair.Data d : pa.getData()) {
                            list.add(d);
                        }
                    }
                    PatientAffair.Data data = (PatientAffair.Data) list.get(position);
                    String wxpid = data.getWx_pid();
                    selectedScheduleId = data.getId();
                    Intent intent = new Intent(getBaseContext(), AffairDetailActivity.class);
                    intent.putExtra("wx_pid", wxpid);
                    intent.putExtra("schedule_id", selectedScheduleId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. The refresh flag is cleared here after its own reload, and its
        // value also decides which branch onItemClick takes later.
        loadAffairs();
        if (UserAppRefreshInfo.getInstance().isRefreshPatientAffair()) {
            loadAffairs();
            UserAppRefreshInfo.getInstance().setRefreshPatientAffair(false);
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    public void registerUpdateReceiver() {
        emptyStub.setVisibility(View.VISIBLE);
        tvMessage.setText("无患者日程提醒");
    }

    public void loadAffairs() {
        HttpRequests.getInstance().postRequest("https://api.healthapp.example/schedule/ScheRemid")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientAffairParser() {
                    // Failure leaves the current rows and views as they are.
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(PatientAffairResponse response) {
                        // A null list counts as empty and swaps the list for the empty view, while
                        // any non-null list, even one with no groups, shows the list. The adapter
                        // receives the list either way, null included.
                        affairList = response.getPatientAffairList();
                        if (affairList == null) {
                            emptyStub.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyStub.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        adapter.setAffairs(affairList);
                    }
                });
    }

    public void flatten(List<ArrayList<Object>> origin) {
        if (flatAffairs == null) {
            flatAffairs = new ArrayList<>();
        }
        flatAffairs.clear();

        int size = origin.size();
        for (int i = 0; i < size; i++) {
            ArrayList<Object> value = origin.get(i);
            for (int j = 0; j < value.size(); j++) {
                flatAffairs.add(origin.get(i).get(j));
            }
        }
    }
}
