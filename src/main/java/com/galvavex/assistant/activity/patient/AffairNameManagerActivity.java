/*
 * Lets the user view and add schedule type names. The list is fetched with a POST and handed to a
 * swipe-menu RecyclerView adapter. The right title button opens an input dialog; a non-empty name
 * that is not one of four fixed names is stored in inputName and sent to the server, after which
 * the list is reloaded and the department schedule refresh flag is set.
 */
package com.galvavex.assistant.activity.patient;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.patient.adapter.AffairNameAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.AffairNameManager;
import com.galvavex.assistant.data.response.AffairNameManagerResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.AffairNameManagerParser;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_affair_name_manager)
public class AffairNameManagerActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;
	@ViewInject(R.id.btn_right)
	private ImageButton rightButton;
	@ViewInject(R.id.listView)
	private SwipeMenuRecyclerView recyclerView;
	@ViewInject(R.id.line)
	private View lineView;

	private AffairNameAdapter nameAdapter;
	private ArrayList<AffairNameManager> affairNameManagers;
	/**
	 * Holds the text accepted by the dialog; addAffairName reads it, so it must be set before that
	 * call.
	 */
	private String inputName;

	@Event(value = R.id.btn_left, type = View.OnClickListener.class)
	private void onClick_btnLeft(View v) {
		finish();
	}

	@Event(value = R.id.btn_right, type = View.OnClickListener.class)
	private void onClick_btnRight(View v) {
		showAddDialog();
	}

	/**
	 * Sets up a vertical swipe-menu list with dividers and bounce animations for opening and
	 * closing menus, then requests the names.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.mipmap.add_affair_remind);
		titleText.setText("管理日程类型");

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// Adds a divider between rows.
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).positionInsideItem(true).build());
		recyclerView.setOpenInterpolator(new BounceInterpolator());
		recyclerView.setCloseInterpolator(new BounceInterpolator());

		// The request is sent before the adapter exists; onSuccess calls setAffairNames on
		// nameAdapter, so the adapter must be assigned before the response is handled.
		loadAffairNames();
		nameAdapter = new AffairNameAdapter(this, recyclerView);
		recyclerView.setAdapter(nameAdapter);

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
	 * Opens an input dialog for a new schedule type. The OK handler validates before dismissing,
	 * so a rejected name leaves the dialog open with a toast.
	 */
	public void showAddDialog() {
		String title = getResources().getString(R.string.add_affair_name);
		final InputDialog dialog = new InputDialog(this, title, "");
		dialog.show();
		View btnOk = dialog.findViewById(R.id.btn_ok);
		View btnCancel = dialog.findViewById(R.id.btn_cancel);
		final EditText editText = (EditText) dialog.findViewById(R.id.et_input);
		editText.setHint("请输入日程类型名称");
		InputHelper.limitCharCount(editText, this);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputName = editText.getText().toString();
				// The four fixed names are checked first and rejected with an already-exists
				// toast; the comparison is exact, so a name with extra spaces passes. An empty
				// entry then gets the missing-type toast.
				if (inputName.equals("门诊") || inputName.equals("复查") || inputName.equals("住院") || inputName.equals("随访")) {
					ToastUtils.show(getBaseContext(), "日程名称已存在");
				} else if (TextUtils.isEmpty(inputName)) {
					ToastUtils.show(getBaseContext(), R.string.affair_no_inputtype);
				} else {
					// Dismisses before the request, so the dialog is gone whether or not the
					// request succeeds.
					dialog.dismiss();
					addAffairName();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the name as a GET parameter; parseJson returns null because the body is not used. On
	 * success the list is fetched again and the department schedule refresh flag is set; failures
	 * show nothing.
	 */
	private void addAffairName() {
		HttpRequests.getInstance()
				.getRequest("https://api.clinic-app.example/schedule/ScheType")
				.addParams("schedule_name", inputName)
				.build()
				.execute(new BaseCallback<Object>() {
					@Override
					public Object parseJson(JSONObject response) throws Exception {
						return null;
					}

					@Override
					public void onFailure() {

					}

					@Override
					public void onSuccess(Object response) {
						loadAffairNames();
						UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
					}
				});
	}

	/**
	 * Replaces the stored list with the response and hands it to the adapter; a failed load leaves
	 * the current rows in place.
	 */
	public void loadAffairNames() {
		HttpRequests.getInstance()
				.postRequest("https://api.clinic-app.example/schedule/ScheManageType")
				.build()
				.execute(new AffairNameManagerParser() {
					@Override
					public void onSuccess(AffairNameManagerResponse response) {
						affairNameManagers = response.getNameManagersList();
						nameAdapter.setAffairNames(affairNameManagers);
					}

					@Override
					public void onFailure() {

					}
				});
	}

}
