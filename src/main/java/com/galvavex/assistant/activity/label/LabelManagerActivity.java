/*
 * Lets the user manage case labels or, when opened from a case list, pick labels to attach to a
 * case. onCreate reads the intent extras and sets up the list, and onResume, pull-to-refresh and a
 * successful add all call loadLabelList, which fetches the groups and fills LabelAdapter. The
 * create dialog, the swipe-to-delete menu and the edit toggle each change the server, then update
 * labelList and push it back into the adapter. labelType and isDepart are shared between the
 * create dialog and addLabel, and addLabel resets them after each successful add.
 */
package com.galvavex.assistant.activity.label;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.label.adapter.LabelAdapter;
import com.galvavex.assistant.common.AddLabelDialog;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.CaseLabel;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.CaseLabelResponse;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.RequestExecutor;
import com.galvavex.assistant.http.ResultListener;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.CaseLabelParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.utils.SpUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is injected from the annotation, and the activity is itself the click, item-click,
 * refresh, input and adapter-selection listener, so the adapter and list call back into the
 * methods below.
 */
@ContentView(R.layout.ac_label_manager)
public class LabelManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>, OnInputListener, LabelAdapter.SelectionListener {

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    /**
     * The selected state of this button is what toggleEditMode checks to decide whether edit mode
     * is being entered or left.
     */
    @ViewInject(R.id.btn_right)
    public TextView rightButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    /**
     * Shows the confirm text with the current selection count, rewritten by
     * onSelectionCountChanged and after a successful add in selection mode.
     */
    @ViewInject(R.id.tv_num)
    private TextView confirmCountView;
    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Inflated once in onCreate. After that, setVisibility on the stub is applied to the inflated
     * empty view.
     */
    @ViewInject(R.id.empty)
    private ViewStub emptyStub;
    @ViewInject(R.id.tv_create_label)
    private LinearLayout createLabelLayout;

    @ViewInject(R.id.ll_right)
    private LinearLayout rightLayout;
    @ViewInject(R.id.tv_note)
    private TextView noteView;

    private LabelAdapter labelAdapter;
    /**
     * While true, onItemClick does nothing, so tapping a label cannot open its case list during
     * editing.
     */
    private boolean editMode;
    private InputDialog deleteDialog;
    private Activity host;
    /**
     * Holds the label groups from the server, and each group carries a values list of
     * CaseLabel.Data. The list is replaced on each load and edited in place on delete.
     */
    private List<CaseLabel> labelList = new ArrayList<CaseLabel>();
    /**
     * Scratch counter of groups with no values. It is reset to zero after every use so counts do
     * not build up across loads or deletes.
     */
    private int emptyLabelCount;
    /**
     * Written inside parseJson and read later in onSuccess of the same add request.
     */
    private String newLabelId;
    /**
     * Either "1" or "2", set by the two type buttons in the create dialog. addLabel sends it and
     * resets it to "1" after a successful add.
     */
    private String labelType = "1";
    /**
     * Set by the depart toggle in onClick. addLabel sends it as the "depart" parameter "1" or "0".
     */
    private boolean isDepart;
    private boolean fromCaseList;
    /**
     * Case id from the intent, sent by bindLabels as "pid", or as "filter_pid" when labelAll is
     * set.
     */
    private String chooseCaseId;
    private String caseFormsCode;//病历填写表单code

