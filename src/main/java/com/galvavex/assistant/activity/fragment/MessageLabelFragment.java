/*
 * Shows the patients of one database grouped by label in an expandable list, lets the user pick
 * patients row by row or all at once, and on confirm opens a group chat with the picked patient
 * ids. initData wires the views, the search box and the select-all box, takes the first database
 * and calls loadPatientLabels. Its success callback resets the selection, stores labelGroups, sums
 * their counts into selectCount and hands the groups to LabelGroupAdapter. The adapter reports
 * selection changes back through onCountChanged, which drives the counter badge, the confirm
 * button and the select-all box. Tapping the database row opens a DoublePickerPopup, and when it
 * closes the list reloads for the chosen database only if the popup was confirmed.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvavex.entity.WxPatient;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.adapter.LabelGroupAdapter;
import com.galvavex.assistant.common.DoublePickerPopup;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.LabelChoose;
import com.galvavex.assistant.data.response.MessageLabelResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MessageLabelParser;
import com.galvavex.assistant.utils.GroupDataHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 患者标签
 */

public class MessageLabelFragment extends BaseFragment implements LabelGroupAdapter.CountListener {

    @ViewInject(R.id.tv_dbName) private TextView tvDbName;
    @ViewInject(R.id.rl_dbName) private RelativeLayout rlDbName;
    @ViewInject(R.id.iv_spinner) private ImageView ivSpinner;
    @ViewInject(R.id.listView) private ExpandableListView elvPatient;
    @ViewInject(R.id.cb_select_all) private CheckBox selectAllCheckBox;
    @ViewInject(R.id.textview_select_all) private TextView selectAll;
    @ViewInject(R.id.tv_confirm) private LinearLayout tvConfirm;
    @ViewInject(R.id.tv_num) private TextView tvNum;
    @ViewInject(R.id.rl_bootom) private LinearLayout rlBootom;
    @ViewInject(R.id.et_input) private EditText etSearch;
    @ViewInject(R.id.empty) private ViewStub viewstub;

