/*
 * Fetches the list of statistics items from the server and shows it through AnalysisFieldAdapter.
 * onCreate sets up the title bar and the adapter, then sends the first GET request. onResume sends
 * the request again only when the shared UserAppRefreshInfo flag is set, and that flag is set
 * before leaving for a month report. Each successful response replaces the adapter's data together
 * with its show_sysmessage value, and the adapter uses that value to decide what the first row
 * opens. Failed requests are ignored, so the list shown before stays in place.
 */
package com.galvavex.assistant.activity.analysis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.analysis.adapter.AnalysisFieldAdapter;
import com.galvavex.assistant.data.AnalysisField;
import com.galvavex.assistant.data.MonthReport;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.AnalysisFieldListResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.AnalysisFieldParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_analysis)
public class AnalysisActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    private AnalysisFieldAdapter adapter;
    /**
     * Passed to the adapter with every new list, so the row list and the meaning of row 0 always
     * change together.
     */
    private String showSysMessage; // 为"2"时第一项是科室月报告
    private List<AnalysisField> fields; // 统计项列表
    /**
     * Filled from the first field's info JSON only when show_sysmessage is "2"; otherwise it keeps
     * its earlier value or stays null.
     */
    private ArrayList<MonthReport> monthReports;// 月报list

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as an empty list so the field is not null before the first response arrives.
        fields = new ArrayList<AnalysisField>();
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        title.setText(getString(R.string.fg_analysisi));
        adapter = new AnalysisFieldAdapter(this);
        listView.setAdapter(adapter);
        // First load; later reloads happen only through the flag checked in onResume.
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The flag is set by AnalysisFieldAdapter when row 0 opens the month report screen, and by
        // DepartMonthReportActivity when a report is clicked, so returning from there triggers a
        // reload.
        if(UserAppRefreshInfo.getInstance().isRefreshAnaysis()){
            registerUpdateReceiver();
            // The flag is cleared as soon as the request is sent, not when it succeeds, so a
            // failed reload is not tried again on the next resume.
            UserAppRefreshInfo.getInstance().setRefreshAnaysis(false);//刷新完成后就清除标志
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Sends a GET to the field-list endpoint; the parser callback turns the reply into an
     * AnalysisFieldListResponse and then calls onSuccess or onFailure.
     */
    private void registerUpdateReceiver() {
        HttpRequests.getInstance().getRequest("https://api.clinicapp.example/chart/get_fields").build()
                .execute(new AnalysisFieldParser() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(AnalysisFieldListResponse response) {
                        fields = response.getFieldList();
                        showSysMessage = response.getShow_sysmessage();//获得是否显示月报字段
                        // The size check matters because the month report JSON is read from the
                        // info of element 0, and an empty or null list would throw.
                        if(TextUtils.equals(response.getShow_sysmessage(),"2")){
                            if(fields!=null && fields.size()>0)
                                monthReports = (ArrayList<MonthReport>) JSONArray.parseArray(response.getFieldList().get(0).getInfo(),MonthReport.class);
                        }
                        // A null list is safe here, because the adapter counts it as zero rows.
                        AnalysisActivity.this.adapter.setData(fields,showSysMessage);
                    }
                });
    }
}
