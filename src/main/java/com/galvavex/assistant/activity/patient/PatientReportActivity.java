/*
 * Lists newly reported patients who are not yet linked to a record, grouped by month, in a
 * pull-to-refresh list. Data loads on every onResume and on pull-down. There is no paging, so
 * pull-up does nothing and each load replaces the adapter's data with the full response. Both
 * callbacks end the refresh indicator, and a failed load leaves the previous list on screen.
 */
package com.galvavex.assistant.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientReportAdapter;
import com.galvavex.assistant.data.response.MonthWxPatientResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MonthWxPatientParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新报到、未关联病历的患者，按月分组
 */
@ContentView(R.layout.ac_patient_report)
public class PatientReportActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.listView)
    private PullToRefreshListView refreshListView;

    private PatientReportAdapter reportAdapter;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("患者报到");
        reportAdapter = new PatientReportAdapter(this);
        // Only pull-down is enabled, which matches the empty onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setAdapter(reportAdapter);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is the first load as well; onCreate
        // starts no request itself.
        super.onResume();
        // 关联病历后返回时刷新
        loadReports();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadReports();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Ends the refresh indicator on both paths, including loads that no pull started, such as the
     * one from onResume.
     */
    private void loadReports() {
        HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/lists")
                .build()
                .execute(new MonthWxPatientParser() {
                    @Override
                    public void onFailure() {
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(MonthWxPatientResponse response) {
                        refreshListView.onRefreshComplete();
                        // Replaces the whole list with the response; nothing from earlier loads is
                        // merged.
                        reportAdapter.setData(response.getMonthWxPatients());
                    }
                });
    }
}
