/*
 * Lists a department's monthly reports and opens the chosen one's URL in WebViewActivity. onCreate
 * wires the list and its click handler, then posts the request. On success the JSON array is
 * parsed into monthReports, and that same list goes to MonthReportAdapter, so the click handler
 * and the adapter index the same data. A click also sets the shared refresh flag, so
 * AnalysisActivity reloads its fields when the user returns to it.
 */
package com.galvavex.assistant.activity.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.analysis.adapter.MonthReportAdapter;
import com.galvavex.assistant.data.MonthReport;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.http.RequestExecutor;
import com.galvavex.assistant.http.ResultListener;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_depart_month_report)
public class DepartMonthReportActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    /**
     * Null until the first successful response; clicks index into it directly.
     */
    private List<MonthReport> monthReports;//相关月报
    private MonthReportAdapter adapter;
    /**
     * Sent as the form body of the POST; the shown code adds no entries, so the form is empty.
     */
    HashMap<String, String> params = new HashMap<>();
    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        title.setText("科室月报告");
        adapter = new MonthReportAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DepartMonthReportActivity.this.getBaseContext(), WebViewActivity.class);
                // The pull-to-refresh list places its header at position 0, so the first report
                // arrives as position 1 and is read at index 0.
                intent.putExtra("url_webview", monthReports.get(i-1).getUrl());
                DepartMonthReportActivity.this.startActivity(intent);
                //返回统计页时刷新列表
                UserAppRefreshInfo.getInstance().setRefreshAnaysis(true);
            }
        });
        // Loaded only once per activity instance; the onResume override triggers no reload.
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts the form to the report-list endpoint; a failure leaves the list empty or unchanged.
     */
    private void registerUpdateReceiver() {
        RequestExecutor.postForm("https://api.clinicapp.example/systems/GroupMessList",params, new ResultListener() {
            @Override
            public void onFailure(String msg, int err_code) {
            }

            @Override
            public void onSuccess(String result, int err_code) {
                // The result is expected to be a JSON array of report objects, and fastjson maps
                // each one onto MonthReport.
                monthReports = JSON.parseArray(result,MonthReport.class);
                DepartMonthReportActivity.this.adapter.setData(monthReports);
            }
        },1010);
    }
}
