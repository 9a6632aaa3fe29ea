/*
 * Shows the user's patients as expandable groups below a header of shortcuts, with a text search,
 * a label filter and pull-to-refresh. loadPatientGroups posts a group-list request whose
 * parameters come from the label-filter fields (filterMode, filterAll, typeStr, subDbName,
 * labelId). Its response replaces patientGroups, hands them to the adapter, decides which groups
 * to expand and then resets the filter flags. The label pickers only set those fields; the reload
 * starts when the spinner's rotate-out animation ends and the picker reports a confirmed choice.
 * Typing filters the loaded patientGroups locally by name without a request, and groupOpen carries
 * expanded group ids from one reload to the next.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.DepartIntroActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpSpecialActivity;
import com.galvavex.assistant.activity.fragment.search.PatientExpandableAdapter;
import com.galvavex.assistant.activity.patient.PatientGMActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientReportActivity;
import com.galvavex.assistant.common.LabelPickerWindow;
import com.galvavex.assistant.common.SinglePickerPopup2;
import com.galvavex.assistant.data.DbLabel;
import com.galvavex.assistant.data.DbLabelProperty;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.GetAllDbLabelResponse;
import com.galvavex.assistant.data.response.PatientGroupResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.DbLabelParser;
import com.galvavex.assistant.http.parser.PatientGroupParser;
import com.galvavex.assistant.utils.GroupDataHelper;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.PreferenceUtils;
import com.galvavex.entity.PatientGroup;
import com.galvavex.entity.WxPatient;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @类说明： 患者界面
 */

public class PatientListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>, PatientExpandableAdapter.OnSelectionChangedListener
{

    /**
     * Label lists per database from the last successful loadLabels response; null until it
     * arrives, and while null both pickers open with no entries.
     */
    private List<DbLabel> dbLabels;
    /**
     * Databases known to the app, read once at the end of onCreateView; its size decides which
     * label picker onClick opens.
     */
    private List<UserInfo.DB> dbList;

    @ViewInject(R.id.listView)
    private PullToRefreshExpandableListView listView;

    @ViewInject(R.id.et_input)
    private EditText etInput;

    @ViewInject(R.id.tv_cancle)
    private TextView tvCancle;

    /**
     * Clearing the text fires afterTextChanged synchronously, which shows this button and starts a
     * reload, so hiding the button must come after setText for it to stay hidden.
     */
    @Event(value = {R.id.tv_cancle}, type = View.OnClickListener.class)
    private void onClick_ivCancleSearch(View view)
    {
        etInput.setText("");
        tvCancle.setVisibility(View.GONE);
        // This starts a second request on top of the one the text watcher has just started.
        loadPatientGroups();
        // Uses the adapter's current group count, which is still the search results because no
        // reload has answered yet; each collapse also removes an entry from groupOpen through the
        // collapse listener.
        for (int i = 0, count = adapter.getGroupCount(); i < count; i++)
        {
            listView.getRefreshableView().collapseGroup(i);
        }
    }

    private GalvaVexApp app;

    /**
     * Last group list from the server, replaced whole on each successful load; the text search
     * filters this list, not the adapter's.
     */
    private List<PatientGroup> patientGroups = new ArrayList();

    /**
     * 是否重新展示
     */
    private boolean isReset;

    private PatientExpandableAdapter adapter;

    private RelativeLayout labelChooseLayout;
    private RelativeLayout rlItem;
    private TextView tvPatientNum;
    private TextView countText;
    private ImageView ivSpinner;
    private Animation spinnerAnimation;
    private TextView labelName;
    /**
     * Row preselected when the single-database picker opens; set back to 0 whenever the filters
     * are cleared.
     */
    private int selectPos;
    /**
     * Copied from the confirmed flag of the picker that last closed; keeps its previous value when
     * that picker is null.
     */
    private boolean needRefresh;

    private SinglePickerPopup2 singlePickerPopup;

    private LabelPickerWindow filterPopup;
    /**
     * When true together with isReset, groups without patients are dropped from the reloaded list.
     */
    private boolean showResetButton;
    /**
     * Group and item last chosen in the multi-database popup, so it reopens on that entry.
     */
    private int lastSelectedGroupPos;
    private int lastSelectedItemPos;
    /**
     * Sub-database name sent as sub_dbname with a filtered request.
     */
    private String subDbName;
    /**
     * Label id sent as label_id with a filtered request unless filterAll is set.
     */
    private String labelId;

