/*
 * Lists the case databases the server returns so the user can choose where to look for a case to
 * link. onCreate reads the patient id and two flags, hides the right button, wires the item click
 * and starts the load. Choosing a row opens CaseListActivity for that database, passes the patient
 * id and both flags on, and finishes this screen.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientDbAdapter;
import com.galvavex.assistant.data.PatientDbData;
import com.galvavex.assistant.data.response.PatientDbListResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.PatientDbListParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 共管关联时找不到已管
 * 已管数据库选择
 */
@ContentView(R.layout.ac_patient_link)
public class LinkedCaseActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;
    @ViewInject(R.id.btn_right)
    private TextView btnRight;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    private String wxPid;
    private PatientDbAdapter adapter;
    /**
     * Read from "jump_to_asscase" and forwarded unchanged to CaseListActivity.
     */
    private Boolean jumpToAssCase;
    /**
     * Set from the reply and given to the adapter as the same list, so row indexes map straight
     * into it; null until the reply arrives.
     */
    private List<PatientDbData> dbList;
    private boolean jumpFromPatientInfo;//是否从PatientInfo而来

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        wxPid = getIntent().getStringExtra("wx_pid");
        jumpToAssCase = getIntent().getBooleanExtra("jump_to_asscase", false);
        jumpFromPatientInfo = getIntent().getBooleanExtra("jump_from_patientinfo", false);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.ac_associated_case));

        adapter = new PatientDbAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position also counts the list's header views, so they are subtracted; with one
                // header, tapping position 1 gives index 0.
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                int actualPosition = position - headerCount;
                PatientDbData data = dbList.get(actualPosition);
                Intent intent = new Intent(getBaseContext(), CaseListActivity.class);
                intent.putExtra("wx_pid", wxPid);
                // The database id and its disease word become the "database" and "dbname" extras,
                // the same keys AssociateCaseActivity uses when only one database exists.
                intent.putExtra("database", data.getDatabase());
                intent.putExtra("dbname", data.getDisease_word());
                intent.putExtra("table_name", getString(R.string.ac_associated_case));
                intent.putExtra("jump_to_asscase", jumpToAssCase);
                intent.putExtra("jump_from_patientinfo", jumpFromPatientInfo);
                startActivity(intent);
                // finish() removes this picker, so going back from the case list does not return
                // here.
                finish();
            }
        });

        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the database list with a GET that adds no params of its own and shows it; failures
     * are ignored, leaving the list empty.
     */
    private void registerUpdateReceiver() {
        HttpRequests.getInstance().getRequest("https://api.healthapp.example/wxpatients/dblist")
                .build()
                .execute(new PatientDbListParser() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(PatientDbListResponse response) {
                        dbList = response.getPatientDbDataList();
                        adapter.setPatients(dbList);
                    }
                });
    }

}