    /**
     * Receives every group list shown, and reports selection counts back to this fragment as its
     * CountListener.
     */
    public LabelGroupAdapter labelAdapter;
    private List<UserInfo.DB> dbList;
    private GalvaVexApp app;
    /**
     * Last unfiltered groups from the server; the search box always filters from this list, so a
     * search never narrows an earlier search result.
     */
    private List<LabelChoose> labelGroups = new ArrayList<>();
    private Animation animation;
    private DoublePickerPopup dbPopup;
    /**
     * dbName is the database used for the first load; db_code is set by the popup and used for
     * reloads.
     */
    private String dbName, db_code;
    /**
     * Remembered so the popup reopens on the last picked entry.
     */
    private int db_index;
    private boolean jumpToAllPatient;
    private boolean isDoubleSelectedMode;
    private GroupDataHelper dataHelper;
    /**
     * Patient total of the groups currently shown; onCountChanged treats the select-all box as
     * checked exactly when the adapter's num equals it.
     */
    private int selectCount;
    /**
     * Last state of the select-all box, reapplied by onCountChanged when selectCount is 0.
     */
    private boolean isSelectAllChecked;
    /**
     * Gate on the select-all listener. onCountChanged sets it false before changing the box
     * itself, so the listener only redraws its label instead of selecting or clearing every row;
     * the listener then sets it back to true.
     */
    private boolean isSelectAll=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_label, null);
        // Must run before initData, since it fills the @ViewInject fields and binds the @Event
        // click methods.
        x.view().inject(this, view);
        initData();
        return view;
    }

    private void initData() {
        dataHelper=new GroupDataHelper();
        app = GalvaVexApp.getInstance();
        // Both flags come from the host activity's intent; jumpToAllPatient gates the confirm
        // action and isDoubleSelectedMode is passed to the adapter with every setData.
        jumpToAllPatient=activity.getIntent().getBooleanExtra("jump_to_all_patient",false);
        isDoubleSelectedMode=activity.getIntent().getBooleanExtra("is_double_selected_mode",false);
        // The stub is inflated up front so tvMessage can be looked up; after inflation,
        // setVisibility on the stub is forwarded to the inflated empty-state view.
        View view=viewstub.inflate();
        viewstub.setVisibility(View.GONE);
        final TextView tvMessage= (TextView) view.findViewById(R.id.tv_message);
        labelAdapter = new LabelGroupAdapter(activity,this);
        elvPatient.setAdapter(labelAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering matches the query against each patient's name, and a blank query
                // restores the full unfiltered groups.
                String name = etSearch.getEditableText().toString().trim();
                // Filtered copies; each kept group is rebuilt with its matching patients and their
                // count as num, e.g. a group of 5 with 2 matches becomes a group with num "2".
                List<LabelChoose> labels = new ArrayList<>();
                if (TextUtils.isEmpty(name)) {
                    labelAdapter.setData(labelGroups,isDoubleSelectedMode);
                } else {
                    if (labelGroups!=null&&labelGroups.size()>0){
                        for (int i = 0; i < labelGroups.size(); i++) {
                            List<WxPatient> patients=labelGroups.get(i).getPatientsList();
                            List<WxPatient> patientList = new ArrayList<>();
                            for (int j = 0; j < patients.size(); j++) {
                                WxPatient wxPatient=patients.get(j);
                                // String.contains makes this a case-sensitive substring match
                                // anywhere in the name.
                                if (wxPatient.getName().contains(name))patientList.add(wxPatient);
                            }
                            String label_name = labelGroups.get(i).getLabel_name();
                            String num = patientList.size()+"";
                            String category = labelGroups.get(i).getCategory();
                            // Groups with no matching patient are left out of the result entirely.
                            if (!TextUtils.equals(num,"0"))labels.add(new LabelChoose(label_name, num, category,patientList));
                        }
                    }
                    selectCount=0;
                    // During a search, as after a load, selectCount holds the summed patient
                    // counts; onCountChanged compares against whichever was set last.
                    for (int i = 0; i < labels.size(); i++) {
                        selectCount += labels.get(i).getPatientsList().size();
                    }
                    // An empty result shows the not-found message in the empty view and hides the
                    // bottom bar with the confirm button.
                    if (labels!=null&&labels.size()>0)  {
                        viewstub.setVisibility(View.GONE);
                        rlBootom.setVisibility(View.VISIBLE);
                    }else {
                        tvMessage.setText("抱歉，未找到相关结果");
                        viewstub.setVisibility(View.VISIBLE);
                        rlBootom.setVisibility(View.GONE);
                    }
                    labelAdapter.setData(labels,isDoubleSelectedMode);
                }
                // Groups are re-expanded after each data change so every patient row stays
                // visible.
                int groupCount = labelAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    elvPatient.expandGroup(i);
                }
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isSelectAllChecked=b;
               // A user tap applies the new state to every row; a change made by onCountChanged
               // passes here with isSelectAll false and leaves the rows as they are.
               if (labelAdapter!=null&&isSelectAll){
                   labelAdapter.selectAll(b);
               }
               isSelectAll=true;
                if (b) {
                    selectAll.setText("取消选中");
                } else {
                    selectAll.setText("全部选中");
                }
            }
        });

        dbList = app.getDbList();
        // A single database leaves nothing to switch, so the picker row is hidden.
        if (dbList.size() == 1) {
            rlDbName.setVisibility(View.GONE);
        } else {
            rlDbName.setVisibility(View.VISIBLE);
        }
        if (dbList != null && dbList.size() > 0) {
            // The loop runs once: the first database gives the shown disease word and the name
            // used for the initial load.
            for (int i = 0; i < 1; i++) {
                String disease_word = dbList.get(i).getDisease_word();
                tvDbName.setText(disease_word);
                dbName = dbList.get(i).getDbName();
            }
        }
        loadPatientLabels(dbName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired on resume and pause, keyed by the class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Unchecking the box fires its listener only if it was checked; deselectAll is called in
     * either case so the adapter ends with no selection.
     */
    public void resetSelection(){
        selectAllCheckBox.setChecked(false);
        tvNum.setVisibility(View.GONE);
        tvConfirm.setEnabled(false);
        tvConfirm.setClickable(false);
        labelAdapter.deselectAll();
    }

    private void loadPatientLabels(final String dbCode) {
        // The loading dialog is dismissed in both the failure and the success callback.
        showLoading(getString(R.string.please_wait));
        HttpRequests.getInstance().postRequest("https://api.health-assist.example/subgroup/WxPatientLabel")
                .addParams("wx_dbname", dbCode)
                .build()
                .execute(new MessageLabelParser() {
                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(MessageLabelResponse response) {
                        dismissLoading();
                        // Selection and controls are cleared before the new groups arrive, so
                        // picks from the previous database do not carry over.
                        labelAdapter.clearSelected();
                        resetSelection();
                        selectCount=0;
                        labelGroups=response.getPatientGroups();
                        if (labelGroups!=null&&labelGroups.size()>0){
                            for (int i = 0; i < labelGroups.size(); i++) {
                                // After a load, selectCount is summed from the server's num
                                // strings, which must be decimal integers or parseInt throws.
                                selectCount += Integer.parseInt(labelGroups.get(i).getNum());
                            }
                        }
                        if (labelGroups != null && labelGroups.size() > 0) {
                            viewstub.setVisibility(View.GONE);
                            rlBootom.setVisibility(View.VISIBLE);
                        }else {
                            viewstub.setVisibility(View.VISIBLE);
                            rlBootom.setVisibility(View.GONE);
                        }
                        if (labelGroups != null && labelGroups.size() > 0) {
                            for (int i = 0; i < labelGroups.size(); i++) {
                                List<WxPatient> patientList = labelGroups.get(i).getPatientsList();
                                for (int j = 0; j < patientList.size(); j++) {
                                    // Each patient gets a row key of group index followed by
                                    // patient index, e.g. group 1, patient 12 gives "112"; the two
                                    // indexes are concatenated without a separator.
                                    patientList.get(j).setRowKey(i+""+j);
                                }
                            }
                        }
                        labelAdapter.setData(labelGroups,isDoubleSelectedMode);
                        // Re-attaching the adapter makes the list rebuild from the new data before
                        // the groups are expanded.
                        elvPatient.setAdapter(labelAdapter);
                        int groupCount = labelAdapter.getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            elvPatient.expandGroup(i);
                        }
                    }
                });
    }

    @Override
    public void onCountChanged(int count, int num) {
        tvNum.setText(count + "");
        if (count > 0) {
            tvNum.setVisibility(View.VISIBLE);
            tvConfirm.setEnabled(true);
            tvConfirm.setClickable(true);
        } else {
            tvNum.setVisibility(View.GONE);
            tvConfirm.setEnabled(false);
            tvConfirm.setClickable(false);
        }
        if (selectCount==0)
            selectAllCheckBox.setChecked(isSelectAllChecked);
        else {
            // == and != have equal precedence and bind left to right, so this reads (num ==
            // selectCount) != isChecked, and the box is changed only when it disagrees.
            if (num == selectCount != selectAllCheckBox.isChecked()) {
                isSelectAll=(num == selectCount);
                selectAllCheckBox.setChecked(num == selectCount);
            }
        }
    }

    @Event(value = R.id.rl_dbName, type = View.OnClickListener.class)
    private void onClick_rlDbname(View view) {
        startSpinnerAnimation();
        showDbPopup();
    }

    private void showDbPopup() {
        // The two lists run in parallel: items holds the disease words shown, and secondaryItems
        // holds the database names returned as value.
        List<String> items = new ArrayList<>();
        List<String> secondaryItems = new ArrayList<>();
        if (dbList != null && dbList.size() > 0) {
            for (int i = 0; i < dbList.size(); i++) {
                items.add(dbList.get(i).getDisease_word());
                secondaryItems.add(dbList.get(i).getDbName());
            }
        }
        // A new popup is built on each tap, and dbPopup always refers to the latest one, which
        // stopSpinnerAndLoad reads after it closes.
        dbPopup = new DoublePickerPopup.Builder(activity, new DoublePickerPopup.OnDoubleSelectListener() {
            @Override
            public void onSelect(String key, String value, int index) {
                tvDbName.setText(key);
                db_code = value;
                db_index = index;
            }
        }).setTitle("")
                .setItems(items)
                .setSecondaryItems(secondaryItems)
                .setInitPosition(db_index)
                .build();
        dbPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal by any route runs the closing animation; the reload itself is gated on
                // the popup's confirmed flag.
                stopSpinnerAndLoad(db_code);
            }
        });
        dbPopup.show(activity);
    }

    @Event(value = R.id.tv_confirm, type = View.OnClickListener.class)
    private void onClick_btnNext(View view) {
        if (jumpToAllPatient){
            Map<String, String> userMap =labelAdapter.getSelectedNames();
            // The selected keys are joined with commas, e.g. keys "a" and "b" give "a,b"; the
            // trailing comma is removed, and the order follows the map's key set.
            StringBuilder wx_pids = new StringBuilder();
            Set<String> pids = userMap.keySet();
            for (String pid : pids) {
                wx_pids.append(pid);
                wx_pids.append(",");
            }
            if (wx_pids.length() > 0) {
                wx_pids.deleteCharAt(wx_pids.length() - 1);
            }
            if (!TextUtils.isEmpty(wx_pids.toString())) {
                Intent intent = new Intent(activity, FollowUpChatActivity.class);
                intent.putExtra("wx_pid", wx_pids.toString());
                intent.putExtra("is_group", true);
                // The host activity's "from" extra is passed through to the chat screen unchanged.
                intent.putExtra("from", getActivity().getIntent().getStringExtra("from"));
                startActivity(intent);
            } else {
                ToastUtils.show(activity,"请选择患者");
            }
        }
    }

    //Spinner 展开动画
    private void startSpinnerAnimation() {
        animation = AnimationUtils.loadAnimation(activity, R.anim.spinner_rotate_in);
        // Fill-after keeps the arrow in its rotated end pose until the closing animation replaces
        // it.
        animation.setFillAfter(true);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        ivSpinner.setAnimation(animation);
        ivSpinner.startAnimation(animation);
    }

    /**
     * Copy of the popup's confirmed flag, taken when the closing animation ends.
     */
    private boolean isLoad;

    //Spinner 收起动画，结束后若已确认选择则重新加载
    private void stopSpinnerAndLoad(final String dbCode) {
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_rotate_out);
        animation.setFillAfter(true);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        ivSpinner.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The reload waits for the closing animation and uses the db_code captured when
                // the popup was dismissed.
                isLoad = dbPopup.confirmed;
                if (isLoad) {
                    loadPatientLabels(dbCode);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivSpinner.startAnimation(animation);
    }

}
