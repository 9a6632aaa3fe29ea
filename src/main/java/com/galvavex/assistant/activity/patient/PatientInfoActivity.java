/*
 * Shows one patient's profile, looked up by the wx_pid extra, and sends taps on to the screens
 * that act on that patient. onCreate and each onResume call loadPatientInfo. On success it stores
 * patientInfo, fills the views through bindPatientInfo and rebuilds the four-item menu grid, and
 * most click handlers then read that shared state. The case button, the relink check and the
 * relink dialog all choose among the same three targets. Those are AssociateCaseActivity when the
 * patient already has a pid, a database picker when more than one database exists, or the case
 * list of the first database. The special-attention switch flips a local flag and posts it to the
 * server.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpPlanActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientInfoAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.PatientInfo;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.PatientInfoResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientInfoParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.RoundedCornersTransformation;
import com.galvavex.assistant.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_patient_info)
public class PatientInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;

    @ViewInject(R.id.btn_right)
    private ImageButton btnRight;

    //头像
    @ViewInject(R.id.iv_head)
    private ImageView ivHead;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.iv_sex)
    private ImageView ivSex;
    //未知性别
    @ViewInject(R.id.tv_sex_not)
    private TextView tvSexNot;
    @ViewInject(R.id.tv_more)
    private TextView tvMore;
    @ViewInject(R.id.tv_phone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_relation)
    private TextView tvRelation;
    @ViewInject(R.id.tv_relate_case)
    private TextView tvRelateCase;
    @ViewInject(R.id.tv_remark)
    private TextView tvRemark;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_group)
    private TextView tvGroup;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.iv_special_attention_switch)
    private ImageView ivSpecialAttentionSwitch;
    @ViewInject(R.id.scroolView)
    private ScrollView scrollView;

    // 微信患者 id
    private String wxPid;
    /**
     * Null until the first info request succeeds and replaced on each later success. The grid
     * listener is attached only in that success callback, so menu taps come after this is set.
     */
    private PatientInfo patientInfo;
    /**
     * Recreated on every successful load with the current patientInfo, so the grid reflects the
     * latest record.
     */
    private PatientInfoAdapter gridAdapter;
    //0 关联病历 1查看病历
    private int caseMode;
    //记录流程是否跳转到查看病历
    private boolean jumpToViewCase = true;
    //日程提醒设置弹框
    private PopupWindow affairPopup;
    //上传图片是否已录入病历
    private String hasLu;
    //重新关联病历提示
    private String relinkMessage;
    /**
     * especiallyFlag mirrors the switch. bindPatientInfo sets it from the record's is_especially,
     * and taps flip it. attentionType is set only by taps and is sent alongside the flag.
     */
    private int especiallyFlag, attentionType;
    /**
     * Holds the relink confirmation so its button listeners can dismiss it. Each showRelinkDialog
     * call replaces it with a new dialog.
     */
    private InputDialog confirmDialog;
    /**
     * Stays false until bindPatientInfo runs, so taps on the case button before the first load do
     * nothing.
     */
    private boolean caseActionEnabled;
    /**
     * MODE_DEFAULT means no case is linked and the button starts linking one. MODE_ALTERNATE means
     * a pid exists and the button opens that case.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALTERNATE = 1;

    /**
     * Parallel to menuTitles, so index i of both arrays describes grid item i. onItemClick uses
     * the same order: 0 uploads, 1 reminders, 2 follow-up plan, 3 questionnaire.
     */
    private int[] menuIcons = new int[]{R.mipmap.patient_uploadcase, R.mipmap.patient_affair
            , R.mipmap.patient_plan, R.mipmap.patient_patient_table};
    private String[] menuTitles = new String[]{"患者上传病历"
            , "日程提醒", "随访方案", "患者填写调查表"};

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        Intent intent = new Intent(getBaseContext(), PatientMsgSettingActivity.class);
        // Needs only wxPid, so the settings screen can open before the info load finishes.
        intent.putExtra("wx_pid", wxPid);
        startActivity(intent);
    }

    @Event(value = R.id.btn_view_case, type = View.OnClickListener.class)
    private void onClick_btnViewCase(View v) {
        // In view mode the viewer is chosen from the user's word_form list. ViewCaseActivityNew
        // opens only when an entry equals the patient's database; otherwise ViewCaseActivity
        // opens, including when the list is null or empty. Example: with word_form [a, b],
        // database b opens the new viewer, and database c falls through to the old one.
        if(caseActionEnabled){
            if (caseMode == MODE_ALTERNATE) { // 查看病历
// 查看病历之前，先判断当前这例病历是不是三个模板中新描述的字段
                List<String> words = GalvaVexApp.getInstance().getUserInfo().getWord_form();
                if(words == null || words.size() == 0){
                    //单标模板
                    Intent intent = new Intent(getBaseContext(), ViewCaseActivity.class);
                    intent.putExtra("patient_id", patientInfo.getPid());
                    intent.putExtra("wx_pid", wxPid);
                    intent.putExtra("database", patientInfo.getDatabase());
                    intent.putExtra("jump_to_viewcase", jumpToViewCase);
                    startActivity(intent);
                    return;
                }
                // Linear scan where the first match returns at once, so duplicate entries change
                // nothing.
                for(int i = 0; i < words.size(); i++){
                    if(words.get(i).equals(patientInfo.getDatabase())){
                        //三种模板中
                        Intent intent = new Intent(getBaseContext(), ViewCaseActivityNew.class);
                        intent.putExtra("patient_id", patientInfo.getPid());
                        intent.putExtra("wx_pid", wxPid);
                        intent.putExtra("database", patientInfo.getDatabase());
                        intent.putExtra("jump_to_viewcase", jumpToViewCase);
                        startActivity(intent);
                        return;
                    }
                }
                // Reached only when no entry matched; it carries the same four extras as the other
                // two branches.
                Intent intent = new Intent(getBaseContext(), ViewCaseActivity.class);
                intent.putExtra("patient_id", patientInfo.getPid());
                intent.putExtra("wx_pid", wxPid);
                intent.putExtra("database", patientInfo.getDatabase());
                intent.putExtra("jump_to_viewcase", jumpToViewCase);
                startActivity(intent);

            } else { //关联病例
                // A patient with haspid set goes to AssociateCaseActivity with the current pid.
                // Otherwise the target depends on how many case databases the app holds.
                if (patientInfo.isHaspid()) { // 同一个人 关联病例
                    Intent intent = new Intent(getBaseContext(), AssociateCaseActivity.class);
                    intent.putExtra("wx_pid", wxPid);
                    intent.putExtra("patient_id", patientInfo.getPid());
                    startActivity(intent);
                } else {
                    // With more than one database the user picks one first. Otherwise the first
                    // entry of getDbList opens directly, and a null entry leaves the tap without
                    // effect.
                    if (GalvaVexApp.getInstance().getDbCount() > 1) { // 分类
                        Intent intent = new Intent(getBaseContext(), LinkedCaseActivity.class);
                        intent.putExtra("wx_pid", wxPid);
                        startActivity(intent);
                    } else {
                        UserInfo.DB db = GalvaVexApp.getInstance().getDbList().get(0);
                        if (db != null) {
                            // Opens the case list for linking. database carries the entry's name,
                            // dbname its disease word, and table_name the screen title.
                            Intent intent = new Intent(getBaseContext(), com.galvavex.assistant.activity.cases.CaseListActivity.class);
                            intent.putExtra("wx_pid", wxPid);
                            intent.putExtra("database", db.getDbName());
                            intent.putExtra("dbname", db.getDisease_word());
                            intent.putExtra("table_name", getString(R.string.ac_associated_case));
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Event(R.id.ll_remarkts)
    private void onClick_llRemarkts(View view) {
        Intent intent = new Intent(getBaseContext(), UpdateRemarkActivity.class);
        intent.putExtra("wx_pid", wxPid);
        // Passes the current comment so the editor starts from it. onResume reloads the record
        // when this screen returns, which is how a changed remark reaches tvRemark.
        intent.putExtra("param_content", patientInfo.getComment());
        startActivity(intent);
    }

    @Event(R.id.btn_group)
    private void onClick_btnGroup(View view) {
        Intent intent = new Intent(getBaseContext(), PatientGMActivity.class);
        intent.putExtra("wx_pid", wxPid);
        startActivity(intent);
    }

    /**
     * The server check runs on every tap, and its result fields are overwritten each time, so
     * nothing carries over between taps.
     */
    @Event(R.id.btn_relation)
    private void onClick_btnRelation(View view) {
        // 关联病历
        registerUpdateReceiver();
    }

    @Event(R.id.iv_special_attention_switch)
    private void onClick_specialSwitch(View view) {
        // especiallyFlag starts from the loaded record and each tap flips it. Flag 1 is always sent
        // with type 1, and flag 0 with type 2.
        if (especiallyFlag == 1) {
            ivSpecialAttentionSwitch.setImageResource(R.mipmap.affair_remind_switch_off);
            especiallyFlag = 0;
            attentionType = 2;
        } else {
            ivSpecialAttentionSwitch.setImageResource(R.mipmap.affair_remind_switch_on);
            especiallyFlag = 1;
            attentionType = 1;
        }
        // The icon and flag change before the request is sent. The next reload in onResume resets
        // both from the server record.
        updateSpecialAttention();
    }

    @Event(R.id.btn_send)
    private void onClick_btnSend(View view) {
        Intent intent = new Intent(getBaseContext(), FollowUpChatActivity.class);
        intent.putExtra("wx_pid", wxPid);
        // This handler checks patientInfo for null, so chat can open before the load completes; in
        // that case the nickname extra is left out.
        if (patientInfo != null)
            intent.putExtra("param_nickname", patientInfo.getName());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // The id is read once here and passed as wx_pid to every screen this activity starts and
        // to all three requests.
        wxPid = getIntent().getStringExtra("wx_pid");
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.mipmap.icon_setting);
        tvTitle.setText(getString(R.string.ac_patient_info));
        // onResume follows onCreate and also loads, so on first start two info requests go out.
        loadPatientInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is attached only after a successful load, so patientInfo is non-null in
        // every case below.
        switch (position) {
            case 0:
                Intent intent = new Intent(getBaseContext(), PatientUploadActivity.class);
                intent.putExtra("wx_pid", wxPid);
                startActivity(intent);
                break;
            case 1:
                //弹框
                if (SpUtils.getInt(getBaseContext(), "depart_affair_remind", 0) == 0 && patientInfo.getShech_num() == 0) {
                    // The popup appears only while the depart_affair_remind preference is 0 and
                    // the patient has no schedules. Setting the preference to 1 right after makes
                    // later taps open the reminder list instead. Example: a first tap with
                    // shech_num 0 shows the popup, and a second tap opens
                    // PatientAffairRemindActivity.
                    showAffairRemindPopup(view);
                    SpUtils.putInt(getBaseContext(), "depart_affair_remind", 1);
                } else {
                    // Reuses the intent variable declared under case 0. Java scopes it to the
                    // whole switch, and each case assigns it before use.
                    intent = new Intent(getBaseContext(), PatientAffairRemindActivity.class);
                    intent.putExtra("wx_pid", wxPid);
                    intent.putExtra("patient_info", patientInfo.getName());
                    startActivity(intent);
                }
                break;
            case 2:
                intent = new Intent(getBaseContext(), FollowUpPlanActivity.class);
                intent.putExtra("wx_pid", wxPid);
                intent.putExtra("is_followup_plan_selected", true);
                intent.putExtra("patient_info", jumpToViewCase);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the plan screen
                // does not return here.
                this.finish();
                break;
            case 3:
                intent = new Intent(getBaseContext(), PatientTableActivity.class);
                intent.putExtra("wx_pid", wxPid);
                startActivity(intent);
                break;
        }
    }

    /**
     * 打点
     */
    @Override
    protected void onResume() {
        // The page-start and resume calls are matched by the page-end and pause calls in onPause,
        // keyed by the simple class name. The reload that follows refreshes the profile every time
        // a child screen returns.
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // 刷新患者信息
        loadPatientInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showAffairRemindPopup(View view) {
        // A popup is built only when none is showing, so repeat calls while it is open do nothing.
        // A dismissed popup is rebuilt from a fresh inflation.
        if (affairPopup == null || !affairPopup.isShowing()) {
            View content = LayoutInflater.from(this).inflate(R.layout.item_affair_remin_setting, null);
            //实现虚线
            View dash_line = content.findViewById(R.id.line_dash);
            // Software rendering is used because dash path effects are commonly not drawn by the
            // hardware pipeline.
            dash_line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            //跳转到日程提醒
            TextView record_remind = (TextView) content.findViewById(R.id.tv_record);

            // The listener dismisses through the affairPopup field, which by click time holds the
            // popup built just below.
            record_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), AffairRemindActivity.class);
                    intent.putExtra("patient_info", patientInfo.getName());
                    intent.putExtra("wx_pid", wxPid);
                    startActivity(intent);
                    affairPopup.dismiss();
                }
            });

            affairPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focus plus a non-null background lets a touch outside or Back dismiss the popup.
            affairPopup.setFocusable(true);
            affairPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            InputHelper.dimBackground(this, affairPopup);
            affairPopup.setAnimationStyle(R.style.PopWindowStyle);
            affairPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 检查上传图片是否已录入病历，再进入关联病历
     */
    public void registerUpdateReceiver() {
        // parseJson hands off to parseResponse, which stores hasLu and the prompt in fields for
        // onSuccess to read. Only haslu "Y" asks for confirmation; any other value goes straight
        // to linking. onFailure does nothing, so a failed check produces no visible result.
        HttpRequests.getInstance().getRequest("https://api.clinic-app.example/wxpatients/checkenter")
                .addParams("wx_pid", wxPid).build()
                .execute(new BaseResponseParser() {

                    @Override
                    public BaseResponse parseJson(JSONObject jsonObject) throws Exception {
                        return parseResponse(jsonObject);
                    }

                    @Override
                    public BaseResponse parseResponse(JSONObject jsonObject) {
                        BaseResponse response = new BaseResponse();
                        hasLu = jsonObject.optString("haslu");
                        String name = "";
                        //已录入病历的姓名
                        if (!TextUtils.isEmpty(jsonObject.optString("name"))) {
                            name = jsonObject.optString("name");
                        }
                        // The recorded case name is quoted inside the prompt and stays blank when
                        // the response carries no name.
                        relinkMessage = "当前患者上传图片已录入病历\" " + name + "\" " + "，确定要重新关联其他病历吗？";
                        return response;
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (hasLu.equals("Y")) {
                            //弹框
                            showRelinkDialog(relinkMessage);
                        } else {
                            // Unlike the case button, this path checks patientInfo for null. It
                            // adds jump_from_patientinfo to the associate and picker intents but
                            // not to the case-list intent.
                            if (patientInfo != null && patientInfo.isHaspid()) {
                                Intent intent = new Intent(getBaseContext(), AssociateCaseActivity.class);
                                intent.putExtra("wx_pid", wxPid);
                                intent.putExtra("jump_from_patientinfo", jumpToViewCase);
                                startActivity(intent);
                            } else {
                                if (GalvaVexApp.getInstance().getDbCount() > 1) { // 分类
                                    Intent intent = new Intent(getBaseContext(), LinkedCaseActivity.class);
                                    intent.putExtra("wx_pid", wxPid);
                                    intent.putExtra("jump_from_patientinfo", jumpToViewCase);
                                    startActivity(intent);
                                } else {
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
                        }
                    }
                });
    }

    private void bindPatientInfo() {
        // Returns early when no record is loaded or the activity is destroyed. The response can
        // arrive after the screen closes, and Glide rejects destroyed activities.
        if (patientInfo == null)
            return;
        if (isDestroyed())
            return;
        tvName.setText(patientInfo.getName());
        // Visibility is reset first because the same views are rebound on each reload. Sex 2
        // selects the icon and sex 1 clears the selection; any other value hides the icon and
        // shows the unknown-sex text.
        ivSex.setVisibility(View.VISIBLE);
        tvSexNot.setVisibility(View.GONE);
        if (patientInfo.getSex() == 2) {
            ivSex.setSelected(true);
        } else if (patientInfo.getSex() == 1) {
            ivSex.setSelected(false);
        } else {
            ivSex.setVisibility(View.GONE);
            tvSexNot.setVisibility(View.VISIBLE);
        }
        tvTime.setText(patientInfo.getAddtime_str() + "报到");
        tvGroup.setText(patientInfo.getSub_gname());
        tvPhone.setText(patientInfo.getPhone());
        tvRelation.setText(patientInfo.getRelation());
        tvRelateCase.setText(patientInfo.getGl_name());
        // The 10 dp left padding is applied only when a comment exists.
        if (TextUtils.isEmpty(patientInfo.getComment())) {
            tvRemark.setText("未填写");
        } else {
            tvRemark.setText(patientInfo.getComment());
            tvRemark.setPadding(DensityUtils.dp2px(this, 10), 0, 0, 0);
        }
        // A pid that is null, empty or the string "0" counts as unlinked. Both branches enable the
        // case button; only the label and caseMode differ.
        String pid = patientInfo.getPid();
        if (TextUtils.isEmpty(pid) || TextUtils.equals("0", pid)) { // 未关联病例
            tvMore.setText("关联病历");
            caseActionEnabled = true;
            caseMode = MODE_DEFAULT;
        } else {
            tvMore.setText("查看病历");
            caseActionEnabled = true;
            caseMode = MODE_ALTERNATE;
        }
        // Every load resets especiallyFlag from the record, which discards any local toggle not
        // yet reflected by the server.
        if (TextUtils.equals(patientInfo.getIs_especially(), "1")) { // 是特别关注
            ivSpecialAttentionSwitch.setImageResource(R.mipmap.affair_remind_switch_on);
            especiallyFlag = 1;
        } else {
            ivSpecialAttentionSwitch.setImageResource(R.mipmap.affair_remind_switch_off);
            especiallyFlag = 0;
        }
        // The head URL is parsed into a Uri and center-cropped with rounded corners. The doctor
        // icon shows until the image arrives.
        Glide.with(this)
                .load(Uri.parse(patientInfo.getHeadImg()))
                .transform(new RoundedCornersTransformation(this))
                .centerCrop()
                .placeholder(R.mipmap.icon_doctor)
                .crossFade()
                .into(ivHead);
    }

    /**
     * 设置特别关注
     */
    private void updateSpecialAttention() {
        // Sends the flag and type set by the switch handler. The response body is ignored because
        // parseJson returns null. On success the special-attention and follow-up-attention refresh
        // flags are raised on the shared UserAppRefreshInfo instance.
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.clinic-app.example/Especially/EspeciallyUP");
        getBuilder.addParams("wx_pid", wxPid);
        getBuilder.addParams("is_especially", especiallyFlag + "");
        getBuilder.addParams("is_type", attentionType + "");
        getBuilder.build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                return null;
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object o) {
                // 刷新是否是特别关注
                UserAppRefreshInfo.getInstance().setRefreshSpecialAttention(true);
                UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
            }
        });
    }

    public PatientInfo loadPatientInfo() {
        // Both callbacks dismiss the indicator shown here. The request completes later, so the
        // returned value is whatever patientInfo held before this call, which is null on the first
        // load.
        showLoading("请稍候...");
        HttpRequests.getInstance().getRequest("https://api.clinic-app.example/wxpatients/info")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientInfoParser() {
                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(PatientInfoResponse patientInfoResponse) {
                        dismissLoading();
                        patientInfo = patientInfoResponse.getPatientInfo();
                        bindPatientInfo();
                        // The adapter, the grid listener and the scroll view's visibility are set
                        // only here, so the menu becomes usable after the first successful load.
                        gridAdapter = new PatientInfoAdapter(PatientInfoActivity.this, gridView, menuIcons, menuTitles, patientInfo);
                        gridView.setAdapter(gridAdapter);
                        gridView.setOnItemClickListener(PatientInfoActivity.this);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                });
        return patientInfo;
    }

    /**
     * 显示弹出框
     *
     * @param prompt
     */
    private void showRelinkDialog(String prompt) {
        // The title is blank and the prompt from parseResponse is the body. OK dismisses and then
        // routes like the case button's link branch, without jump_from_patientinfo; Cancel only
        // dismisses.
        confirmDialog = new InputDialog(this, "", prompt);
        confirmDialog.show();
        View ok_btn = confirmDialog.findViewById(R.id.btn_ok);
        View cancel_btn = confirmDialog.findViewById(R.id.btn_cancel);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (patientInfo.isHaspid()) { // 同一个人 关联病例
                    Intent intent = new Intent(getBaseContext(), AssociateCaseActivity.class);
                    intent.putExtra("wx_pid", wxPid);
                    startActivity(intent);
                } else {
                    if (GalvaVexApp.getInstance().getDbCount() > 1) { // 分类
                        Intent intent = new Intent(getBaseContext(), LinkedCaseActivity.class);
                        intent.putExtra("wx_pid", wxPid);
                        startActivity(intent);
                    } else {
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
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

    }
}
