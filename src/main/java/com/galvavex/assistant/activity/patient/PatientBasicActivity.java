/*
 * Loads a patient's basic-information fields from the server into an editable list, then saves
 * them back and moves on to the patient's case pages. Field rows come from a GET request into
 * formDataList, with a parallel valueList snapshot of their values. The back button compares the
 * two lists to decide whether to ask before leaving. A save posts the rows as a JSON array, and
 * the reply may report patients with the same name. The user can then resend the same data with a
 * force flag. The close flag set just before a save decides where a successful save leads.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.activity.patient.adapter.PatientBasicAdapter;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.common.SameNameListDialog;
import com.galvavex.assistant.data.FormData;
import com.galvavex.assistant.data.SameNameCase;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.FormDataListResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.FormDataListParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen fields are bound by the annotations, and onCreate must set them up before the first
 * request's callback uses the adapter.
 */
@ContentView(R.layout.ac_patient_basic)
public class PatientBasicActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleView;

	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;

	@ViewInject(R.id.btn_right)
	private TextView rightButton;

	@ViewInject(R.id.listView)
	private PullToRefreshListView formListView;

	@Event(value = R.id.btn_left, type = View.OnClickListener.class)
	private void onClick_btnLeft(View v) {
		onBackPressed();
	}

	/**
	 * Leaves close false, so a successful save opens the case view and finishes this screen
	 * instead of opening the web form.
	 */
	@Event(value = R.id.btn_right, type = View.OnClickListener.class)
	private void onClick_btnFinish(View v) {
		close = false;
		formDataJson = collectFormData();
		if (!TextUtils.isEmpty(formDataJson)) {
			savePatient(formDataJson);
		}

		// Both refresh flags are set even when collectFormData returned "" and nothing was sent.
		UserAppRefreshInfo.getInstance().setRefreshDeleteCaseDB(true);
		UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientFrag(true);
	}

	private PatientBasicAdapter adapter;
	/**
	 * Rows in server order; index i here matches index i in valueList.
	 */
	private ArrayList<FormData> formDataList = new ArrayList<>();

	private String patientId;

	private UserInfo userInfo;

	private InputDialog sameNameDialog;

	/**
	 * True only for saves started from the footer view; handleResponse reads it and clears it.
	 */
	private boolean close;

	/**
	 * Holds the "hassame" reply field, or null when that field is empty; only the value "Y" brings
	 * up the same-name list.
	 */
	private String hasSameName;

	private String sameNameMessage;
	private ArrayList<SameNameCase> sameNameCases = new ArrayList<>();
	private String sameNameListJson;

	private String formDataJson;

	/**
	 * "Y" after the user chose to continue despite a same-name match, "" after cancelling; it is
	 * sent as "force" only when non-empty.
	 */
	private String forceFlag;

	private InputDialog outDialog;

	private InputDialog closeDialog;

	/**
	 * Never changed here, so every case-view intent carries true.
	 */
	private boolean jumpToViewCase = true;

	private List<String> valueList;

	/**
	 * When true, collectFormData skips the required-field check.
	 */
	private boolean jumpFromViewCase;

	private SameNameListDialog sameNameListDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(null);
		userInfo = GalvaVexApp.getInstance().getUserInfo();
		String dbName = getIntent().getStringExtra("dbname");
		jumpFromViewCase = getIntent().getBooleanExtra("jump_from_viewcase", false);

		formDataList = new ArrayList<>();
		valueList = new ArrayList<String>();

		// An empty id means a new patient; the footer that opens the full form is only added for
		// an existing one.
		patientId = getIntent().getStringExtra("patient_id");
		if (patientId == null) {
			patientId = "";
		}
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.tv_finish);
		titleView.setText(getString(R.string.ac_patient_basic));
		adapter = new PatientBasicAdapter(this);
		formListView.setAdapter(adapter);
		View floorView = LayoutInflater.from(this).inflate(R.layout.patient_basic_floor, null);
		if (!TextUtils.isEmpty(patientId)) {
			formListView.getRefreshableView().addFooterView(floorView);
		}
		// The footer handler reads this flag, so it starts cleared for each opening of the screen.
		UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(false);
		floorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close = true;
				if (UserAppRefreshInfo.getInstance().isDataChangerPatientBasic()) {
					showSaveChangesDialog("您修改了患者信息，是否保存本次修改？");
					// The flag is cleared as soon as the prompt appears; the dialog's OK button
					// sets it back to true.
					UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(false);
				} else {
					String formDataStr = collectFormData();
					if (!TextUtils.isEmpty(formDataStr)) {
						savePatient(formDataStr);
					}
				}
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
	public void onBackPressed() {
		if (hasUnsavedChanges()) {
			showOutConfirm(getString(R.string.tip_is_edit));
		} else {
			finish();
		}
	}

	/**
	 * Despite its name, fetches the field list for patientId, which is sent even when empty, plus
	 * the optional "database" extra. On success it appends the rows, marks only the "name" key as
	 * required and records each starting value. Example: keys name and age give one required row,
	 * one optional row and two entries in valueList. A failure only hides the loading view,
	 * leaving the list empty.
	 */
	private void registerUpdateReceiver() {
		showLoading(getString(R.string.please_wait));
		GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.clinic-records.example/patients/PatientsBasic");
		getBuilder.addParams("p_id", patientId);
		String dbName = getIntent().getStringExtra("database");
		if (!TextUtils.isEmpty(dbName)) {
			getBuilder.addParams("database", dbName);
		}
		getBuilder.build().execute(new FormDataListParser() {
			@Override
			public void onFailure() {
				dismissLoading();
			}

			@Override
			public void onSuccess(FormDataListResponse response) {
				dismissLoading();
				if (response.getFormList() != null && response.getFormList().size() > 0) {
					formDataList.addAll(response.getFormList());
				}
				for (FormData data : formDataList) {
					if (data.getKey().equals("name")) {
						data.setNeccessary(true);
					} else {
						data.setNeccessary(false);
					}
					valueList.add(data.getValue());
				}
				adapter.setData(formDataList);
			}
		});
	}

	/**
	 * Posts p_id and the JSON rows, plus "force" and "database" when set. parseResponse runs first
	 * and fills the same-name fields and patientId, and then handleResponse acts on them.
	 */
	private void savePatient(final String formDataStr) {
		showLoading("");
		// keep the data so a forced retry after a same-name prompt sends it again
		formDataJson = formDataStr;

		PostFormBuilder postBuilder = HttpRequests.getInstance().postRequest("https://api.clinic-records.example/record/PatientsUpdata").addParams("p_id", patientId).addParams("data", formDataStr);
		if (!TextUtils.isEmpty(forceFlag)) {
			postBuilder.addParams("force", forceFlag);
		}

		String dbName = getIntent().getStringExtra("database");
		if (!TextUtils.isEmpty(dbName)) {
			postBuilder.addParams("database", dbName);
		}

		postBuilder.build().execute(new BaseCallback() {
			@Override
			public Object parseJson(JSONObject json) throws Exception {
				return parseResponse(json);
			}

			@Override
			public void onFailure() {
				dismissLoading();
			}

			@Override
			public void onSuccess(Object response) {
				handleResponse((BaseResponse) response);

			}

			public BaseResponse parseResponse(JSONObject json) throws Exception {
				BaseResponse response = new BaseResponse();
				response.setCode(json.optInt("code"));
				response.setMessage(json.optString("info"));
				// optString gives "" when "pid" is missing, so a reply without it clears
				// patientId; for a new patient this is how the server-assigned id reaches later
				// navigation.
				patientId = json.optString("pid");
				if (!TextUtils.isEmpty(json.optString("hassame"))) {
					hasSameName = json.optString("hassame");
				} else {
					hasSameName = null;
				}
				String diseaseWord = null;
				if (!TextUtils.isEmpty(json.optString("disease_word"))) {
					diseaseWord = json.optString("disease_word");
				}
				String name = "";
				if (!TextUtils.isEmpty(json.optString("name"))) {
					name = json.optString("name");
				}
				// Without "disease_word" in the reply, the app's current database word names the
				// database in the prompt.
				if (diseaseWord == null) {
					diseaseWord = GalvaVexApp.getInstance().getDbNameWord();
				}
				sameNameMessage = "【" + diseaseWord + "】数据库中已存在姓名为" + "\"" + name + "\"" + "的病历，是否继续新增病历？";
				// The "info" key also fills the message set above, and is parsed as a same-name
				// case list here; a non-array value leaves the list empty.
				if (!TextUtils.isEmpty(json.optString("info"))) {
					String infoJson = json.optString("info");
					try {
						sameNameCases = (ArrayList<SameNameCase>) JSONArray.parseArray(infoJson, SameNameCase.class);
					} catch (Exception e) {
						sameNameCases = new ArrayList<>();
					}
				}
				return response;
			}

			// A same-name reply only shows the list and stops, and the user's choice may call
			// savePatient again. Otherwise a footer-started save opens the full home form in a web
			// view and keeps this screen. Any other save opens the old or new case view and
			// finishes.
			public void handleResponse(BaseResponse response) {
				dismissLoading();
				UserAppRefreshInfo.getInstance().setRefreshDeleteCaseDB(true);
				if (hasSameName != null && hasSameName.equals("Y")) {
					showSameNameCases(sameNameMessage, sameNameCases);
				} else {
					if (close) {
						close = false;

						String homeUrl;
						// dbName here is the "database" extra read in savePatient; when present it
						// is appended to the web form query.
						if (TextUtils.isEmpty(dbName)) {
							homeUrl = "https://api.clinic-records.example/htdocs/htdocs?dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken() + "&form=home&is_read=0&action=edit&id=" + patientId + "&userid=" + userInfo.getUserid();
						} else {
							homeUrl = "https://api.clinic-records.example/htdocs/htdocs?dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getToken() + "&form=home&is_read=0&action=edit&id=" + patientId + "&userid=" + userInfo.getUserid() + "&database=" + dbName;
						}

						// Re-records the current values as saved, so a later back press does not
						// report changes.
						valueList.clear();
						for (FormData data : formDataList) {
							if (data.getKey().equals("name")) {
								data.setNeccessary(true);
							} else {
								data.setNeccessary(false);
							}
							valueList.add(data.getValue());
						}

						Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
						intent.putExtra("url_webview", homeUrl);
						intent.putExtra("title_id", getString(R.string.patient_form_data));
						intent.putExtra("from", "ViewCaseActivity");
						intent.putExtra("database", dbName);
						startActivity(intent);
					} else {
						// With a database extra the case-view style is chosen for that database;
						// without it, the global case mode decides.
						if (!TextUtils.isEmpty(dbName)) {
							if (ScreenUtils.isNewCaseModeDb(dbName)) {
								Intent intent = new Intent(getBaseContext(), ViewCaseActivityNew.class);
								intent.putExtra("patient_id", patientId);
								intent.putExtra("database", dbName);
								intent.putExtra("jump_to_viewcase", jumpToViewCase);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getBaseContext(), ViewCaseActivity.class);
								intent.putExtra("patient_id", patientId);
								intent.putExtra("database", dbName);
								intent.putExtra("jump_to_viewcase", jumpToViewCase);
								startActivity(intent);
							}
						} else {
							if (ScreenUtils.isNewCaseMode()) {
								Intent intent = new Intent(getBaseContext(), ViewCaseActivityNew.class);
								intent.putExtra("patient_id", patientId);
								intent.putExtra("database", dbName);
								intent.putExtra("jump_to_viewcase", jumpToViewCase);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getBaseContext(), ViewCaseActivity.class);
								intent.putExtra("patient_id", patientId);
								intent.putExtra("database", dbName);
								intent.putExtra("jump_to_viewcase", jumpToViewCase);
								startActivity(intent);
							}
						}

						// Only this branch finishes, so after the web form closes the user returns
						// to this screen.
						finish();
					}
				}
			}
		});
	}

	/**
	 * The list gets a fixed 275dp height when the stored list has more than two cases; otherwise
	 * InputHelper sizes it. Continue resends the kept formDataJson with force "Y", while cancel
	 * only clears the flag.
	 */
	private void showSameNameCases(String message, ArrayList<SameNameCase> sameNameCases) {
		sameNameListDialog = new SameNameListDialog(activity, "新增病历", message, "继续", "取消");
		sameNameListDialog.show();
		View btn_ok = sameNameListDialog.findViewById(R.id.btn_ok);
		View btn_cancel = sameNameListDialog.findViewById(R.id.btn_cancel);
		View line = sameNameListDialog.findViewById(R.id.line);
		ListView listView = (ListView) sameNameListDialog.findViewById(R.id.listView);
		View line_dash = sameNameListDialog.findViewById(R.id.line_dash);
		line_dash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		line.setVisibility(View.GONE);
		sameNameListDialog.setSameNameCases(sameNameCases);
		InputHelper.setListViewHeight(listView);
		if (this.sameNameCases.size() > 2) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = DensityUtils.dp2px(275.0F);
			listView.setLayoutParams(params);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sameNameListDialog.dismiss();
				forceFlag = "Y";
				savePatient(formDataJson);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sameNameListDialog.dismiss();
				forceFlag = "";
			}
		});
	}

	private void showSameNameDialog(String title, String content) {
		sameNameDialog = new InputDialog(this, title, content, "继续", "取消");
		sameNameDialog.show();
		View btn_ok = sameNameDialog.findViewById(R.id.btn_ok);
		View btn_cancel = sameNameDialog.findViewById(R.id.btn_cancel);
		TextView title_text = (TextView) sameNameDialog.findViewById(R.id.title);
		View line = sameNameDialog.findViewById(R.id.line);
		title_text.setHeight(DensityUtils.dp2px(55));
		line.setVisibility(View.GONE);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forceFlag = "Y";
				savePatient(formDataJson);
				sameNameDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forceFlag = "";
				sameNameDialog.dismiss();
			}
		});
	}

	/**
	 * Turns each row into {"name": key, "value": value} in list order. Example: one row with key
	 * name and value Li gives [{"name":"name","value":"Li"}]. A required row with an empty value
	 * shows a toast and returns "", which every caller treats as "do not save". An empty list
	 * gives "[]", which is still saved.
	 */
	private String collectFormData() {
		org.json.JSONArray formDataArray = new org.json.JSONArray();
		try {
			for (FormData data : formDataList) {
				if (!jumpFromViewCase) {
					if (data.isNeccessary() && TextUtils.isEmpty(data.getValue())) {
						ToastUtils.show(this, data.getName() + getString(R.string.ts_name_message));
						return "";
					}
				}
				JSONObject object = new JSONObject();
				object.put("name", data.getKey());
				object.put("value", data.getValue());
				formDataArray.put(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formDataArray.toString();
	}

	/**
	 * Compares each row with the value recorded at load or last successful footer save;
	 * TextUtils.equals treats two nulls as equal.
	 */
	private boolean hasUnsavedChanges() {
		boolean isChange = false;
		for (int i = 0; i < formDataList.size(); i++) {
			FormData data = formDataList.get(i);
			String value = data.getValue();
			if (!TextUtils.equals(value, valueList.get(i))) {
				isChange = true;
				break;
			}
		}
		return isChange;
	}

	//保存修改确认dialog
	private void showSaveChangesDialog(String msg) {
		// OK collects and saves the rows, then sets the changed flag again; cancel only closes the
		// dialog and leaves the data unsaved.
		closeDialog = new InputDialog(this, "", msg);
		closeDialog.show();
		View btn_ok = closeDialog.findViewById(R.id.btn_ok);
		View btn_cancel = closeDialog.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				closeDialog.dismiss();
				String formDataStr = collectFormData();
				if (!TextUtils.isEmpty(formDataStr)) {
					savePatient(formDataStr);
				}
				UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(true);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog.dismiss();
			}
		});
	}

	//页面退出确认dialog
	private void showOutConfirm(String msg) {
		// OK saves without touching close, so the case view follows on success. Cancel discards
		// the edits and finishes.
		outDialog = new InputDialog(this, "", msg);
		outDialog.show();
		View btn_ok = outDialog.findViewById(R.id.btn_ok);
		View btn_cancel = outDialog.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				outDialog.dismiss();
				String formDataStr = collectFormData();
				if (!TextUtils.isEmpty(formDataStr)) {
					savePatient(formDataStr);
				}

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outDialog.dismiss();
				finish();
			}
		});
	}
}
