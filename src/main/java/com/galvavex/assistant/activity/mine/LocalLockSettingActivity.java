/*
 * Turns the local lock off or sets a new one, depending on whether the app object already holds a
 * lock password when onCreate runs. With a password stored, typing it correctly clears it and
 * finishes; a wrong entry clears the field and shows a toast. With no password stored, the user
 * types a new one twice. The first entry is kept in firstInput, and awaitingFirstInput switches
 * the text watcher to the confirming step. Matching entries are saved with setLockPassword, and a
 * mismatch resets to the first step. Dots are lit per character as on the lock screen.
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_lock_setting)
public class LocalLockSettingActivity extends BaseActivity {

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

    /**
     * Finishing here leaves any stored lock password unchanged.
     */
    @Event(R.id.btn_left)
    private void onClick_btnLeft(View v) {
        this.finish();
    }

    private ImageView[] dotViews;

    private GalvaVexApp app;

    private final int passwordLength = 4;

    /**
     * Set once in onCreate: true when no lock password is stored, choosing the set-new path over
     * the verify-and-clear path.
     */
    private boolean settingNew = false;

    /**
     * True before the first entry of a new password and again after a mismatched confirmation, so
     * the next four characters start over.
     */
    private boolean awaitingFirstInput = true;

    /**
     * Holds the first entry until the second one is compared against it.
     */
    private String firstInput = "";

    private String secondInput = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //左按钮显示隐藏
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.ac_lock));

        // registerUpdateReceiver only makes the input field focusable and focused, and it runs
        // before the keyboard is requested.
        registerUpdateReceiver();

        InputHelper.showKeyboard(this, inputView);

        app = GalvaVexApp.getInstance();

        // Read once, so the mode stays fixed for the life of this screen even after
        // setLockPassword or clearLockPassword.
        settingNew = !app.hasLockPassword();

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
                // Leading and trailing spaces are not counted toward the four characters.
                String input = s.toString().trim();

                char[] inputChars = input.toCharArray();
                if (inputChars == null || inputChars.length == 0) {
                    for (ImageView dotView : dotViews) {
                        dotView.setSelected(false);
                    }
                } else {
                    // For two characters, dots 0 and 1 turn on and dots 2 and 3 turn off, so
                    // deletions are reflected.
                    for (int i = 0; i < inputChars.length; i++) {
                        dotViews[i].setSelected(true);
                    }
                    for (int i = inputChars.length; i < dotViews.length; i++) {
                        dotViews[i].setSelected(false);
                    }
                }

                // Every step below runs only when exactly four characters are present.
                if (input.length() == passwordLength) { // 输入完成

                    if (!settingNew) { // 输入原密码

                        // A correct existing password removes the lock and closes the screen; a
                        // wrong one stays on this screen with the field emptied.
                        if (TextUtils.equals(app.getLockPassword(), input)) {
                            app.clearLockPassword();
                            finish();
                        } else {
                            inputView.setText("");
                            ToastUtils.showToast(getBaseContext(), "密码不正确,请重新输入");
                        }

                    } else { // 设置新密码

                        if (awaitingFirstInput) { // 第一次输入

                            // The flag flips before the field is cleared, so the next
                            // four-character entry takes the confirming branch.
                            awaitingFirstInput = false;
                            firstInput = input;

                            // Clearing reruns this watcher with empty text, turning all dots off
                            // without reaching the length check.
                            inputView.setText("");

                            tipView.setText("请再次输入您的密码");

                        } else { // 第二次输入

                            secondInput = input;

                            // For example, first "1234" and second "1234" store "1234" and finish.
                            // First "1234" and second "1243" take the else branch.
                            if (TextUtils.equals(firstInput, secondInput)) {
                                app.setLockPassword(secondInput);

                                ToastUtils.showToast(getBaseContext(), "设置成功");

                                finish();

                            } else {
                                // Resetting the flag restarts setting the password; firstInput is
                                // overwritten by the next first entry.
                                awaitingFirstInput = true;

                                inputView.setText("");

                                tipView.setText("请输入您的密码");

                                ToastUtils.showToast(getBaseContext(), "两次密码不一致，请重新设置");
                            }
                        }
                    }
                }
            }
        });

        inputView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the cursor after the last character, so taps cannot place it mid-text.
                inputView.setSelection(inputView.getEditableText().toString().length());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics page and session tracking, closed in onPause under the same class name.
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
     * Gives the input field touch focus so the shown keyboard types into it.
     */
    private void registerUpdateReceiver() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
    }
}
