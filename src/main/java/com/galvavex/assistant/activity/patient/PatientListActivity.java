/*
 * Lets the user pick patients in the embedded GroupMessageFragment and, on confirm, routes the
 * selection by the intent flags read in onCreate. It either sends education material to all chosen
 * patients, marks them as special attention, or returns their names and ids to the caller as the
 * activity result. The selection is read from the fragment's adapter at click time, so nothing is
 * cached here. Both network paths close the page only on success and raise UserAppRefreshInfo
 * flags; on failure the loading dialog is dismissed and the page stays open.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.fragment.GroupMessageFragment;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.MessageBodyResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MessageBodyParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.entity.WxPatient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择患者：分组列表 {@link GroupMessageFragment}，选中的患者交给打开本页的界面
 */
@ContentView(R.layout.ac_patient_list)
public class PatientListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult when the chosen patients go back to the caller; callers must
     * match this value, which is not RESULT_OK.
     */
    public static final int RESULT_CHOOSE_PATIENT = 100;

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    private GroupMessageFragment groupFragment;
    /**
     * Read once from the launching intent; if both are set, education detail wins because onClick
     * tests it first.
     */
    private boolean jumpFromEducationDetail;
    private boolean jumpFromSpecialAttention;
    /**
     * Used only by sendEducation; null when the page was not opened from education detail.
     */
    private String educationId;
    private String educationTitle;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpFromEducationDetail = getIntent().getBooleanExtra("jump_from_education_detail", false);
        jumpFromSpecialAttention = getIntent().getBooleanExtra("jump_from_special_attention", false);
        educationId = getIntent().getStringExtra("education_id");
        educationTitle = getIntent().getStringExtra("education_title");
        titleView.setText("选择患者");
        // Looked up by id in the inflated layout; onClick reads its adapter directly, so the
        // layout must contain this fragment.
        groupFragment = (GroupMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_patient_group);
        // 分组页的“下一步”由本页处理
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // The confirm text and the next button share one handler, so either one submits the
        // current selection.
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Map keys are used as patient ids, and each value list supplies the display name from its
        // first element.
        Map<String, List<WxPatient>> selected = groupFragment.groupAdapter.getSelectedPatients();
        // Null and empty selections are treated alike: a toast is shown and the page stays open.
        if (selected == null || selected.isEmpty()) {
            ToastUtils.show(getBaseContext(), "请选择患者");
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, List<WxPatient>> entry : selected.entrySet()) {
            ids.add(entry.getKey());
            List<WxPatient> patients = entry.getValue();
            // An entry with a null or empty list still adds its id, with an empty name, so names
            // and ids stay the same length and aligned by index.
            names.add(patients == null || patients.isEmpty() ? "" : patients.get(0).getName());
        }
        // Ids are joined with commas for the server, e.g. keys a1 and b2 give "a1,b2"; the result
        // branch below returns the lists unjoined instead.
        String wxPids = TextUtils.join(",", ids);
        if (jumpFromEducationDetail) {
            sendEducation(wxPids);
        } else if (jumpFromSpecialAttention) {
            addSpecialAttention(wxPids);
        } else {
            // Default branch makes no request; the caller receives the parallel lists under
            // choose_patient and choose_patient_id.
            Intent data = new Intent();
            data.putStringArrayListExtra("choose_patient", names);
            data.putStringArrayListExtra("choose_patient_id", ids);
            setResult(RESULT_CHOOSE_PATIENT, data);
            finish();
        }
    }

    /**
     * 群发患教资料
     */
    private void sendEducation(String wxPids) {
        // One GET sends the education item (educationId, educationTitle) to every id in wxPids in
        // a single call of type multi.
        showLoading("请稍候...");
        HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/sendmessage")
                .addParams("m_type", "9")
                .addParams("wx_pid", wxPids)
                .addParams("id", educationId)
                .addParams("title", educationTitle)
                .addParams("type", "multi")
                .build().execute(new MessageBodyParser() {
            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(MessageBodyResponse response) {
                dismissLoading();
                ToastUtils.show(getBaseContext(), "发送成功");
                // Sets a shared flag so the chat list reloads when a screen that checks the flag
                // is shown again.
                UserAppRefreshInfo.getInstance().setRefreshChatList(true);
                finish();
            }
        });
    }

    /**
     * 添加特别关心
     */
    private void addSpecialAttention(String wxPids) {
        showLoading("请稍候...");
        // POST marks every given id with is_especially=1; the body is not used, since parseJson
        // returns null and onSuccess therefore receives null.
        HttpRequests.getInstance().postRequest("https://api.service.example/Especially/EspeciallyUP")
                .addParams("wx_pid", wxPids)
                .addParams("is_especially", "1")
                .addParams("is_type", "1")
                .build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                return null;
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                // Two separate flags are raised so both the special-attention list and the
                // follow-up attention view reload.
                UserAppRefreshInfo.getInstance().setRefreshSpecialAttention(true);
                UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
                finish();
            }
        });
    }
}
