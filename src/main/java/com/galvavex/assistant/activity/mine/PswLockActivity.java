/*
 * Lock screen that asks for a four-digit PIN: typed characters go into an EditText, and four dot
 * images mirror how many have been entered. When four characters are present they are compared
 * with the password held by the application object. In this code the activity finishes only when
 * they match. A wrong PIN clears the input, which runs the watcher again and deselects every dot.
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

/**
 * 数字密码解锁 Activity
 */

@ContentView(R.layout.ac_lock)
public class PswLockActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView title;

	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;

	@ViewInject(R.id.btn_right)
	private ImageButton rightButton;

	@ViewInject(R.id.iv_one)
	private ImageView pinImageOne;

	@ViewInject(R.id.iv_two)
	private ImageView pinImageTwo;

	@ViewInject(R.id.iv_three)
	private ImageView pinImageThree;

	@ViewInject(R.id.iv_four)
	private ImageView pinImageFour;

	@ViewInject(R.id.et_input)
	private EditText pinInput;

	@ViewInject(R.id.tv_ts)
	private TextView tipText;

	private ImageView[] pinImages;

	/**
	 * Number of characters that triggers a check, matching the four dot images.
	 */
	final private int pinLength = 4;

	private GalvaVexApp app;

	/**
	 * 屏蔽监听返回事件
	 */
	@Override
	protected void goBack2() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rightButton.setVisibility(View.GONE);
		title.setText(getString(R.string.ac_lock));

		// The field takes focus and the keyboard opens straight away, so the user can type without
		// tapping first.
		requestInputFocus(pinInput);
		InputHelper.showKeyboard(this, pinInput);

		app = GalvaVexApp.getInstance();

		pinImages = new ImageView[] { pinImageOne, pinImageTwo, pinImageThree, pinImageFour };

		// Returning false from onCreateActionMode keeps the text selection menu from opening, so
		// the PIN cannot be copied or pasted through it.
		pinInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

		pinInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Dots follow the trimmed length: with "12" the first two dots are selected and
				// the last two cleared.
				String value = s.toString().trim();
				char[] chars = value.toCharArray();

				if (chars == null || chars.length == 0) {
					for (ImageView pinImage : pinImages)
						pinImage.setSelected(false);
				} else {

					for (int i = 0; i < chars.length; i++)
						pinImages[i].setSelected(true);

					for (int i = chars.length; i < pinImages.length; i++)
						pinImages[i].setSelected(false);
				}

				// The check runs only at exactly four characters; a match closes the lock screen,
				// and a mismatch empties the field and shows a toast.
				if (value.length() == pinLength) {

					if (TextUtils.equals(app.getLockPassword(), value)) {
						finish();
					} else {
						pinInput.setText("");
						ToastUtils.showToast(getBaseContext(), "密码不正确,请重新输入");
					}
				}
			}
		});

		pinInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field moves the cursor to the end so new digits are always appended.
				int len = pinInput.getEditableText().toString().length();
				pinInput.setSelection(len);
			}
		});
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

	private void requestInputFocus(View v) {

		v.setFocusable(true);
		v.setFocusableInTouchMode(true);

		v.requestFocus();
	}
}
