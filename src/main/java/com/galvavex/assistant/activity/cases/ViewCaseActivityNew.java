/*
 * Shows one patient's case record. The header holds personal facts, labels and a photo-upload
 * banner, and below it an ExpandableListView swaps between an overview adapter and a case-detail
 * adapter. loadPatientInfo fetches the record; its success callback stores the patient, refills
 * both adapters and sends message 258 to handler3, which computes uploadState and then binds the
 * header through bindPatientInfo. Upload-result broadcasts for the same patient go to
 * handleUploadResult, which redraws the banner directly. The shared flags inputStateChanged and
 * needsInputStateInit decide whether the banner state is recomputed and how. Clicks open the
 * collect, delete, photo, follow-up and profile actions.
 */
package com.galvavex.assistant.activity.cases;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.adapter.CaseListAdapter2;
import com.galvavex.assistant.activity.cases.adapter.ViewCaseActivityExpandableListViewAdapter;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpRegistActivity;
import com.galvavex.assistant.activity.patient.PatientBasicActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.CaseItem;
import com.galvavex.assistant.data.PatientInputState;
import com.galvavex.assistant.data.PhotoUploadBean;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.CaseInfoResponse;
import com.galvavex.assistant.data.response.CaseOverViewItem;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.RequestExecutor;
import com.galvavex.assistant.http.ResultListener;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.CaseInfoParser;
import com.galvavex.assistant.utils.DateFormatUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.galvavex.assistant.utils.RoundedCornersTransformation;
import com.galvavex.assistant.view.FilterFlowLayout;
import com.galvavex.entity.MedicalRecord;
import com.galvavex.entity.PatientLabel2;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_view_case_new)
public class ViewCaseActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * Shared wrap-content layout params for every label view added to labelFlowLayout. They are
     * created in initHeaderViews, so bindPatientInfo must not run before that.
     */
    private FilterFlowLayout.LayoutParams lp = null;
    /**
     * Starts as the "patient_id" intent extra. bindPatientInfo later overwrites it with the id
     * from the server record. Requests, the upload receiver filter and the local upload store are
     * all keyed by it.
     */
    private String patientId;
    /**
     * Set only from the loaded patient. When it is empty, the follow-up click opens registration
     * and the home-page link is hidden; otherwise the follow-up click opens the chat screen with
     * this id.
     */
    private String wxPid;
    /**
     * The "database" extra. It is added to server requests only when jumpToViewCase is true, and
     * it is always passed on to the photo and follow-up screens.
     */
    private String database;
    private Boolean jumpToViewCase;
    private MedicalRecord patient;
    private ArrayList<CaseItem> caseItems;
    /**
     * The overview adapter's rows. The list is cleared and refilled in place on each load, so the
     * same instance is handed to the adapter on every tab switch.
     */
    List<CaseOverViewItem> overviewItems = new ArrayList<>();
    private ViewCaseActivityExpandableListViewAdapter overviewAdapter;
    private CaseListAdapter2 caseDetailAdapter;
    /**
     * The local upload records for patientId read from PhotoUploadStore. bindPatientInfo reuses
     * the last list read here during its one-time state calculation.
     */
    private ArrayList<PhotoUploadBean> photoUploads;
    /**
     * Gate for the banner block in bindPatientInfo. Every path that wants the banner redrawn sets
     * it to true first, and updateRecordingState clears it, so a plain rebind without it leaves
     * the banner as it is.
     */
    private boolean inputStateChanged = true;
    /**
     * Cleared in onCreate and never set back to true here, so onResume's reload condition holds on
     * every resume after the first.
     */
    private boolean initialLoad = true;
    /**
     * True until the first banner calculation in bindPatientInfo. After that, bindPatientInfo
     * shows the state it is given without scanning the input states.
     */
    private boolean needsInputStateInit = true;
    private List<PatientInputState> inputStates;
    /**
     * Banner code, using the values listed on updateRecordingState. computeUploadState sets it to
     * 0 to 3, and handleUploadResult sets it to 2, 3 or 4.
     */
    private int uploadState;
    /**
     * 1 means the overview adapter is shown and 2 means the detail adapter is shown. The tab
     * clicks and the post-load group expansion rely on it.
     */
    private int currentTab = 1;
    /**
     * Measured height of the header, refreshed on every layout. Once the scroll offset reaches it,
     * the header's own tabs have scrolled away and the second tab bar is shown.
     */
    private int headerHeight = 0;
    /**
     * Skips the reload in the first onResume, because onCreate has already started one.
     */
    private boolean skipResume = true;
    /**
     * Set in onDestroy. bindPatientInfo checks it before starting a Glide load, because Glide
     * refuses to start loads for a destroyed activity.
     */
    private boolean destroyed = false;
    private InputDialog confirmDialog;
    private PopupWindow menuPopup;
    private TextView timeView;
    private TextView ageView;
    private TextView diagnosisView;
    private TextView stageView;
    private TextView spareTextView;
    private TextView doctorView;
    private TextView firstVisitView;
    /**
     * The top pair of tabs sits in the header and the bottom pair in changeLayout. Both pairs lead
     * to the same tab cases in onClick and are recoloured together.
     */
    private TextView overviewTabTop;
    private TextView detailTabTop;
    private TextView overviewTabBottom;
    private TextView detailTabBottom;
    private TextView detailButton;
    private TextView recordingView;
    private RelativeLayout picStateLayout;
    private ImageView headImage;
    private ImageView sexIcon;
    private TextView nameView;
    private FilterFlowLayout labelFlowLayout;

    @ViewInject(R.id.listView)
    private ExpandableListView listView;
    @ViewInject(R.id.tv_collect)
    private TextView collectText;
    @ViewInject(R.id.iv_collect)
    private ImageView collectIcon;

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.ll_menu_bottom)
    private LinearLayout bottomMenuLayout;
    /**
     * Second tab bar. The scroll listener shows it only while the header is scrolled out of view.
     */
    @ViewInject(R.id.change_LinearLayout)
    private LinearLayout changeLayout;
    @ViewInject(R.id.ll_pic)
    private LinearLayout picLayout;
    @ViewInject(R.id.iv_pic)
    private ImageView picIcon;
    @ViewInject(R.id.tv_pic)
    private TextView picText;
    @ViewInject(R.id.ll_follow)
    private LinearLayout followLayout;
    @ViewInject(R.id.iv_follow)
    private ImageView followIcon;
    @ViewInject(R.id.tv_follow)
    private TextView followText;
    @ViewInject(R.id.nestedScrollView)
    private NestedScrollView contentScrollView;

    /**
     * All three collect views reach the same case in onClick, so the whole button area reacts to a
     * tap.
     */
    @ViewInject(R.id.ll_collect)
    private LinearLayout collectLayout;
    @ViewInject(R.id.iv_collect)
    private ImageView collectImageView;
    @ViewInject(R.id.tv_collect)
    private TextView collectLabel;
    /**
     * Header container. onCreate looks up its children before initHeaderViews finds it again by
     * the same id.
     */
    @ViewInject(R.id.ll_info)
    private View infoView;


    /**
     * Reads the intent extras, wires the header, both tab bars, the scroll and touch listeners and
     * the bottom-menu clicks, then registers the upload receiver. The order matters:
     * initHeaderViews must finish before loadPatientInfo, because the load callback binds into the
     * header views it looks up. The loading dialog shown at the end is dismissed by either load
     * callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        patientId = getIntent().getStringExtra("patient_id");
        database = getIntent().getStringExtra("database");
        jumpToViewCase = getIntent().getBooleanExtra("jump_to_viewcase", false);
        detailButton = (TextView) infoView.findViewById(R.id.tv_detail);
        recordingView = (TextView) infoView.findViewById(R.id.tv_recording);
        picStateLayout = (RelativeLayout) infoView.findViewById(R.id.ll_pic_state);
        detailButton.setOnClickListener(this);
        overviewTabTop = (TextView) infoView.findViewById(R.id.case_overview_include);
        detailTabTop = (TextView) infoView.findViewById(R.id.case_detail_include);
        // Both adapters start empty and get their data in loadPatientInfo.
        caseDetailAdapter = new CaseListAdapter2(getBaseContext(), patientId);
        overviewAdapter = new ViewCaseActivityExpandableListViewAdapter(this);
        // While the overview adapter reports work in progress, a blocking dialog with a deleting
        // message is shown.
        overviewAdapter.setLoadingListener(new ViewCaseActivityExpandableListViewAdapter.LoadingListener() {
            @Override
            public void onLoadStart() {
                ViewCaseActivityNew.this.showLoading("正在删除中...");
            }

            @Override
            public void onLoadFinish() {
                ViewCaseActivityNew.this.dismissLoading();
            }
        });
        overviewAdapter.setPatientId(patientId);
        // The overview adapter is attached first, which matches currentTab starting at 1.
        listView.setAdapter(overviewAdapter);
        overviewAdapter.setCallback(caseDetailAdapter);

        // Compares the scroll offset with headerHeight. For example, with a 600 px header, scrollY
        // 650 shows the second tab bar and scrollY 300 hides it again.
        contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY >= headerHeight) {
                    changeLayout.setVisibility(View.VISIBLE);
                } else {
                    changeLayout.setVisibility(View.GONE);
                }
            }
        });
        overviewTabBottom = (TextView) changeLayout.findViewById(R.id.case_overview);
        detailTabBottom = (TextView) changeLayout.findViewById(R.id.case_detail);
        overviewTabBottom.setOnClickListener(this);
        detailTabBottom.setOnClickListener(this);

        // Hides or shows the bottom menu based on the vertical distance between the first move
        // event of a gesture and its release. Only changes larger than 20 px count, and the
        // animation runs only when the visibility actually changes.
        contentScrollView.setOnTouchListener(new View.OnTouchListener() {
            float startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A startY of 0 means no gesture is being tracked, so only the first move
                        // event of each gesture is recorded.
                        if (startY == 0) {
                            startY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A negative offset means the finger moved up. For example, starting at
                        // 800 and releasing at 740 gives -60, so the menu slides out; releasing at
                        // 860 gives +60, so it slides back in. Resetting startY readies the next
                        // gesture.
                        float offset = event.getRawY() - startY;
                        startY = 0;
                        if (offset < 0 && Math.abs(offset) > 20) {
                            if (bottomMenuLayout.getVisibility() != View.GONE) {
                                bottomMenuLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
                                bottomMenuLayout.setVisibility(View.GONE);
                            }
                        } else if (offset > 0 && Math.abs(offset) > 20) {
                            if (bottomMenuLayout.getVisibility() != View.VISIBLE) {
                                bottomMenuLayout.setVisibility(View.VISIBLE);
                                bottomMenuLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning false leaves the event to the scroll view, so scrolling still works.
                return false;
            }
        });
        // Kept up to date on every layout, because the header height changes as bindPatientInfo
        // fills texts and labels.
        infoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                headerHeight = v.getMeasuredHeight();
            }
        });

        picLayout.setOnClickListener(this);
        picIcon.setOnClickListener(this);
        picText.setOnClickListener(this);
        overviewTabTop.setOnClickListener(this);
        detailTabTop.setOnClickListener(this);
        infoView.findViewById(R.id.patient_home_page_LinearLayout).setOnClickListener(this);
        followLayout.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        followText.setOnClickListener(this);

        collectLayout.setOnClickListener(this);
        collectImageView.setOnClickListener(this);
        collectLabel.setOnClickListener(this);

        // Registered before the first load so that upload results arriving during it are not
        // missed. onDestroy unregisters it.
        registerUploadReceiver();
        // Because this flag is now false, onResume reloads on every later resume.
        initialLoad = false;
        initHeaderViews();
        showLoading("请稍候...");
        loadPatientInfo();
    }


    /**
     * Reports the page to MobclickAgent. After the first resume it reloads the record. The
     * UserAppRefreshInfo flag is cleared after each reload so that another screen's request is
     * used only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        if (!skipResume) {
            if (!initialLoad || UserAppRefreshInfo.getInstance().isRefreshPatientInfo()) {
                loadPatientInfo();
                UserAppRefreshInfo.getInstance().setRefreshPatientInfo(false);
            }
        } else {
            skipResume = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * The destroyed flag stops later Glide loads from callbacks that return after this point. The
     * receiver is unregistered here, matching its registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (uploadReceiver != null) {
            this.unregisterReceiver(uploadReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        /*
		 * 此处需要重新设置intent，否则，下次进入后获取的是第一次的intent
		 */
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Handles clicks from the header, both tab bars and the bottom menu. Screen launches pass
     * patient_id, database and jump_to_viewcase along so the next screen works on the same record.
     */
    @Override
    public void onClick(View v) {
        Intent intentAdd;
        switch (v.getId()) {
            case R.id.ll_collect:
            case R.id.iv_collect:
            case R.id.tv_collect:
                // The text and icon change at once, but the selected flag that decides the next
                // tap's branch only flips when the server confirms, through message 257 and
                // toggleCollectState. Status "2" is sent when the flag is set and "1" when it is
                // not.
                collectText.setEnabled(true);
                if (collectText.isSelected()) {
                    setCollectedOnServer(false);
                    collectText.setTextColor(getResources().getColor(R.color.collect_color));
                    collectText.setText("收藏");
                    collectIcon.setImageResource(R.mipmap.collect_beforepress);
                } else {
                    collectText.setTextColor(getResources().getColor(R.color.case_green));
                    collectText.setText("已收藏");
                    collectIcon.setImageResource(R.mipmap.collect_afterpress);
                    setCollectedOnServer(true);
                }
                break;
            case R.id.ll_pic:
            case R.id.iv_pic:
            case R.id.tv_pic:
            // The detail button on the upload banner opens the same photo list as the bottom-menu
            // photo entry.
            case R.id.tv_detail:
                //图片
                intentAdd = new Intent(activity, PhotoListActivity.class);
                intentAdd.putExtra("patient_id", patientId);
                intentAdd.putExtra("database", database);
                intentAdd.putExtra("jump_to_viewcase", jumpToViewCase);
                startActivity(intentAdd);
                break;
            case R.id.ll_follow:
            case R.id.iv_follow:
            case R.id.tv_follow:
                //随访
                if (TextUtils.isEmpty(wxPid)) {
                    intentAdd = new Intent(activity, FollowUpRegistActivity.class);
                    if (patient != null) {
                        intentAdd.putExtra("param_nickname", patient.getName());
                        intentAdd.putExtra("jump_to_viewcase", jumpToViewCase);
                        intentAdd.putExtra("database", database);
                    }
                    startActivity(intentAdd);

                } else {
                    intentAdd = new Intent(activity, FollowUpChatActivity.class);
                    intentAdd.putExtra("wx_pid", wxPid);
                    intentAdd.putExtra("jump_to_viewcase", jumpToViewCase);
                    intentAdd.putExtra("database", database);
                    startActivity(intentAdd);
                }
                break;
            // Patient info is opened with jump_from_viewcase set to true, not with the
            // jump_to_viewcase value used elsewhere.
            case R.id.rl_info:
                intentAdd = new Intent(getBaseContext(), PatientBasicActivity.class);
                intentAdd.putExtra("patient_id", patientId);
                intentAdd.putExtra("database", database);
                intentAdd.putExtra("jump_from_viewcase", true);
                startActivity(intentAdd);
                break;
            case R.id.ll_label:
                intentAdd = new Intent(getBaseContext(), PatientLabelActivity.class);
                intentAdd.putExtra("patient_id", patientId);
                intentAdd.putExtra("database", database);
                startActivity(intentAdd);
                break;
            // This view is visible only when wxPid is non-empty, because bindPatientInfo hides it
            // otherwise.
            case R.id.patient_home_page_LinearLayout:
                intentAdd = new Intent(activity, PatientInfoActivity.class);
                intentAdd.putExtra("wx_pid", wxPid);
                startActivity(intentAdd);
                break;
            case R.id.case_overview_include:
            case R.id.case_overview:
                // Nothing happens when the tab is already active. The adapter swap is posted to
                // handler3 so it runs after this click has been handled. Until patient is loaded,
                // the adapters keep their data.
                if (currentTab != 1) {
                    currentTab = 1;
                    registerUpdateReceiver();
                    handler3.post(new Runnable() {

                        @Override
                        public void run() {
                            if (patient != null) {
                                overviewAdapter.setData(overviewItems, patient.getDatabase());
                            }
                            listView.setAdapter(overviewAdapter);
                        }
                    });
                }
                break;
            case R.id.case_detail_include:
            case R.id.case_detail:
                // Works like the overview branch, but uses caseItems and then expands every group,
                // because a newly set adapter starts with all groups collapsed.
                if (currentTab != 2) {
                    currentTab = 2;
                    registerUpdateReceiver();
                    handler3.post(new Runnable() {

                        @Override
                        public void run() {
                            if (patient != null) {
                                caseDetailAdapter.setData(caseItems, patient.getDatabase());
                            }
                            listView.setAdapter(caseDetailAdapter);
                            int count = caseDetailAdapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                listView.expandGroup(i);
                            }

                        }
                    });
                }
                break;
        }
    }

    /**
     * 根据当前选中的tab更新两组tab的颜色和背景
     */
    private void registerUpdateReceiver() {
        // Despite its name, this method registers nothing; it only recolours the tabs. For
        // currentTab 1, both overview tabs get white text on green and both detail tabs get grey
        // text on white, and the reverse for any other value. Both tab pairs always end up
        // matching.
        if (currentTab == 1) {
            detailTabTop.setTextColor(getResources().getColor(R.color.text_color_7d807d));
            detailTabBottom.setTextColor(getResources().getColor(R.color.text_color_7d807d));
            detailTabTop.setBackgroundResource(R.drawable.back_ground_white_right);
            detailTabBottom.setBackgroundResource(R.drawable.back_ground_white_right);
            overviewTabTop.setTextColor(getResources().getColor(R.color.white));
            overviewTabBottom.setTextColor(getResources().getColor(R.color.white));
            overviewTabTop.setBackgroundResource(R.drawable.back_ground_green_left);
            overviewTabBottom.setBackgroundResource(R.drawable.back_ground_green_left);
        } else {
            overviewTabTop.setTextColor(getResources().getColor(R.color.text_color_7d807d));
            overviewTabBottom.setTextColor(getResources().getColor(R.color.text_color_7d807d));
            overviewTabTop.setBackgroundResource(R.drawable.back_ground_white_left);
            overviewTabBottom.setBackgroundResource(R.drawable.back_ground_white_left);
            detailTabTop.setTextColor(getResources().getColor(R.color.white));
            detailTabBottom.setTextColor(getResources().getColor(R.color.white));
            detailTabTop.setBackgroundResource(R.drawable.back_ground_green_right);
            detailTabBottom.setBackgroundResource(R.drawable.back_ground_green_right);
        }
    }

    /**
     * 取出失败图片结构将其报告服务器
     */
    private void reportFailedUploads() {
        HashMap<String, String> params = new HashMap<>();
        photoUploads = PhotoUploadStore.getUploadList(patientId);
        if(photoUploads == null || photoUploads.size() == 0){
            initialLoad = false;
            loadPatientInfo();
            return;
        }
        for (int i = 0; i < photoUploads.size(); i++) {
            PhotoUploadBean mybea = photoUploads.get(i);
            if (TextUtils.equals(mybea.getState(), "2")) {
                String sign = mybea.getSign();
                String state = mybea.getState();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(sign, state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("fail_str", jsonObject.toString());
                reportFailedImages(params);
            }
        }
    }

    /**
     * Posts the given failure params as a form with request code 1001. On success it reloads the
     * record, and a failed post is ignored.
     */
    private void reportFailedImages(HashMap<String, String> params) {
        RequestExecutor.postForm("https://api.casebook.example/caseimgs/FailCaseImg", params,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result, int statusCode) {
                        initialLoad = false;
                        loadPatientInfo();
                    }

                    @Override
                    public void onFailure(String errorMessage, int statusCode) {
                    }
                }, 1001);
    }

    /**
     * 注册图片上传结果广播
     */
    private void registerUploadReceiver() {
        // Listens for the "intentservice.UPLOAD_RESULT" action. The receiver itself also checks
        // that the broadcast carries this patient's id.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intentservice.UPLOAD_RESULT");
        this.registerReceiver(uploadReceiver, filter);
    }

    /**
     * Field initialisers run before onCreate, so the receiver already exists when
     * registerUploadReceiver is called.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other patients are ignored. Only an "id" extra equal to patientId
            // goes on to handleUploadResult.
            if (intent.getAction() == "intentservice.UPLOAD_RESULT" && patientId.equals(intent.getStringExtra("id"))) {
                //图片上传有了结果之后的逻辑
                handleUploadResult(intent);
            }
        }
    };

    /**
     * Maps the upload service's state to a banner code: 0 shows success (4), 1 shows failure (2)
     * and 3 shows uploading (3); other values change nothing. A missing state extra reads as 0.
     * After a success the record is reloaded 2 seconds later so the banner reflects the server
     * again. If patient is still null, bindPatientInfo returns early and nothing is drawn.
     */
    private void handleUploadResult(final Intent intent) {
        int state = intent.getIntExtra("intentservice.extra.UPLOAD_STATE", 0);
        PhotoUploadBean mybea = (PhotoUploadBean) intent
                .getSerializableExtra("photouploadbena");
        if (state == 0) {
            uploadState = 4;
            inputStateChanged = true;
            bindPatientInfo(uploadState);
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputStateChanged = true;
                    loadPatientInfo();
                }
            }, 2000);
        } else if (state == 1) {
            uploadState = 2;
            inputStateChanged = true;
            bindPatientInfo(uploadState);
        } else if (state == 3) {
            uploadState = 3;
            inputStateChanged = true;
            bindPatientInfo(uploadState);
        }
    }

    /**
     * 初始化头部病例信息
     */
    private void initHeaderViews() {
        // Finds the header child views, creates the shared label layout params and wires
        // swipe-to-refresh to a fresh load. Both load callbacks stop the refresh spinner.
        caseItems = new ArrayList<>();
        infoView = findViewById(R.id.ll_info);
        headImage = (ImageView) infoView.findViewById(R.id.iv_head);
        sexIcon = (ImageView) infoView.findViewById(R.id.sex);
        nameView = (TextView) infoView.findViewById(R.id.tv_name);
        timeView = (TextView) infoView.findViewById(R.id.tv_time); //最后更新时间
        ageView = (TextView) infoView.findViewById(R.id.age);
        diagnosisView = (TextView) infoView.findViewById(R.id.tv_case); //病例信息
        stageView = (TextView) infoView.findViewById(R.id.tv_num); //分期
        doctorView = (TextView) infoView.findViewById(R.id.name_doctor);
        firstVisitView = (TextView) infoView.findViewById(R.id.time_date);
        infoView.findViewById(R.id.rl_info).setOnClickListener(this);
        infoView.findViewById(R.id.ll_label).setOnClickListener(this);
        labelFlowLayout = (FilterFlowLayout) infoView.findViewById(R.id.flowlayout);
        lp = new FilterFlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPatientInfo();
            }
        });
    }

    /**
     * 给头部病例信息绑定信息
     *
     * @param fromHandler 上传状态，作为显示状态的初始值
     */
    private void bindPatientInfo(int fromHandler) {
        // Fills the header from patient and does nothing until a record has loaded. The name "0",
        // an empty age and the age "无" are shown as missing; sex "1" and "2" choose an icon, and
        // any other value shows the not-entered marker instead. The first-visit time is in
        // seconds, so it is multiplied by 1000 before being formatted as milliseconds.
        if (patient == null) {
            return;
        }
        patientId = patient.getPatientId();
        wxPid = patient.getWxPid();
        String name = patient.getName();
        nameView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(name) || TextUtils.equals("0", name)) {
            nameView.setText("姓名无");
        } else {
            nameView.setText(patient.getName());
        }
        if (TextUtils.isEmpty(wxPid)) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            infoView.findViewById(R.id.patient_home_page_LinearLayout).setVisibility(View.GONE);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_weixin, 0);
            infoView.findViewById(R.id.patient_home_page_LinearLayout).setVisibility(View.VISIBLE);
        }
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(Html.fromHtml(patient.getUpdateTime() + "<font color='#7CCFA2'> 更新</font>"));

        diagnosisView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(patient.getDiagnosis())) {
            diagnosisView.setText("暂无病理诊断");
        } else {
            diagnosisView.setText(patient.getDiagnosis());
        }
        stageView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(patient.getStage())) {
            stageView.setText("暂无分期");
        } else {
            stageView.setText(patient.getStage());
        }
        if (TextUtils.isEmpty(patient.getDoctorName())) {
            doctorView.setVisibility(View.GONE);
            infoView.findViewById(R.id.doctor_type).setVisibility(View.GONE);
        } else {
            doctorView.setVisibility(View.VISIBLE);
            infoView.findViewById(R.id.doctor_type).setVisibility(View.VISIBLE);
            doctorView.setText(patient.getDoctorName());
        }
        if (patient.getFirstVisitTime() == null) {
            firstVisitView.setVisibility(View.GONE);
            infoView.findViewById(R.id.is_first).setVisibility(View.GONE);
        } else {
            firstVisitView.setVisibility(View.VISIBLE);
            infoView.findViewById(R.id.is_first).setVisibility(View.VISIBLE);
            firstVisitView.setText(DateFormatUtils.formatDate(1000L * patient.getFirstVisitTime()));
        }
        ageView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(patient.getAge()) || TextUtils.equals("无", patient.getAge())) {
            ageView.setText("年龄无");
        } else {
            ageView.setText(patient.getAge() + "岁");
        }
        sexIcon.setVisibility(View.VISIBLE);
        if (TextUtils.equals("1", patient.getSex())) {
            sexIcon.setImageResource(R.mipmap.icon_male);
            infoView.findViewById(R.id.sex_not_input).setVisibility(View.GONE);
        } else if (TextUtils.equals("2", patient.getSex())) {
            sexIcon.setImageResource(R.mipmap.icon_female);
            infoView.findViewById(R.id.sex_not_input).setVisibility(View.GONE);
        } else {
            sexIcon.setVisibility(View.GONE);
            infoView.findViewById(R.id.sex_not_input).setVisibility(View.VISIBLE);
        }


        //根据上传状态，给当前显示的图片状态赋值
        if (inputStateChanged) {
            // fromHandler is also the starting value here, so 0, 2 or 3 survive the checks when no
            // stronger state is found, and anything else becomes 1. For example, fromHandler 4
            // with all states "1" becomes 1, but fromHandler 0 with the same states stays 0.
            int newState = fromHandler;
            // This scan runs only on the first banner calculation. Later calls show fromHandler
            // unchanged, so handleUploadResult's success code 4 appears only after this flag is
            // cleared.
            if (needsInputStateInit) {
                //在这里实现病例的上传状态逻辑
                if (photoUploads != null && photoUploads.size() > 0) {
                    for (int i = 0; i < photoUploads.size(); i++) {
                        PhotoUploadBean mybea1 = photoUploads.get(i);
                        String state = mybea1.getState();
                        PatientInputState pis = new PatientInputState(state);
                        inputStates.add(0, pis);
                    }
                }

                // Priority order: any "3" wins, then any "2", then any "0". Duplicate entries do
                // not change the result, because each check only asks whether at least one entry
                // matches.
                for (PatientInputState pis : inputStates) {
                    if (pis.getIs_input().equals("3")) {
                        //只要有一个正在上传中就是这个状态
                        newState = 3;
                        break;
                    }
                }
                if (newState != 3) {
                    for (PatientInputState pis : inputStates) {
                        if (pis.getIs_input().equals("2")) {
                            //只要有一个上传失败就显示失败状态
                            newState = 2;
                            break;
                        }
                    }
                }
                if (newState != 3 && newState != 2) {
                    for (PatientInputState pis : inputStates) {
                        if (pis.getIs_input().equals("0")) {
                            //只要有一个未截取就显示录入中状态
                            newState = 0;
                            break;
                        }
                    }
                }
                if (newState != 3 && newState != 2 && newState != 0) {
                    newState = 1;
                }

                needsInputStateInit = false;
            }

            updateRecordingState(newState);
        }

        // The avatar loads with a doctor icon as both placeholder and error image, cropped to the
        // centre and given rounded corners.
        if (!destroyed) {
            Glide.with(this).load(Uri.parse(patient.getAvatar())).transform(new RoundedCornersTransformation(this)).centerCrop().placeholder(R.mipmap.icon_doctor).error(R.mipmap.icon_doctor).into(headImage);
        }
        // Labels are rebuilt from scratch on every bind so that a reload never duplicates them.
        labelFlowLayout.removeAllViews();
        List<PatientLabel2> labels = patient.getLabels();
        if (labels != null && !labels.isEmpty()) {
            for (PatientLabel2 label : labels) {
                LinearLayout parent2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.label_text, null);
                TextView tvTemp = (TextView) parent2.findViewById(R.id.tv_label);
                tvTemp.setText(label.getName());
                labelFlowLayout.addView(parent2, lp);
            }
        } else {
            // With no labels, the inner ll_label is detached from its inflated parent and added
            // alone, showing the not-set text in the same label style.
            LinearLayout parent2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.label_text, null);
            TextView tvTemp = (TextView) parent2.findViewById(R.id.tv_label);
            LinearLayout parent3 = (LinearLayout) parent2.findViewById(R.id.ll_label);
            parent2.removeAllViews();
            tvTemp.setText(getString(R.string.label_not_setting));
            labelFlowLayout.addView(parent3, lp);
        }

    }

    /**
     * updateRecordingState(0);//未截取
     * updateRecordingState(1);//不显示
     * updateRecordingState(2);//上传失败
     * updateRecordingState(3);//正在上传
     * updateRecordingState(4);//上传成功
     *
     * @param currentState 状态
     */
    private void updateRecordingState(int currentState) {
        // Clearing inputStateChanged first means that later binds skip the banner block until some
        // path sets the flag again. State 1 only hides picStateLayout; the other states restyle it
        // but leave its visibility to loadPatientInfo. Every icon is bounded to 15 dp square,
        // because setCompoundDrawables draws nothing without bounds.
        inputStateChanged = false;
        switch (currentState) {
            case 0:
                recordingView.setText("正在录入中...");
                recordingView.setTextColor(getResources().getColor(R.color.image_recording_text));
                Drawable drawable1 = getResources().getDrawable(R.drawable.case_uplpad_inputing);
                assert drawable1 != null;
                drawable1.setBounds(0, 0, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
                recordingView.setCompoundDrawables(drawable1, null, null, null);
                picStateLayout.setBackgroundColor(getResources().getColor(R.color.image_recording_bg));
                detailButton.setVisibility(View.VISIBLE);
                detailButton.setTextColor(getResources().getColor(R.color.image_recording_text));
                break;
            case 1:
                //不显示
                picStateLayout.setVisibility(View.GONE);
                break;
            case 2:
                //上传失败
                recordingView.setText("图片上传失败");
                recordingView.setTextColor(getResources().getColor(R.color.image_fail_case_text));
                Drawable drawable2 = getResources().getDrawable(R.drawable.case_uplpad_error);
                assert drawable2 != null;
                drawable2.setBounds(0, 0, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
                recordingView.setCompoundDrawables(drawable2, null, null, null);
                picStateLayout.setBackgroundColor(getResources().getColor(R.color.image_fail_bg));
                detailButton.setVisibility(View.VISIBLE);
                detailButton.setTextColor(getResources().getColor(R.color.image_fail_case_text));
                break;
            case 3:
                //正在上传中...
                recordingView.setText("图片上传中...");
                recordingView.setTextColor(getResources().getColor(R.color.image_uploading_text));
                Drawable drawable3 = getResources().getDrawable(R.drawable.case_uplpad_medium);
                assert drawable3 != null;
                drawable3.setBounds(0, 0, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
                recordingView.setCompoundDrawables(drawable3, null, null, null);
                picStateLayout.setBackgroundColor(getResources().getColor(R.color.image_uploading_bg));
                detailButton.setVisibility(View.VISIBLE);
                detailButton.setTextColor(getResources().getColor(R.color.image_uploading_text));
                break;
            case 4:
                //上传成功
                recordingView.setText("图片上传成功！");
                recordingView.setTextColor(activity.getResources().getColor(R.color.image_sucess_text));
                Drawable drawable4 = activity.getResources().getDrawable(R.drawable.case_uplpad_success);
                assert drawable4 != null;
                drawable4.setBounds(0, 0, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(15.0F));
                recordingView.setCompoundDrawables(drawable4, null, null, null);
                picStateLayout.setBackgroundColor(getResources().getColor(R.color.image_sucess_bg));
                detailButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 请求服务器，获取最新的病例信息
     */
    private void loadPatientInfo() {
        // Requests the record for patientId, adding database only when jumpToViewCase is true.
        // Both callbacks dismiss the loading dialog and stop the swipe spinner. The failure
        // callback also clears inputStateChanged, so a banner request made earlier does not apply
        // to a later bind.
        GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.casebook.example/patients/Patients_info");
        builder.addParams("pid", patientId);
        if (jumpToViewCase) {
            builder.addParams("database", database);
        }
        builder.build().execute(new CaseInfoParser() {
            @Override
            public void onFailure() {
                dismissLoading();
                swipeLayout.setRefreshing(false);
                inputStateChanged = false;
            }

            @Override
            public void onSuccess(CaseInfoResponse response) {
                dismissLoading();
                swipeLayout.setRefreshing(false);
                patient = response.getPatient();
                caseItems = response.getCaseItems();
                overviewItems.clear();
                overviewItems.addAll(response.getData_table());
                // Server entries marked "3" are removed before the banner is computed, so an
                // uploading state can only come from local upload records. Iterating backwards
                // keeps each removal from shifting indices that have not been visited yet.
                inputStates = patient.getInputStates();
                if (inputStates == null || inputStates.size() == 0) {
                    picStateLayout.setVisibility(View.GONE);
                } else {
                    picStateLayout.setVisibility(View.VISIBLE);
                    for (int i = inputStates.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(inputStates.get(i).getIs_input(), "3")) {
                            inputStates.remove(i);
                        }
                    }
                }
                // The message is handled on the main looper after this callback returns, so
                // computeUploadState sees the filtered inputStates.
                handler3.sendEmptyMessage(258);
                caseDetailAdapter.setData(caseItems, patient.getDatabase());
                overviewAdapter.setData(overviewItems, patient.getDatabase());
                // While the detail tab is showing, the refreshed data arrives with collapsed
                // groups, so they are expanded again here.
                if (currentTab != 1) {
                    int count = caseDetailAdapter.getGroupCount();
                    for (int i = 0; i < count; i++) {
                        listView.expandGroup(i);
                    }
                }
                // The selected flag is set only on the collected branch. It is the value that
                // onClick later reads to decide between collecting and uncollecting.
                if (response.isCollected()) {
                    collectText.setSelected(response.isCollected());
                    collectText.setTextColor(getResources().getColor(R.color.case_green));
                    collectText.setText("已收藏");
                    collectIcon.setImageResource(R.mipmap.collect_afterpress);
                } else {
                    collectText.setTextColor(getResources().getColor(R.color.collect_color));
                    collectText.setText("收藏");
                    collectIcon.setImageResource(R.mipmap.collect_beforepress);
                }
            }
        });
    }

    /**
     * 切换当前客户收藏的状态
     */
    private void toggleCollectState() {
        // Runs only after the server confirms a collect change, so the selected flag follows the
        // server's answer rather than the tap.
        collectText.setEnabled(true);
        if (collectText.isSelected()) {
            collectText.setSelected(false);
        } else {
            collectText.setSelected(true);
        }
    }

    /**
     * Created on the main thread, so its messages and posted runnables run there and can touch
     * views. 257 confirms a collect toggle, and 258 recomputes the upload state and redraws the
     * header after a load.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    toggleCollectState();
                    break;
                case 258:
                    computeUploadState();
                    inputStateChanged = true;
                    bindPatientInfo(uploadState);
                    break;
            }
        }
    };

    /**
     * 根据本地上传记录和服务器录入状态计算当前显示的上传状态
     */
    private void computeUploadState() {

        // Local upload records are put in front of the server's input states, so one pass over the
        // list applies the same priority as bindPatientInfo. For example, states "1", "2" and "0"
        // give 2, states "1" and "0" give 0, and an empty list gives 1.
        uploadState = -1; //未初始化的无效状态，必须有后续的赋值操作
        photoUploads = PhotoUploadStore.getUploadList(patientId);
        if (photoUploads != null && photoUploads.size() > 0) {
            for (int i = 0; i < photoUploads.size(); i++) {
                PhotoUploadBean mybea = photoUploads.get(i);
                String state = mybea.getState();
                PatientInputState pis = new PatientInputState(state);
                inputStates.add(0, pis);
            }
        }

        for (PatientInputState pis : inputStates) {
            if (pis.getIs_input().equals("3")) {
                //只要有一个正在上传中就是这个状态
                uploadState = 3;
                break;
            }
        }
        if (uploadState != 3) {
            for (PatientInputState pis : inputStates) {
                if (pis.getIs_input().equals("2")) {
                    //只要有一个上传失败就显示失败状态
                    uploadState= 2;
                    break;
                }
            }
        }
        if (uploadState != 3 && uploadState != 2) {
            for (PatientInputState pis : inputStates) {
                if (pis.getIs_input().equals("0")) {
                    //只要有一个未截取就显示录入中状态
                    uploadState = 0;
                    break;
                }
            }
        }
        if (uploadState != 3 && uploadState != 2 && uploadState != 0) {
            uploadState = 1;
        }
    }

    /**
     * 将收藏状态更新给服务器
     *
     * @param collected 是否收藏
     */
    private void setCollectedOnServer(boolean collected) {
        // Status "1" marks the patient collected and "2" removes the mark. Failure is ignored, so
        // the UI text changed in onClick stays as tapped while the selected flag keeps its old
        // value.
        GetBuilder caseCollectrecord = HttpRequests.getInstance().getRequest("https://api.casebook.example/Collection/Collection").addParams("pid", patientId).addParams("status", collected ? "1" : "2"); //状态类型
        if (jumpToViewCase) {
            caseCollectrecord.addParams("database", database);
        }
        caseCollectrecord.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BaseResponse response) {
                handler3.sendEmptyMessage(257);
            }
        });
    }

    /**
     * 显示删除的确认提示框
     *
     * @param text 提示内容
     */
    private void showDeleteConfirm(String text) {
        // The confirm button closes the dialog and starts deleteCase; cancel only closes it.
        confirmDialog = new InputDialog(this, "", text);
        confirmDialog.show();
        View btnOk = confirmDialog.findViewById(R.id.btn_ok);
        View btnCancel = confirmDialog.findViewById(R.id.btn_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteCase();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Bound through the xUtils Event annotation to the back button, and closes the screen.
     */
    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    /**
     * Opens the drop-down holding the delete entry under the menu button.
     */
    @Event(value = R.id.btn_menu, type = View.OnClickListener.class)
    private void onClick_btnMenu(View v) {
        showDeleteMenu(v);
    }

    /**
     * 删除病例
     */
    private void deleteCase() {
        // Sends the delete request with the same pid and database rules as the load. On success it
        // raises both delete refresh flags in the shared UserAppRefreshInfo singleton and then
        // closes the screen. A failure leaves everything as it is.
        GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.casebook.example/record/RecordDel");
        builder.addParams("pid", patientId);
        if (jumpToViewCase) {
            builder.addParams("database", database);
        }
        builder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BaseResponse response) {
                UserAppRefreshInfo.getInstance().setRefreshDeleteCaseDB(true);
                UserAppRefreshInfo.getInstance().setRefreshDeleteCaseList(true);
                finish();
            }
        });

    }

    /**
     * 显示弹出删除菜单
     *
     * @param anchor 相对元素
     */
    private void showDeleteMenu(View anchor) {
        // Returns early if the menu is already open, so repeated taps do not stack popups. The
        // popup is focusable and has a transparent background so that touches outside it and the
        // back key dismiss it. It drops below the anchor, offset down by the item_margin_right
        // dimension.
        if (menuPopup != null && menuPopup.isShowing()) {
            return;
        }
        TextView tv_delete;
        View v_menu = LayoutInflater.from(this).inflate(R.layout.item_case_delete_menu, null);
        tv_delete = (TextView) v_menu.findViewById(R.id.item_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                showDeleteConfirm(getString(R.string.delete_case));
            }
        });
        menuPopup = new PopupWindow(v_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));
        menuPopup.showAsDropDown(anchor, 0, getResources()
                .getDimensionPixelSize(R.dimen.item_margin_right));
    }
}
