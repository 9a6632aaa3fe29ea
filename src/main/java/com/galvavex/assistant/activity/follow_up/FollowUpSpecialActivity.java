/*
 * Shows the user's special-attention patients and opens a patient's details on tap. New patients
 * are added through the patient list picker, and a swipe menu removes them while manage mode is
 * on. loadAttentionList fetches the list and switches between the list and an empty view.
 * removeAttention posts a change for one patient and edits attentionList locally only after the
 * server confirms. The right button moves in and out of manage mode through registerUpdateReceiver
 * and exitEditMode, with editMode and the button's selected state recording where it is. A shared
 * UserAppRefreshInfo flag tells onResume to reload, and a removal sets a second flag for another
 * screen.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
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
import com.galvavex.assistant.activity.follow_up.adapter.SpecialAttentionAdapter;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientListActivity;
import com.galvavex.assistant.data.SpecialAttention;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.SpecialAttentionResponse;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.SpecialAttentionParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_follow_up_special)
public class FollowUpSpecialActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>, OnInputListener {
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton backButton;

    @ViewInject(R.id.btn_right)
    private TextView manageButton;
    @ViewInject(R.id.tv_add_attention)
    private LinearLayout addAttentionLayout;

    @ViewInject(R.id.empty)
    private ViewStub emptyStub;
    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView listView;

    private SpecialAttentionAdapter attentionAdapter;

    /**
     * It is 0 normally. It becomes 1 only when a removal empties the list while the manage button
     * shows the text checked in removeAttention. The next right-button tap then resets the screen
     * to its empty state and sets it back to 0.
     */
    private int editMode = 0;

    /**
     * Each successful load replaces it, possibly with null. Removals edit it in place and then
     * notify the adapter.
     */
    private List<SpecialAttention> attentionList = new ArrayList<>();

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View view) {
        // With editMode 0, the button's selected flag says whether manage mode is on. If selected,
        // the tap exits manage mode; otherwise registerUpdateReceiver enters it, but only when the
        // list has items.
        if (editMode == 0) {
            if (manageButton.isSelected()) {
                exitEditMode();
            } else {
                registerUpdateReceiver();
            }
        } else {
            // editMode 1 means the list was emptied during manage mode. This branch clears the
            // manage state, shows the empty view, hides both header controls and returns to
            // editMode 0.
            manageButton.setSelected(false);
            attentionAdapter.setDeletable(false);

            emptyStub.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
            addAttentionLayout.setVisibility(View.GONE);
            editMode = 0;
        }
    }

    @Event(value = R.id.tv_add_attention, type = View.OnClickListener.class)
    private void onClick_addAtttention(View view) {
        openPatientPicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        backButton.setVisibility(View.VISIBLE);
        manageButton.setText(getString(R.string.attention_manager));
        // The button stays disabled and invisible until a load returns a non-empty list.
        manageButton.setEnabled(false);
        manageButton.setVisibility(View.INVISIBLE);
        titleView.setText("特别关心");
        loadAttentionList();
        // This local shadows the field of the same name. It is the tappable layout inside the
        // inflated empty view, and it opens the same picker as the header control. After
        // inflation, toggling the stub's visibility toggles this inflated view.
        LinearLayout addAttentionLayout = (LinearLayout) emptyStub.inflate().findViewById(R.id.ll_empty_attention);
        emptyStub.setVisibility(View.GONE);
        addAttentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPatientPicker();
            }
        });

        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The creator gives each row one red delete item. Swiping stays off until manage mode
        // turns the menu on.
        listView.setMenuCreator(menuCreator);
        listView.setMenuEnable(false);
        attentionAdapter = new SpecialAttentionAdapter(this, this);
        listView.setAdapter(attentionAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe menu's position indexes attentionList directly. index is ignored
                // because each menu holds only the one delete item.
                removeAttention(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserAppRefreshInfo refreshInfo = UserAppRefreshInfo.getInstance();
        // onCreate has already loaded once, so later resumes reload only when the shared flag was
        // set elsewhere. The flag is cleared so that the next resume skips the reload. The list
        // view is shown again and the button label reset, since a removal may have hidden the
        // list.
        if (refreshInfo.isRefreshSpecialAttention()) {
            loadAttentionList();
            listView.setVisibility(View.VISIBLE);
            manageButton.setText(getString(R.string.attention_manager));
            refreshInfo.setRefreshSpecialAttention(false);
        }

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getBaseContext(), PatientInfoActivity.class);
        // The row position is reduced by one before indexing attentionList, so position 1 opens
        // the first attention's wx_pid.
        intent.putExtra("wx_pid", attentionList.get(position - 1).getWx_pid());
        startActivity(intent);
    }

    private void registerUpdateReceiver() {
        // Entering manage mode needs at least one item; with a null or empty list the tap changes
        // nothing.
        if (attentionList != null && attentionList.size() != 0) {
            manageButton.setSelected(true);
            attentionAdapter.setDeletable(true);
            manageButton.setText(getString(R.string.btn_complete));
            // Enabling the menu lets rows swipe open the delete item. exitEditMode reverses all
            // four of these changes.
            listView.setMenuEnable(true);
        }
    }

    private void exitEditMode() {
        manageButton.setSelected(false);
        attentionAdapter.setDeletable(false);
        manageButton.setText(getString(R.string.attention_manager));
        listView.setMenuEnable(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        loadAttentionList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
    }

    @Override
    public void onSelect(int position) {
        // The adapter reports a data position, and adding the header count turns it back into a
        // list-view position. For example, data 0 with one header becomes 1.
        int pos = position + listView.getRefreshableView().getHeaderViewsCount();
        listView.showSwipeMenu(pos);
    }

    @Override
    public void onInput(String value) {
    }

    private void openPatientPicker() {
        Intent intent = new Intent(getBaseContext(), PatientListActivity.class);
        intent.putExtra("jump_from_special_attention", true);
        intent.putExtra("is_double_selected_mode", true);
        // Opens the patient list with request code 100, in double-selection mode and flagged as
        // launched from this screen.
        startActivityForResult(intent, 100);
    }

    private void removeAttention(final int position) {
        final SpecialAttention attention = attentionList.get(position);
        // Posts the patient's wx_pid with the fixed values is_especially "0" and is_type "2".
        // parseJson returns null, so onSuccess receives null and does not use it.
        HttpRequests.getInstance().postRequest("https://api.service.example/Especially/EspeciallyUP")
                .addParams("wx_pid", attention.getWx_pid())
                .addParams("is_especially", "0")
                .addParams("is_type", "2")
                .build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                return null;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object response) {
                // Runs only after the server confirms. attention is the item captured when the
                // swipe happened.
                attentionList.remove(attention);
                attentionAdapter.notifyDataSetChanged();

                // When the button text equals this literal and the list has become empty, only the
                // list view is hidden and editMode is set to 1. The button stays visible so its
                // next tap can reset the screen. In the other state, the empty view and header
                // controls are switched directly based on the remaining count.
                if (manageButton.getText().equals("完成")) {
                    if (attentionAdapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        editMode = 1;
                    }
                } else {
                    if (attentionAdapter.getCount() == 0) {
                        emptyStub.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        addAttentionLayout.setVisibility(View.GONE);
                        manageButton.setVisibility(View.GONE);
                    } else {
                        emptyStub.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        addAttentionLayout.setVisibility(View.VISIBLE);
                        manageButton.setVisibility(View.VISIBLE);
                    }
                }

                // Sets a flag for another screen; this activity does not read it.
                UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
            }
        });
    }

    private void loadAttentionList() {
        // The loading dialog is dismissed and the pull indicator stopped on both success and
        // failure.
        showLoading("请稍候...");
        HttpRequests.getInstance().postRequest("https://api.service.example/Especially/EspeciallyList").build().execute(new SpecialAttentionParser() {
            @Override
            public void onFailure() {
                dismissLoading();
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(SpecialAttentionResponse response) {
                dismissLoading();
                listView.onRefreshComplete();
                // The field is assigned before runOnUiThread, so the Runnable reads the new list
                // through this field. A null list takes the same branch as an empty one.
                attentionList = response.getSpecialAttentionList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (attentionList == null || attentionList.size() <= 0) {
                            manageButton.setEnabled(false);
                            manageButton.setVisibility(View.GONE);
                            emptyStub.setVisibility(View.VISIBLE);
                            // Hides the inner list view, not the pull-to-refresh wrapper.
                            listView.getRefreshableView().setVisibility(View.GONE);
                            addAttentionLayout.setVisibility(View.GONE);
                        } else {
                            manageButton.setEnabled(true);
                            manageButton.setVisibility(View.VISIBLE);
                            listView.getRefreshableView().setVisibility(View.VISIBLE);
                            emptyStub.setVisibility(View.GONE);
                            addAttentionLayout.setVisibility(View.VISIBLE);
                        }
                        // The adapter gets the new list in both branches, including when it is
                        // null or empty.
                        attentionAdapter.setAttentions(attentionList);
                    }
                });
            }
        });
    }

    /**
     * Initialized along with the instance, so it already exists when onCreate passes it to
     * setMenuCreator. Each menu gets one delete item, 90dp wide converted to pixels for the
     * screen's density.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(FollowUpSpecialActivity.this);
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(DensityUtils.dpToPx(FollowUpSpecialActivity.this, 90f));
            deleteItem.setTitle(R.string.attention_dismiss);
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };
}
