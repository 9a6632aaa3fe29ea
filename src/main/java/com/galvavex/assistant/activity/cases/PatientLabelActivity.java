/*
 * Lets the user tag a patient with existing labels or new label names, using a TagCloudLayout
 * backed by PatientLabelAdapter. onCreate reads the patient_id extra and the optional database
 * extra, then loads the patient's labels with a GET request. A save starts from the right button
 * or from the confirm button of the unsaved-changes dialog. It commits the adapter's input, sends
 * the selected IDs and the new names in a second GET, and closes the screen only when that request
 * succeeds. Both save paths set the shared refresh flag right after sending, whether or not the
 * save later succeeds. Back goes through onBackPressed, which asks first if the adapter reports
 * changes.
 */
package com.galvavex.assistant.activity.cases;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.adapter.PatientLabelAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.PatientLabel;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.PatientLabelListResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientLabelListParser;
import com.galvavex.assistant.view.CloudTag.TagCloudLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_patient_label)
public class PatientLabelActivity extends BaseActivity {
    @ViewInject(R.id.container)
    private TagCloudLayout tagLayout;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    /**
     * In this layout the right button is a TextView, and it is given the save text in onCreate.
     */
    @ViewInject(R.id.btn_right)
    private TextView rightButton;
    private String patientId;
    private String database;
    private List<PatientLabel> labels;
    private PatientLabelAdapter adapter;
    private InputDialog dialog;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        onBackPressed();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        // The input is committed before saveLabels reads the adapter's selected IDs and new names.
        adapter.commitInput();
        saveLabels();
        //标记需要刷新标签
        UserAppRefreshInfo.getInstance().setRefreshDealMark(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientId = getIntent().getStringExtra("patient_id");
        database = getIntent().getStringExtra("database");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.tv_save));
        title.setText("打标签");
        // The adapter gets the base context, not the activity.
        adapter = new PatientLabelAdapter(getBaseContext());
        tagLayout.setAdapter(adapter);
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // With no changes the screen closes at once; otherwise the dialog chooses between saving
        // and discarding.
        if (adapter.hasChanges()) {
            showTipDialog(getString(R.string.tip_is_edit));
        } else {
            finish();
        }
    }

    /**
     * Loads this patient's labels; the database parameter is sent only when the intent supplied
     * one.
     */
    private void registerUpdateReceiver() {
        GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.clinicapp.example/labels/labelpatient");
        builder.addParams("pid", patientId);
        if (database != null) {
            builder.addParams("database", database);
        }
        builder.build().execute(new PatientLabelListParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(PatientLabelListResponse response) {
                labels = response.getPatientLabels();
                // The adapter keeps this list and tracks the edits made to it; the activity reads
                // results back only through the adapter's getters.
                adapter.setLabels(labels);
            }
        });
    }

    private void saveLabels() {
        List<String> selectedIds = adapter.getSelectedIds();
        List<String> newLabelNames = adapter.getNewLabelNames();
        StringBuffer sb = new StringBuffer();
        // Joins the IDs with commas, for example "3" and "7" give "3,7,", and then the trailing
        // comma is removed to give "3,7".
        for (String id : selectedIds) {
            sb.append(id);
            sb.append(",");
        }
        // With no selection the buffer stays empty, the removal is skipped, and label_id is sent
        // as an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String labelIds = sb.toString();
        // The new names are sent as a JSON array string, for example names a and b become
        // ["a","b"], and an empty list becomes [].
        JSONArray jsonObject = new JSONArray();
        for(int i=0;i< newLabelNames.size();i++){
            try {
                jsonObject.put(i, newLabelNames.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String newNames = jsonObject.toString();
            // All values travel as query parameters on a GET, under the same optional database
            // rule as the load.
            GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.clinicapp.example/labels/labeltopatient");
            builder.addParams("pid", patientId);
            builder.addParams("label_id", labelIds);
            builder.addParams("label_names", newNames);
            if (database != null) {
                builder.addParams("database", database);
            }
            builder.build().execute(new BaseResponseParser() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(BaseResponse response) {

                    // The screen closes only on success; a failed save keeps it open with no
                    // message shown.
                    finish();
                }
            });
    }

    private void showTipDialog(String msg) {
        // The dialog is created with an empty title and the unsaved-changes message.
        dialog = new InputDialog(this, "", msg);
        dialog.show();
        View btnConfirm = dialog.findViewById(R.id.btn_ok);
        View btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirm button repeats the steps of the save button exactly, in the same
                // order.
                adapter.commitInput();
                saveLabels();
                //标记需要刷新标签
                UserAppRefreshInfo.getInstance().setRefreshDealMark(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel discards the edits and closes without sending anything.
                finish();
            }
        });
    }
}