    /**
     * When true, bindLabels sends the label_all and forms parameter set instead of a single pid.
     */
    private boolean labelAll;


    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.tv_create_label, type = View.OnClickListener.class)
    private void onClick_newLabel(View v) {
        showCreateLabelDialog(v);
    }

    /**
     * Sends the ids the adapter has selected, joined by the adapter into one string, together with
     * the case id from the intent.
     */
    @Event(value = R.id.btn_confirm, type = View.OnClickListener.class)
    private void onClick_rightConfirm(View v) {
        bindLabels(labelAdapter.joinSelectedIds(), chooseCaseId);
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        toggleEditMode();
    }

    /**
     * Uses the right button's selected state as the current mode. Leaving edit mode clears the
     * flag and asks the adapter to save its changes; entering edit mode goes through
     * enterEditMode.
     */
    public void toggleEditMode() {
        if (rightButton.isSelected()) {
            editMode = false;
            labelAdapter.saveChanges();
        } else {
            enterEditMode();
            editMode = true;
        }
    }

    /**
     * With no labels loaded this returns early and the button stays unselected, so the next toggle
     * tries to enter edit mode again.
     */
    private void enterEditMode() {
        if (labelList == null || labelList.size() == 0) {
            return;
        }
        rightButton.setSelected(true);
        labelAdapter.setEditable(true);
        rightButton.setText(getString(R.string.btn_complete));
        listView.setMenuEnable(true);
    }

    /**
     * Public so other code can drop out of edit mode; deleteLabel calls it when the list turns
     * empty.
     */
    public void exitEditMode() {
        rightButton.setSelected(false);
        labelAdapter.setEditable(false);
        rightButton.setText(getString(R.string.btn_edit));
        listView.setMenuEnable(true);
    }


    /**
     * The injected views are already bound when super.onCreate returns, so the fields below can be
     * used straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.btn_edit));
        // The edit button stays disabled and gray until loadLabelList gets a non-empty result.
        rightButton.setEnabled(false);
        rightButton.setTextColor(Color.GRAY);
        titleView.setText(getString(R.string.fg_label_manager));

        caseFormsCode = getIntent().getStringExtra("case_forms_code");
        //遍历选择标签
        labelAll = getIntent().getBooleanExtra("labelall", false);

        // The stub is inflated once here only to set the empty message. From then on its
        // visibility is switched against the list view.
        View emptyview = emptyStub.inflate();
        ((TextView) emptyview.findViewById(R.id.tv_message)).setText(R.string.label_empty);

        emptyStub.setVisibility(View.GONE);

        listView.setOnRefreshListener(this);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        labelList = new ArrayList<>();
        labelAdapter = new LabelAdapter(activity, this, this, listView);
        chooseCaseId = getIntent().getStringExtra("choose_case_id");
        //是否从病历列表过来的（是的话就是选择标签，不再是管理标签了）
        fromCaseList = getIntent().getBooleanExtra("jump_from_caselist", false);
        // Selection mode hides the edit button and note, shows the confirm area, and lets the
        // adapter mark labels instead of opening them.
        if (fromCaseList) {
            noteView.setVisibility(View.GONE);
            titleView.setText("选择标签");
            labelAdapter.setSelectable(true);
            rightButton.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
        }
        listView.setOnItemClickListener(this);
        listView.setAdapter(labelAdapter);
        listView.setMenuCreator(menuCreator);

        // set OnMenuItemClickListener
        listView.setMenuEnable(true);
        // Any swipe menu item asks for confirmation before deleting. The menu has a single item,
        // so index is not checked.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                showDeleteDialog(position);
            }

        });
        // The confirm area starts disabled and is enabled by onSelectionCountChanged once at least
        // one label is selected.
        findViewById(R.id.ll_right).setEnabled(false);
    }

    /**
     * Page tracking is started here and ended in onPause, so the two must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The list is reloaded on every resume. The shared refresh flag, which addLabel sets
        // before opening a new label, is only cleared here.
        if (UserAppRefreshInfo.getInstance().isRefreshLabelList()) {
            loadLabelList();
            UserAppRefreshInfo.getInstance().setRefreshLabelList(false);
        } else {
            loadLabelList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode) {
            // One is subtracted to turn the list row position into the adapter's item index.
            Object labelObj = labelAdapter.getItemAt(position - 1);
            // Items that are plain strings, or labels without an id, open nothing.
            if ((labelObj instanceof String) || TextUtils.isEmpty(((CaseLabel.Data) labelObj).getId())) {
                return;
            }
            CaseLabel.Data data = (CaseLabel.Data) labelObj;
            Intent intent = new Intent(getBaseContext(), CaseListActivity.class);
            intent.putExtra("label_id", data.getId());
            // Department labels get a "(科室)" suffix on both the label name and the table name
            // passed to the case list.
            if (data.isDepart()) {
                intent.putExtra("label_name", data.getLabel_name() + "(科室)");
                intent.putExtra("table_name", data.getLabel_name() + "(科室)");
            } else {
                intent.putExtra("label_name", data.getLabel_name());
                intent.putExtra("table_name", data.getLabel_name());
            }
            intent.putExtra("label_type", data.getCategory());
            intent.putExtra("rules_desc", data.getRules_desc());
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // A pull-down simply reloads the whole list. The refresh indicator is closed in both
        // callbacks of loadLabelList.
        loadLabelList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {

    }

    @Override
    public void onSelect(int position) {
        // The adapter's position does not count header rows, so the header count is added to reach
        // the list row whose swipe menu should open.
        int score =  listView.getRefreshableView().getHeaderViewsCount() + position;
        listView.showSwipeMenu(score);
    }

    @Override
    public void onInput(String data) {

    }

    /**
     * Called by the adapter as the selection changes. For example, a count of 3 shows "确定(3)",
     * enables the confirm area and uses white text, while 0 disables it and grays the text.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        confirmCountView.setText("确定(" + count + ")");
        if (count > 0) {
            findViewById(R.id.ll_right).setEnabled(true);
            confirmCountView.setTextColor(getResources().getColor(R.color.white));
        } else {
            findViewById(R.id.ll_right).setEnabled(false);
            confirmCountView.setTextColor(getResources().getColor(R.color.text_color_7d807d));
        }
    }

    /**
     * Builds one of two parameter sets. With labelAll it sends label_all, the forms code and the
     * label ids, adding filter_pid only when pid is not empty; otherwise it sends pid and label
     * ids.
     */
    private void bindLabels(String labels, String pid) {
        showLoading("请稍候...");
        HashMap<String, String> params = new HashMap<>();
        if (labelAll) {
            params.put("label_all", "all");
            params.put("forms", caseFormsCode);
            params.put("label_id", labels);
            if (!TextUtils.isEmpty(pid)) {
                params.put("filter_pid", pid);
            }
        } else {
            params.put("pid", pid);
            params.put("label_id", labels);
        }
        // On success the activity closes after a toast, and on failure only the loading indicator
        // is dismissed, so the user stays on the selection screen.
        RequestExecutor.postForm("https://api.casebook.example/labels/Labeltosearch", params, new ResultListener() {
            @Override
            public void onFailure(String message, int errorCode) {
                dismissLoading();
            }

            @Override
            public void onSuccess(String message, int handlerCount) {
                dismissLoading();
                ToastUtils.show(activity, "已成功打标签");
                finish();
            }
        }, 1002);
    }

    /**
     * The parser turns the reply into a CaseLabelResponse before either callback runs. Both
     * callbacks first end the pull-to-refresh animation.
     */
    public void loadLabelList() {
        HttpRequests.getInstance().getRequest("https://api.casebook.example/Labels/Label_list")
                .build().execute(new CaseLabelParser() {

            @Override
            public void onFailure() {
                listView.onRefreshComplete();
                ToastUtils.show(activity, "标签加载失败");
            }

            @Override
            public void onSuccess(CaseLabelResponse response) {
                listView.onRefreshComplete();
                labelList = response.getLabelList();
                // Counts the groups whose values list is empty. The result decides between the
                // list and the empty view below.
                if (labelList != null && labelList.size() > 0) {
                    for (int i = 0; i < labelList.size(); i++) {
                        if (labelList.get(i).getValues().size() == 0
                                || labelList.get(i).getValues() == null) {
                            emptyLabelCount++;
                        }
                    }
                }

                // The count is compared as text with "2". For example, three groups with two of
                // them empty give "2" and show the empty view, while one empty group keeps the
                // list shown.
                if (!TextUtils.equals("2", emptyLabelCount + "")
                        && labelList != null) {
                    rightButton.setEnabled(true);
                    rightButton.setTextColor(Color.WHITE);
                    emptyStub.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(Color.GRAY);
                    emptyStub.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noteView.setVisibility(View.GONE);
                }
                // Reset here so that the next load or delete starts counting from zero.
                emptyLabelCount = 0;
                // The adapter is given the new list on both branches, including when the empty
                // view is shown.
                labelAdapter.setLabels(labelList);
            }

        });
    }

    /**
     * The label id is looked up from the adapter position when the request is built. The local
     * list is only changed after the server reports success, and nothing happens on failure.
     */
    private void deleteLabel(final int position) {
        HttpRequests.getInstance().getRequest("https://api.casebook.example/Labels/Label_del")
                .addParams("label_id", labelAdapter.getLabelId(position))
                .build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Records in preferences that labels were edited.
                SpUtils.putBoolean(activity, "is_edit_label", true);
                // Removes every entry whose id matches the deleted one. getLabelId still reads the
                // adapter's old data, because setLabels runs only after this loop.
                for (int i = 0; i < labelList.size(); i++) {
                    List<CaseLabel.Data> list = labelList.get(i).getValues();
                    for (int j = 0; j < list.size(); j++) {
                        if (TextUtils.equals(list.get(j).getId(), labelAdapter.getLabelId(position))) {
                            labelList.get(i).getValues().remove(j);
                        }
                    }
                }
                for (int i = 0; i < labelList.size(); i++) {
                    if (labelList.get(i).getValues().size() == 0
                            || labelList.get(i).getValues() == null) {
                        emptyLabelCount++;
                    }
                }
                // When exactly two groups are now empty, the screen switches to the empty view,
                // shows the create entry and leaves edit mode, so the disabled edit button cannot
                // be toggled on empty data.
                if (TextUtils.equals("2", emptyLabelCount + "")) {
                    emptyStub.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    createLabelLayout.setVisibility(View.VISIBLE);
                    exitEditMode();
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(Color.GRAY);
                }
                emptyLabelCount = 0;
                labelAdapter.setLabels(labelList);
            }
        });
    }

    /**
     * Posts the name together with the type and department flag currently chosen in the dialog.
     * The parser only pulls out the new id, and onSuccess decides where the user goes next.
     */
    private void addLabel(final String label) {
        PostFormBuilder p = HttpRequests.getInstance().postRequest("https://api.casebook.example/Labels/LabelAdd");
        p.addParams("label_name", label);
        p.addParams("label_type", labelType);
        if (isDepart){
            p.addParams("depart","1");
        }else {
            p.addParams("depart","0");
        }

        p.build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject json) throws Exception {
                BaseResponse baseSearchResponse = new BaseResponse();

                // The returned BaseResponse carries nothing; the only useful result is the side
                // effect on newLabelId.
                if (!TextUtils.isEmpty(json.toString())) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    // The new id is kept in a field for the jump to CaseListActivity in onSuccess.
                    // An error reply has no "data" object.
                    if (jsonObject != null) {
                        newLabelId = jsonObject.optString("label_id");
                    }
                }
                return baseSearchResponse;
            }

            @Override
            public void onFailure() {
                ToastUtils.show(activity, "标签添加失败");
            }

            @Override
            public void onSuccess(Object result) {
                SpUtils.putBoolean(activity, "is_edit_label", true);
                // Normal labels, and any add made in selection mode, reload the list in place and
                // clear the current selection. Any other type opens the case list of the new label
                // directly.
                if (TextUtils.equals("1", labelType) || fromCaseList) {
                    loadLabelList();
                    labelAdapter.clearSelectedIds();
                    if (fromCaseList) {
                        // In selection mode the confirm area is reset by hand, matching what
                        // onSelectionCountChanged does for a count of 0.
                        confirmCountView.setText("确定(" + 0 + ")");
                        findViewById(R.id.ll_right).setEnabled(false);
                        confirmCountView.setTextColor(getResources().getColor(R.color.text_color_7d807d));
                    }
                    InputHelper.toggleSoftInput(listView, activity);
                } else {
                    //直接跳转到新建的标签下
                    Intent intent = new Intent(getBaseContext(), CaseListActivity.class);
                    intent.putExtra("label_id", newLabelId);
                    if ("2".equals(labelType) && isDepart) {
                        intent.putExtra("label_name", label + "(科室)");
                        intent.putExtra("table_name", label + "(科室)");
                    } else {
                        intent.putExtra("label_name", label);
                        intent.putExtra("table_name", label);
                    }
                    intent.putExtra("label_type", labelType);
                    startActivity(intent);
                    // Makes the next onResume clear the shared refresh flag as it reloads.
                    UserAppRefreshInfo.getInstance().setRefreshLabelList(true);
                }
                // Resetting here means the next dialog starts with the normal type and no
                // department, whatever was chosen for this label.
                labelType = "1";
                isDepart = false;
            }
        });
    }

    /**
     * Builds the create dialog and wires its controls to the shared fields. The dialog is shown
     * before its child views are looked up, and the keyboard is hidden again whenever it is
     * dismissed.
     */
    private void showCreateLabelDialog(final View v) {
        String tip = getResources().getString(R.string.label_dialog_tip);
        final AddLabelDialog dialog = new AddLabelDialog(this, tip, "");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ScreenUtils.hideSoftInput(host);
            }
        });
        dialog.show();

        final View confirmButton = dialog.findViewById(R.id.btn_ok);
        final View cancelButton = dialog.findViewById(R.id.btn_cancel);
        final EditText inputEdit = (EditText) dialog.findViewById(R.id.et_input);
        final TextView normalLabelText = (TextView) dialog.findViewById(R.id.tv_normal_label);
        final TextView dynamicLabelText = (TextView) dialog.findViewById(R.id.tv_dynamic_label);
        RelativeLayout normalLabelButton = (RelativeLayout) dialog.findViewById(R.id.rl_normal_label);
        RelativeLayout dynamicLabelButton = (RelativeLayout) dialog.findViewById(R.id.rl_dynamic_label);
        final ImageView dynamicLabelImage = (ImageView) dialog.findViewById(R.id.iv_dynamic_label);
        final ImageView normalLabelImage = (ImageView) dialog.findViewById(R.id.iv_normal_label);
        // Kept in a field because the activity's own onClick, set as the listener just below,
        // swaps this image when the department toggle is tapped.
        departImage = (ImageView) dialog.findViewById(R.id.iv_isDepart);
        TextView departTv = (TextView) dialog.findViewById(R.id.tv_departLabel);
        departTv.setOnClickListener(this);
        departImage.setOnClickListener(this);

        // Any focus change on the input forces the dialog's soft keyboard to stay visible.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        InputHelper.toggleSoftInput(inputEdit, activity);

        // The two type buttons only set labelType and swap colors and images between the pair;
        // nothing is sent until confirm.
        normalLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelType = "1";
                normalLabelText.setTextColor(getResources().getColor(R.color.white));
                normalLabelImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normallabel_press));
                dynamicLabelImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_dynamiclabel_normal));
                dynamicLabelText.setTextColor(getResources().getColor(R.color.case_green));
            }
        });
        dynamicLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelType = "2";
                dynamicLabelImage.setImageDrawable(getResources().getDrawable
                        (R.mipmap.btn_dynamiclabel_press));
                dynamicLabelText.setTextColor(getResources().getColor(R.color.white));
                normalLabelText.setTextColor(getResources().getColor(R.color.case_green));
                normalLabelImage.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normallabel_normal));

            }
        });
        // The confirm button and the keyboard action both go through the same validation path.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndAddLabel(inputEdit, dialog);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ScreenUtils.closeSoftInput(activity);
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                checkAndAddLabel(inputEdit, dialog);
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * The duplicate check runs before the empty check and compares the raw text exactly. For
     * example, "abc " is not a duplicate of "abc", while input of only spaces fails the trim test
     * and shows the no-input toast.
     */
    private void checkAndAddLabel(EditText inputEdit, AddLabelDialog dialog) {
        String label = inputEdit.getText().toString();
        if (labelList != null && labelList.size() > 0) {
            for (int i = 0; i < labelList.size(); i++) {
                List<CaseLabel.Data> list = labelList.get(i).getValues();
                for (int j = 0; j < list.size(); j++) {
                    if (TextUtils.equals(label, list.get(j).getLabel_name())) {
                        ToastUtils.show(getBaseContext(), "该标签已存在");
                        return;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(label) || TextUtils.equals(label.trim(), "")) {
            ToastUtils.show(getBaseContext(), R.string.label_no_input);
        } else {
            // The dialog closes before the request is sent, and the edit button is enabled at once
            // without waiting for the server reply.
            dialog.dismiss();
            addLabel(label);
            rightButton.setEnabled(true);
            rightButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * A new dialog is built on each call and stored in the field, which the click handlers below
     * use to dismiss it.
     */
    private void showDeleteDialog(final int position) {
        deleteDialog = new InputDialog(this, "", getString(R.string.label_delete_tip));
        deleteDialog.show();

        Button confirm = (Button) deleteDialog.findViewById(R.id.btn_ok);
        confirm.setText(getString(R.string.btn_delete));

        final View cancelButton = deleteDialog.findViewById(R.id.btn_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then deleteLabel runs with the row position
                // captured when the swipe menu was clicked.
                deleteDialog.dismiss();
                deleteLabel(position);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Initialized with the instance, so it exists before onCreate passes it to the list. Every row
     * gets one red delete item 90dp wide, converted to pixels for the current screen.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(LabelManagerActivity.this);
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(DensityUtils.dip2px(LabelManagerActivity.this, 90.0F));
            deleteItem.setTitle(R.string.btn_delete);
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };
    /**
     * Mirrors isDepart as 0 or 1 and decides which way the next tap on the department toggle goes.
     */
    private int departChecked;
    private ImageView departImage;

    @Override
    public void onClick(View v) {
        // The image and its text label both toggle the department flag and swap the image to
        // match.
        switch (v.getId()) {
            case R.id.iv_isDepart:
            case R.id.tv_departLabel:
                if (departChecked == 0) {
                    departImage.setImageResource(R.mipmap.depart_label_true);
                    isDepart = true;
                    departChecked = 1;
                } else {
                    departImage.setImageResource(R.mipmap.depart_label_false);
                    isDepart = false;
                    departChecked = 0;
                }
                break;
        }
    }
}
