/*
 * Builds the screen for creating or editing a dated reminder for one patient, for patients picked
 * from a list, or for patients passed in from a chat; which of these applies is decided once in
 * onCreate from intent flags. The user picks a schedule name from a grid that is loaded from the
 * server, a date from quick-offset and date-picker popups, a lead time, two reminder switches and
 * a remark of up to 30 characters. Each choice also rewrites a preview of the patient message:
 * setPatientName supplies the date part and setRememberText the name part. Saving sends everything
 * as one GET request, either as a new entry or, in edit mode, as an update of affairId. On success
 * the screen sets refresh flags on UserAppRefreshInfo and closes.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.adapter.RemindNameAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.common.SinglePickerPopup;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.AffairNameManager;
import com.galvavex.assistant.data.response.AffairNameManagerResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.AffairNameManagerParser;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.view.onTouchScroolView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_affair_remind)
public class AffairRemindActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)                      private TextView titleView;
    @ViewInject(R.id.btn_left)                      private ImageButton leftButton;
    @ViewInject(R.id.btn_right)                     private TextView  rightButton;
    @ViewInject(R.id.grid_view)                     private GridView  gridView;
    @ViewInject(R.id.tv_remind_time)                private TextView remindTimeView;
    @ViewInject(R.id.iv_remind_patient)             private ImageView remindPatientSwitch;
    @ViewInject(R.id.iv_remind_doctor)              private ImageView remindDoctorSwitch;
    @ViewInject(R.id.tv_name)                       private TextView nameView;
    @ViewInject(R.id.tv_time)                       private TextView timeView;
    @ViewInject(R.id.et_remark)                     private EditText remarkEdit;
    @ViewInject(R.id.iv_addPatient)                 private ImageView addPatientButton;
    @ViewInject(R.id.ll_name_queen)                 private LinearLayout nameQueenLayout;
    @ViewInject(R.id.tv_more)                       private ImageView moreButton;
    @ViewInject(R.id.rl_more)                       private RelativeLayout moreLayout;
    @ViewInject(R.id.tv_edit)                       private TextView editButton;
    @ViewInject(R.id.tv_text)                       private TextView contentView;
    @ViewInject(R.id.ll_wx_remind)                  private LinearLayout wxRemindLayout;
    @ViewInject(R.id.tv_wx_content)                 private TextView wxContentView;
    @ViewInject(R.id.et_affair_name)                private EditText affairNameEdit;
    @ViewInject(R.id.scroolView)                    private onTouchScroolView scrollView;

    /**
     * Patient label shown in nameView and used as the greeting in the message preview when the
     * screen is not in department mode.
     */
    private String patientInfo;
    private String wxPid;
    /**
     * Holds the picked date text (setPatientName receives dateDesc from the date picker), not a
     * patient; setRememberText reuses it so the preview keeps the date when the name changes.
     */
    private String selectedPatient;
    /**
     * Tracks whether the patient-reminder section is currently hidden (1) or shown (0);
     * onClick_ivRemindPatient flips it together with remindPatientFlag.
     */
    private int patientRemindHidden = 0;
    private int doctorRemindOn= 0;
    private boolean fromChat;
    private boolean fromDepartAffair;
    /**
     * Values sent as remind_patient and remind_user; the patient reminder starts on and the doctor
     * reminder off, and edit mode may change either from the intent extras.
     */
    private int remindPatientFlag = 1;
    private int remindDoctorFlag = 0;
    private String rememberText;
    private PopupWindow timePopup;
    private List<String> nameItems = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();
    private RemindNameAdapter nameAdapter;
    private String scheduleName;
    private ArrayList<AffairNameManager> affairNameList;
    private String patientName;
    /**
     * Initial row of the lead-time picker: 0 same day, 1 one day earlier, 2 two days earlier. It
     * stays 0 unless onCreate derives it while editing.
     */
    private int remindOffsetIndex;
    private List<String> remindKeys;
    private String remindKey;
    private String affairId;
    private boolean editMode;

    /**
     * Caps the remark at 30 characters and keeps the scroll view at the bottom while the user
     * types.
     */
    TextWatcher remarkWatcher = new TextWatcher() {
        private CharSequence temp;

        private int selectionStart;

        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Keeps the latest text so afterTextChanged can check its length.
            temp = s;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Runs on every edit, so the remark box stays in view as the text grows.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 字符上限
            int number = 30;

            // 光标开始位置
            selectionStart = remarkEdit.getSelectionStart();

            // 光标结束位置
            selectionEnd = remarkEdit.getSelectionEnd();

            // 超出字符上限
            if (temp.length() > number) {
                ToastUtils.show(getBaseContext(), "最多输入30个字！");

                // Removes the character just before the cursor, which is the one just typed. For
                // example, typing a 31st character at the end gives cursor 31, and delete(30, 31)
                // brings the text back to 30.
                s.delete(selectionStart - 1, selectionEnd);

                int tempSelection = selectionStart;
                remarkEdit.setText(s);
                remarkEdit.setSelection(tempSelection);
            }

        }

    };
    private TextView queenView;
    int queenLineCount;
    final int patientLimit = 2;
    /**
     * Built from the names returned by PatientListActivity, each followed by a full-width comma,
     * and passed to showPatientQueen.
     */
    StringBuffer patientNames;
    private ArrayList<String> chosenPatientNames = new ArrayList<>();
    private ArrayList<String> chosenPatientIds = new ArrayList<>();
    /**
     * Stays null until patients are chosen in onActivityResult; submitNewAffair treats null as no
     * patient chosen in department mode. Ids are joined with ASCII commas, and the trailing comma
     * is cut before sending.
     */
    private StringBuffer patientIdBuffer;
    private int patientCount;
    /**
     * Index of the highlighted quick-offset option, or -1 for none. It is an activity field, so
     * the highlight survives closing and reopening the time popup.
     */
    private int selectedTimeIndex = -1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background.
        getWindow().setBackgroundDrawable(null);
        fromDepartAffair = getIntent().getBooleanExtra("jump_from_depart_affair", false);
        fromChat =  getIntent().getBooleanExtra("jump_from_chat", false);
        patientInfo = getIntent().getStringExtra("patient_info");
        patientName = getIntent().getStringExtra("name");
        wxPid = getIntent().getStringExtra("wx_pid");
        boolean jumpFromAffairDetail = getIntent().getBooleanExtra("jump_from_affair_detail", false);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        nameView.setText(patientInfo);
        wxContentView.setText(patientInfo+"，您好！****年**月**日，请记得：**。");
        // Edit path: fills the form from extras supplied by the detail screen and sets the
        // lead-time label and index from the stored remind time.
        if (jumpFromAffairDetail){
            //是不是编辑
            affairId = getIntent().getStringExtra("id");
            String affairName = getIntent().getStringExtra("affair_name");
            // getLongExtra returns 0 when the extra is absent, so the formatting below then works
            // on 0.
            Long affairTime = (Long) getIntent().getLongExtra("affair_time", 0);
            String remindTime = getIntent().getStringExtra("remind_time");
            String remindDoctor = getIntent().getStringExtra("remind_doctor");
            String remindPatient = getIntent().getStringExtra("remind_patient");
            String affairContent = getIntent().getStringExtra("comment");
            editMode = getIntent().getBooleanExtra("edit_affair", false);
            titleView.setText("编辑日程提醒");
            affairNameEdit.setText(affairName);
            timeView.setText(DateUtils.formatDate(affairTime));
            String remindTimeC = DateUtils.formatDay(Long.parseLong(remindTime));
            String affairTimeC = DateUtils.formatDay(affairTime);
            // The remind day and the affair day are compared as day numbers, so a remind day at the
            // end of the month before the affair still counts as one day earlier.
            Long remindDate = DateUtils.parseToSeconds(remindTimeC) / (24 * 3600L);
            Long affairDate = DateUtils.parseToSeconds(affairTimeC) / (24 * 3600L);
            // Equal formatted days mean the reminder is on the affair day. Day numbers that differ
            // by exactly one, e.g. 19000 and 19001, give the one-day label. Any other difference
            // falls into the two-day case.
            if (TextUtils.equals(remindTimeC,affairTimeC)){
                remindTimeView.setText("当天");
                remindOffsetIndex = 0;
            } else if (Math.abs(remindDate - affairDate) == 1) {
                remindTimeView.setText("提前1天");
                remindOffsetIndex = 1;
            } else {
                remindTimeView.setText("提前2天");
                remindOffsetIndex = 2;
            }
            // Only an exact "1" turns the doctor switch on and only an exact "0" turns the patient
            // switch off; any other value keeps the defaults set in the field initialisers.
            if (remindDoctor.equals("1")) {
                remindDoctorSwitch.setImageResource(R.mipmap.affair_remind_switch_on);
                remindDoctorFlag = 1;
            }
            if (remindPatient.equals("0")) {
                remindPatientSwitch.setImageResource(R.mipmap.affair_remind_switch_off);
                remindPatientFlag = 0;
            }
            remarkEdit.setText(affairContent);
            setRememberText(affairName);
            // Replaces the preview that setRememberText just wrote with one that includes the
            // formatted affair date.
            wxContentView.setText(patientInfo+"，您好！"+DateUtils.formatRemindDate(affairTime)+"，请记得："+rememberText+"。");
        } else {
            titleView.setText("新建日程提醒");
        }
        // Department and chat modes run after the edit block, so their preview text and name
        // display override whatever the edit branch set.
        if (fromDepartAffair) {
            wxContentView.setText("患者姓名，您好！****年**月**日，请记得：**。");
            addPatientButton.setVisibility(View.VISIBLE);
            nameView.setText("请选择");
        } else if (fromChat){
            // Chat mode gets several patients at once; their names are joined with full-width
            // commas and shown through showPatientQueen.
            nameList = getIntent().getStringArrayListExtra("nameList");
            StringBuffer nameBuffer = new StringBuffer();
            if (nameList!= null && nameList.size() > 0) {
                for (int i=0; i< nameList.size() ; i++ ) {
                    nameBuffer.append(nameList.get(i));
                    nameBuffer.append("，");
                }
            }
            patientCount = nameList.size();
            showPatientQueen(nameBuffer, patientCount);
        } else{
            nameQueenLayout.setVisibility(View.GONE);
            addPatientButton.setVisibility(View.GONE);
        }

        // nameItems is shared with the adapter, and loadAffairNames refills that same list before
        // calling setNames.
        nameAdapter = new RemindNameAdapter(gridView,getBaseContext(), nameItems);
        gridView.setAdapter(nameAdapter);
        // 设置点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid cell is the blank entry that loadAffairNames always appends, so
                // tapping it opens the dialog for adding a new schedule name instead of choosing
                // one.
                if (position == nameAdapter.getCount() - 1) {
                    registerUpdateReceiver();
                }else {
                    String affairName = nameItems.get(position);
                    affairNameEdit.setSelection(affairNameEdit.getText().length());
                    // Copies the chosen name into the name field and into the message preview.
                    affairNameEdit.setText(affairName);
                    setRememberText(affairName);
                }

            }
        });
        InputHelper.limitVisualLength(affairNameEdit, getBaseContext());
        remarkEdit.addTextChangedListener(remarkWatcher);
        //监听是否拖动
        remarkEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollToBottom();
                return false;
            }
        });
        // Fills the name grid. onResume calls this as well, so on first launch the list is
        // requested twice.
        loadAffairNames();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up names that were added or removed in
        // AffairNameManagerActivity.
        loadAffairNames();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View view) {
        if (TextUtils.isEmpty(affairNameEdit.getText())) {
            ToastUtils.show(getBaseContext(), "日程名称不可为空");
        } else if (TextUtils.isEmpty(timeView.getText())) {
            ToastUtils.show(getBaseContext(), "请选择日程时间");
        } else if (TextUtils.isEmpty(remindTimeView.getText())) {
            ToastUtils.show(getBaseContext(), "请选择提醒时间");
        } else if( editMode) {
            submitAffairUpdate();
        } else {
            submitNewAffair();
        }
    }

    @Event(value = R.id.et_remark, type = View.OnClickListener.class)
    private void onClick_remark(View view) {
    }

    @Event(value = R.id.iv_addPatient, type = View.OnClickListener.class)
    private void onClick_ivaddName(View view) {
        Intent intent = new Intent(getBaseContext(),AffairNameManagerActivity.class);
        startActivity(intent);
    }

    @Event(value = R.id.ll_affair_time, type = View.OnClickListener.class)
    private void onClick_llAffairTime(View view) {
        showTimePopup(view);
    }

    /**
     * The picker offers three lead times. Because LinkedHashMap keeps insertion order, remindItems
     * and remindKeys line up by index: picking position 1 shows the one-day label and stores key
     * "2".
     */
    @Event(value = R.id.ll_remind_time, type = View.OnClickListener.class)
    private void onClick_llRemindTime(View view) {
        List<String> remindItems = new ArrayList<>();

        remindKeys = new ArrayList<>();
        //配置提醒的时间
        LinkedHashMap<String,String> remindTimes = new LinkedHashMap<>();

        remindTimes.put("1","当天");
        remindTimes.put("2","提前1天");
        remindTimes.put("3","提前2天");

        for (String months : remindTimes.keySet()) {

            remindItems.add(remindTimes.get(months));
            remindKeys.add(months);
        }

        SinglePickerPopup.Builder builder = new SinglePickerPopup.Builder(getBaseContext(), new SinglePickerPopup.OnSingleSelectListener() {
            @Override
            public void onSelect(String text, int pos) {

                remindTimeView.setText(text);
                // remindKey is stored here, but the submit methods derive the offset from the
                // label text in remindTimeView.
                remindKey = remindKeys.get(pos);
            }
        });
        // Opens on remindOffsetIndex, so in edit mode the picker starts at the stored lead time.
        SinglePickerPopup popup = builder.setTitle("").setItems(remindItems).setInitPosition(remindOffsetIndex).build();

        popup.show(AffairRemindActivity.this);
    }

    @Event(value = R.id.iv_remind_patient, type = View.OnClickListener.class)
    private void onClick_ivRemindPatient(View view) {
        if (patientRemindHidden == 0) {
            contentView.setVisibility(View.GONE);
            wxRemindLayout.setVisibility(View.GONE);
            remindPatientSwitch.setImageResource(R.mipmap.affair_remind_switch_off);
            remindPatientFlag = 0; //关闭
            patientRemindHidden = 1;
        } else {
            contentView.setVisibility(View.VISIBLE);
            wxRemindLayout.setVisibility(View.VISIBLE);
            remindPatientSwitch.setImageResource(R.mipmap.affair_remind_switch_on);
            remindPatientFlag = 1;//打开
            patientRemindHidden = 0;
        }
    }

    @Event(value = R.id.iv_remind_doctor, type = View.OnClickListener.class)
    private void onClick_ivRemindDoctor(View view) {
        if (doctorRemindOn == 0) {
            remindDoctorSwitch.setImageResource(R.mipmap.affair_remind_switch_on);
            remindDoctorFlag = 1; //打开
            doctorRemindOn = 1;
        } else {
            remindDoctorSwitch.setImageResource(R.mipmap.affair_remind_switch_off);
            remindDoctorFlag = 0; //关闭
            doctorRemindOn = 0;
        }
    }

    @Event(value = R.id.ll_add_patient, type = View.OnClickListener.class)
    private void onClick_lladdPatient(View view) {
        if (fromDepartAffair) {
            Intent intent = new Intent(getBaseContext(), PatientListActivity.class);
            intent.putExtra("jump_from_depart_affair", fromDepartAffair);
            intent.putExtra("is_double_selected_mode", true);
            startActivityForResult(intent,100);
        }
    }

    /**
     * Scrolls 200 ms later instead of during the touch event that triggered it.
     */
    private void scrollToBottom() {
        // 延迟后滚动到底部
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 200L);
    }

    /**
     * Writes the message preview with the picked date and either the chosen name or the
     * placeholder. Department mode uses a generic greeting because several patients may receive
     * the message.
     */
    public void setPatientName(String date) {
        selectedPatient = date;
        if (fromDepartAffair) {
            if (rememberText == null) {
                wxContentView.setText("患者姓名，您好！" + date + "，请记得：**。");
            } else {
                wxContentView.setText("患者姓名，您好！" + date + "，请记得：" + rememberText + "。");
            }
        } else {
            if(rememberText == null) {
                wxContentView.setText(patientInfo + "，您好！" + date + "，请记得：**。");
            } else {
                wxContentView.setText(patientInfo + "，您好！" + date + "，请记得：" + rememberText +"。");
            }
        }
    }

    /**
     * Counterpart of setPatientName: stores the schedule name and rebuilds the preview, using the
     * placeholder date until one has been picked.
     */
    public void setRememberText(String string) {
        rememberText = string;
        if (fromDepartAffair) {
            if (selectedPatient == null) {
                wxContentView.setText("患者姓名，您好！****年**月**日，请记得："+string+"。");
            } else {
                wxContentView.setText("患者姓名，您好！"+selectedPatient+"，请记得："+string+"。");
            }
        } else {
            if (selectedPatient == null) {
                wxContentView.setText(patientInfo + "，您好！****年**月**日，请记得：" + string + "。");
            } else {
                wxContentView.setText(patientInfo + "，您好！" + selectedPatient + "，请记得：" + string + "。");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode, so only a result of RESULT_CHOOSE_PATIENT is
        // handled and any other result leaves the current selection unchanged.
        switch (resultCode) {
            case PatientListActivity.RESULT_CHOOSE_PATIENT:
                chosenPatientNames = data.getStringArrayListExtra("choose_patient");
                chosenPatientIds = data.getStringArrayListExtra("choose_patient_id");
                patientNames = new StringBuffer();
                patientIdBuffer = new StringBuffer();
                for (int i=0; i< chosenPatientNames.size(); i++) {
                    patientNames.append(chosenPatientNames.get(i));
                    patientNames.append("，");
                }
                for (int i=0; i< chosenPatientIds.size(); i++) {
                    patientIdBuffer.append(chosenPatientIds.get(i));
                    patientIdBuffer.append(",");
                }
                // The count shown after the names equals the number of chosen names.
                patientCount = chosenPatientNames.size();
                showPatientQueen(patientNames,patientCount);
                break;
        }
    }


    /**
     * Shows the joined names followed by a grey "N patients" suffix in place of the single-name
     * view, and adds an expand toggle when the text needs more than two lines.
     */
    private void showPatientQueen(final StringBuffer patientText, final int length) {
        // With several recipients the preview falls back to the generic greeting and placeholders.
        wxContentView.setText("患者姓名，您好！****年**月**日，请记得：**。");
        nameView.setVisibility(View.GONE);
        queenView = (TextView) findViewById(R.id.tv_queen);
        queenView.setVisibility(View.VISIBLE);
        queenView.setText(Html.fromHtml(patientText.toString()+ "<font color='#838383'>"+length +"位患者</font>"));
        // Line count and width are only known after layout, so the truncation check is posted to
        // run once the view has been measured.
        queenView.post(new Runnable() {
            @Override
            public void run() {
                moreLayout.setVisibility(queenView.getLineCount() > 2 ? View.VISIBLE : View.GONE);
                queenLineCount = queenView.getLineCount();
                // Estimates characters per line as width divided by text size. For example, 600 px
                // over 40 px gives 15, so the collapsed text keeps 2 × 15 − 2 = 28 characters
                // before the ellipsis; Math.min prevents cutting past the end of shorter text.
                int length1 = (int)(queenView.getWidth() / queenView.getTextSize());
                if (queenLineCount > 2) {
                    queenView.setText(Html.fromHtml(patientText.substring(0,Math.min((length1 + length1) - 2, patientText.length())) + " ..."+ "<font color='#838383'>"+length +"位患者</font>"));
                }
            }
        });

        // A new listener is set on each call, and its up flag starts false, so the first tap after
        // a new selection always expands the list.
        moreButton.setOnClickListener(new View.OnClickListener(){
            boolean up;
            @Override
            public void onClick(View v) {
                up = !up;
                queenView.clearAnimation();
                if(up){
                    // fillAfter keeps the arrow at 180 degrees after expanding; collapsing turns
                    // it from 180 to 360, which looks like the starting position.
                    RotateAnimation animation1 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(350);//设置动画持续时间
                    animation1.setFillAfter(true);
                    moreButton.startAnimation(animation1);
                } else {
                    RotateAnimation animation1 = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(350);//设置动画持续时间
                    animation1.setFillAfter(true);
                    moreButton.startAnimation(animation1);
                }
                if (up){
                    // Expanded shows the full text with no line limit; collapsed goes back to two
                    // lines and the same width-based truncation as the posted check.
                    queenView.setMaxLines(Integer.MAX_VALUE);
                    queenView.setText(Html.fromHtml(patientText.toString()+ "<font color='#838383'>"+length +"位患者</font>"));
                } else {
                    queenView.setMaxLines(2);
                    int length1 = (int)(queenView.getWidth() / queenView.getTextSize());
                    queenView.setText(Html.fromHtml(patientText.substring(0,Math.min((length1 + length1) - 2, patientText.length())) + " ..."+ "<font color='#838383'>"+ length +"位患者</font>"));
                }
            }
        });
    }

    /**
     * Show date picker popwindow
     */
    private void showDatePicker() {
        // Picks a date with no preset and sends it to both the date field and the message preview.
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(getBaseContext(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                timeView.setText(dateDesc);
                setPatientName(dateDesc);
            }
        }).minYear(1911) //min year in loop
                .maxYear(2030) // max year in loop
                .build();
        pickerPopWin.showPopWin(AffairRemindActivity.this);
    }

    /**
     * Same as showDatePicker, but opens on the given date string; used after a quick offset or
     * when a date is already set.
     */
    private void showDatePickerAt(String date) {
        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(getBaseContext(), new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                timeView.setText(dateDesc);
                setPatientName(dateDesc);
            }
        }).minYear(1911) //min year in loop
                .maxYear(2030) // max year in loop
                .dateChose(date) // date chose when init popwindow
                .build();
        pickerPopWin.showPopWin(AffairRemindActivity.this);
    }

    /**
     * Despite its name, it opens an input dialog for a new schedule name. An empty entry shows a
     * message and keeps the dialog open; otherwise the dialog closes and the name is sent to the
     * server.
     */
    public void registerUpdateReceiver() {

        String string = getResources().getString(R.string.add_affair_name);
        final InputDialog dialog = new InputDialog(this, string, "");
        dialog.show();

        View buttonOK = dialog.findViewById(R.id.btn_ok);
        View buttonCancel = dialog.findViewById(R.id.btn_cancel);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_input);
        editText.setHint("请输入日程类型名称");
        InputHelper.limitCharCount(editText,this);

        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Kept in a field because requestAddAffairName reads it instead of taking a
                // parameter.
                scheduleName = editText.getText().toString();

                if (TextUtils.isEmpty(scheduleName)) {
                    ToastUtils.show(getBaseContext(), R.string.affair_no_input);
                } else {
                    dialog.dismiss();
                    requestAddAffairName();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void requestAddAffairName() {
        GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.clinic-app.example/schedule/ScheType")
                .addParams("schedule_name", scheduleName);
        builder.build().execute(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                // A successful add reloads the grid so the new name shows up before the trailing
                // add cell.
                loadAffairNames();
            }

            @Override
            public void onFailure() {

            }

            @Override
            public Object parseJson(JSONObject response) throws Exception {
                return null;
            }
        });
    }

    /**
     * Collects the form into one request. In department mode it stops with a message if no patient
     * was chosen; otherwise it sends the joined ids or the single wx_pid from the intent.
     */
    private void submitNewAffair() {
        String affairName = affairNameEdit.getEditableText().toString();
        GetBuilder builder =HttpRequests.getInstance().getRequest("https://api.clinic-app.example/schedule/AddOrModify")
                .addParams("schedule_name", affairName)
                .addParams("remind_patient", ""+remindPatientFlag)
                .addParams("remind_user", ""+remindDoctorFlag);
        if (fromDepartAffair) {
            if (patientIdBuffer == null) {
                ToastUtils.show(getBaseContext(), "请选择患者");
                return;
            }
            // Drops the trailing comma, e.g. "12,34," becomes "12,34".
            builder.addParams("wx_pid", patientIdBuffer.toString().substring(0, patientIdBuffer.length() -1));
        } else {
            builder.addParams("wx_pid", wxPid);
        }
        builder.addParams("schedule_time", DateUtils.parseToSeconds(timeView.getText().toString()) + "");
        int time = DateUtils.parseToSeconds(timeView.getText().toString());
        // The reminder moment is the schedule time minus 0, 86400 or 172800 seconds, chosen from
        // the label text. For example, a schedule time of 1,000,000 with the one-day label sends
        // 913,600. Any label other than the first two falls through to the two-day offset.
        if(TextUtils.equals(remindTimeView.getText().toString().trim(),"当天")) {
            builder.addParams("remind_time", time + "");
        } else if (TextUtils.equals(remindTimeView.getText().toString(), "提前1天")) {
            builder.addParams("remind_time", (time -24*60*60) + "");
        } else {
            builder.addParams("remind_time", (time -48*60*60) + "");
        }
        builder.addParams("comment",remarkEdit.getText().toString());
        builder.build().execute(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                // From chat, the patient's reminder list is opened for the same wx_pid before this
                // screen closes.
                if (fromChat) {
                    Intent intent = new Intent(getBaseContext(),PatientAffairRemindActivity.class);
                    intent.putExtra("wx_pid",wxPid);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                // finish() only schedules the close, so these refresh flags are still set and
                // other screens can reload their lists when shown.
                UserAppRefreshInfo.getInstance().setRefreshChatList(true);
                UserAppRefreshInfo.getInstance().setRefreshPatientAffair(true);
                UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public Object parseJson(JSONObject response) throws Exception {
                return null;
            }
        });
    }

    /**
     * Sends the same fields as submitNewAffair, plus type "update" and the id received from the
     * detail screen. wx_pid always comes from the intent, because editing has no patient picker.
     */
    private void submitAffairUpdate() {
        String affairName = affairNameEdit.getEditableText().toString();
        GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.clinic-app.example/schedule/AddOrModify")
                .addParams("wx_pid", wxPid)
                .addParams("schedule_name", affairName)
                .addParams("remind_patient",""+remindPatientFlag)
                .addParams("remind_user", ""+remindDoctorFlag);

        builder.addParams("schedule_time", DateUtils.parseToSeconds(timeView.getText().toString()) + "");
        int time = DateUtils.parseToSeconds(timeView.getText().toString());
        if(TextUtils.equals(remindTimeView.getText().toString().trim(),"当天")) {
            builder.addParams("remind_time", time+"");
        } else if (TextUtils.equals(remindTimeView.getText().toString(),"提前1天")) {
            builder.addParams("remind_time", (time -24*60*60)+"");
        } else {
            builder.addParams("remind_time", (time -48*60*60)+"");
        }
        builder.addParams("comment",remarkEdit.getText().toString());
        builder.addParams("type", "update");
        builder.addParams("id",affairId);
        builder.build().execute(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                // Also flags the detail screen for refresh, so it shows the edited values when it
                // comes back.
                finish();
                UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
                UserAppRefreshInfo.getInstance().setRefreshPatientAffair(true);
                UserAppRefreshInfo.getInstance().setRefreshAffairDetail(true);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public Object parseJson(JSONObject response) throws Exception {
                return null;
            }
        });
    }

    /**
     * Fetches the schedule names and rebuilds nameItems in place, always ending with one blank
     * entry that the grid treats as the add cell.
     */
    public void loadAffairNames() {
        HttpRequests.getInstance().postRequest("https://api.clinic-app.example/schedule/ScheManageType")
                .build()
                .execute(new AffairNameManagerParser() {
                    @Override
                    public void onSuccess(AffairNameManagerResponse affairNameManagerResponse) {

                        // Clearing first keeps repeated loads (onCreate, onResume, after adding)
                        // from duplicating entries.
                        nameItems.clear();
                        affairNameList = affairNameManagerResponse.getNameManagersList();

                        if (affairNameList != null && affairNameList.size() != 0) {

                            for(AffairNameManager affairNameManager:affairNameList) {

                                String str = affairNameManager.getScheduleName();

                                nameItems.add(str);
                            }
                        }
                        // Appended even when the response has no names, so the grid always has at
                        // least the add cell.
                        nameItems.add(nameItems.size(), "");
                        //大于5条数据才显示 编辑
                        if (nameItems.size() > 5) {
                            editButton.setVisibility(View.VISIBLE);
                        } else {
                            editButton.setVisibility(View.GONE);
                        }
                        //刷新适配器
                        nameAdapter.setNames(nameItems);
                    }

                    @Override
                    public void onFailure() {

                    }

                });
    }

    /**
     * Shows a bottom popup of eight quick offsets plus an option to choose the date directly. A
     * new popup is built only when none is showing, so repeated taps do not stack windows.
     */
    private void showTimePopup(View linearLayout) {

        // Calendar month constants start at 0, so the keys run from 1 to 8; the adapter shows them
        // as numbers and sets the unit labels by position.
        final TreeMap<Integer, String> monthsOfYear = new TreeMap<>();

        monthsOfYear.put(Calendar.JANUARY+1, "星期后");
        monthsOfYear.put(Calendar.FEBRUARY+1, "星期后");
        monthsOfYear.put(Calendar.MARCH+1, "星期后");
        monthsOfYear.put(Calendar.APRIL+1, "星期后");
        monthsOfYear.put(Calendar.MAY+1, "个月后");
        monthsOfYear.put(Calendar.JUNE+1, "个月后");
        monthsOfYear.put(Calendar.JULY+1, "个月后");
        monthsOfYear.put(Calendar.AUGUST+1, "半年后");

        if (timePopup == null || !timePopup.isShowing()) {
            LayoutInflater layoutInflater = LayoutInflater.from(AffairRemindActivity.this);
            View popupView =layoutInflater.inflate(R.layout.item_time_select,null);
            //得到控件
            TextView recordText = (TextView) popupView.findViewById(R.id.tv_record);
            final GridView gridView = (GridView) popupView.findViewById(R.id.grid_view);
            final TimeOptionAdapter adapter = new TimeOptionAdapter(AffairRemindActivity.this,monthsOfYear);
            //传入TimeOptionAdapter 适配
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    //设置选中
                    adapter.selectTime(position);
                    // Turns the current time into seconds and rebuilds today's date through
                    // DateUtils before adding the offset; today() is the fallback for a position
                    // outside the cases.
                    long dateTime = System.currentTimeMillis();
                    Date date= null;
                    date = DateUtils.parseDate(DateUtils.formatDate(dateTime/1000));

                    String dateString = DateUtils.today();
                    switch (position) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Positions 0 to 3 add whole weeks: position 2 gives (2 + 1) × 7 = 21
                            // days.
                            dateString = DateUtils.addDays(date, (position+1)*7);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            // Positions 4 to 6 add 1 to 3 months: position 5 gives 5 − 3 = 2
                            // months. Position 7 adds six months.
                            dateString = DateUtils.addMonths(date, position-3);
                            break;
                        case 7:
                            dateString = DateUtils.addMonths(date, 6);
                            break;
                    }
                    // The quick offset only presets the date picker; timeView changes when the
                    // user confirms in the picker.
                    showDatePickerAt(dateString);
                    timePopup.dismiss();
                }
            });

            recordText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The direct option opens the picker on the current date field, or with no
                    // preset when none has been chosen yet.
                    timePopup.dismiss();

                    String affairTime = timeView.getText().toString();
                    if (affairTime.equals("")) {
                        showDatePicker();
                    } else {
                        showDatePickerAt(affairTime);
                    }

                }
            });

            timePopup = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable together with a background drawable lets the popup close on an outside tap
            // or on back.
            timePopup.setFocusable(true);
            timePopup.setBackgroundDrawable(new ColorDrawable(0x0000));

            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the activity while the popup is open; the dismiss listener below restores full
            // opacity however the popup closes.
            params.alpha = 0.4f;
            getWindow().setAttributes(params);
            //窗口消失时 恢复背景
            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });

            //动画
            timePopup.setAnimationStyle(R.style.PopWindowStyleForAffair);
            timePopup.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);

            // Scrolls the grid to the option highlighted earlier, if any.
            if (selectedTimeIndex != -1) {
                gridView.setSelection(selectedTimeIndex);
            }
        }
    }

    /**
     * Feeds the eight quick-offset cells. It is an inner class so it can share selectedTimeIndex
     * with the activity, keeping the highlight across popup openings.
     */
    public class TimeOptionAdapter extends BaseAdapter {
        private Context context;

        private TreeMap<Integer, String> timeOptions = new TreeMap<>();

        public TimeOptionAdapter(Context context,TreeMap<Integer, String> timeOptions) {
            this.context = context;
            this.timeOptions = timeOptions;
        }

        public void selectTime(int position) {
            // Records the choice in the activity field and redraws the cells so the highlight
            // moves.
            selectedTimeIndex = position;
            gridView.setSelection(position);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Eight cells, one for each key put in showTimePopup.
            return timeOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return timeOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_schedlue_time, null);

                holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
                holder.weekView = (TextView) convertView.findViewById(R.id.tv_week);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Sorted keys give the default number per position, 1 to 4 for the week options.
            Set<Integer> set = timeOptions.keySet();
            List<Integer> list = new ArrayList<>();
            for (Integer integer : set) {
                list.add(integer);
            }
            Collections.sort(list);
            holder.numberView.setText("" + list.get(position));
            // Units go by position: 0–3 weeks, 4–6 months, 7 half a year. The half-year cell hides
            // its number and gets extra padding to fill the space.
            if (position < 4) {
                holder.weekView.setText("星期后");
            } else if (position > 3 && position <7) {
                holder.weekView.setText("个月后");
            } else {
                holder.weekView.setText("半年后");
                holder.weekView.setPadding(20, DensityUtils.dp2px(13), 20, DensityUtils.dp2px(8));
                holder.numberView.setVisibility(View.GONE);
            }
            // The month cells show 1 to 3 instead of their keys 5 to 7, matching the month offsets
            // added in showTimePopup.
            if (position == 4) {
                holder.numberView.setText("1");
            } else if (position == 5) {
                holder.numberView.setText("2");
            } else if (position == 6) {
                holder.numberView.setText("3");
            }

            // The highlighted cell gets the accent background and white text; other cells get a
            // transparent background.
            if (selectedTimeIndex == position) {
                convertView.setBackgroundColor(getResources().getColor(R.color.patient_info_gridview));
                holder.weekView.setTextColor(getResources().getColor(R.color.white));
                holder.numberView.setTextColor(getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }



            return convertView;
        }

        public class ViewHolder {
            TextView numberView;
            TextView weekView;
        }
    }
}
