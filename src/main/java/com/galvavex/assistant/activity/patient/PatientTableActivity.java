/*
 * Shows the survey tables that one patient, given by wx_pid in the intent, has filled in. Unlike
 * the report list, it loads once in onCreate and again on each pull-down, not on resume, so
 * returning from another page shows the old data until the user pulls. Every load fetches the full
 * list and replaces the adapter's tables; pull-up is disabled.
 */
package com.galvavex.assistant.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientTableAdapter;
import com.galvavex.assistant.data.response.PatientTableListResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.PatientTableListParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 患者填写的调查表
 */
@ContentView(R.layout.ac_patient_table)
public class PatientTableActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.listView)
    private PullToRefreshListView refreshListView;

    private PatientTableAdapter tableAdapter;
    /**
     * Read once in onCreate and reused as the only query parameter of every load.
     */
    private String wxPid;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxPid = getIntent().getStringExtra("wx_pid");
        titleView.setText("患者填写调查表");
        tableAdapter = new PatientTableAdapter(this);
        // Pull from start only; onPullUpToRefresh stays empty because there is no paging.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setAdapter(tableAdapter);
        loadTables();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadTables();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Both callbacks end the refresh indicator so the spinner never stays after a pull; on failure
     * the previous tables remain.
     */
    private void loadTables() {
        HttpRequests.getInstance().getRequest("https://api.followup.example/survey/PatientsSL")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientTableListParser() {
                    @Override
                    public void onFailure() {
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(PatientTableListResponse response) {
                        refreshListView.onRefreshComplete();
                        // Replaces the adapter's tables with the full list from the response.
                        tableAdapter.setTables(response.getPatientTableList());
                    }
                });
    }
}
