/*
 * A chat screen that shows and adds follow-up messages for one patient identified by wx_pid or, in
 * group mode, for a set of patients who all receive the same message. onCreate reads the intent
 * extras, builds the views and adapter, registers a broadcast receiver for pushed messages, then
 * loads either the newest history page or the group's patient names, and finally fetches the
 * patient's reminders. History pages, server-built messages from sendMessage, locally composed
 * text, image and voice messages, messages passed in a new intent and pushed reloads all change
 * the shared messageList and then hand it to chatAdapter. Locally composed messages are only added
 * to the list with status CREATE. pageIndex is an offset counted in messages: 0 means a fresh load
 * that replaces the list, and larger values fetch older pages that are prepended.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.follow_up.adapter.ChatMessageAdapter;
import com.galvavex.assistant.activity.patient.AffairRemindActivity;
import com.galvavex.assistant.activity.patient.PatientAffairRemindActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.activity.record.AudioPlayer;
import com.galvavex.assistant.activity.record.AudioRecordButton;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.MessageBody;
import com.galvavex.assistant.data.PatientAffair;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.MessageBodyListResponse;
import com.galvavex.assistant.data.response.MessageBodyResponse;
import com.galvavex.assistant.data.response.PatientAffairResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MessageBodyListParser;
import com.galvavex.assistant.http.parser.MessageBodyParser;
import com.galvavex.assistant.http.parser.PatientAffairParser;
import com.galvavex.assistant.utils.ImageUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_followup_chat)
public class FollowUpChatActivity extends BaseActivity implements OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.btn_set_mode_voice)
    private Button voiceModeButton;
    @ViewInject(R.id.btn_set_mode_keyboard)
    private Button keyboardModeButton;
    @ViewInject(R.id.btn_press_to_speak)
    private AudioRecordButton pressToSpeakButton;
    @ViewInject(R.id.btn_more)
    private Button moreButton;
    @ViewInject(R.id.et_message)
    private EditText messageEditText;
    @ViewInject(R.id.ll_btn_container)
    private LinearLayout buttonContainer;
    @ViewInject(R.id.ll_more)
    private LinearLayout moreContainer;

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    @ViewInject(R.id.btn_camera)
    private LinearLayout cameraButton;
    @ViewInject(R.id.btn_photo)
    private LinearLayout photoButton;
    @ViewInject(R.id.btn_case)
    private LinearLayout caseButton;
    @ViewInject(R.id.btn_affair)
    private LinearLayout affairButton;
    @ViewInject(R.id.btn_plan)
    private LinearLayout planButton; // 随访计划
    @ViewInject(R.id.btn_table)
    private LinearLayout tableButton; // 入组表
    @ViewInject(R.id.btn_replay)
    private LinearLayout replayButton; // 回复库
    @ViewInject(R.id.btn_edcation)
    private LinearLayout educationButton; // 宣教资料

    private InputMethodManager inputMethodManager;
    /**
     * Starts as the intent extra, is overwritten by updateTitle from the server info, and in group
     * mode with exactly one patient is set to that patient's name; it is passed on to the reminder
     * screens.
     */
    private String patientNickname;
    private boolean hasPid; // 是否有pid
    /**
     * Only read in onCreate; at its default false the title starts as "发送消息" until updateTitle
     * replaces it after the first page loads.
     */
    private boolean useNicknameTitle;

    private ChatMessageAdapter chatAdapter;
    private MessageBodyListResponse.WxInfo wxInfo;
    /**
     * Shared by every load and send path: older pages are inserted at index 0 and new messages are
     * appended, so the bottom of the list is the newest.
     */
    private List<MessageBody> messageList;
    private List<PatientAffair> patientAffairs; //患者提醒

    /**
     * Temp file that openCamera creates and the camera app writes to; onActivityResult either
     * turns it into an image message or deletes it.
     */
    private File photoFile;
    private final int pageSize = 10;
    /**
     * Offset in messages, not a page number: 0 on the first load, then messageList.size() on
     * pull-down, so with 10 messages shown the next request asks for index 10, count 10.
     */
    private int pageIndex;

    private MessageBroadcastReceiver messageReceiver;
    /*是否群发过来的消息*/
    public boolean isGroupChat;
    /**
     * Key for every request here and the filter the broadcast receiver compares against.
     */
    private String wxPid;
    private UserInfo userInfo;
    private MessageBody latestMessageBody;

    /*群发
    头部信息*/
    private TextView descTextView; // 描述
    private TextView queueTextView; // 队列
    private ImageView moreImageView; // 更多
    private RelativeLayout moreLayout;
    /**
     * Character count of the group description text, set in loadGroupPatientNames and passed to
     * the plan screen; it stays 0 in single-patient mode.
     */
    private int descLength;
    private List<Map<String, String>> realNameList; //病人真实名称
    /**
     * Each name is followed by "，", so two patients A and B give "A，B，".
     */
    private StringBuffer patientNames; // 群发的患者列表
    private String fromSource = ""; // 来源
    /**
     * Collapsed height of the patient-name queue in lines; the expand handler hard-codes the same
     * value 2.
     */
    private int maxCollapsedLines = 2;
    private int currentLineCount = 0;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: isGroupChat must be read before initViews, which only builds
        // the group header when it is set, and initViews must create chatAdapter before any load
        // can call setMessages on it.
        super.onCreate(savedInstanceState);

        // 去掉默认窗口背景
        getWindow().setBackgroundDrawable(null);

        // 来源
        fromSource = getIntent().getStringExtra("from");

        messageList = new ArrayList<MessageBody>();

        userInfo = GalvaVexApp.getInstance().getUserInfo();
        patientNickname = getIntent().getStringExtra("param_nickname");
        wxPid = getIntent().getStringExtra("wx_pid");
        hasPid = getIntent().getBooleanExtra("is_haspid", false);
        // Group mode sends to several patients, so it shows no history and hides the
        // single-patient info button.
        isGroupChat = getIntent().getBooleanExtra("is_group", false);

        // 头部视图
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.icon_person);
        rightButton.setVisibility(isGroupChat ? View.GONE : View.VISIBLE);
        if (useNicknameTitle) {
            if (!TextUtils.isEmpty(patientNickname)) {
                titleTextView.setText(patientNickname);
            }
        } else {
            titleTextView.setText("发送消息");
        }

        initViews();
        initReceiver();
        // Group mode fetches the recipient names instead of history. The single-patient load
        // starts at the current time in seconds with pageIndex still 0, so the success handler
        // clears the list and scrolls to the newest message.
        if (isGroupChat) {
            loadGroupPatientNames();
        } else {
            loadMessages(System.currentTimeMillis() / 1000, false);
        }
        // Despite the name, this fetches the patient's reminder list that decides which screen the
        // affair button opens.
        registerUpdateReceiver();

        // 下边按钮
        cameraButton.setOnClickListener(this);
        // All the buttons of the more panel route to onClick, which picks the action by view id.
        photoButton.setOnClickListener(this);
        caseButton.setOnClickListener(this);
        affairButton.setOnClickListener(this);
        planButton.setOnClickListener(this);
        tableButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        educationButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent calls below read the new extras, not the
        // ones the activity was created with.
        setIntent(intent);

        // 提醒上传病历
        Boolean educationFlag = getIntent().getBooleanExtra("jump_from_patient_upload", false);
        // When opened from the upload prompt, the input is prefilled with a fixed reminder text
        // for the user to send.
        if (educationFlag) {
            messageEditText.setFocusable(true);
            messageEditText.setText("示例测试医院示例测试科提醒您，如近期有做检验检查或其他就诊经历，请及时上传病历，以便知晓您的病情进展。");
        }

        // 消息从Intent中直接取出
        latestMessageBody = (MessageBody) getIntent().getParcelableExtra("messageBody");
        // A message passed in the intent is appended directly without a server request.
        if (latestMessageBody != null) {
            messageList.add(latestMessageBody);
            refreshMessageList();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused here and resumed in onResume; onDestroy releases the player.
        AudioPlayer.pause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //接收到推送时刷新界面
        if (UserAppRefreshInfo.getInstance().isRefreshChatList()) {

            // Only single-patient chats reload on a push flag; group mode has no history to
            // refresh.
            if (!isGroupChat) {

                // 延迟1秒刷新
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting the offset to 0 makes the load clear and replace the list
                        // instead of prepending an older page; this runs 1000 ms after onResume.
                        pageIndex = 0;
                        long timestamp = System.currentTimeMillis() / 1000;
                        loadMessages(timestamp, false);

                        //恢复状态
                        UserAppRefreshInfo.getInstance().setRefreshChatList(false);
                        // The flag is cleared so the next resume does not reload again, and
                        // reminders are fetched again along with the messages.
                        registerUpdateReceiver();
                    }
                }, 1000);
            }
        }

        AudioPlayer.resume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        // Pairs with the registration in initReceiver, which runs in every onCreate.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CAMERA) {

            // The photo is already in photoFile (written through the URI from openCamera), so its
            // path becomes an image message.
            if (resultCode == RESULT_OK) { // 确定按钮

                if (photoFile != null) {
                    addMediaMessage(Constant.MessageType.IMAGE, photoFile.getAbsolutePath(), 0f); // duration参数无意义
                }

            } else if (photoFile != null && photoFile.exists()) { // 取消时删除临时文件
                // On cancel or failure the empty temp file from openCamera is removed.
                photoFile.delete();
            }

        } else if (requestCode == Constant.REQUEST_ALUM) {

            if (resultCode == RESULT_OK) {
                // The picker returns a single path under "select_result" because it was opened in
                // single-select mode.
                String path = data.getStringExtra("select_result");
                addMediaMessage(Constant.MessageType.IMAGE, path, 0f); // duration参数无意义
            }
        } else if (requestCode == Constant.REQUEST_TABLE) { // 候补入组表

            if (resultCode == RESULT_OK) {
                // The chosen table is not added locally; sendMessage asks the server to build the
                // message, passing the table id as q_id.
                DepartTable table = (DepartTable) data.getSerializableExtra("extra_followup_table_id");

                // 发送表
                sendMessage(Constant.MessageSendType.SETTING_TABLE, table.getQ_id());
            }
        } else if (requestCode == Constant.REQUEST_REPLAY) { // 候补回复语

            if (resultCode == RESULT_OK) {
                // The chosen reply text is added like typed text.
                String content = data.getStringExtra("param_content");
                addTextMessage(content);
            }

        }
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        if (!isGroupChat) {
            // Using the current list size as offset asks for the page just older than everything
            // shown; addToEnd false makes the success handler insert it at the top.
            pageIndex = messageList.size();
            long timestamp = System.currentTimeMillis() / 1000;
            loadMessages(timestamp, false);
        } else {
            // With no history in group mode, the refresh indicator is just closed after 1000 ms so
            // the pull does not hang.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    // 上拉刷新
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    private void initViews() {

        // When a recording ends, its file and length in seconds become a voice message.
        pressToSpeakButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                addMediaMessage(Constant.MessageType.VOICE, filePath, seconds);
            }
        });

        // Only pulling down from the top is enabled, matching the history-only
        // onPullDownToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);

        // 添加头部
        if (isGroupChat) {
            // The header and its four view fields exist only in group mode, and only
            // loadGroupPatientNames, which is called only in group mode, uses them.
            View headView = LayoutInflater.from(this).inflate(R.layout.ac_follow_chat_head, null);
            listView.getRefreshableView().addHeaderView(headView);

            descTextView = (TextView) headView.findViewById(R.id.tv_desc);
            queueTextView = (TextView) headView.findViewById(R.id.tv_queen);
            moreImageView = (ImageView) headView.findViewById(R.id.tv_more);
            moreLayout = (RelativeLayout) headView.findViewById(R.id.rl_more);
        }

        // wxPid and hasPid are handed to the adapter at construction; the message list is supplied
        // later through setMessages.
        chatAdapter = new ChatMessageAdapter(this, wxPid, hasPid);
        listView.setAdapter(chatAdapter);

        messageEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false for empty text or other actions leaves the key event to the
                // default handling; true means the text was sent and cleared.
                boolean handled = false;
                String content = messageEditText.getEditableText().toString();

                // 点击回车按钮，或者软键盘发送按钮
                if (!TextUtils.isEmpty(content) // 有消息内容
                        && (actionId == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    addTextMessage(content);
                    messageEditText.setText("");
                    handled = true;
                }

                return handled;
            }
        });
    }

    // 加载患者提醒
    public void registerUpdateReceiver() {

        // Stores the server's reminder list for onClick; on failure patientAffairs keeps its
        // previous value, null at first, which leads the affair button to the create screen.
        HttpRequests.getInstance().postRequest("https://api.followup.example/schedule/ScheRemid")
                .addParams("wx_pid", wxPid)
                .build().execute(new PatientAffairParser() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(PatientAffairResponse response) {
                patientAffairs = response.getPatientAffairList();
            }

        });
    }

    @Override
    public void onClick(View view) {
        // Every branch ends with the more panel collapsed, since the code after the switch runs
        // for any id.
        int id = view.getId();

        switch (id) {
            case R.id.btn_camera: // 拍照
                openCamera();
                break;
            case R.id.btn_photo: // 照片
                Intent intent1 = new Intent(getBaseContext(), ImageSelectedActivity.class);
                intent1.putExtra("show_camera", false);
                intent1.putExtra("show_camera", false);
                intent1.putExtra("select_count_mode", Constant.MODE_SINGLE); // 设置单选模式
                intent1.putExtra("show_camera", false);
                // 标识从聊天页进入
                intent1.putExtra("jumpFromPropse", true);
                startActivityForResult(intent1, Constant.REQUEST_ALUM);
                break;
            case R.id.btn_case: // 推送病例
                sendMessage(Constant.MessageSendType.UPLOAD_CASE, "");
                break;
            case R.id.btn_affair: // 患者提醒，等待确认


                // With no reminders loaded, the create screen opens; otherwise the list of
                // existing reminders opens.
                if (patientAffairs == null || patientAffairs.size() == 0) {

                    Intent intent = new Intent(getBaseContext(), AffairRemindActivity.class);
                    intent.putExtra("patient_info", patientNickname);
                    intent.putExtra("name", patientNames == null ? "" : patientNames.toString());
                    // patientNameList is filled only by loadGroupPatientNames, so in
                    // single-patient mode an empty list is passed.
                    intent.putStringArrayListExtra("nameList", patientNameList);
                    intent.putExtra("wx_pid", wxPid);
                    intent.putExtra("jump_from_chat", true);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getBaseContext(), PatientAffairRemindActivity.class);
                    intent.putExtra("wx_pid", wxPid);
                    intent.putExtra("patient_info", patientNickname);
                    intent.putStringArrayListExtra("nameList", patientNameList);
                    startActivity(intent);
                }

                break;
            case R.id.btn_plan: // 随访计划
                Intent intent2 = new Intent(getBaseContext(), FollowUpPlanActivity.class);
                intent2.putExtra("wx_pid", wxPid);
                intent2.putExtra("is_followup_plan_selected", true);
                intent2.putExtra("desc_length", descLength);
                intent2.putExtra("jump_from_chat", true);
                startActivity(intent2);
                break;
            case R.id.btn_table: // 入组表
                Intent intent3 = new Intent(getBaseContext(), FollowUpTableActivity.class);
                intent3.putExtra("is_followup_plan_selected", true);
                // The result arrives in onActivityResult under REQUEST_TABLE and is sent through
                // sendMessage.
                startActivityForResult(intent3, Constant.REQUEST_TABLE);
                break;
            case R.id.btn_replay: // 回复库
                Intent intent4 = new Intent(getBaseContext(), FollowUpReplyActivity.class);
                intent4.putExtra("is_followup_selected", true);
                startActivityForResult(intent4, Constant.REQUEST_REPLAY);
                break;
            case R.id.btn_edcation: //  宣教资料

                Intent intent5 = new Intent(getBaseContext(), PatientEducationActivity.class);
                intent5.putExtra("wx_pid", wxPid);
                // The education screen gets a different flag for group and single-patient use.
                if (isGroupChat) {
                    intent5.putExtra("jump_from_chat_group", true);
                } else {
                    intent5.putExtra("jump_from_chat", true);
                }
                startActivity(intent5);
                break;
        }

        // 收缩更多功能按钮区
        moreContainer.setVisibility(View.GONE);
    }

    @Event(value = R.id.btn_left, type = OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_right, type = OnClickListener.class)
    private void onClick_btnRight(View view) {
        Intent intent = new Intent(getBaseContext(), PatientInfoActivity.class);
        intent.putExtra("wx_pid", wxPid);
        startActivity(intent);
    }

    private void initReceiver() {
        // Stored here for hideKeyboard, so initReceiver has to run before any mode switch hides
        // the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        messageReceiver = new MessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("push_chat_message_action");
        // Pushes for any patient arrive on this action; the receiver filters them by wx_pid.
        registerReceiver(messageReceiver, intentFilter);
    }


    // 发送请求，获取消息
    private void sendMessage(Constant.MessageSendType sendType, String table_id) {
        // The loading dialog is dismissed in both callbacks, so it closes whether or not the
        // request succeeds.
        showLoading(getString(R.string.please_wait));

        PostFormBuilder builder = HttpRequests.getInstance().postRequest("https://api.followup.example/wxpatients/sendmessage")
                .addParams("wx_pid", wxPid);

        // The send type tells the server whether the message goes to one patient or to the group.
        if (isGroupChat) {
            builder.addParams("type", "multi");
        } else {
            builder.addParams("type", "sigle");
        }

        builder.addParams("m_type", sendType.getValue() + "");
        // q_id is only sent for table messages; the case button passes an empty string so it is
        // left out.
        if (!TextUtils.isEmpty(table_id)) {
            builder.addParams("q_id", table_id);
        }

        builder.build().execute(new MessageBodyParser() {
            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(MessageBodyResponse response) {
                dismissLoading();
                // The server's message is appended and the list scrolls to it.
                latestMessageBody = response.getMessageBody();
                messageList.add(latestMessageBody);
                refreshMessageList();
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The temp file is created before launch and kept in photoFile because the camera
            // result carries no path.
            photoFile = FileUtils.createTmpFile(getBaseContext());
            // The file is exposed as a content URI through FileProvider, with write permission
            // granted, so the camera app can save into it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.galvavex.assistant.fileprovider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, Constant.REQUEST_CAMERA);
        } else {
            // No activity handles the capture intent, so no temp file is created.
            ToastUtils.showToast(getBaseContext(), getString(R.string.msg_no_camera));
        }
    }

    public void setModeVoice(View v) {
        // Voice mode hides the text field and the more panel and shows the record button; the
        // tapped button hides itself and the keyboard button appears in its place.
        hideKeyboard();
        messageEditText.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);
        v.setVisibility(View.GONE);
        keyboardModeButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        pressToSpeakButton.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
    }

    public void setModeKeyboard(View v) {
        // The reverse of setModeVoice: the text field comes back with focus and the record button
        // hides.
        messageEditText.setVisibility(View.VISIBLE);
        moreContainer.setVisibility(View.GONE);
        v.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.VISIBLE);
        messageEditText.requestFocus();
        pressToSpeakButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
    }


    public void more(View v) {
        // Toggles the more panel and hides the keyboard when opening it so the panel is not
        // covered.
        if (moreContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            moreContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            moreContainer.setVisibility(View.GONE);
        }
    }

    public void editClick(View v) {
        // Tapping the input closes the more panel so the keyboard has room.
        if (moreContainer.getVisibility() == View.VISIBLE) {
            moreContainer.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // 隐藏键盘
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // 下拉刷出新消息
    public void loadMessages(long timestamp, final boolean addToEnd) {
        // timestamp and pageIndex together select the page: the time bounds the query and
        // index/count give the offset within it.
        showLoading(getString(R.string.please_wait));

        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/patientmessage")
                .addParams("wx_pid", wxPid)
                .addParams("time", timestamp + "");

        // 分页参数：index & count
        getBuilder.addParams("index", pageIndex + "");
        // The same pageSize that the offset uses.
        getBuilder.addParams("count", String.valueOf(pageSize));
        getBuilder.build().execute(new MessageBodyListParser() {
            @Override
            public void onFailure() {
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void onSuccess(MessageBodyListResponse response) {
                dismissLoading();
                listView.onRefreshComplete();
                wxInfo = response.getInfo(); // 获取昵称

                // 首次访问，消息滚动至最新
                if (pageIndex == 0) {
                    // A fresh load (offset 0) takes the title from the server info and drops the
                    // old list, so the result replaces rather than duplicates messages.
                    updateTitle();
                    messageList.clear();
                }

                List<MessageBody> tempList = response.getMessageBodyList();
                // A null page leaves the list as it is, though a fresh load has already cleared
                // it.
                if (tempList != null) {
                    if (addToEnd) { // 加入到结尾（最新消息）
                        messageList.addAll(response.getMessageBodyList());
                    } else { // 加入到首部（历史消息）
                        messageList.addAll(0, response.getMessageBodyList());
                    }

                    chatAdapter.setMessages(messageList);

                    // 首次显示，消息列表滚动到最后
                    if (pageIndex == 0) {
                        // After a fresh load the view jumps to the newest message at the end.
                        int count = chatAdapter.getCount();
                        if (count > 0) {
                            listView.getRefreshableView().setSelection(count - 1);
                        }
                    } else if (tempList.size() > 0) {
                        // After prepending N older messages, selecting position N-1 keeps the view
                        // at the last of the new items, just above what was on screen; for 10
                        // loaded that is position 9.
                        listView.getRefreshableView().setSelection(tempList.size() - 1);
                    }
                }
            }
        });
    }

    // 标题设为微信昵称
    private void updateTitle() {
        // Without server info the title and patientNickname stay as they were.
        if (wxInfo != null) {
            patientNickname = wxInfo.getName();

            // When opened from the group-send source the title stays generic instead of the
            // patient's name.
            if ("群发助手".equals(fromSource)) {
                titleTextView.setText("发送消息");
            } else {
                titleTextView.setText(patientNickname);
            }
        }
    }

    // 刷新会话列表
    private void refreshMessageList() {
        // Shared by every path that adds a message: the adapter gets the whole list and the view
        // scrolls to the last item.
        chatAdapter.setMessages(messageList);

        // 显示在最底端
        int count = chatAdapter.getCount();
        if (count > 0) {
            listView.getRefreshableView().setSelection(count - 1);
        }
    }

    /**
     * 发送文本消息
     */
    private void addTextMessage(String content) {
        // The message is built from the current user's profile and marked as sent by this side;
        // time and timestamp hold the same seconds value, one as a number and one as a string.
        MessageBody messageBody = new MessageBody();

        messageBody.setWx_pid(wxPid);
        messageBody.setUserid(userInfo.getUserid());
        messageBody.setName(userInfo.getNickname());
        messageBody.setImg(userInfo.getAvatar());
        messageBody.setTime(System.currentTimeMillis() / 1000);
        messageBody.setTimestamp(System.currentTimeMillis() / 1000 + "");
        messageBody.setMessage(content);
        messageBody.setStatus(MessageBody.Status.CREATE);
        messageBody.setMessage_type(Constant.MessageType.TEXT);
        messageBody.setLeft_or_right(Constant.MessageDirect.SEND);

        messageList.add(messageBody);
        refreshMessageList();
    }

    /**
     *  发送图像或者语音消息
     */
    private void addMediaMessage(Constant.MessageType msgType, String path, float duration) {
        // Same fields as addTextMessage, but the content is a local file path instead of text.
        MessageBody messageBody = new MessageBody();

        messageBody.setWx_pid(wxPid);
        messageBody.setUserid(userInfo.getUserid());
        messageBody.setName(userInfo.getNickname());
        messageBody.setImg(userInfo.getAvatar());

        messageBody.setMessage_url(path);

        messageBody.setTime(System.currentTimeMillis() / 1000);
        messageBody.setTimestamp(System.currentTimeMillis() / 1000 + "");
        // Length in seconds for voice; callers pass 0 for images.
        messageBody.setMessage_duration(duration);

        messageBody.setStatus(MessageBody.Status.CREATE);
        messageBody.setMessage_type(msgType);
        messageBody.setLeft_or_right(Constant.MessageDirect.SEND); //发送的消息

        //设置图片宽度和高度
        if (msgType == Constant.MessageType.IMAGE) {
            // Image width and height are read from the file so the adapter can size the picture.
            int[] array = ImageUtils.getImageSize(path);
            messageBody.setImg_width(array[0]);
            messageBody.setImg_height(array[1]);
        }

        messageList.add(messageBody);
        refreshMessageList();

    }

    class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push for another patient is ignored; a match reloads from offset 0, which clears
            // and refills the list, so the new message appears at the end either way.
            String wxPidFlag = intent.getStringExtra("wx_pid");
            if (TextUtils.equals(wxPid, wxPidFlag)) {
                pageIndex = 0;
                long timestamp = System.currentTimeMillis() / 1000;
                loadMessages(timestamp, true);
            }
        }
    }


    // 群发时的患者名单，用于患者提醒
    ArrayList<String> patientNameList = new ArrayList<>();
    /**
     * Fills the group header: the description gives the patient count, and the queue text lists
     * names and collapses to two lines with a toggle to expand.
     */
    public void loadGroupPatientNames() {
        HttpRequests.getInstance().getRequest("https://api.followup.example/wxpatients/getpatientrealname")
                .addParams("wx_pid", wxPid).build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray != null && jsonArray.length() > 0) {
                    // realNameList is only created when the array has entries, so an empty array
                    // returns null to onSuccess.
                    realNameList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempObject = jsonArray.optJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        // Each entry keeps the patient's wx_pid under "id" and the display name
                        // under "name".
                        map.put("id", tempObject.optString("wx_pid"));
                        map.put("name", tempObject.optString("name"));
                        realNameList.add(map);
                    }
                }
                return realNameList;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object result) {
                final List<Map<String, String>> patientList = (ArrayList<Map<String, String>>) result;
                // Rebuilt on each success; patientNameList is appended to, not cleared.
                patientNames = new StringBuffer();
                for (Map<String, String> map : patientList) {
                    patientNames.append(map.get("name"));
                    patientNames.append("，");

                    String name = map.get("name");
                    patientNameList.add(name);
                }

                // 只有一位患者时，以其名字作为昵称
                if (wxInfo == null && patientList.size() == 1) {
                    // Only runs with exactly one entry, so that patient's name becomes the
                    // nickname when the server gave no chat info.
                    for (Map<String, String> map : patientList) {
                        patientNickname = map.get("name");
                    }
                }

                descTextView.setText("消息将会发给以下" + patientList.size() + "位患者：");
                // Counts the characters of the description just set, e.g. 2 patients give the
                // length of "消息将会发给以下2位患者：".
                descLength = descTextView.length();

                // 设置内容
                descTextView.post(new Runnable() {
                    // Posted so it runs after layout, when line count and width are real; by then
                    // the full name text from the end of onSuccess is in place and is what gets
                    // measured.
                    @Override
                    public void run() {
                        // The expand control shows only when the full text needs more than two
                        // lines.
                        moreLayout.setVisibility(queueTextView.getLineCount() > maxCollapsedLines ? View.VISIBLE : View.GONE);
                        currentLineCount = queueTextView.getLineCount();

                        // Characters per line are estimated as width over text size, e.g. 600 px
                        // over 30 px gives 20 per line and 40 for two lines.
                        int maxLengthOfSingleLine = (int) (queueTextView.getWidth() / queueTextView.getTextSize());
                        int maxLength = maxLengthOfSingleLine + maxLengthOfSingleLine;

                        if (currentLineCount > maxCollapsedLines) {
                            // Cuts two characters short of the two-line estimate to leave room for
                            // the " ..." and count suffix, or keeps all names when they are shorter.
                            queueTextView.setText(Html.fromHtml("" + patientNames.substring(0, Math.min(maxLength - 2, patientNames.length())) +
                                    " ...<font color='#838383'>" + patientList.size() + "位患者</font>"));
                        }
                    }
                });

                // A second final reference used by the click listener below.
                final List<Map<String, String>> patientList1 = patientList;

                // 展开/收起点击事件
                moreImageView.setOnClickListener(new OnClickListener() {
                    // Starts false for each new listener, so the first tap expands.
                    boolean isExpand;

                    @Override
                    public void onClick(View v) {
                        isExpand = !isExpand;

                        // The two rotations turn the arrow to 180 and back to 360, and
                        // setFillAfter keeps each end position.
                        queueTextView.clearAnimation();
                        if (isExpand) {
                            // 开始动画
                            RotateAnimation animation = new RotateAnimation(0f, 180f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(350);
                            animation.setFillAfter(true);
                            moreImageView.startAnimation(animation);
                        } else {

                            // 动画还原
                            RotateAnimation animation = new RotateAnimation(180f, 360f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(350);
                            animation.setFillAfter(true);
                            moreImageView.startAnimation(animation);
                        }

                        // 展开内容行数
                        if (isExpand) {
                            // Expanded shows every name with no line limit and the count in grey.
                            queueTextView.setMaxLines(Integer.MAX_VALUE);
                            queueTextView.setText(Html.fromHtml("" + patientNames.toString() +
                                    "<font color='#838383'>" + patientList1.size() + "位患者</font>"));
                        } else {
                            queueTextView.setMaxLines(2);

                            // Recomputes the same two-line character estimate as the posted
                            // runnable, since the width is only known after layout.
                            int maxLengthOfSingleLine = (int) (queueTextView.getWidth() / queueTextView.getTextSize());

                            int maxLength = maxLengthOfSingleLine + maxLengthOfSingleLine;
                            queueTextView.setText(Html.fromHtml("" + patientNames.substring(0, Math.min(maxLength - 2, patientNames.length())) +
                                    " ...<font color='#838383'>" + patientList1.size() + "位患者</font>"));
                        }
                    }
                });

                // One patient shows only the count; several get "等" before it. This text is set
                // before the posted runnable measures and may shorten it.
                if (patientList.size() == 1) {
                    queueTextView.setText(Html.fromHtml("" + patientNames.toString() +
                            "<font color='#838383'>" + patientList.size() + "位患者</font>"));
                } else {
                    queueTextView.setText(Html.fromHtml("" + patientNames.toString() +
                            "<font color='#838383'>等" + patientList.size() + "位患者</font>"));
                }
            }
        });
    }

}
