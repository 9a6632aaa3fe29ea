/*
 * Shows one schedule reminder for a patient, identified by the wx_pid and schedule_id intent
 * extras. The detail is fetched from the server on create and on each resume, written into the
 * views, and its patient name kept for editing. Edit fetches the editable fields and opens
 * AffairRemindActivity with them; delete asks for confirmation, posts the deletion, closes the
 * screen and sets a shared refresh flag. Opened from the department schedule list, the screen also
 * shows a more icon and lets the patient row open PatientInfoActivity.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.AffairDetail;
import com.galvavex.assistant.data.EditAffair;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.AffairDetailResponse;
import com.galvavex.assistant.data.response.EditAffairResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.AffairDetailParser;
import com.galvavex.assistant.http.parser.EditAffairParser;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_affair_detail)
public class AffairDetailActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_wx_img)
	private ImageView wxImage;
	@ViewInject(R.id.iv_more)
	private ImageView moreImage;
	@ViewInject(R.id.tv_name)
	private TextView nameText;
	@ViewInject(R.id.tv_time)
	private TextView timeText;
	@ViewInject(R.id.tv_week)
	private TextView weekText;
	@ViewInject(R.id.tv_affair_name)
	private TextView affairNameText;
	@ViewInject(R.id.tv_remind)
	private TextView remindText;
	@ViewInject(R.id.tv_remark)
	private TextView remarkText;
	@ViewInject(R.id.tv_remind_name)
	private TextView remindNameText;
	@ViewInject(R.id.rl_followup_plan)
	private RelativeLayout followupPlanLayout;
	@ViewInject(R.id.tv_plan_name)
	private TextView planNameText;
	
	private InputDialog dialog;
    /**
     * Latest detail request; loadAffairDetail cancels the previous one before replacing it.
     */
    RequestCall requestCall;

	private String scheduleId;
	private String patientName;
	private String wxPid;
	/**
	 * Neither this flag nor jumpFromAffairDetail is reassigned in this class, so the edit and
	 * patient-info screens always receive true for them.
	 */
	private boolean editAffair = true;
	/**
	 * Set from the launching intent; it shows the more icon and enables navigation from the
	 * patient row.
	 */
	private boolean fromDepartAffair;
	private boolean jumpFromAffairDetail = true;

	@Event(value = R.id.btn_left, type = View.OnClickListener.class)
	private void onClick_btnLeft(View v) {
		finish();
	}
	
	@Event(value = R.id.btn_delete, type = View.OnClickListener.class)
	private void onClick_btnDelete(View v){
		showDeleteDialog();
	}

	/**
	 * Each call builds a new dialog into the field. Confirm dismisses it before starting the
	 * delete request; cancel only dismisses.
	 */
	private void showDeleteDialog() {
		dialog=new InputDialog(this, "","确认删除该日程提醒？");
		dialog.show();
		Button btnOk=(Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setText(getString(R.string.btn_delete));
		View btnCancel=dialog.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteAffair();	
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Event(value = R.id.btn_edit,type = View.OnClickListener.class)
	private void onClick_btnEdit(View v){
		openEditAffair();
	}
	
	/**
	 * Only a screen opened from the department schedule list navigates to the patient; otherwise
	 * the tap does nothing.
	 */
	@Event(value = R.id.rl_patient,type = View.OnClickListener.class)
	private void onClick_rlPatient(View v) {
		if (fromDepartAffair) {
			Intent intent = new Intent(this, PatientInfoActivity.class);
			intent.putExtra("jump_from_affair_detail", jumpFromAffairDetail);
			intent.putExtra("wx_pid", wxPid);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three extras are read before the first load, since loadAffairDetail sends wx_pid and
		// schedule_id.
		fromDepartAffair = getIntent().getBooleanExtra("jump_from_depart_affair", false);
		wxPid = getIntent().getStringExtra("wx_pid");
		scheduleId = getIntent().getStringExtra("schedule_id");
		titleText.setText("日程详情");
		if (fromDepartAffair) {
			moreImage.setVisibility(View.VISIBLE);
		} else {
			moreImage.setVisibility(View.GONE);
		}
		loadAffairDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the one right after onCreate, so the request started
		// there is cancelled and sent again. When the shared refresh flag is set, a second call
		// replaces this one once more and the flag is cleared so it acts only once.
		loadAffairDetail();
		if (UserAppRefreshInfo.getInstance().isRefreshAffairDetail()) {
			loadAffairDetail();
			UserAppRefreshInfo.getInstance().setRefreshAffairDetail(false);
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
	protected void onDestroy() {
		super.onDestroy();
        // Only the most recent detail request is kept; earlier calls from onCreate or onResume
        // are cancelled when a newer one starts.
        if (requestCall != null) {
            requestCall.cancel();
        }
	}

	/**
	 * parseJson returns null because only success matters here. On success the screen closes and
	 * the department schedule refresh flag on UserAppRefreshInfo is set; a failure leaves the
	 * screen unchanged.
	 */
	private void deleteAffair() {
		HttpRequests.getInstance()
				.postRequest("https://api.clinic-app.example/schedule/ScheDel")
				.addParams("wx_pid", wxPid)
				.addParams("schedule_id", scheduleId)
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
						finish();
						UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
					}

				});
	}

	/**
	 * Fetches the editable fields by wx_pid and schedule_id and hands them to
	 * AffairRemindActivity. patientName comes from the last shown detail, so it is null if no
	 * detail response has arrived yet.
	 */
	private void openEditAffair() {
		HttpRequests.getInstance().postRequest("https://api.clinic-app.example/schedule/ScheEdit")
		.addParams("wx_pid", wxPid)
		.addParams("schedule_id", scheduleId)
		.build()
		.execute(new EditAffairParser() {
			
			@Override
			public void onSuccess(EditAffairResponse response) {
				EditAffair editAffair = response.getEditAffair();
				Intent intent = new Intent(AffairDetailActivity.this, AffairRemindActivity.class);
				intent.putExtra("patient_info",patientName);
				intent.putExtra("affair_name", editAffair.getSchedule_name());
				intent.putExtra("affair_time", editAffair.getSchedule_time());
				intent.putExtra("remind_time", editAffair.getRemind_time());
				intent.putExtra("id", editAffair.getId());
				intent.putExtra("comment", editAffair.getComment());
				intent.putExtra("wx_pid", wxPid);
				intent.putExtra("remind_patient", editAffair.getRemind_patient());
				intent.putExtra("remind_doctor", editAffair.getRemind_user());
				intent.putExtra("edit_affair", AffairDetailActivity.this.editAffair);
				intent.putExtra("jump_from_affair_detail", jumpFromAffairDetail);
				startActivity(intent);
			}
			
			@Override
			public void onFailure() {
				
			}
		});
	}


	/**
	 * Fills the views from one detail record and stores the patient name for the edit screen. The
	 * week label is derived from the formatted date string, not from the raw time.
	 */
	private void showAffairDetail(final AffairDetail affair) {
		patientName = affair.getWx_username();
		nameText.setText(patientName);
		timeText.setText(DateUtils.formatDateTime(affair.getSchedule_time()));
		String date = DateUtils.formatDate(affair.getSchedule_time());
		weekText.setText(DateUtils.getWeekDay(date));
		affairNameText.setText(affair.getSchedule_name());
		remindText.setVisibility(View.VISIBLE);
        remindNameText.setText(affair.getRemind_text());
		remindNameText.setPadding(0, 0, DensityUtils.dp2px(-1.0F), 0);
		// getComment must not be null here; an empty comment shows a placeholder instead of a
		// blank line.
		if (affair.getComment().equals("")) {
			remarkText.setText("无");
		} else {
			remarkText.setText(affair.getComment());
		}
		// The follow-up plan row is made visible and clickable only when a plan name exists;
		// otherwise its visibility stays as the layout sets it.
		if (!TextUtils.isEmpty(affair.getFp_name())) {
			followupPlanLayout.setVisibility(View.VISIBLE);
			planNameText.setText(affair.getFp_name());
			followupPlanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
					intent.putExtra("url_webview", affair.getFp_url());
					startActivity(intent);
				}
			});
		}
		
		// The avatar URL is loaded through Glide with a circular crop, showing the doctor icon
		// until the image arrives.
		Glide.with(this)
		.load(Uri.parse(affair.getWx_img()))
		.transform(new CircleCropTransformation(this))
		.placeholder(R.mipmap.icon_doctor)
		.crossFade()
		.into(wxImage);
	}

	/**
	 * Cancelling first keeps only one detail request running, so an older response does not
	 * overwrite the views after a newer request starts.
	 */
	private void loadAffairDetail() {
        if (requestCall != null) {
            requestCall.cancel();
        }
        requestCall = HttpRequests.getInstance()
				.postRequest("https://api.clinic-app.example/schedule/ScheDetail")
				.addParams("wx_pid", wxPid)
				.addParams("schedule_id", scheduleId)
				.build();
        requestCall.execute(new AffairDetailParser() {
        	
        	@Override
        	public void onSuccess(AffairDetailResponse response) {
        		AffairDetail affairDetail = response.getAffairDetail();
        		showAffairDetail(affairDetail);
        	}
        	
        	@Override
        	public void onFailure() {
        		
        	}
        });
	}

}
