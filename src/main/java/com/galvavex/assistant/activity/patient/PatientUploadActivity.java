/*
 * Lists the files one patient uploaded and turns them into record entries, either one at a time
 * from the list or in batch through an edit mode with select-all. Loading is chained: patient info
 * loads first, on resume and on pull-down, and its success triggers the upload list, because entry
 * depends on whether the patient is linked to a record (pid). Batch confirm posts the selected ids
 * when linked, and otherwise offers to link first through one of three pages. The case-type
 * configuration loads once and only feeds the text of showStructureDialog. The adapter reports
 * selection changes through onSelectionChanged, which keeps the footer count and select-all box in
 * sync.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientUploadAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.PatientInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.PatientInfoResponse;
import com.galvavex.assistant.data.response.PatientUploadCaseType;
import com.galvavex.assistant.data.response.PatientUploadCaseTypeResponse;
import com.galvavex.assistant.data.response.PatientUploadListResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientInfoParser;
import com.galvavex.assistant.http.parser.PatientUploadCaseTypeParser;
import com.galvavex.assistant.http.parser.PatientUploadListParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 患者上传的病历资料，可逐条或批量录入病历
 */
@ContentView(R.layout.ac_patient_upload)
public class PatientUploadActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        PatientUploadAdapter.OnSelectionChangedListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    /**
     * Toggles edit mode; setEditMode flips its text between 批量录入 and 取消, and the adapter also
     * receives this view.
     */
    @ViewInject(R.id.btn_right)
    private TextView rightButton;
    @ViewInject(R.id.listView)
    private PullToRefreshListView refreshListView;
    /**
     * Footer holding select-all and confirm, visible only in edit mode.
     */
    @ViewInject(R.id.ll_bottom)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.cb_select_all)
    private CheckBox selectAllBox;
    @ViewInject(R.id.tv_confirm)
    private TextView confirmView;

    private String wxPid;
    private PatientInfo patientInfo;
    /**
     * Null until loadCaseTypes succeeds and stays null if it fails; showStructureDialog then lists
     * no structure.
     */
    private List<PatientUploadCaseType> caseTypes;
    private PatientUploadAdapter uploadAdapter;
    /**
     * Batch selection mode. It changes only in setEditMode, which keeps the button, footer and
     * adapter consistent.
     */
    private boolean editMode;
    /**
     * Shared by both dialogs; each show replaces the reference, and the click handlers dismiss
     * whichever dialog was shown last.
     */
    private InputDialog dialog;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        setEditMode(!editMode);
    }

    @Event(value = R.id.cb_select_all, type = View.OnClickListener.class)
    private void onClick_selectAll(View v) {
        // With an empty list the box is forced back to unchecked, so it never shows select-all
        // over nothing.
        if (uploadAdapter.getCount() == 0) {
            selectAllBox.setChecked(false);
            return;
        }
        // The box's checked state after the click decides the action: checked selects all,
        // unchecked clears all.
        uploadAdapter.applySelectionAction(selectAllBox.isChecked()
                ? PatientUploadAdapter.SELECT_ALL_ACTION : PatientUploadAdapter.CLEAR_ALL_ACTION);
    }

    @Event(value = R.id.tv_confirm, type = View.OnClickListener.class)
    private void onClick_confirm(View v) {
        // The adapter returns the selected ids already joined; a null or empty string means
        // nothing is selected.
        String ids = uploadAdapter.getSelectedIdsString();
        if (TextUtils.isEmpty(ids)) {
            ToastUtils.show(getBaseContext(), "请选择要录入的病历");
            return;
        }
        // Batch entry uses type 1, the same type as the single-item path through
        // showStructureDialog.
        if (isLinked()) {
            inputCase(ids, 1);
        } else {
            showAssociateDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxPid = getIntent().getStringExtra("wx_pid");
        titleView.setText("患者上传病历");
        rightButton.setText("批量录入");
        // The adapter gets this activity both as context and as selection listener, plus the right
        // button.
        uploadAdapter = new PatientUploadAdapter(this, this, rightButton);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setAdapter(uploadAdapter);
        // Case types load once per creation; patient info and the upload list load in onResume,
        // which also runs after onCreate.
        loadCaseTypes();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is the first info load too.
        super.onResume();
        // 关联病历后返回时，患者信息（pid）已变
        loadPatientInfo();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts the whole chain, so a refresh rereads the link state before the list.
        loadPatientInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onSelectionChanged(int count, boolean isAll) {
        // isAll alone is not enough; with zero items the box must stay unchecked, e.g. count 0
        // with isAll true gives false.
        selectAllBox.setChecked(count > 0 && isAll);
        // Footer label carries the count, e.g. three selected reads 录入病历(3).
        confirmView.setText("录入病历(" + count + ")");
    }

    /**
     * Null until the first patient info load succeeds.
     */
    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    /**
     * 首次录入时说明病历将按哪些结构录入，确定后录入
     */
    public void showStructureDialog(final String uploadId) {
        // Builds one line per case type as name：item1、item2, e.g. type A with items x and y adds
        // the line A：x、y; a type with no items adds just its name.
        StringBuilder message = new StringBuilder("患者上传的资料将按以下结构录入病历：");
        if (caseTypes != null) {
            for (PatientUploadCaseType type : caseTypes) {
                message.append("\n").append(type.getName());
                List<PatientUploadCaseType.ItemsInfo> items = type.getItems();
                for (int i = 0; i < items.size(); i++) {
                    message.append(i == 0 ? "：" : "、").append(items.get(i).getName());
                }
            }
        }
        dialog = new InputDialog(this, "结构化录入", message.toString(), "录入病历", "取消");
        dialog.show();
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming enters only this one upload id, with type 1.
                inputCase(uploadId, 1);
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 录入病历；uploadId 可为逗号分隔的多个 id
     */
    public void inputCase(String uploadId, int type) {
        // On success leaves edit mode, which clears the selection, then reloads only the upload
        // list, not patient info. On failure only the loading dialog closes, so edit mode and
        // selection are kept.
        showLoading("请稍候...");
        HttpRequests.getInstance().postRequest("https://api.clinic-records.example/record/PatientsInputCase")
                .addParams("wx_pid", wxPid)
                .addParams("id", uploadId)
                .addParams("type", type + "")
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        setEditMode(false);
                        loadUploads();
                    }
                });
    }

    /**
     * 未关联病历时先去关联
     */
    public void showAssociateDialog() {
        dialog = new InputDialog(this, "", "该患者还未关联病历，请先关联病历", "去关联", "取消");
        dialog.show();
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startLinking();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks the linking page: AssociateCaseActivity when patient info reports haspid; otherwise
     * LinkedCaseActivity when more than one database is available; otherwise the case list of the
     * first database opens directly.
     */
    private void startLinking() {
        if (patientInfo != null && patientInfo.isHaspid()) {
            Intent intent = new Intent(getBaseContext(), AssociateCaseActivity.class);
            intent.putExtra("wx_pid", wxPid);
            startActivity(intent);
        } else if (GalvaVexApp.getInstance().getDbCount() > 1) {
            Intent intent = new Intent(getBaseContext(), LinkedCaseActivity.class);
            intent.putExtra("wx_pid", wxPid);
            startActivity(intent);
        } else {
            // Single-database case: the entry's database name and disease word are passed as
            // database and dbname, with the associated-case table title.
            UserInfo.DB db = GalvaVexApp.getInstance().getDbList().get(0);
            if (db != null) {
                Intent intent = new Intent(getBaseContext(), com.galvavex.assistant.activity.cases.CaseListActivity.class);
                intent.putExtra("wx_pid", wxPid);
                intent.putExtra("database", db.getDbName());
                intent.putExtra("dbname", db.getDisease_word());
                intent.putExtra("table_name", getString(R.string.ac_associated_case));
                startActivity(intent);
            }
        }
    }

    /**
     * A null info, a null or empty pid, or the string "0" all count as not linked; e.g. pid "12"
     * is linked and "0" is not.
     */
    private boolean isLinked() {
        String pid = patientInfo == null ? null : patientInfo.getPid();
        return !TextUtils.isEmpty(pid) && !TextUtils.equals("0", pid);
    }

    /**
     * Clears the selection and resets the footer to zero on every transition, so entering or
     * leaving edit mode never carries old selections.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        rightButton.setText(editMode ? "取消" : "批量录入");
        bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        uploadAdapter.clearSelection();
        // Resets the select-all box and count label to zero directly, in step with the cleared
        // selection.
        onSelectionChanged(0, false);
        uploadAdapter.setEditMode(editMode);
    }

    /**
     * 患者信息（是否已关联病历）先于列表加载，列表中的“录入病历”要用到
     */
    private void loadPatientInfo() {
        // On failure ends the refresh indicator and skips the list load; on success the chained
        // loadUploads ends it instead.
        HttpRequests.getInstance().getRequest("https://api.clinic-app.example/wxpatients/info")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientInfoParser() {
                    @Override
                    public void onFailure() {
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(PatientInfoResponse response) {
                        // Stored before loadUploads so that rows built from the new list see the
                        // current link state.
                        patientInfo = response.getPatientInfo();
                        loadUploads();
                    }
                });
    }

    private void loadUploads() {
        HttpRequests.getInstance().getRequest("https://api.clinic-records.example/record/PatientsUpImgList")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientUploadListParser() {
                    @Override
                    public void onFailure() {
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(PatientUploadListResponse response) {
                        refreshListView.onRefreshComplete();
                        // Replaces the whole upload list with the response.
                        uploadAdapter.setUploads(response.getPatientUploadList());
                    }
                });
    }

    private void loadCaseTypes() {
        HttpRequests.getInstance().getRequest("https://api.clinic-records.example/record/PatientsUpImgConfig")
                .build()
                .execute(new PatientUploadCaseTypeParser() {
                    // Failure is silent and caseTypes keeps its previous value.
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(PatientUploadCaseTypeResponse response) {
                        caseTypes = response.getPatientUploadCaseType();
                    }
                });
    }
}
