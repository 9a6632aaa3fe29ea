/*
 * Lets the user add a new quick reply, or edit or delete an existing one; a replay_id extra in the
 * intent selects edit mode. In edit mode the reply is fetched from the server and shown in the
 * text box. The save button, the back key and the delete link each lead to an add, edit or delete
 * request, and every successful request closes the screen. The delete link and a back press with
 * unsaved text first open a confirm dialog, and pendingAction records which request its confirm
 * button should send.
 */
package com.galvavex.assistant.activity.follow_up;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.QuickReplay;
import com.galvavex.assistant.data.response.QuickReplayReponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.QuickReplayParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_quick_replay)
public class AddQuickReplyActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @Event(type = View.OnClickListener.class, value = R.id.btn_left)
    private void onClick_btnLeft(View v) {
        onBackPressed();
    }

    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @Event(type = View.OnClickListener.class, value = R.id.btn_right)
    private void onClick_btnSave(View v) {
        // isEdit is fixed in onCreate, so this sends an edit request only when an id came in the
        // intent.
        saveReplay(isEdit);
    }

    @ViewInject(R.id.et_input)
    private EditText inputEdit;

    @ViewInject(R.id.tv_del)
    private TextView deleteView;

    @Event(type = View.OnClickListener.class, value = R.id.tv_del)
    private void onClick_btnDelete(View v) {
        // Set before the dialog opens so the confirm handler sends the delete request.
        pendingAction = deleteAction;
        showConfirmDialog(getString(R.string.follow_up_delete));
    }

    private String replayId;

    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        replayId = getIntent().getStringExtra("replay_id");
        // A missing or empty replay_id means a new reply.
        isEdit = !TextUtils.isEmpty(replayId);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);

        if (isEdit) {
            titleView.setText(getString(R.string.followup_mine_relay_edit));
        } else {
            titleView.setText(getString(R.string.followup_mine_relay_add));
        }

        // loadReplay does nothing without an id, so a new reply starts with an empty box.
        loadReplay(replayId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * The screen closes without a prompt only when nothing changed: the text equals the loaded
     * reply, or, with no loaded reply, the box is empty. Otherwise the dialog offers to save as an
     * edit or as a new reply.
     */
    @Override
    public void onBackPressed() {
        String text = inputEdit.getEditableText().toString();
        if (replay != null) {
            if (!TextUtils.equals(text, replay.getReplay())) {
                pendingAction = saveEditAction;
                showConfirmDialog(getString(R.string.tip_is_edit));
            } else {
                finish();
            }
        } else {
            if (!TextUtils.isEmpty(text)) {

                pendingAction = saveNewAction;
                showConfirmDialog(getString(R.string.tip_is_edit));
            } else {
                finish();
            }
        }
    }


    /**
     * Set only after a successful load, and it is the baseline that onBackPressed compares
     * against.
     */
    private QuickReplay replay;

    private void loadReplay(String replayId) {
        if (!TextUtils.isEmpty(replayId)) {
            HttpRequests.getInstance().getRequest("https://api.casenotes.example/qreplay/getone")
                    .addParams("id", replayId)
                    .build()
                    .execute(new QuickReplayParser() {
                        // A failed load leaves the box empty and replay null.
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onSuccess(QuickReplayReponse response) {
                            showReplay(response.getReplay());
                        }
                    });
        }
    }

    private void showReplay(QuickReplay replay) {
        if (replay != null) {
            this.replay = replay;
            inputEdit.setText(replay.getReplay());
            // Puts the cursor after the last character.
            inputEdit.setSelection(replay.getReplay().length());
        }

    }


    /**
     * Empty text shows a toast and sends nothing. An edit posts the id and the text, and an add
     * posts only the text. Only a success closes the screen, so on failure it stays open with the
     * text kept.
     */
    private void saveReplay(boolean edit) {
        String text = inputEdit.getEditableText().toString();

        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, R.string.ts_message);
            return;
        }
        (edit
                ? HttpRequests.getInstance().getRequest("https://api.casenotes.example/qreplay/edit")
                        .addParams("id", replayId)
                        .addParams("replay", text)
                : HttpRequests.getInstance().getRequest("https://api.casenotes.example/qreplay/add")
                        .addParams("replay", text))
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        finish();
                    }
                });
    }

    private void deleteReplay() {
        HttpRequests.getInstance().getRequest("https://api.casenotes.example/qreplay/del")
                .addParams("id", replayId)
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        finish();
                    }
                });

    }

    private InputDialog dialog;

    private void showConfirmDialog(String message) {
        dialog = new InputDialog(this, "", message);
        dialog.show();
        // The buttons are looked up after show(), since the dialog's content is created when it is
        // first shown.
        View confirm = dialog.findViewById(R.id.btn_ok);
        View cancel = dialog.findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Runs the request recorded in pendingAction, and each request closes the screen
                // itself on success.
                switch (pendingAction) {
                    case saveNewAction: {
                        saveReplay(false);
                        break;
                    }
                    case saveEditAction: {
                        saveReplay(true);
                        break;
                    }
                    case deleteAction: {
                        deleteReplay();

                    }
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling a save prompt discards the changes and closes the screen, while
                // cancelling a delete only closes the dialog.
                if (pendingAction != deleteAction) {
                    finish();
                }
            }
        });
    }


    /**
     * Starts at 0, which matches none of the constants below.
     */
    private int pendingAction;
    /**
     * Final fields with constant values can serve as switch labels. The numbers only need to
     * differ from each other.
     */
    private final int saveNewAction = 0x0101;
    private final int saveEditAction = 0x0102;
    private final int deleteAction = 0x0103;


}
