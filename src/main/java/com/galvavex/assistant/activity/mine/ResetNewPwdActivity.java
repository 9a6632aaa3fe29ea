/*
 * Final step of a password reset: the user types the new password twice, and once both fields are
 * filled in and equal they are posted to the server. On success the login screen opens and this
 * activity finishes, so the user signs in again with the new password. On failure the screen stays
 * as it is.
 */
package com.galvavex.assistant.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.login.LoginActivity;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_reset_new_pwd)
public class ResetNewPwdActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView title;

	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;

	@ViewInject(R.id.btn_right)
	private ImageButton rightButton;

	@ViewInject(R.id.et_pwd)
	private EditText pwdInput;

	@ViewInject(R.id.et_pwd2)
	private EditText confirmPwdInput;

	@Event(R.id.btn_left)
	private void onClick_btnLeft(View view) {
		finish();
	}

	@Event(R.id.btn_finish)
	private void onClick_btnFinish(View view) {
		registerUpdateReceiver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);

		title.setText(getString(R.string.ac_reset));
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

	/**
	 * The checks run in order. If either field is empty, the fill-in message shows. If the values
	 * differ, the password message shows. Only two equal non-empty values reach the request, so
	 * "abc" and "abd" stop at the second check.
	 */
	private void registerUpdateReceiver() {

		String pwd = pwdInput.getEditableText().toString();
		String pwd2 = confirmPwdInput.getEditableText().toString();

		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2)) {
			ToastUtils.showToast(this, getString(R.string.ts_message));
		} else if (!TextUtils.equals(pwd, pwd2)) {
			ToastUtils.showToast(this, getString(R.string.login_msg_pwd));
		} else {

			// Both copies are sent, as newpass and newrepass.
			HttpRequests.getInstance().postRequest("https://server.example/user/updatepass")
					.addParams("newpass", pwd)
					.addParams("newrepass", pwd2)
					.build()
					.execute(new BaseResponseParser() {
						@Override
						public void onSuccess(BaseResponse response) {
							// The login screen is started before this one finishes, so the user
							// lands on it.
							startActivity(new Intent(getBaseContext(), LoginActivity.class));
							finish();
						}

						@Override
						public void onFailure() {

						}
					});
		}
	}

}
