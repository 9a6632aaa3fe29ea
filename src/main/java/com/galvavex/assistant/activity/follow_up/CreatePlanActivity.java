/*
 * Lets a user view, edit or assign a follow-up plan, which is a list of follow-up items where each
 * item may be followed directly by an attached table row. onCreate reads the mode and ids from the
 * launching intent. loadPlan then fetches the plan, fills the adapter and records a JSON snapshot
 * of the items. Swipe deletion, date changes reported by the adapter and table picks returned
 * through onActivityResult all edit the shared planDetails list and push it back to the adapter.
 * The save button serializes the adapter's items and sends them to the add, edit or patient
 * endpoint, depending on the mode. Back compares the current serialization and name with the
 * snapshot to decide whether to ask before leaving.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.handler.OnItemChangeListener;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.MainActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.follow_up.adapter.FollowUpPlanListAdapter;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.common.SinglePickerPopup;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.FollowUpPlanDetail;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.FollowUpPlanResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.FollowUpPlanParser;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as the list's pull-to-refresh listener and is passed to the adapter twice, once as its
 * input listener and once as its item-change listener. Only pull-down does any work: it reloads
 * the plan.
 */
@ContentView(R.layout.ac_create_plan)
public class CreatePlanActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>, OnInputListener, OnItemChangeListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton backButton;
    @ViewInject(R.id.btn_right)
    private TextView previewButton;
    @ViewInject(R.id.et_name)
    private EditText nameEdit; // 显示方案名称
    @ViewInject(R.id.ll_remind_time)
    private LinearLayout remindTimeLayout; // 提醒时间布局
    @ViewInject(R.id.tv_remind_time)
    private TextView remindTimeText; // 提醒时间文本
    @ViewInject(R.id.tv_addtodepart)
    private CheckBox addToDepartCheckBox;
    @ViewInject(R.id.swipeRefreshListView)
    private SwipeMenuListView planListView;

    private List<String> remindOptionValues; // 提醒时间选项的value列表
    private String selectedRemindValue; // 提醒时间选择器选中项的value
    private int remindIndex; // 提醒时间对应的索引
    private FollowUpPlanListAdapter planAdapter;
    private InputDialog editDialog;
    /**
     * Holds FollowUpPlanDetail items, each possibly followed directly by the DepartTable attached
     * to it. Swipe deletion and onActivityResult both rely on that adjacency.
     */
    private List<Object> planDetails; // 表格列表,包括随访事项、表格
    /**
     * Serialized item JSON taken right after a successful load. onBackPressed compares the current
     * serialization against it to detect edits.
     */
    private String originalSnapshot; // 初始化时的随访方案快照

    /**
     * Starts from the intent and becomes TYPE_PLAN_SELECTED once onItemUpdate changes a date,
     * which moves the save button onto the saveForPatient path.
     */
    private int eventType; // 随访方案的事件类型

    private boolean isEmptyPlan;

    private String planId = "";

    private String planName = "", previewUrl;

    /**
     * Set by onItemRemove and read by onActivityResult to know which item receives the picked
     * table.
     */
    private int selectedPosition; // 当前选中的方案事项
    private String wxPid; //患者id
    private boolean isGroup; // 是否是组
    private boolean fromPatientInfo; // 是否从患者信息页跳转过来
    /**
     * Defaults to 1. A value of 0 makes a successful patient save open the chat screen.
     */
    private int descLength;
    private String pageTitle, remindTime, scheduleStatus;
    private boolean jumpFromChat; // 是否从聊天跳转过来，如果是的话，要显示提醒时间、加入科室日程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra read here except the plan id, patient id and title has a default, so missing
        // flags fall back to edit mode, a non-template plan, a non-group patient and description
        // length 1.
        eventType = getIntent().getIntExtra("followup_plan_event_type", Constant.TYPE_PLAN_EDIT);
        isEmptyPlan = getIntent().getBooleanExtra("is_empty_followup_plan", false);
        planId = getIntent().getStringExtra("followup_plan_id");
        wxPid = getIntent().getStringExtra("wx_pid");
        isGroup = getIntent().getBooleanExtra("is_group", false);
        fromPatientInfo = getIntent().getBooleanExtra("patient_info", false);
        pageTitle = getIntent().getStringExtra("table_name");
        descLength = getIntent().getIntExtra("desc_length", 1);
        jumpFromChat = getIntent().getBooleanExtra("jump_from_chat", false);
        backButton.setVisibility(View.VISIBLE);

        previewButton.setText(R.string.tv_preview);
        // The preview button shows only in selected mode, and onClick_btnSave additionally needs a
        // preview URL from the loaded plan.
        previewButton.setVisibility(eventType == Constant.TYPE_PLAN_SELECTED ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getString(R.string.followup_mine_plan_add);
        }
        titleView.setText(pageTitle);

        planDetails = new ArrayList<>();
        // The plan name can be typed only in edit mode. In the other modes it just shows the
        // loaded name.
        nameEdit.setEnabled(eventType == Constant.TYPE_PLAN_EDIT);
        planAdapter = new FollowUpPlanListAdapter(activity, this, this, planListView);
        planListView.setAdapter(planAdapter);
        planListView.setMenuCreator(swipeMenuCreator);
        // User swiping is turned off. onSelect opens a row's menu in code instead.
        planListView.setMenuEnable(false);
        planListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The first item can never be deleted, judged either by its own first flag or by
                // sitting at row 0.
                if (((FollowUpPlanDetail) planDetails.get(position)).isFirst() || position == 0) {
                    ToastUtils.show(activity, "首次随访事项不可删除！");
                }else {
                    // When the next row is this item's attached table, both are removed. The later
                    // index goes first so position still points at the item. Example: item at 2,
                    // table at 3: removing 3 and then 2 leaves the rest in order.
                    int newIndex = position + 1;
                    if (newIndex < planDetails.size() && planDetails.get(newIndex) instanceof DepartTable) {
                        planDetails.remove(newIndex);
                        planDetails.remove(position);
                    }else {
                        planDetails.remove(position);
                    }
                    planAdapter.setData(planDetails, eventType);
                }
            }
        });
        // Remind time and the department-schedule checkbox only matter for a patient save, so they
        // appear only when coming from chat or patient info.
        if (jumpFromChat || fromPatientInfo) {
            remindTimeLayout.setVisibility(View.VISIBLE);
            addToDepartCheckBox.setVisibility(View.VISIBLE);
        }
        // The empty-plan flag doubles as the template parameter for the first load.
        loadPlan(isEmptyPlan);
    }

    // 左上角返回按钮
    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        onBackPressed();
    }

    @Override
    public void onSelect(int position) { // 打开侧滑菜单
        // The menu index counts list header views, while the adapter position does not, so the
        // header count is added.
        planListView.smoothOpenMenu(position + planListView.getHeaderViewsCount());
    }

    @Override
    public void onInput(String input) {

    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnSave(View view) { // 预览随访方案
        if (eventType == Constant.TYPE_PLAN_SELECTED && !TextUtils.isEmpty(previewUrl)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url_webview", previewUrl);
            intent.putExtra("title_id", "随访方案预览");
            startActivity(intent);
        }
    }

    @Event(value = R.id.btn_delete, type = View.OnClickListener.class)
    private void onClick_btnDelete(View view) { // 保存随访方案
        // Serializes what the adapter currently holds, including edits made inside its rows.
        String content = serializePlanDetails(); // 获取每条随访事项填写的内容
        // Edit mode creates a new plan from an empty template or updates an existing one. Every
        // other mode saves the details for a patient.
        if (eventType == Constant.TYPE_PLAN_EDIT) {
            if (isEmptyPlan) { // 空模板
                saveNewPlan(content);
            } else { // 编辑随访方案
                updatePlan(content);
            }
        } else { // 患者随访方案
            saveForPatient(planId, content);
        }
    }

    @Event(value = R.id.ll_remind_time, type = View.OnClickListener.class)
    private void onClick_llRemindTime(View view) {
        // Labels and keys are filled in parallel from an insertion-ordered map, so a picker
        // position indexes the matching key.
        List<String> remindOptions = new ArrayList<>();
        remindOptionValues = new ArrayList<>();
        Map<String, String> optionsMap = new LinkedHashMap<>(); // 保持key插入顺序
        // This label carries surrounding spaces. saveForPatient trims the shown text before
        // matching it.
        optionsMap.put("1", " 当天 ");
        optionsMap.put("2", "提前1天");
        optionsMap.put("3", "提前2天");
        for (String key : optionsMap.keySet()) {
            remindOptions.add(optionsMap.get(key));
            remindOptionValues.add(key);
        }

        // The picker opens at remindIndex, which registerUpdateReceiver derives from the loaded
        // remind time.
        new SinglePickerPopup.Builder(getBaseContext(), new SinglePickerPopup.OnSingleSelectListener() {
            @Override
            public void onSelect(String option, int position) {
                remindTimeText.setText(option);
                // The shown label is what saveForPatient later reads to choose the remind_time
                // value.
                selectedRemindValue = remindOptionValues.get(position);
            }
        }).setTitle("").setItems(remindOptions).setInitPosition(remindIndex).build().show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is keyed by pageTitle. onPause ends it under the same title.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        String content = serializePlanDetails(); // 获取每条随访事项填写的内容
        String inputName = nameEdit.getEditableText().toString();
        // Both the serialized details and the typed name must equal what was loaded to leave
        // without a prompt.
        if (TextUtils.equals(originalSnapshot, content) && TextUtils.equals(planName, inputName)) {
            finish();
        } else { // 有编辑
            String message = getString(R.string.tip_is_edit);
            showEditConfirmDialog(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result is treated as a table pick for the
        // item at selectedPosition.
        if (resultCode == RESULT_OK) {
            DepartTable departTable = (DepartTable) data.getSerializableExtra("extra_followup_table_id");
            FollowUpPlanDetail itemDetail = (FollowUpPlanDetail) planDetails.get(selectedPosition);
            itemDetail.setTable(departTable);
            // The table row is inserted right after its item, keeping the adjacency that swipe
            // deletion expects.
            planDetails.add(selectedPosition + 1, departTable);
            planAdapter.setData(planDetails, eventType);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Pull-down repeats the initial load, which replaces the items and resets the snapshot.
        loadPlan(isEmptyPlan);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

    }

    @Override
    public void onItemRemove(int position) {
        // Records the row whose table is being chosen, so the later activity result lands on that
        // item.
        selectedPosition = position;
    }

    @Override
    public void onItemUpdate(int position, long newTime) {
        // Changing a date turns the screen into a patient plan, so saving goes to the patient
        // endpoint.
        eventType = Constant.TYPE_PLAN_SELECTED;
        // Times cascade down the list. A first item takes newTime, and each later item takes the
        // running time plus its own num of its unit. Example: base T with items first, 3 days and
        // 1 week gives T, T+3d, T+3d+1w.
        for (int i = 0; i < planDetails.size(); i++) {
            // 列表中夹有表格项，只处理随访事项
            if (!(planDetails.get(i) instanceof FollowUpPlanDetail)) {
                continue;
            }
            FollowUpPlanDetail _itemDetail = (FollowUpPlanDetail) planDetails.get(i);
            if (_itemDetail.isFirst()) {
                _itemDetail.setTime(newTime);
            } else {
                long _time = DateUtils.addDuration(newTime, _itemDetail.getNum(), _itemDetail.getUnit());
                _itemDetail.setTime(_time);
                newTime = _time;
            }
        }
        planAdapter.setData(planDetails, eventType);
    }

    /**
     * Created with the no-argument constructor, it runs on the looper of the thread that builds
     * the activity and copies the loaded planName into the name field.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            nameEdit.setText(planName);
        }
    };

    /**
     * Builds a single red delete item 90dp wide. Its clicks reach the menu listener set in
     * onCreate.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    CreatePlanActivity.this);
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            // set item width
            deleteItem.setWidth(DensityUtils.dip2px(CreatePlanActivity.this, 90));
            // set item title
            deleteItem.setTitle(R.string.btn_delete);
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * fp_id is always sent. Edit mode adds the template flag Y or N, and other modes add the
     * patient id unless the target is a group.
     */
    private void loadPlan(boolean isTemplate) {
        showLoading(getString(R.string.please_wait));
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.followup.example/followupplan/getone")
                .addParams("fp_id", planId);
        if (eventType == Constant.TYPE_PLAN_EDIT) {
            getBuilder.addParams("template", isTemplate ? "Y" : "N");
        } else {
            if (!isGroup) {
                getBuilder.addParams("wx_pid", wxPid);
            }
        }
        getBuilder.build().execute(new FollowUpPlanParser() {
            @Override
            public void onSuccess(FollowUpPlanResponse response) {
                dismissLoading();
                // A response without a plan only dismisses the loading indicator and leaves the
                // current items as they are.
                if (response.getPlan() != null) {
                    // Replaces the list reference with the server's list, so later deletions and
                    // insertions act on that list.
                    planDetails = response.getPlan().getFp_details();
                    planName = response.getPlan().getFp_name();
                    previewUrl = response.getPlan().getPreview();
                    refreshHandler.sendEmptyMessage(0);
                    planAdapter.setData(planDetails, eventType);
                    // Must run after setData because serializePlanDetails reads the adapter's
                    // items. Otherwise the snapshot would reflect the previous data.
                    originalSnapshot = serializePlanDetails();
                    remindTime = response.getRemind_time();
                    scheduleStatus = response.getSchdule_stauts();
                    // Applies the loaded remind time and schedule status to the remind label and
                    // checkbox. It registers nothing.
                    registerUpdateReceiver();
                }
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }
        });
    }

    /**
     * "0", "1" and "2" map to the same-day, one-day and two-day labels and to picker indexes 0 to
     * 2. An empty value shows the one-day label and leaves remindIndex unchanged. Any other value
     * changes nothing.
     */
    private void registerUpdateReceiver() {
        if (TextUtils.isEmpty(remindTime)) {
            remindTimeText.setText("提前1天");
        } else if (TextUtils.equals(remindTime, "0")) {
            remindTimeText.setText("当天");
            remindIndex = 0;
        } else if (TextUtils.equals(remindTime, "1")) {
            remindTimeText.setText("提前1天");
            remindIndex = 1;
        } else if (TextUtils.equals(remindTime, "2")) {
            remindTimeText.setText("提前2天");
            remindIndex = 2;
        }
        // Empty or "1" checks the box and "0" clears it. Other values keep its current state.
        if (TextUtils.isEmpty(scheduleStatus)) {
            addToDepartCheckBox.setChecked(true);
        } else if (TextUtils.equals(scheduleStatus, "0")) {
            addToDepartCheckBox.setChecked(false);
        } else if (TextUtils.equals(scheduleStatus, "1")) {
            addToDepartCheckBox.setChecked(true);
        }
    }

    /**
     * The activity finishes only on success. A failure leaves the screen open with the edits
     * intact.
     */
    private void saveNewPlan(String content) {
        HttpRequests.getInstance().getRequest("https://api.followup.example/followupplan/add")
                .addParams("fp_name", nameEdit.getEditableText().toString())
                .addParams("fp_details", content).build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse response) {
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Same as saveNewPlan but also sends fp_id, so the existing plan is overwritten with the typed
     * name and details.
     */
    private void updatePlan(String content) {
        HttpRequests.getInstance().getRequest("https://api.followup.example/followupplan/edit")
                .addParams("fp_id", planId)
                .addParams("fp_name", nameEdit.getEditableText().toString())
                .addParams("fp_details", content).build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse response) {
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 遍历所有item将参数集合转成json格式
     */
    private String serializePlanDetails() {
        JSONArray dataArray = new JSONArray();
        // A null item list serializes to an empty JSON array.
        List<Object> listData = planAdapter.getItems();
        if (listData == null) {
            return dataArray.toString();
        }
        for (int i = 0; i < listData.size(); i++) {
            JSONObject itemObject = new JSONObject();
            try {
                // Each row becomes an object carrying content, num, the unit's position, time and
                // first as Y or N.
                FollowUpPlanDetail itemDetail = (FollowUpPlanDetail) listData.get(i);
                itemObject.put("content", itemDetail.getContent());
                itemObject.put("num", itemDetail.getNum());
                itemObject.put("unit", itemDetail.getUnit().getPos());
                itemObject.put("time", itemDetail.getTime());
                itemObject.put("first", itemDetail.isFirst() ? "Y" : "N");
                DepartTable _table = itemDetail.getTable();
                // The table is sent only as its q_id, and only when that id is non-empty.
                if (_table != null && !TextUtils.isEmpty(_table.getQ_id())) {
                    JSONObject _object = new JSONObject();
                    _object.put("q_id", _table.getQ_id());
                    itemObject.put("table", _object);
                }
                dataArray.put(i, itemObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error abandons the whole array and returns an empty string.
                return "";
            }
        }
        return dataArray.toString();
    }

    private void saveForPatient(String fpid, String details) {
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.followup.example/followupplan/patient")
                .addParams("fp_id", fpid).addParams("wx_pid", wxPid).addParams("fp_details", details);
        // remind_time comes from the shown label, trimmed: same day gives 0, one day gives 1, two
        // days gives 2. Any other text sends no remind_time.
        if (TextUtils.equals(remindTimeText.getText().toString().trim(), "当天")) {
            getBuilder.addParams("remind_time", "0");
        }else if (TextUtils.equals(remindTimeText.getText().toString().trim(), "提前1天")) {
            getBuilder.addParams("remind_time", "1");
        }else if (TextUtils.equals(remindTimeText.getText().toString().trim(), "提前2天")) {
            getBuilder.addParams("remind_time", "2");
        }
        // schdule_stauts is always sent, 1 when the department checkbox is ticked and 0 otherwise.
        if (addToDepartCheckBox.isChecked()) {
            getBuilder.addParams("schdule_stauts", "1");
        }else {
            getBuilder.addParams("schdule_stauts", "0");
        }
        getBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Where a successful save leads depends on the origin: patient info returns there
                // with the patient id, descLength 0 flags the chat list for refresh and opens
                // chat, and anything else flags the follow-up fragment and opens the main screen.
                if (fromPatientInfo) {
                    Intent patientintent = new Intent(activity, PatientInfoActivity.class);
                    patientintent.putExtra("wx_pid", wxPid);
                    startActivity(patientintent);
                } else if (descLength == 0) { // 从聊天跳过来的，退出前加个标志位
                    UserAppRefreshInfo.getInstance().setRefreshChatList(true);
                    Intent intent = new Intent(activity, FollowUpChatActivity.class);
                    startActivity(intent);
                } else {
                    UserAppRefreshInfo.getInstance().setRefreshFollowUpFrag(true);
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }
        });
    }

    private void showEditConfirmDialog(String message) {
        // The dialog is shown before its buttons are looked up, and both handlers dismiss it
        // first.
        editDialog = new InputDialog(CreatePlanActivity.this, "", message);
        editDialog.show();
        View btnConfirm = editDialog.findViewById(R.id.btn_ok);
        View btnCancel = editDialog.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming saves the current details as the save button does.
                editDialog.dismiss();
                onClick_btnDelete(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                // Cancelling leaves without saving, discarding the edits.
                finish();
            }
        });
    }

}
