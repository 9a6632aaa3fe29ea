/*
 * Lets the user pick one of the cases the server matched to a patient and link that case to the
 * patient. onCreate reads the patient id and adds a header for the patient's booking details and a
 * footer with an all-unmanaged entry. loadMatchCases then fetches both the details and the matched
 * cases. Confirming calls linkCase with the checked case. If the reply reports hasguan "Y",
 * showConfirmPopup asks the user, and accepting sets forceFlag and calls linkCase again with
 * qxforce. Otherwise the activity finishes, and in both cases three refresh flags are raised for
 * other screens.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientCaseAdapter;
import com.galvavex.assistant.data.PatientBookInfo;
import com.galvavex.assistant.data.PatientCase;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.PatientCaseResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientCaseParser;
import com.galvavex.assistant.utils.RoundedCornersTransformation;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 共管关联了已管
 */
@ContentView(R.layout.ac_patient_relation)
public class AssociateCaseActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;
    @ViewInject(R.id.btn_right)
    private TextView btnRight;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    /**
     * Patient id taken from the "wx_pid" extra; it is sent with both requests and forwarded to
     * whichever activity the footer opens.
     */
    private String wxPid;
    private PatientCaseAdapter adapter;

    private TextView tvName;
    private TextView tvCardCode;
    private TextView tvHospitalCode;
    private TextView tvMedicalCode;
    private TextView tvAllNot;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    /**
     * Confirm button: links the case the adapter reports as checked, or shows a toast when none
     * is; it does nothing while adapter is null.
     */
    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        if (adapter != null) {
            int positon = adapter.getCheckedPosition();
            if (positon == -1)
                ToastUtils.show(getBaseContext(), getString(R.string.ts_message_not_select));
            else {
                // getCheckedPosition() returns -1 when nothing is checked, and that case is handled
                // above; any other value is used directly as an index into matchCaseList, so it
                // must stay aligned with the list passed to adapter.setCases.
                selectedCase = matchCaseList.get(positon);
                // The id and database of the chosen case are passed explicitly, but linkCase also
                // reads selectedCase for gltype, so selectedCase must be assigned first, as it is
                // here.
                linkCase(selectedCase.getId(), selectedCase.getDatabase());
            }
        }
    }

    private PatientBookInfo bookInfo;
    private String wxUsername;
    /**
     * Filled by the linkCase parser from each reply; optString yields an empty string for a
     * missing key, so none of these three is null once a reply has been parsed.
     */
    private String hasGuan, wxImg;
    /**
     * Cases from the last match reply, in the same order handed to the adapter; null until that
     * reply arrives.
     */
    private List<PatientCase> matchCaseList;
    /**
     * Case chosen on confirm; linkCase and the popup both read it, and the popup's OK button
     * resends it.
     */
    private PatientCase selectedCase;
    private PopupWindow popupWindow;
    /**
     * Empty until the user accepts the popup, then "Y" for the rest of this activity's life, so
     * every later linkCase call sends qxforce=Y.
     */
    private String forceFlag;
    private String pendingQuery;
    /**
     * Read from the intent and only passed on to LinkedCaseActivity.
     */
    private boolean jumpFromPatientInfo;//是否从PatientInfo而来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        wxPid = getIntent().getStringExtra("wx_pid");
        jumpFromPatientInfo = getIntent().getBooleanExtra("jump_from_patientinfo", false);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.confirm);
        tvTitle.setText(getString(R.string.ac_associated_case));
        // Header and footer are added before listView.setAdapter further down; older ListView
        // versions throw if a header or footer is added after an adapter is set.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_associat_case_head, null);
        listView.getRefreshableView().addHeaderView(headView);
        tvName = (TextView) headView.findViewById(R.id.tv_name);
        TextView tvSex = (TextView) headView.findViewById(R.id.tv_sex);

        tvCardCode = (TextView) headView.findViewById(R.id.tv_card_code);
        tvHospitalCode = (TextView) headView.findViewById(R.id.tv_hospital_code);
        tvMedicalCode = (TextView) headView.findViewById(R.id.tv_medical_code);
        LinearLayout floorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_associat_case_floor, null);
        listView.getRefreshableView().addFooterView(floorView);
        tvAllNot = (TextView) floorView.findViewById(R.id.tv_all_not);
        tvAllNot.setOnClickListener(this);

        // The adapter starts empty; loadMatchCases fills it once the server replies.
        adapter = new PatientCaseAdapter(this);
        listView.setAdapter(adapter);
        loadMatchCases();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With more than one database, the user first picks one in LinkedCaseActivity and this
            // screen closes. With one or fewer, CaseListActivity opens directly on the first entry
            // of getDbList, with its name as "database" and its disease word as "dbname", and this
            // screen stays on the back stack.
            case R.id.tv_all_not://全部未管
                if (GalvaVexApp.getInstance().getDbCount() > 1) {
                    Intent intent = new Intent(this, LinkedCaseActivity.class);
                    intent.putExtra("wx_pid", wxPid);
                    intent.putExtra("jump_from_patientinfo", jumpFromPatientInfo);
                    startActivity(intent);
                    finish();
                } else {
                    UserInfo.DB db = (UserInfo.DB) GalvaVexApp.getInstance().getDbList().get(0);
                    if (db != null) {
                        Intent intent = new Intent(this, CaseListActivity.class);
                        intent.putExtra("wx_pid", wxPid);
                        intent.putExtra("database", db.getDbName());
                        intent.putExtra("dbname", db.getDisease_word());
                        intent.putExtra("table_name", getString(R.string.ac_associated_case));
                        startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies the booking details from bookInfo into the header; name, sex and phone share one
     * line, joined by two and then three spaces. Does nothing while bookInfo is null.
     */
    private void registerUpdateReceiver() {
        if (bookInfo != null) {
            tvName.setText(bookInfo.getBook_name() + "  " + bookInfo.getBook_sex() + "   " + bookInfo.getBook_phone());
            tvCardCode.setText(bookInfo.getBook_idcard());
            tvHospitalCode.setText(bookInfo.getBook_hnum());
            tvMedicalCode.setText(bookInfo.getBook_znum());
        }
    }

    /**
     * 加载匹配病历
     */
    private void loadMatchCases() {
        // GET request with wx_pid; one reply supplies both the header's booking details and the
        // candidate cases.
        HttpRequests.getInstance().getRequest("https://api.healthapp.example/wxpatients/casematch")
                .addParams("wx_pid", wxPid)
                .build()
                .execute(new PatientCaseParser() {

                    // Failure is ignored: no message, no retry, and the list keeps whatever it
                    // showed before.
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(PatientCaseResponse response) {
                        bookInfo = response.getBookInfo();
                        registerUpdateReceiver();
                        matchCaseList = response.getMatchCaseList();
                        // matchCaseList and the adapter receive the same list, which keeps the
                        // checked position usable as an index in onClick_btnRight.
                        adapter.setCases(matchCaseList);
                        // The footer's all-unmanaged entry is made visible only after a successful
                        // load.
                        tvAllNot.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 共管关联病历
     */
    private void linkCase(String pid, String database) {
        // POSTs the link for one case. qxforce is added only once forceFlag is set, and gltype
        // only when the selected case has one. The loading dialog shown here is dismissed on both
        // failure and success.
        showLoading(getString(R.string.please_wait));
        PostFormBuilder post = HttpRequests.getInstance().postRequest("https://api.healthapp.example/wxpatients/casepatient");
        if (!TextUtils.isEmpty(forceFlag))
            post.addParams("qxforce", forceFlag);
        if (!TextUtils.isEmpty(selectedCase.getGltype())) {
            post.addParams("gltype", selectedCase.getGltype());
        }
        post.addParams("wx_pid", wxPid)
                .addParams("pid", pid)
                .addParams("database", database)
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public BaseResponse parseJson(JSONObject object) throws Exception {
                        return parseResponse(object);
                    }

                    @Override
                    public BaseResponse parseResponse(JSONObject object) {
                        // The returned BaseResponse carries no reply data; the values onSuccess
                        // needs are stored in activity fields instead.
                        BaseResponse res = new BaseResponse();

                        hasGuan = object.optString("hasguan");
                        // The emptiness check does not change the result: a missing or empty
                        // wx_username gives "" either way, and the same holds for wx_img below.
                        wxUsername = !TextUtils.isEmpty(object.optString("wx_username")) ? object.optString("wx_username") : "";
                        wxImg = !TextUtils.isEmpty(object.optString("wx_img")) ? object.optString("wx_img") : "";
                        return res;
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        // "Y" means the case is already linked to someone else, so the user is
                        // asked before a forced relink. Any other value, including "" when hasguan
                        // is absent, closes the screen.
                        if (hasGuan.equals("Y"))
                            showConfirmPopup(listView);
                        else
                            finish();

                        //刷新页面
                        UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
                        // These flags are set on both branches; finish() only schedules the close,
                        // so the lines after it still run.
                        UserAppRefreshInfo.getInstance().setRefreshChatList(true);
                        UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
                    }
                });
    }

    /**
     * 关联已管，已关联其他对象，提示
     *
     * @param parent
     */
    private void showConfirmPopup(View parent) {
        // Returns at once while a popup is showing, so a second reply cannot stack another popup
        // or dim the window twice.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.case_relate, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText("\" " + selectedCase.getName() + "\" ");
        TextView tvWxName = (TextView) view.findViewById(R.id.tv_wx_name);
        tvWxName.setText(wxUsername);
        ImageView ivWxImg = (ImageView) view.findViewById(R.id.iv_wx_img);
        // Avatar loaded from wx_img, rounded and center-cropped; the placeholder icon shows until
        // it loads.
        Glide.with(this).load(Uri.parse(wxImg)).transform(new RoundedCornersTransformation(this)).centerCrop().placeholder(R.mipmap.icon_doctor).crossFade().into(ivWxImg);
        View btnOk = view.findViewById(R.id.btn_ok);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses, sets forceFlag and reruns linkCase for the same selectedCase, so
                // the new request carries qxforce=Y.
                popupWindow.dismiss();
                forceFlag = "Y";
                String pid = selectedCase.getId();
                String database = selectedCase.getDatabase();
                linkCase(pid, database);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key input such as back; the background is fully
        // transparent, so only the inflated layout is visible.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Dims this activity's window to 40% while the popup is up; the dismiss listener sets
        // alpha back to 1, so any dismissal, OK or cancel included, restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.PopWindowStyle);
        // Centered over parent, which is the case list here.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
