/*
 * Shows one patient's case record: a header with the patient's details, labels and photo-upload
 * status, then an expandable list of case groups, plus a bottom bar for photos, follow-up and
 * collection, and a top menu for deletion. loadPatientInfo fetches the patient and case items; its
 * success callback stores them, removes server "3" input states and posts message 258. Message 258
 * merges locally stored upload states into inputStates, picks one summary code, and passes it to
 * updateInfo, which fills the header. A broadcast receiver feeds upload results into the same
 * updateInfo/showUploadState path while the activity is alive. Collecting, deleting and the three
 * refresh triggers (swipe, resume, upload success) all reuse the same patientId, database and
 * jumpToViewCase values.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.CaseInfoParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.galvavex.assistant.utils.RoundedCornersTransformation;
import com.galvavex.assistant.utils.TimeUtils;
import com.galvavex.assistant.view.FilterFlowLayout;
import com.galvavex.entity.MedicalRecord;
import com.galvavex.entity.PatientLabel2;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * onCreate uses listView, swipeLayout and the other ViewInject fields directly, so they must
 * already be bound when super.onCreate returns.
 */
@ContentView(R.layout.ac_view_case)
public class ViewCaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Expandable list that holds the inflated header view as its first row; after each successful
     * load every group is expanded.
     */
    @ViewInject(R.id.listView)
    private ExpandableListView listView;
    /**
     * Header views, looked up in initInfoViews and written only by updateInfo once a patient has
     * loaded.
     */
    ImageView headImage;
    TextView nameText;
    TextView timeText;
    TextView ageText;
    TextView caseText;
    TextView numText;
    TextView doctorNameText;
    TextView dateText;





    /**
     * The selected flag of this view tracks the server's collection state and decides which way
     * the next tap toggles it.
     */
    @ViewInject(R.id.tv_collect)
    TextView collectText;

    @ViewInject(R.id.iv_collect)
    ImageView collectIcon;

    /**
     * Kept in a field so the OK and Cancel listeners can dismiss the dialog that showDeleteConfirm
     * just built.
     */
    private InputDialog confirmDialog;

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;

    /**
     * Hidden or shown with an animation by gestureDetector, depending on the vertical drag
     * direction.
     */
    @ViewInject(R.id.ll_menu_bottom)
    private LinearLayout bottomMenuLayout;
    private CaseListAdapter2 caseAdapter;
    /**
     * Gate that lets updateInfo call showUploadState. It is set true before each updateInfo call
     * from the receiver and from message 258, and cleared by showUploadState and by a failed load.
     */
    private boolean shouldUpdateUploadState = true;
    /**
     * Replaced with the server's list on every successful load, then handed to caseAdapter.
     */
    private ArrayList<CaseItem> caseItems;


    /**
     * Starts as the "patient_id" extra and is overwritten with patient.getRecordNo() in
     * updateInfo. It is sent as "pid" in every request and compared against the "id" extra of
     * upload broadcasts.
     */
    private String patientId;
    /**
     * Taken from the loaded patient. When empty, the follow-up button opens registration instead
     * of chat, and the home-page entry in the header is hidden.
     */
    private String wxPid;
    /**
     * Forwarded to every opened screen, but added to requests only when jumpToViewCase is true.
     */
    private String database;
    /**
     * Null until the first successful load; until then updateInfo returns without touching any
     * view.
     */
    private MedicalRecord patient;

    /**
     * Shown only while the header row is scrolled out of view; see the scroll listener in
     * onCreate.
     */
    @ViewInject(R.id.detail_history)
        private TextView historyButton;
    @ViewInject(R.id.ll_pic)
        private LinearLayout pictureLayout;
    @ViewInject(R.id.iv_pic)
        private ImageView pictureIcon;
    @ViewInject(R.id.tv_pic)
        private TextView pictureText;
    @ViewInject(R.id.ll_follow)
        private LinearLayout followLayout;
    @ViewInject(R.id.iv_follow)
        private ImageView followIcon;
    @ViewInject(R.id.tv_follow)
        private TextView followText;

    /**
     * These share their ids with collectIcon and collectText, and each of the three is wired to
     * the same collect case in onClick.
     */
    @ViewInject(R.id.ll_collect)
        private LinearLayout bottomCollectLayout;
        @ViewInject(R.id.iv_collect)
    private ImageView bottomCollectIcon;
        @ViewInject(R.id.tv_collect)
    private TextView bottomCollectText;

    /**
     * Emptied and refilled with one inflated label view per patient label on each updateInfo.
     */
    FilterFlowLayout labelFlowLayout;
    FilterFlowLayout.LayoutParams labelLayoutParams = null;
    private View headerView;
    private TextView detailText;
    private TextView recordingText;
    private RelativeLayout pictureStateLayout;
    /**
     * Reused only to check whether a menu is already showing; each opening builds a new
     * PopupWindow.
     */
    private PopupWindow deleteMenu;
    /**
     * Read once from the intent. It controls whether "database" is added to requests and is passed
     * along to the photo and follow-up screens.
     */
    private boolean jumpToViewCase;
    /**
     * onCreate sets this to false before the first load, so the !initialLoadPending test in
     * onResume is true on every later resume.
     */
    private boolean initialLoadPending = true;

    /**
     * While true, updateInfo works out the upload state itself from inputStates instead of using
     * the state passed in; it is cleared after that first calculation.
     */
    private boolean firstStateCheck = true;

    /**
     * Pending uploads for this patient from PhotoUploadStore. Their states are prepended to
     * inputStates when the summary state is worked out.
     */
    private ArrayList<PhotoUploadBean> uploadedPhotos;
    private List<PatientInputState> inputStates;
    /**
     * Summary upload code given to showUploadState: 0 recording, 1 nothing pending (layout
     * hidden), 2 failed, 3 uploading, 4 succeeded. It is -1 while message 258 is working it out.
     */
    private int uploadState;

    /**
     * The first onResume comes straight after onCreate, which has already started a load, so that
     * one resume is skipped.
     */
    private boolean skipFirstResume = true;

    /**
     * 记录 Activity 是否已经 Destroy
     */
    private boolean destroyed = false;


    /**
     * Reads the intent extras, builds the list header and listeners, registers the upload
     * receiver, then shows a loading dialog and starts the first load. The loading dialog is
     * dismissed in both load callbacks.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        // Only the starting id; updateInfo later replaces it with the record number of the loaded
        // patient.
        patientId = getIntent().getStringExtra("patient_id");

        database = getIntent().getStringExtra("database");
        jumpToViewCase = getIntent().getBooleanExtra("jump_to_viewcase", false);

        // The header is inflated without a parent and added before setAdapter, because older
        // ListView versions reject headers added after an adapter is set.
        headerView = LayoutInflater.from(this).inflate(R.layout.ac_view_case_header, null);
        listView.addHeaderView(headerView);

        detailText = (TextView) headerView.findViewById(R.id.tv_detail);
        recordingText = (TextView) headerView.findViewById(R.id.tv_recording);
        pictureStateLayout = (RelativeLayout) headerView.findViewById(R.id.ll_pic_state);

       detailText.setOnClickListener(this);

        View home_page = headerView.findViewById(R.id.patient_home_page_LinearLayout);
        home_page.setOnClickListener(this);




        // Created with the intent's patientId. Its data arrives later through setData in the load
        // callback.
        caseAdapter = new CaseListAdapter2(activity, patientId);


        listView.setAdapter(caseAdapter);

        // Only onScroll matters here; it toggles the floating history button depending on whether
        // the header row is on screen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){


            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Position 0 is the header row. For example, firstVisibleItem 0 hides the button,
                // and 1 or more (header scrolled off) shows it.
                if (firstVisibleItem>=1) {
                    historyButton.setVisibility(View.VISIBLE);
                }else {
                    historyButton.setVisibility(View.GONE);
                }

            }

        });

        // Only ACTION_MOVE events reach gestureDetector, and that is enough for its onScroll to
        // toggle the bottom menu.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        gestureDetector.onTouchEvent(event);
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks normally.
                return false;
            }
        });
        pictureLayout.setOnClickListener(this);
        pictureIcon.setOnClickListener(this);
        pictureText.setOnClickListener(this);

        followLayout.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        followText.setOnClickListener(this);

        bottomCollectLayout.setOnClickListener(this);
        bottomCollectIcon.setOnClickListener(this);
        bottomCollectText.setOnClickListener(this);

        // Paired with the unregisterReceiver call in onDestroy.
        registerUpdateReceiver();

        // Cleared before the first load starts; after this, onResume reloads on every resume
        // except the skipped first one.
        initialLoadPending = false;
        initInfoViews();
        showLoading("请稍候...");
        loadPatientInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The first resume only clears the skip flag. Later resumes reload and then reset the
        // shared patient-info refresh flag.
        if(! skipFirstResume){
            if(!initialLoadPending || UserAppRefreshInfo.getInstance().isRefreshPatientInfo()){
                loadPatientInfo();
                UserAppRefreshInfo.getInstance().setRefreshPatientInfo(false);
            }
        } else {
            skipFirstResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by updateInfo before it starts a Glide load, since Glide rejects loads for a
        // destroyed activity and network callbacks can arrive after destroy.
        destroyed = true;

        // Undoes the registration made in onCreate.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent. patientId, database and jumpToViewCase were read in
        // onCreate and are not read again here.
        setIntent(intent);
    }

    /**
     * Listener whose only active callback is onScroll; every callback returns false, so touch
     * handling carries on to the list.
     */
    private GestureDetector gestureDetector = new GestureDetector(getApplication(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float dx, float dy) {
            // distanceY is the previous Y minus the current Y, so a positive value means the
            // finger moved up. With the 20 px threshold, a step of dy 25 hides the menu, dy -25
            // shows it, and dy 10 changes nothing. The visibility checks stop the animation from
            // replaying on each move event.
            if (dy > 0 && (Math.abs(dy) > 20)) {
                if (bottomMenuLayout.getVisibility() != View.GONE) {
                    bottomMenuLayout.startAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.bottom_out));
                    bottomMenuLayout.setVisibility(View.GONE);

                }

            } else if (dy < 0 && (Math.abs(dy) > 20)) {
                if (bottomMenuLayout.getVisibility() != View.VISIBLE) {
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    bottomMenuLayout.startAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.bottom_in));

                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

    });

    /**
     * Bound by the xUtils Event annotation to the back button in the title bar.
     */
    @Event({R.id.btnLeft})
    private void onClick_btnLeft(View view) {
        finish();
    }

    /**
     * Opens the drop-down that leads to the delete confirmation.
     */
    @Event({R.id.btnMenu})
    private void onClick_btnMenu(View view) {
        showDeleteMenu(view);
    }

    /**
     * Single handler for the bottom bar and the header; the listeners are set in onCreate and
     * initInfoViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_collect:
            case R.id.iv_collect:
            case R.id.tv_collect:
                // The text and icon switch at once. collectText's selected flag flips only when
                // message 257 arrives after a successful request, so the next tap's direction
                // depends on that reply.
                collectText.setEnabled(true);

                if (collectText.isSelected()) {
                    setCollected(false);
                    collectText.setTextColor(getResources().getColor(R.color.collect_color));
                    collectText.setText("收藏");
                    collectIcon.setImageResource(R.mipmap.collect_beforepress);
                } else {
                    collectText.setTextColor(getResources().getColor(R.color.case_green));
                    collectText.setText("已收藏");
                    collectIcon.setImageResource(R.mipmap.collect_afterpress);
                    setCollected(true);
                }
                break;

            // Same destination and extras as the tv_detail case below.
            case R.id.ll_pic:
            case R.id.iv_pic:
            case R.id.tv_pic:
                Intent photoIntent = new Intent(getBaseContext(), PhotoListActivity.class);
                photoIntent.putExtra("patient_id", patientId);
                photoIntent.putExtra("database", database);
                photoIntent.putExtra("jump_to_viewcase", jumpToViewCase);
                startActivity(photoIntent);
                break;

            case R.id.ll_follow:
            case R.id.iv_follow:
            case R.id.tv_follow:

                // With no wxPid the patient has no follow-up binding yet, so the registration
                // screen opens instead of chat.
                if (TextUtils.isEmpty(wxPid)) {
                    Intent registIntent = new Intent(getBaseContext(), FollowUpRegistActivity.class);
                    // The nickname, jump flag and database are added only once a patient has
                    // loaded; before that, registration opens with no extras.
                    if (patient != null) {
                        registIntent.putExtra("param_nickname", patient.getName());
                        registIntent.putExtra("jump_to_viewcase", jumpToViewCase);
                        registIntent.putExtra("database", database);
                    }
                    startActivity(registIntent);
                } else {
                    Intent chatIntent = new Intent(getBaseContext(), FollowUpChatActivity.class);
                    chatIntent.putExtra("wx_pid", wxPid);
                    chatIntent.putExtra("jump_to_viewcase", jumpToViewCase);
                    chatIntent.putExtra("database", database);
                    startActivity(chatIntent);
                }
                break;

            case R.id.tv_detail:
                Intent detailIntent = new Intent(getBaseContext(), PhotoListActivity.class);
                detailIntent.putExtra("patient_id", patientId);
                detailIntent.putExtra("database", database);
                detailIntent.putExtra("jump_to_viewcase", jumpToViewCase);
                startActivity(detailIntent);
                break;

            // Opens the basic-info screen, flagged as opened from this screen.
            case R.id.rl_info:
                // 跳转到详细信息页
                Intent intent = new Intent(activity, PatientBasicActivity.class);
                intent.putExtra("patient_id", patientId);
                intent.putExtra("database", database);
                intent.putExtra("jump_from_viewcase",true);
                startActivity(intent);
                break;

            case R.id.ll_label:
                // 点击标签跳转页面
                Intent intent1 = new Intent(activity, PatientLabelActivity.class);
                intent1.putExtra("patient_id", patientId);
                intent1.putExtra("database",database);
                startActivity(intent1);
                break;


            // Only visible when wxPid is non-empty; see updateInfo.
            case R.id.patient_home_page_LinearLayout:

                    // 跳转到个人主页页
                    Intent intent2 = new Intent(activity, PatientInfoActivity.class);
                    intent2.putExtra("wx_pid",wxPid);
                    startActivity(intent2);
                break;

            default:
                break;
        }
    }

    /**
     * Handles upload results only for the current patientId. Service state 0 becomes code 4
     * (success), 1 becomes 2 (failed) and 3 stays 3 (uploading); any other value is ignored. Each
     * handled case re-opens the shouldUpdateUploadState gate before calling updateInfo.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intentservice.UPLOAD_RESULT".equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                if (patientId.equals(id)) {
                    int state = intent.getIntExtra("intentservice.extra.UPLOAD_STATE", 0);
                    PhotoUploadBean photo = (PhotoUploadBean) intent.getSerializableExtra("photouploadbena");
                    if (state == 0) {
                        uploadState = 4; // 上传成功
                        shouldUpdateUploadState = true;
                        updateInfo(uploadState);
                        // The success banner stays for 2000 ms, then a reload replaces it with the
                        // server's current state.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shouldUpdateUploadState = true;
                                loadPatientInfo();
                            }
                        }, 2000);
                    } else if (state == 1) {
                        uploadState = 2;
                        shouldUpdateUploadState = true;
                        updateInfo(uploadState);
                    } else if (state == 3) {
                        uploadState = 3;
                        shouldUpdateUploadState = true;
                        updateInfo(uploadState);
                    }
                }
            }
        }
    };

    /**
     * Handler on the thread that creates the activity, so both messages update views there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by setCollected after a successful request. It flips the selected flag that
                // onClick reads on the next tap.
                case 257: // 收藏状态已更新
                    collectText.setEnabled(true);
                    if (collectText.isSelected()) {
                        collectText.setSelected(false);
                    } else {
                        collectText.setSelected(true);
                    }
                    break;

                // Message 258 merges local upload states into the server list and picks a single
                // summary code by priority: 3 beats 2, 2 beats 0, and if none of these appears the
                // result is 1. For example, states "0" and "2" give 2, and only "1" entries give
                // 1. Because local entries are prepended, repeated 258 messages keep adding them
                // to the same list.
                case 258: // 重新计算上传状态
                    uploadState = -1;
                    uploadedPhotos = PhotoUploadStore.getUploadList(patientId);
                    if (uploadedPhotos != null && uploadedPhotos.size() > 0) {
                        for (int i = 0; i < uploadedPhotos.size(); i++) {
                            String status = uploadedPhotos.get(i).getState();
                            PatientInputState inputState = new PatientInputState(status);
                            inputStates.add(0, inputState);
                        }
                    }

                    for (PatientInputState state : inputStates) {
                        if (state.getIs_input().equals("3")) { //3 上传中
                            uploadState = 3;
                            break;
                        }
                    }
                    if (uploadState != 3) {

                        for (PatientInputState state : inputStates) {
                            if (state.getIs_input().equals("2")) {// 2 上传失败

                                uploadState = 2;
                                break;
                            }
                        }
                    }
                    if (uploadState != 3 && uploadState != 2) {

                        for (PatientInputState state : inputStates) {
                            if (state.getIs_input().equals("0")) {// 0 正在录入中

                                uploadState = 0;
                                break;
                            }
                        }
                    }
                    // -1 is still set here only when no entry matched, so the state falls back to
                    // 1 and the banner is hidden.
                    if (uploadState != 3 && uploadState != 2 && uploadState != 0) {
                        uploadState = 1;
                    }
                    // Reopens the gate so updateInfo passes the new code on to showUploadState.
                    shouldUpdateUploadState = true;
                    updateInfo(uploadState);
                    break;
            }
        }
    };

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intentservice.UPLOAD_RESULT");
        registerReceiver(uploadReceiver, intentFilter);
    }

    /**
     * Looks up the header child views, wires the info and label rows to onClick, prepares shared
     * label layout params and sets the swipe-to-refresh listener.
     */
    private void initInfoViews() {
        caseItems = new ArrayList<>();
        // Rebinds headerView to the ll_info view found through the activity's view tree; every
        // later header lookup, including those in updateInfo, goes through this view.
        headerView = findViewById(R.id.ll_info);

        headImage = (ImageView) headerView.findViewById(R.id.iv_head);
        sexIcon = (ImageView) headerView.findViewById(R.id.sex);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        timeText = (TextView) headerView.findViewById(R.id.tv_time);
        ageText = (TextView) headerView.findViewById(R.id.age);
        caseText = (TextView) headerView.findViewById(R.id.tv_case);
        numText = (TextView) headerView.findViewById(R.id.tv_num);
         doctorNameText = (TextView) headerView.findViewById(R.id.name_doctor);
        dateText = (TextView) headerView.findViewById(R.id.time_date);

        headerView.findViewById(R.id.rl_info).setOnClickListener(this);
        headerView.findViewById(R.id.ll_label).setOnClickListener(this);



        labelFlowLayout = (FilterFlowLayout) headerView.findViewById(R.id.flowlayout);

        // One params object shared by every label view added to the flow layout.
        labelLayoutParams = new FilterFlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // 设置刷新监听器
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    loadPatientInfo();
            }

        });
    }


    private ImageView sexIcon;


    /**
     * Fills the header from patient and does nothing while patient is null. The state argument is
     * shown only when shouldUpdateUploadState is true, and on the very first check it is replaced
     * by a value worked out from inputStates.
     */
    private void updateInfo(int state) {
        if (patient != null) {
            // Overwrites the intent-supplied id, so later requests and broadcast filtering use the
            // record number returned by the server.
            patientId = patient.getRecordNo();
            wxPid = patient.getWxPid();
            String name = patient.getName();

               nameText.setVisibility(View.VISIBLE);

                // A name value of "0" is treated the same as a missing one.
                if (TextUtils.isEmpty(name)||(TextUtils.equals("0",name))) {

                    nameText.setText("姓名无");
                } else {
                    nameText.setText(patient.getName());
                }

                // The WeChat icon and the home-page entry appear together, only when wxPid is set.
                if (TextUtils.isEmpty(wxPid)) {

                    nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    View doctor_type = headerView.findViewById(R.id.patient_home_page_LinearLayout);
                    doctor_type.setVisibility(View.GONE);


                }else {
                    nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_weixin, 0);
                    View doctor_type = headerView.findViewById(R.id.patient_home_page_LinearLayout);
                    doctor_type.setVisibility(View.VISIBLE);
                }


                timeText.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the update time followed by the word 更新 in green.
                timeText.setText(Html.fromHtml(patient.getUpdateTime() + "<font color='#7CCFA2'> 更新</font>"));
                caseText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(patient.getDiagnosis())) {
                    caseText.setText("暂无病理诊断");
                } else {
                    caseText.setText(patient.getDiagnosis());
                }
                numText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(patient.getStage())) {
                    numText.setText("暂无分期");
                } else {
                    numText.setText(patient.getStage());
                }

                // The doctor name and its doctor_type label are hidden or shown together.
                String determine_doctor = patient.getDoctorName();
                if (TextUtils.isEmpty(determine_doctor)) {
                    doctorNameText.setVisibility(View.GONE);
                    View doctornum = headerView.findViewById(R.id.doctor_type);
                    doctornum.setVisibility(View.GONE);
                }else {
                    doctorNameText.setVisibility(View.VISIBLE);
                    View doctornum = headerView.findViewById(R.id.doctor_type);
                    doctornum.setVisibility(View.VISIBLE);
                    doctorNameText.setText(patient.getDoctorName());
                }

                // getFirstVisitTime is read as seconds and scaled to milliseconds for formatDate. For
                // example, 1000 becomes 1000000 ms.
                if (patient.getFirstVisitTime() == null) {
                    dateText.setVisibility(View.GONE);
                    View date = headerView.findViewById(R.id.is_first);
                    date.setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    View date = headerView.findViewById(R.id.is_first);
                    date.setVisibility(View.VISIBLE);
                    dateText.setText(TimeUtils.formatDate(patient.getFirstVisitTime() * 1000L));
                }

                ageText.setVisibility(View.VISIBLE);
                // "无" is treated the same as a missing age. Otherwise the value gets 岁 appended,
                // so "45" shows as "45岁".
                if ((TextUtils.isEmpty(patient.getAge()))||(TextUtils.equals("无",patient.getAge()))) {
                    ageText.setText("年龄无");
                } else {
                    ageText.setText(patient.getAge() + "岁");
                }



                sexIcon.setVisibility(View.VISIBLE);

                /**
                 * 显示性别图标
                 */
                if (TextUtils.equals("1",patient.getSex())) {
                    sexIcon.setImageResource(R.mipmap.icon_male);
                    View notInputSexImg = headerView.findViewById(R.id.sex_not_input);
                    notInputSexImg.setVisibility(View.GONE);
                }else if (TextUtils.equals("2",patient.getSex())) {
                    sexIcon.setImageResource(R.mipmap.icon_female);
                    View notInputSexImg = headerView.findViewById(R.id.sex_not_input);
                    notInputSexImg.setVisibility(View.GONE);
                }else{
                    sexIcon.setVisibility(View.GONE);
                    View notInputSexImg = headerView.findViewById(R.id.sex_not_input);
                    notInputSexImg.setVisibility(View.VISIBLE);
                }



                if (shouldUpdateUploadState) {
                    // Uses the same 3 > 2 > 0 > 1 priority as message 258, but writes the result
                    // into the local state parameter. After this runs once, later calls display
                    // the code they are given.
                    if (firstStateCheck) {
                        if (uploadedPhotos != null && uploadedPhotos.size() > 0) {
                            for (int i = 0; i < uploadedPhotos.size(); i++) {
                                String status = uploadedPhotos.get(i).getState();
                                PatientInputState inputState = new PatientInputState(status);
                                inputStates.add(0, inputState);
                            }
                        }

                        for (PatientInputState temp_state : inputStates) {
                            if (temp_state.getIs_input().equals("3")) { //3 上传中
                                state = 3;
                                break;
                            }
                        }
                        if (state != 3) {
                            for (PatientInputState temp_state : inputStates) {
                                if (temp_state.getIs_input().equals("2")) {// 2 上传失败
                                    state = 2;
                                    break;
                                }
                            }
                        }
                        if (state != 3 && state != 2) {
                            for (PatientInputState temp_state : inputStates) {
                                if (temp_state.getIs_input().equals("0")) {// 0 正在录入中
                                    state = 0;
                                    break;
                                }
                            }
                        }
                        if (state != 3 && state != 2 && state != 0) {
                            state = 1;
                        }
                        firstStateCheck = false;
                    }

                    // showUploadState clears shouldUpdateUploadState, so the next updateInfo
                    // changes the banner only after some path sets the gate again.
                    showUploadState(state);

                }

                // Skipped after onDestroy, because Glide rejects loads for a destroyed activity.
                if (!destroyed) {
                    Glide.with(this)
                            .load(Uri.parse(patient.getAvatar()))
                            .transform(new RoundedCornersTransformation(this))
                            .centerCrop()
                            .placeholder(R.mipmap.icon_doctor)
                            .error(R.mipmap.icon_doctor)
                            .into(headImage);
                }

                // Cleared first so that repeated loads do not pile up duplicate labels.
                labelFlowLayout.removeAllViews();

                List<PatientLabel2> labelList = patient.getLabels();

                if (labelList != null && !labelList.isEmpty()) {
                    for (PatientLabel2 label : labelList) {
                        LinearLayout view2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.label_text, null);
                        TextView textView = (TextView) view2.findViewById(R.id.tv_label);
                        textView.setText(label.getName());
                        labelFlowLayout.addView(view2, labelLayoutParams);

                    }

            }else {
                // When there are no labels, one placeholder is built. Its ll_label child is
                // detached from the inflated parent by removeAllViews, because a view that still
                // has a parent cannot be added to another layout.
                LinearLayout view2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.label_text, null);
                TextView textView = (TextView) view2.findViewById(R.id.tv_label);
                LinearLayout label_linear = (LinearLayout) view2.findViewById(R.id.ll_label);
                view2.removeAllViews();
                textView.setText(getString(R.string.label_not_setting));
                    labelFlowLayout.addView(label_linear, labelLayoutParams);


            }

        }
    }

    /**
     * Maps a summary code to the banner. Codes 0, 2 and 3 show text, colour, icon and the detail
     * link; 4 shows success and hides the link; 1 hides the whole banner; any other value leaves
     * it unchanged. Visibility is turned back on only by loadPatientInfo, not here.
     */
    private void showUploadState(int state) {
        shouldUpdateUploadState = false;
        switch (state) {
            case 0:
                recordingText.setText("正在录入中...");
                recordingText.setTextColor(getResources().getColor(R.color.image_recording_text));
                Drawable drawable11 = getResources().getDrawable(R.drawable.case_uplpad_inputing);
                assert drawable11 != null;
                // setCompoundDrawables draws nothing for a drawable without bounds, so each icon
                // is given a 15 dp square here.
                drawable11.setBounds(0, 0, DensityUtils.dip2px(15), DensityUtils.dip2px(15));

                recordingText.setCompoundDrawables(drawable11, null, null, null);
                pictureStateLayout.setBackgroundColor(getResources().getColor(R.color.image_recording_bg));
                detailText.setVisibility(View.VISIBLE);
                detailText.setTextColor(getResources().getColor(R.color.image_recording_text));
                break;

            case 3:
                recordingText.setText("图片上传中...");
                recordingText.setTextColor(getResources().getColor(R.color.image_uploading_text));
                Drawable drawable = getResources().getDrawable(R.drawable.case_uplpad_medium);
                assert drawable != null;
                drawable.setBounds(0, 0, DensityUtils.dip2px(15), DensityUtils.dip2px(15));

                recordingText.setCompoundDrawables(drawable, null, null, null);
                pictureStateLayout.setBackgroundColor(getResources().getColor(R.color.image_uploading_bg));
                detailText.setVisibility(View.VISIBLE);
                detailText.setTextColor(getResources().getColor(R.color.image_uploading_text));
                break;

            case 2:
                recordingText.setText("图片上传失败");
                recordingText.setTextColor(getResources().getColor(R.color.image_fail_case_text));
                Drawable drawable1 = getResources().getDrawable(R.drawable.case_uplpad_error);
                assert drawable1 != null;
                drawable1.setBounds(0, 0, DensityUtils.dip2px(15), DensityUtils.dip2px(15));

                recordingText.setCompoundDrawables(drawable1, null, null, null);
                pictureStateLayout.setBackgroundColor(getResources().getColor(R.color.image_fail_bg));
                detailText.setVisibility(View.VISIBLE);
                detailText.setTextColor(getResources().getColor(R.color.image_fail_case_text));
                break;
            case 1:
                pictureStateLayout.setVisibility(View.GONE);
                break;

            case 4:
                recordingText.setText("图片上传成功！");
                recordingText.setTextColor(activity.getResources().getColor(R.color.image_sucess_text));
                Drawable drawable2 = activity.getResources().getDrawable(R.drawable.case_uplpad_success);
                assert drawable2 != null;
                drawable2.setBounds(0, 0, DensityUtils.dip2px(15), DensityUtils.dip2px(15));

                recordingText.setCompoundDrawables(drawable2, null, null, null);
                pictureStateLayout.setBackgroundColor(getResources().getColor(R.color.image_sucess_bg));
                detailText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fetches the patient and case items for patientId. Both callbacks dismiss the loading dialog
     * and stop the swipe spinner.
     */
    private void loadPatientInfo() {
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.casebook.example/patients/Patients_info");
        getBuilder.addParams("pid", patientId);
        // database is sent only when the screen was opened with jump_to_viewcase set, the same
        // rule used by setCollected and deleteCase.
        if (jumpToViewCase) {
            getBuilder.addParams("database", database);
        }

        getBuilder.build().execute(new CaseInfoParser() {
            @Override
            public void onFailure() {
                dismissLoading();
                swipeLayout.setRefreshing(false);
                // After a failure, the banner is left as it was until some later path reopens the
                // gate.
                shouldUpdateUploadState = false;
            }

            @Override
            public void onSuccess(CaseInfoResponse caseInfoResponse) {
                dismissLoading();
                swipeLayout.setRefreshing(false);
                patient = caseInfoResponse.getPatient();
                caseItems = caseInfoResponse.getCaseItems();
                // inputStates is the same list that message 258 and updateInfo later add local
                // upload entries to.
                inputStates = patient.getInputStates();
                if (inputStates == null || inputStates.size() == 0) {
                    pictureStateLayout.setVisibility(View.GONE);
                } else {
                    pictureStateLayout.setVisibility(View.VISIBLE);
                    // 移除状态为 "3" 的项
                    for (int i = inputStates.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(inputStates.get(i).getIs_input(), "3")) {
                            inputStates.remove(i);
                        }
                    }
                }
                // Queued rather than run inline, so the upload state is worked out after the
                // collection and list updates below.
                messageHandler.sendEmptyMessage(258);
                caseAdapter.setData(caseItems, patient.getDatabase());

                // Only the collected case sets the selected flag here; the other case leaves it as
                // it was.
                if (caseInfoResponse.isCollected()) {
                    collectText.setSelected(caseInfoResponse.isCollected());
                    collectText.setTextColor(getResources().getColor(R.color.case_green));
                    collectText.setText("已收藏");
                    collectIcon.setImageResource(R.mipmap.collect_afterpress);
                } else {
                    collectText.setTextColor(getResources().getColor(R.color.collect_color));
                    collectText.setText("收藏");
                    collectIcon.setImageResource(R.mipmap.collect_beforepress);
                }

                // 默认展开所有病例分组
                int groupCount = caseAdapter.getGroupCount();
                // getGroupCount reflects the data that setData passed in just above, so every
                // group starts expanded.
                for (int i=0; i<groupCount; i++) {
                    listView.expandGroup(i);
                }
            }
        });
    }

    /**
     * Sends status "1" to collect and "2" to uncollect. A failure is ignored, so the view keeps
     * the text set in onClick while its selected flag stays unchanged.
     */
    private void setCollected(boolean collected) {
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.casebook.example/Collection/Collection")
                .addParams("pid", patientId)
                .addParams("status", collected ? "1" : "2");

        if (jumpToViewCase) {
            getBuilder.addParams("database", database);
        }

        getBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BaseResponse response) {
                messageHandler.sendEmptyMessage(257);
            }
        });
    }

    /**
     * Builds a new confirmation dialog each time. OK dismisses it and starts the delete request;
     * Cancel only dismisses.
     */
    private void showDeleteConfirm(String content) {
        confirmDialog = new InputDialog(this, "", content);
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
     * On success, two shared refresh flags are set for the screens that list cases, then the
     * activity closes. On failure nothing happens and the screen stays open.
     */
    private void deleteCase() {
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.casebook.example/record/RecordDel");
        getBuilder.addParams("pid", patientId);
        if (jumpToViewCase) {
            getBuilder.addParams("database", database);
        }

        getBuilder.build().execute(new BaseResponseParser() {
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
     * A new popup is built only when none is showing, so a second tap while the menu is open does
     * nothing.
     */
    private void showDeleteMenu(View v) {
        if (deleteMenu == null || !deleteMenu.isShowing()) {
            View menuView = LayoutInflater.from(this).inflate(R.layout.item_case_delete_menu, null);
            TextView editText = (TextView) menuView.findViewById(R.id.item_delete);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMenu.dismiss();
                    showDeleteConfirm(getString(R.string.delete_case));
                }
            });

            deleteMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deleteMenu.setFocusable(true);
            // A focusable popup with a transparent background drawable lets a tap outside the menu
            // dismiss it.
            deleteMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // Dropped below the menu button, offset vertically by the item_margin_right dimension.
            deleteMenu.showAsDropDown(v, 0, getResources().getDimensionPixelSize(R.dimen.item_margin_right));
        }
    }
}
