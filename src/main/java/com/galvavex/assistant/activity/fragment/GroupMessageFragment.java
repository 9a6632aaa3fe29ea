/*
 * Lists patient groups fetched from the server in an expandable list with every group expanded,
 * lets the user search by patient name, and in double-selected mode lets the user pick patients
 * for a group chat. loadGroups fills groups (the full server list) and shownGroups (what the
 * adapter currently shows) and sets totalNumber. The search watcher narrows shownGroups and
 * recomputes totalNumber from the matches. The adapter reports selection counts through
 * onCountChanged, which drives the count label, the next button and the select-all checkbox, with
 * skipCheckCallback deciding whether a checkbox change is pushed back to the adapter. The next
 * button joins the selected keys into a single comma-separated wx_pid extra for the chat screen.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.DepartIntroActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.adapter.PatientGroupAdapter;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.data.response.MessageGroupResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MessageGroupParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.GroupDataHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements the adapter's CountListener so that every selection change reaches onCountChanged.
 */
public class GroupMessageFragment extends BaseFragment implements View.OnClickListener, PatientGroupAdapter.CountListener {

    @ViewInject(R.id.listView)
    private ExpandableListView expandableListView;
    @ViewInject(R.id.et_input)
    private EditText searchInput;
    @ViewInject(R.id.textview_select_all)
    private TextView selectAllText;
    @ViewInject(R.id.cb_select_all)
    public CheckBox selectAllCheckBox;
    @ViewInject(R.id.tv_num)
    private TextView selectedNumText;
    /**
     * 病人组别数据
     */
    private List<PatientGroup> groups;

    /**
     * Groups currently given to the adapter: either the full list or a search result. Child clicks
     * index into this list.
     */
    private List<PatientGroup> shownGroups;

    private GroupDataHelper groupHelper;

    /**
     * Read from the host intent; it controls the bottom selection bar and the mode passed to the
     * adapter.
     */
    private boolean isDoubleSelectedMode;

    private boolean jumpToAllPatient;
    private boolean jumpFromDepartAffair;
    private boolean jumpFromEducationDetail;
    private String educationId;
    private String educationTitle;
    private boolean jumpFromSpecialAttention;

