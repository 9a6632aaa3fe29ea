/*
 * Manages a user's patient groups: it lists them, adds one through an input dialog, deletes one
 * through a swipe menu, and, when opened with a wx_pid, moves that patient into a chosen group.
 * hasWxPid picks the mode: with it the title changes, the finish button appears and the adapter is
 * told the mode through setGroups. registerUpdateReceiver fetches the groups for wxPid and feeds
 * the adapter; it runs on create, on pull-down and after each successful add or delete. The
 * adapter receives this activity as its OnInputListener, reporting the chosen group id through
 * onInput into selectedGroupId, which the finish button reads, and asking through onSelect for a
 * row's swipe menu to open, while its OnProgressListener closes one.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.adapter.GroupListTouchAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.PatientGroupResponse;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.handler.OnProgressListener;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientGroupParser;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.entity.PatientGroup;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_patient_gm)
public class PatientGMActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>,
        OnInputListener {
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private TextView rightButton;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView menuListView;
    private GroupListTouchAdapter groupAdapter;
    /**
     * Replaced by each successful load; deleteGroup looks groups up by position in this list, so
     * swipe positions must follow its order.
     */
    private List<PatientGroup> groups;
    /**
     * Empty means plain group administration; otherwise it is sent as wx_pid with both the list
     * and the move requests.
     */
    private String wxPid;
    /**
     * "-1" means close without moving, and empty means no group has been chosen yet.
     */
    private String selectedGroupId;//分组ID
    private boolean hasWxPid = false; //判断当前是否是个人修改组

    /**
     * This handler is bound to btn_left only; btn_right is handled by onClick_btnRight.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btn_left})
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_right})
    private void onClick_btnRight(View v) {
        // Three outcomes: "-1" closes the screen, empty shows a toast and stays, and any other id
        // is sent to the move request.
        if (TextUtils.equals("-1", selectedGroupId)) {
            finish();
        } else if (TextUtils.isEmpty(selectedGroupId)) {
            ToastUtils.show(activity, "请选择分组");
        } else {
            movePatientToGroup(selectedGroupId);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_new_group)
    private void onClick_newGroup(View v) {
        showAddGroupDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        wxPid = getIntent().getStringExtra("wx_pid");
        hasWxPid = !TextUtils.isEmpty(wxPid);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.tv_finish));
        // The finish button is only meaningful when there is a patient to move, so it is hidden
        // otherwise.
        rightButton.setVisibility(hasWxPid ? View.VISIBLE : View.GONE);
        titleText.setText(hasWxPid ? getString(R.string.group_manager) : getString(R.string.ac_group_manager));

        bottomLayout.setVisibility(hasWxPid ? View.VISIBLE : View.VISIBLE);

        menuListView.setOnRefreshListener(this);
        menuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        groups = new ArrayList<>();
        groupAdapter = new GroupListTouchAdapter(this, this, new OnProgressListener() {
            @Override
            public void onProgress(int position) {
                // The adapter's position excludes the list's header views, so the header count is
                // added to reach the row index; with one header, position 2 closes row 3.
                int index = ((SwipeMenuListView) menuListView.getRefreshableView()).getHeaderViewsCount() + position;
                menuListView.closeSwipeMenu(index);
            }
        });
        menuListView.setAdapter(groupAdapter);
        menuListView.setMenuCreator(menuCreator);
        menuListView.setMenuEnable(true);
        // Each row's menu holds only the delete item, so the item index is ignored and the row
        // position goes to the confirmation dialog.
        menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                showDeleteGroupDialog(position);
            }
        });
        registerUpdateReceiver();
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
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        // Pull-down simply re-fetches the group list.
        registerUpdateReceiver();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

    }

    @Override
    public void onSelect(int position) {
        // Same header offset as the close callback, applied before opening the row's swipe menu.
        int index = menuListView.getRefreshableView().getHeaderViewsCount() + position;
        menuListView.showSwipeMenu(index);
    }

    @Override
    public void onInput(String value) {
        // Whitespace is trimmed so padded values still match "-1" or count as empty in the finish
        // handler.
        selectedGroupId = value.trim();
    }

    private void registerUpdateReceiver() {
        GetBuilder requestBuilder = HttpRequests.getInstance().getRequest("https://api.clinic.example/subgroup/lists");
        requestBuilder.addParams("wx_pid", wxPid);
        requestBuilder.build().execute(new PatientGroupParser() {
            // On failure the pull-to-refresh indicator is completed and a message is shown.
            @Override
            public void onFailure() {
                menuListView.onRefreshComplete();
                ToastUtils.show(activity, "加载失败");
            }

            @Override
            public void onSuccess(PatientGroupResponse data) {
                // Both callbacks complete the pull-to-refresh so the indicator never stays
                // spinning.
                menuListView.onRefreshComplete();
                groups = data.getPatientGroups();
                groupAdapter.setGroups(groups, hasWxPid);
            }
        });
    }

    private void deleteGroup(final int position) {
        // The group is read from the current list when the request is made, not when the menu was
        // opened.
        PatientGroup group = groups.get(position);
        GetBuilder requestBuilder = HttpRequests.getInstance().getRequest("https://api.clinic.example/subgroup/del");
        requestBuilder.addParams("sub_gid", group.getGroupId());
        requestBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BaseResponse data) {
                // A successful change reloads the list and sets the shared UserAppRefreshInfo flag
                // that other screens read.
                registerUpdateReceiver();
                UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
            }
        });
    }

    private void addGroup(String groupName) {
        GetBuilder requestBuilder = HttpRequests.getInstance().getRequest("https://api.clinic.example/subgroup/add");
        requestBuilder.addParams("sub_gname", groupName);
        requestBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BaseResponse data) {
                registerUpdateReceiver();
                UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
            }
        });
    }

    private void movePatientToGroup(String groupId) {
        GetBuilder requestBuilder = HttpRequests.getInstance().getRequest("https://api.clinic.example/subgroup/patient");
        requestBuilder.addParams("sub_gid", groupId);
        requestBuilder.addParams("wx_pid", wxPid);
        requestBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(BaseResponse data) {
                // The move ends this screen; the shared refresh flag is set after finish is
                // requested.
                finish();
                UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
            }
        });
    }

    private void showAddGroupDialog() {
        String dialogTitle = getResources().getString(R.string.group_dialog_tip);
        final InputDialog dialog = new InputDialog(this, dialogTitle, "");
        dialog.show();
        View okButton = dialog.findViewById(R.id.btn_ok);
        View cancelButton = dialog.findViewById(R.id.btn_cancel);
        final EditText inputField = (EditText) dialog.findViewById(R.id.et_input);
        inputField.setHint(R.string.group_dialog_input_hint);
        InputHelper.limitVisualLength(inputField, (Context) this);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inputField.getEditableText().toString();
                // An empty name is rejected with a toast and keeps the dialog open;
                // whitespace-only names pass this check.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.ts_message);
                } else {
                    dialog.dismiss();
                    addGroup(name);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds the most recent delete dialog so its button listeners can dismiss it.
     */
    private InputDialog deleteDialog;

    private void showDeleteGroupDialog(final int position) {
        deleteDialog = new InputDialog(this, "", getString(R.string.group_delete_tip));
        deleteDialog.show();
        Button ok = (Button) deleteDialog.findViewById(R.id.btn_ok);
        ok.setText(getString(R.string.btn_delete));
        View cancel = deleteDialog.findViewById(R.id.btn_cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                deleteGroup(position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Builds one red delete item, 90 dp wide with white 18-size title text, for each row's swipe
     * menu.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(PatientGMActivity.this);
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
            // set item width
            deleteItem.setWidth(DensityUtils.dp2px(PatientGMActivity.this, 90.0F));
            // set item title
            deleteItem.setTitle(R.string.btn_delete);
            // set item title font size
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };
}
