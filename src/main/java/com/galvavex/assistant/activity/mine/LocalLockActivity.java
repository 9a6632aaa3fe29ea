/*
 * Shows a four-character lock screen that closes once the password held by the app object is typed
 * in. Each change to the input field runs the text watcher, which lights one dot per typed
 * character. When four characters are present, it compares them with app.getLockPassword(). A
 * match finishes the activity, and a mismatch clears the field and shows a toast. The back key is
 * swallowed, so in this code a matching entry is the path that calls finish().
 */
package com.galvavex.assistant.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_lock)
public class LocalLockActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.iv_one)
    private ImageView dotOne;

    @ViewInject(R.id.iv_two)
    private ImageView dotTwo;

    @ViewInject(R.id.iv_three)
    private ImageView dotThree;

    @ViewInject(R.id.iv_four)
    private ImageView dotFour;

    @ViewInject(R.id.et_input)
    private EditText inputView;

    @ViewInject(R.id.tv_ts)
    private TextView tipView;

    private ImageView[] dotViews;

    private GalvaVexApp app;

    /**
     * Matches the four dots in dotViews; the check in afterTextChanged fires when the trimmed text
     * has exactly this many characters.
     */
    private final int passwordLength = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used right after this call, so they must be bound by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.ac_lock));

        // The field gets focus before the keyboard is requested, so typed characters land in it.
        enableFocus(inputView);

        InputHelper.showKeyboard(this, inputView);

        app = GalvaVexApp.getInstance();

        // Array order maps character index to dot, so the first character lights dotOne and the
        // fourth lights dotFour.
        dotViews = new ImageView[] {
                dotOne, dotTwo, dotThree, dotFour
        };

        // 去掉长按复制粘贴选择菜单
        inputView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            // Returning false here cancels the action mode, so a long press opens no copy or paste
            // menu over the field.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming drops leading and trailing spaces, so " 123" counts as three characters
                // and lights three dots.
                String input = s.toString().trim();

                char[] inputChars = input.toCharArray();
                if (inputChars == null || inputChars.length == 0) {
                    for (ImageView dotView : dotViews) {
                        dotView.setSelected(false);
                    }
                } else {
                    // For input "12", dots 0 and 1 are selected and the next loop deselects dots 2
                    // and 3. Deleting a character therefore turns its dot off again.
                    for (int i = 0; i < inputChars.length; i++) {
                        dotViews[i].setSelected(true);
                    }
                    for (int i = inputChars.length; i < dotViews.length; i++) {
                        dotViews[i].setSelected(false);
                    }
                }

                // For example, "1234" reaches length 4 and is checked, while "123" only updates
                // the dots.
                if (input.length() == passwordLength) { // 输入完成

                    // TextUtils.equals tolerates a null stored password; a four-character input
                    // never equals null, so nothing matches then.
                    if (TextUtils.equals(app.getLockPassword(), input)) {
                        finish();
                    } else {
                        // Clearing the text reruns afterTextChanged with empty input, which turns
                        // every dot off and skips the check because the length is 0.
                        inputView.setText("");
                        ToastUtils.showToast(getBaseContext(), "密码不正确,请重新输入");
                    }
                }
            }
        });

        inputView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the cursor to the end on each tap, so new characters append rather than
                // being inserted mid-text.
                inputView.setSelection(inputView.getEditableText().toString().length());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page and session tracking start here and are ended in onPause with the same class name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    // The lock screen cannot be dismissed with the back key
    @Override
    public void onBackPressed() {

    }

    /**
     * Makes the view focusable by touch as well as by key, then requests focus, so it can take
     * input at once.
     */
    private void enableFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

}