    @ViewInject(R.id.rl_bootom)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.tv_confirm)
    private LinearLayout btnNext;

    public PatientGroupAdapter groupAdapter;

    /**
     * Number of selectable patients that a full selection must reach: the server's patient count
     * after a load, or the number of distinct matches after a search.
     */
    private int totalNumber;

    /**
     * When true, a checkbox change is forwarded to groupAdapter.selectAll. onCountChanged sets it
     * to false before unchecking the box itself, and the listener then resets it to true.
     */
    private boolean skipCheckCallback = true;

    @ViewInject(R.id.empty)
    private ViewStub emptyStub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messge_group, null);
        x.view().inject(this, view);

        groupHelper = new GroupDataHelper();
        // Reads all launch options from the host activity's intent; activity comes from
        // BaseFragment.
        isDoubleSelectedMode = activity.getIntent().getBooleanExtra("is_double_selected_mode", false);

        jumpToAllPatient = activity.getIntent().getBooleanExtra("jump_to_all_patient", false);
        jumpFromDepartAffair = activity.getIntent().getBooleanExtra("jump_from_depart_affair", false);
        jumpFromEducationDetail = activity.getIntent().getBooleanExtra("jump_from_education_detail", false);
        jumpFromSpecialAttention = activity.getIntent().getBooleanExtra("jump_from_special_attention", false);
        educationId = activity.getIntent().getStringExtra("education_id");
        educationTitle = activity.getIntent().getStringExtra("education_title");

        // The next button stays disabled until onCountChanged reports a count above zero.
        btnNext.setEnabled(false);
        bottomLayout.setVisibility(isDoubleSelectedMode ? View.VISIBLE : View.GONE);
        // The stub is inflated once here and hidden. Later setVisibility calls on the stub then
        // apply to the inflated view, which serves as both the empty-list and the no-result
        // message.
        View emptyview = emptyStub.inflate();
        emptyStub.setVisibility(View.GONE);

        final TextView  messageText = (TextView) emptyview.findViewById(R.id.tv_message);
        final TextView addButton = (TextView) emptyview.findViewById(R.id.btn_add);
        messageText.setText(R.string.patient_list_empty);

        emptyview.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DepartIntroActivity.class));
            }
        });

        groupAdapter = new PatientGroupAdapter(activity, this);
        expandableListView.setAdapter(groupAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPos,
                                        int childPos, long id) {
                // groupPos and childPos index into the groups currently shown. patients being null
                // yields a null patient and a null wx_pid extra.
                childPos = childPos - expandableListView.getHeaderViewsCount();
                PatientGroup group = shownGroups.get(groupPos);
                List<WxPatient> patients = group.getPatients();
                WxPatient patient = patients == null ? null : patients.get(childPos);
                Intent intent = new Intent(activity, PatientInfoActivity.class);
                intent.putExtra("wx_pid", patient != null ? patient.getPatientId() : null);
                startActivity(intent);
                // Returning false leaves the click reported as not handled by this listener.
                return false;
            }
        });

        searchInput.setVisibility(View.VISIBLE);
        //添加搜索输入监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<PatientGroup> filterGroups = new ArrayList<>();
                Set<String> matchedIds = new HashSet<>();
                // The keyword is trimmed, so an input of only spaces counts as empty.
                String keyword = searchInput.getEditableText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    // An empty keyword reloads the groups from the server instead of restoring the
                    // cached list.
                    loadGroups();
                } else {
                    if (groups != null && groups.size() > 0) {
                        for (int j = 0; j < groups.size(); j++) {
                            List<WxPatient> patients = groups.get(j).getPatients();
                            List<WxPatient> list = new ArrayList<>();
                            for (int i = 0; i < patients.size(); i++) {
                                WxPatient patient = patients.get(i);
                                //搜索条件为城市
                                if (patient.getName().contains(keyword)) {
                                    list.add(patient);
                                    // A set, so a patient matched in two groups appears in both
                                    // filtered groups but adds 1 to totalNumber, not 2.
                                    matchedIds.add(patient.getPatientId());
                                }
                            }
                            // A filtered group keeps its group name and carries its match
                            // count as a string. Groups with 0 matches are dropped.
                            String groupName = groups.get(j).getGroupName();
                            String size = list.size() + "";
                            if (!TextUtils.equals(size, "0")) {
                                filterGroups.add(new PatientGroup(groupName, size, list));
                            }
                        }
                    }
                    totalNumber = 0;
                    // After a search, totalNumber is the number of matching patients,
                    // and it drives the select-all comparison in onCountChanged.
                    totalNumber = matchedIds.size();
                    //这里搜索结果为空的时候添加一个搜索无结果提示
                    if (filterGroups.size() > 0){
                        emptyStub.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else {
                        bottomLayout.setVisibility(View.GONE);
                        emptyStub.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                        messageText.setText("抱歉，未找到相关结果");
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_toast);
                        drawable.setBounds(0,0,DensityUtils.dip2px(75),DensityUtils.dip2px(75));
                        messageText.setCompoundDrawables(null,drawable,null,null);
                    }
                    // Updating shownGroups together with the adapter keeps child-click positions
                    // pointing at the filtered groups.
                    shownGroups = filterGroups;
                    groupAdapter.setData(filterGroups, isDoubleSelectedMode);
                }
                // Expands every group the adapter now holds, for both the reload branch and the
                // search branch.
                int groupCount = groupAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    expandableListView.expandGroup(i);
                }
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With total 5 and selection dropping from 5 to 4, onCountChanged sets the flag to
                // false and unchecks the box, so the other 4 selections are not cleared. When the
                // user taps the box, the flag is true and the adapter selects or deselects
                // everyone.
                if (groupAdapter != null && skipCheckCallback) {
                    groupAdapter.selectAll(isChecked);
                }
                // Restores forwarding for the next change.
                skipCheckCallback = true;
                if (isChecked) {
                    // The label always offers the opposite action of the current checkbox state.
                    selectAllText.setText("取消选中");
                } else {
                    selectAllText.setText("全部选中");
                }
            }
        });

        loadGroups();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCountChanged(int count) {
        selectedNumText.setText(count + "");
        if (count > 0) {
            selectedNumText.setVisibility(View.VISIBLE);
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
        } else {
            selectedNumText.setVisibility(View.GONE);
            btnNext.setEnabled(false);
            btnNext.setClickable(false);
        }
        boolean selectAll = count == totalNumber;
        if (selectAll != selectAllCheckBox.isChecked()) {
            skipCheckCallback = selectAll;
            selectAllCheckBox.setChecked(selectAll);
        }
    }

    /**
     * Unchecking the box while the flag is true also calls selectAll(false) on the adapter;
     * deselectAll then clears the selection even if the box was already unchecked.
     */
    public void reset() {
        selectAllCheckBox.setChecked(false);
        selectedNumText.setVisibility(View.GONE);
        btnNext.setEnabled(false);
        btnNext.setClickable(false);
        groupAdapter.deselectAll();
    }

    /**
     * Bound by xUtils to the btn_next view; it acts only when the screen was opened with
     * jump_to_all_patient.
     */
    @Event(value = R.id.btn_next, type = View.OnClickListener.class)
    private void onClick_btnNext(View view) {
        if (jumpToAllPatient) {
            Map<String, List<WxPatient>> map = groupAdapter.getSelectedPatients();
            Set<String> keys = map.keySet();
            StringBuilder builder = new StringBuilder();
            // Joins the keys of the selected-patient map with commas and drops the trailing one,
            // so keys a and b give "a,b".
            for (String key : keys) {
                builder.append(key).append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                Intent intent = new Intent(activity, FollowUpChatActivity.class);
                intent.putExtra("wx_pid", builder.toString());
                intent.putExtra("is_group", true);
                // Passes the host intent's from extra through unchanged to the chat screen.
                intent.putExtra("from", getActivity().getIntent().getStringExtra("from"));
                startActivity(intent);
                return;
            }
            // Reached only when no patient is selected.
            ToastUtils.showToast(activity, "请选择患者");
        }
    }

    /**
     * Shows a loading indicator that both callbacks dismiss. On success, groups, shownGroups and
     * totalNumber are replaced and every group is expanded; on failure, the current data stays.
     */
    private void loadGroups() {
        showLoading(getString(R.string.please_wait));
        HttpRequests.getInstance().getRequest("https://api.health-service.example/subgroup/lists")
                .build()
                .execute(new MessageGroupParser() {
                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(MessageGroupResponse response) {
                        dismissLoading();
                        groups = response.getPatientGroups();
                        // getPatientNumer must be a decimal integer string, or parseInt throws.
                        totalNumber = Integer.parseInt(response.getPatientNumer());
                        groupHelper.saveGroups(groups);
                        // The empty view is shown only when the server returns no groups at all.
                        if (groups.size() > 0){
                            emptyStub.setVisibility(View.GONE);
                        }else {
                            emptyStub.setVisibility(View.VISIBLE);
                        }
                        shownGroups = groups;
                        groupAdapter.setData(groups, isDoubleSelectedMode);
                        int count = groupAdapter.getGroupCount();
                        for (int i = 0; i < count; i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                });

    }
}