    /**
     * 0 means the single-database picker was used last, 1 the multi-database popup; hideSpinner
     * uses it to choose whose confirmed flag to read.
     */
    private int popupType = 1;
    /**
     * Only while true does loadPatientGroups add filter parameters; every successful load clears
     * it.
     */
    private boolean filterMode;
    /**类型**/
    private String typeStr = "1";
    /**
     * Expanded groups, keyed by group id, with the group name as the value. Only the keys are read,
     * to re-expand matching groups after a non-reset reload.
     */
    private TreeMap<String, String> groupOpen = new TreeMap<>();
    /**
     * When true the filtered request leaves out label_id, so a whole sub-database is requested.
     */
    private boolean filterAll;

    private GroupDataHelper loadingHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_patient, null);
        x.view().inject(this, view);
        loadingHelper = new GroupDataHelper();
        app = GalvaVexApp.getInstance();

        listView.setOnRefreshListener(this);
        // Only pulling from the top refreshes; onPullUpToRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        final View headerView = inflater.inflate(R.layout.followup_patient_header, null);
        // The header holds the shortcuts, the label chooser and a count, and scrolls with the
        // list.
        listView.getRefreshableView().addHeaderView(headerView);

        TextView addPatient = headerView.findViewById(R.id.addPatient);
        TextView special_attention = headerView.findViewById(R.id.special_attention);
        TextView groupManager = headerView.findViewById(R.id.groupManager);
        RelativeLayout nonRelateCaseRl = headerView.findViewById(R.id.rl_nonRelateCase);
        countText = headerView.findViewById(R.id.tv_num);

        labelChooseLayout = headerView.findViewById(R.id.rl_labelChoose);
        rlItem = headerView.findViewById(R.id.rl_item);
        ivSpinner = headerView.findViewById(R.id.iv_spinner);
        labelName = headerView.findViewById(R.id.tv_labelName);
        addPatient.setOnClickListener(this);
        special_attention.setOnClickListener(this);
        groupManager.setOnClickListener(this);
        nonRelateCaseRl.setOnClickListener(this);
        labelChooseLayout.setOnClickListener(this);
        rlItem.setOnClickListener(null);

        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_patient_list_floor, null);
        // The footer shows the followed-up total set in loadPatientGroups, and its clicks go to
        // onClick like the header shortcuts.
        listView.getRefreshableView().addFooterView(footerView);
        tvPatientNum = footerView.findViewById(R.id.tv_patient_num);
        footerView.setOnClickListener(this);

        // 患者条目点击
        listView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // 跳转到另一个activity,同时传患者的id过去（搜索时为搜索结果中的患者）
                WxPatient patient = adapter.getChildAt(groupPosition, childPosition);
                Intent intent = new Intent(getContext(), PatientInfoActivity.class);
                // When the adapter returns no patient, the activity still starts, with a null id
                // extra.
                intent.putExtra("wx_pid", patient != null ? patient.getPatientId() : null);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling also runs.
                return false;
            }
        });

        // 记录展开的患者分组
        listView.getRefreshableView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Reads patientGroups, the full list, at the expanded position; while search
                // results are shown that position belongs to the adapter's filtered groups.
                PatientGroup patientGroup = patientGroups.get(groupPosition);
                groupOpen.put(patientGroup.getGroupId(), patientGroup.getGroupName());
            }
        });
        listView.getRefreshableView().setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
                // Same lookup as on expand, so the id removed is the one stored when the group at
                // this position was opened.
                PatientGroup patientGroup = patientGroups.get(groupPosition);
                groupOpen.remove(patientGroup.getGroupId());
            }
        });

        // The request answers asynchronously; adapter, created on the next line, is only used in
        // the response callback.
        loadPatientGroups();
        adapter = new PatientExpandableAdapter(getContext(), this);
        listView.getRefreshableView().setAdapter(adapter);

        etInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Made visible on every change, including when the text becomes empty.
                tvCancle.setVisibility(View.VISIBLE);
                List<PatientGroup> searchPatientGroups = new ArrayList<>();
                String etText = etInput.getEditableText().toString();
                // An empty box means the search was cleared, so the full list is requested from
                // the server instead of filtering.
                if (TextUtils.isEmpty(etText))
                {
                    loadPatientGroups();
                }
                else
                {
                    // 按关键字筛选患者
                    if (patientGroups != null && patientGroups.size() > 0)
                    {
                        for (int i = 0; i < patientGroups.size(); i++)
                        {
                            List<WxPatient> patientArrayList = patientGroups.get(i).getPatients();
                            List<WxPatient> patients = new ArrayList<>();
                            for (int j = 0; j < patientArrayList.size(); j++)
                            {
                                WxPatient patient = patientArrayList.get(j);
                                // Case-sensitive substring match through String.contains; for
                                // example "Li" keeps "Li Na" but not "li na".
                                if (patient.getName().contains(etText))
                                {
                                    patients.add(patient);
                                }
                            }
                            String groupName = patientGroups.get(i).getGroupName();
                            String groupNum = patients.size() + "";
                            // Groups without a match are left out; for example groups with 3 and 0
                            // matching patients give one result group whose count is "3".
                            if (!TextUtils.equals(groupNum, "0"))
                            {
                                // The result group is built from the source group's name, the
                                // match count as a string, and the matched patients. It has no
                                // group id, so expanding it in search results stores a null key in
                                // groupOpen.
                                PatientGroup patientGroup = new PatientGroup(groupName, groupNum, patients);
                                searchPatientGroups.add(patientGroup);
                            }
                        }
                    }
                    // After this, the adapter shows search results while patientGroups still holds
                    // the full list; a child click reads the patient from the adapter.
                    adapter.setData(searchPatientGroups, listView);
                }
                // In the empty-text case this expands whatever the adapter still shows, because
                // the reload has not answered yet.
                int groupCount = adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++)
                {
                    listView.getRefreshableView().expandGroup(i);
                }
                // Runs after every text change, so the keyboard closes after each keystroke.
                InputHelper.hideKeyboard(etInput, getContext());
                MobclickAgent.onEvent(getContext(), "EVENT_COUNT_NORMAL_SEARCH");
            }
        });
        // Must be set before any tap on the label chooser, because onClick reads its size.
        dbList = app.getDbList();
        loadLabels();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is cleared only when a group load succeeds, so if this reload fails it runs
        // again on the next resume.
        if (PreferenceUtils.getBoolean(activity, "is_edit_label", false))
        {
            filterMode = false;
            isReset = false;
            labelName.setText("标签筛选");
            lastSelectedGroupPos = 0;
            lastSelectedItemPos = 0;
            selectPos = 0;
            loadPatientGroups();
            loadLabels();
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Required by the adapter's listener interface; selection changes are ignored here.
     */
    @Override
    public void onSelectionCountChanged(int selectionCount)
    {
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.addPatient:
                // 跳转到部门简介界面
                Intent intent = new Intent(getActivity(), DepartIntroActivity.class);
                startActivity(intent);
                break;

            case R.id.special_attention:
                Intent intent1 = new Intent(getActivity(), FollowUpSpecialActivity.class);
                startActivity(intent1);
                break;

            case R.id.groupManager:
                Intent intent2 = new Intent(getActivity(), PatientGMActivity.class);
                startActivity(intent2);
                break;

            case R.id.rl_nonRelateCase:
                Intent intent3 = new Intent(getActivity(), PatientReportActivity.class);
                startActivity(intent3);
                break;

            case R.id.rl_labelChoose:
                // Set before the picker opens: filterMode makes the next load send filter
                // parameters, isReset expands every returned group and showResetButton drops empty
                // ones; choosing the all-patients entry undoes these.
                filterMode = true;
                isReset = true;
                showResetButton = true;
                // Exactly one database opens the single picker; zero or several open the
                // multi-database popup.
                if (dbList.size() == 1 && dbList.size() > 0)
                {
                    // 单个数据库，展示标签选择器
                    showLabelPicker();
                }
                else
                {
                    // 多个数据库，展示 filterPopup
                    showFilterPopup();
                }
                // Rotates the arrow in; the matching rotate-out runs from the picker's dismiss
                // listener.
                showSpinner();
                break;
            default:
                break;

        }
    }

    /**
     * 获取所有数据库的标签
     */
    public void loadLabels()
    {
        // The loading dialog is closed on both success and failure.
        showLoading(getString(R.string.please_wait));
        PostFormBuilder builder = HttpRequests.getInstance().postRequest("https://api.clinic-app.example/Labels/GetAllDBLabel");
        builder.build().execute(new DbLabelParser()
        {
            /**
             * 请求失败
             */
            @Override
            public void onFailure()
            {
                dismissLoading();
            }

            @Override
            public void onSuccess(GetAllDbLabelResponse response)
            {
                dismissLoading();
                // Only stored here; each picker reads it when it opens.
                dbLabels = response.getDbLabels();
            }
        });
    }

    /**
     * 标签选择器
     */
    private void showLabelPicker()
    {
        List<DbLabelProperty> labelProperties = new ArrayList<>();
        List<String> labelNames = new ArrayList<>();
        List<String> dbNames = new ArrayList<>();
        List<String> labelIds = new ArrayList<>();
        // Only the first database is read: its label names and ids fill two lists in the same
        // order, and dbNames gets that database's key as its single entry.
        if (dbLabels != null && dbLabels.size() > 0)
        {
            for (int i = 0; i < 1; i++)
            {
                labelProperties = dbLabels.get(i).getDbLabelProperties();
                dbNames.add(dbLabels.get(i).getDbName().getKey());
            }
            for (int i = 0; i < labelProperties.size(); i++)
            {
                labelNames.add(labelProperties.get(i).getLabel_name());
                labelIds.add(labelProperties.get(i).getLabel_id());
            }
        }
        // Receives the chosen row's text, database name and label id; it stores them and sets
        // popupType to 0 but starts no request, which waits for hideSpinner.
        SinglePickerPopup2.OnSinglePickListener onSinglePickListener = new SinglePickerPopup2.OnSinglePickListener()
        {
            @Override
            public void onPick(String text, String dbName, String labelId, int position)
            {
                // The all-patients row clears the filter flags, so the reload that follows is
                // unfiltered and keeps the previous expansion.
                if (TextUtils.equals("所有患者", text))
                {
                    filterMode = false;
                    filterAll = false;
                    isReset = false;
                }
                labelName.setText(text);
                selectPos = position;
                subDbName = dbName;
                PatientListFragment.this.labelId = labelId;
                popupType = 0;
            }


        };
        // Opens on selectPos, the row chosen last time.
        singlePickerPopup = new SinglePickerPopup2.SinglePickerBuilder(activity, onSinglePickListener)
                .setTitleText("")
                .setFirstItems(labelNames)
                .setSecondItems(dbNames)
                .setThirdItems(labelIds)
                .setSelectedIndex(selectPos)
                .build();
        singlePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                hideSpinner();
            }
        });
        singlePickerPopup.show(activity);
    }

    /**
     * 多数据库筛选popup
     */
    private void showFilterPopup()
    {
        // The popup gets its own list, so it still opens, empty, when dbLabels has not loaded.
        ArrayList<DbLabel> handledDbLabels = new ArrayList();
        if (dbLabels != null)
        {
            handledDbLabels.addAll(dbLabels);
        }
        filterPopup = new LabelPickerWindow.Builder(activity, new LabelPickerWindow.OnLabelSelectListener()
        {
            @Override
            public void onLabelSelected(String groupText, String tagNo, String itemText, String labelId, String dbName, int groupPosition, int position)
            {
                // Saved first so the popup reopens on this entry whatever branch follows.
                lastSelectedGroupPos = groupPosition;
                lastSelectedItemPos = position;
                // An entry ending in the all-patients text selects a whole database: the suffix is
                // cut from the shown text, filterAll drops label_id and type "2" is sent.
                if (itemText.endsWith("所有患者"))
                {
                    itemText = itemText.substring(0, itemText.length() - 6);
                    filterAll = true;
                    typeStr = "2";
                    // The very first entry stands for every patient, so instead of filtering it
                    // switches back to an unfiltered load that keeps the previous expansion.
                    if (groupPosition == 0 && position == 0)
                    {
                        itemText = "所有患者";
                        isReset = false;
                        filterMode = false;
                        showResetButton = false;

                    }
                }
                labelName.setText(itemText);
                PatientListFragment.this.labelId = labelId;
                PatientListFragment.this.subDbName = dbName;
                // Tells hideSpinner to read filterPopup.confirmed.
                popupType = 1;
            }
        }).setLabels(handledDbLabels)
          .setPosition(lastSelectedGroupPos, lastSelectedItemPos)
          .build();
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                hideSpinner();
            }
        });
        filterPopup.show(activity);
        InputHelper.hideKeyboard(listView, activity);
    }

    /**
     * spinner动画
     */
    private void showSpinner()
    {
        spinnerAnimation = AnimationUtils.loadAnimation(activity, R.anim.spinner_rotate_in);
        // setFillAfter keeps the arrow at its final rotation after the animation stops.
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator lir = new LinearInterpolator();
        spinnerAnimation.setInterpolator(lir);
        ivSpinner.setAnimation(spinnerAnimation);
        ivSpinner.startAnimation(spinnerAnimation);
    }

    /**
     * Runs from each picker's dismiss listener; the reload waits until the rotate-out animation
     * has ended.
     */
    private void hideSpinner()
    {
        spinnerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_rotate_out);
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator lir = new LinearInterpolator();
        spinnerAnimation.setInterpolator(lir);
        ivSpinner.setAnimation(spinnerAnimation);
        spinnerAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Reads the confirmed flag of the picker popupType names; the other picker's flag
                // is ignored.
                if (popupType == 0)
                {
                    if (null != singlePickerPopup)
                    {
                        needRefresh = singlePickerPopup.confirmed;
                    }
                }
                else if (popupType == 1)
                {
                    if (null != filterPopup)
                    {
                        needRefresh = filterPopup.confirmed;
                    }
                }
                // A picker closed without confirming leaves the list as it is.
                if (needRefresh)
                {
                    loadPatientGroups();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        ivSpinner.startAnimation(spinnerAnimation);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        // With search text present nothing is reloaded or reset; the pull only ends its indicator.
        if (TextUtils.equals(etInput.getText().toString(), ""))
        {
            isReset = false;
            filterMode = false;
            labelName.setText("标签筛选");
            lastSelectedGroupPos = 0;
            lastSelectedItemPos = 0;
            selectPos = 0;
            loadPatientGroups();
            loadLabels();
        }
        // The indicator closes after a fixed second, whether or not the requests have answered.
        listView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                listView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {

    }

    /**
     * 获取患者分组列表
     */
    public void loadPatientGroups()
    {
        showLoading(getString(R.string.please_wait));
        PostFormBuilder builder = HttpRequests.getInstance().postRequest("https://api.clinic-app.example/subgroup/lists");

        // Without filterMode the request carries no parameters, so the unfiltered list comes back.
        if (filterMode)
        {
            // typeStr is "2" after a whole-database entry in the multi-database popup, otherwise
            // "1".
            builder.addParams("type", typeStr + "");
            builder.addParams("sub_dbname", subDbName);

            if (!filterAll)
            {
                builder.addParams("label_id", labelId);
            }
        }
        builder.build().execute(new PatientGroupParser()
        {
            /**
             * 请求失败
             */
            @Override
            public void onFailure()
            {
                dismissLoading();
            }

            /**
             * 数据请求成功返回
             * @param response
             */
            @Override
            public void onSuccess(PatientGroupResponse response)
            {
                dismissLoading();
                // Clears the flag onResume checks, so the forced reload happens once per edit.
                PreferenceUtils.putBoolean(activity, "is_edit_label", false);
                // 重置筛选条件
                filterMode = false;
                filterAll = false;
                typeStr = "1";

                patientGroups = response.getPatientGroups();
                tvPatientNum.setText("已随访" + response.getPatientNumer() + "位患者");

                int handledCount = response.getNum();
                countText.setText(handledCount + "");
                // The patient total is compared as a string; "0" empties the whole group list.
                if (TextUtils.equals("0", response.getPatientNumer()) && patientGroups != null)
                {
                    // Remove all the groups if there are no patients remaining.
                    patientGroups.clear();
                }
                // isReset is true after a label-chooser choice and shows every returned group
                // expanded; otherwise the previous expansion is restored from groupOpen.
                if (isReset)
                {
                    if (showResetButton && patientGroups != null && patientGroups.size() > 0)
                    {
                        // Removes all the groups containing no patient.
                        for (int i = patientGroups.size() - 1; i >= 0; i--)
                        {
                            if (patientGroups.get(i).getPatients().size() == 0)
                            {
                                patientGroups.remove(i);
                            }
                        }
                    }
                    adapter.setData(patientGroups, listView);
                    // Marks every group as expanded and expands them all.
                    if (patientGroups != null)
                    {
                        // groupOpen is rebuilt to match, so a later reload that keeps the
                        // expansion reopens these same groups.
                        groupOpen.clear();
                        for (int i = 0; i < patientGroups.size(); i++)
                        {
                            groupOpen.put(patientGroups.get(i).getGroupId(), patientGroups.get(i).getGroupName());
                        }
                    }
                    // Like the guarded block above, this treats a null patientGroups as empty.
                    for (int i = 0, count = patientGroups == null ? 0 : patientGroups.size(); i < count; i++)
                    {
                        listView.getRefreshableView().expandGroup(i);
                    }
                }
                else
                {
                    // The adapter is attached again before its new data is set.
                    listView.getRefreshableView().setAdapter(adapter);
                    adapter.setData(patientGroups, listView);
                    // Opens those previously expanded groups if possible.
                    if (patientGroups != null)
                    {
                        // Each group is expanded when its id equals any key in groupOpen; for
                        // example with groupOpen holding only "7", the group with id "7" reopens
                        // at whatever position it now has.
                        for (int i = 0; i < patientGroups.size(); i++)
                        {
                            String tGroupId = patientGroups.get(i).getGroupId();
                            Iterator<String> iterator = groupOpen.keySet().iterator();
                            while (iterator.hasNext())
                            {
                                String tmpId = iterator.next();
                                if (TextUtils.equals(tmpId, tGroupId))
                                {
                                    listView.getRefreshableView().expandGroup(i);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
