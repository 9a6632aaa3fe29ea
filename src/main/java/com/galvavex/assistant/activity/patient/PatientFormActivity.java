/*
 * Shows one server-hosted form for a patient in a web view, titled with the nickname passed in.
 * onCreate reads the table name, patient id and form id from the intent, configures the web view,
 * and loads the address from buildFormUrl in edit, not-read mode. When a page finishes loading,
 * the pull-to-refresh and loading indicators are ended.
 */
package com.galvavex.assistant.activity.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_patient_form)
public class PatientFormActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView titleView;

	@Event(value = R.id.btn_left, type = View.OnClickListener.class)
	private void onClick_btnLeft(View v) {
		onBackPressed();
	}

	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;

	@ViewInject(R.id.btn_right)
	private ImageButton rightButton;

	@ViewInject(R.id.web)
	PullToRefreshWebView webView;

	private String tableName;

	private String patientId;

	private String formId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tableName = getIntent().getStringExtra("table_name");
		patientId = getIntent().getStringExtra("patient_id");
		formId = getIntent().getStringExtra("form_id");
		String paramNickname = getIntent().getStringExtra("param_nickname");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		titleView.setText(paramNickname);
		WebSettings webSettings = webView.getRefreshableView().getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// onPageFinished ends the refresh and loading state for both the first load and any
		// pull-to-refresh reload.
		webView.getRefreshableView().setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.onRefreshComplete();
				dismissLoading();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}
		});

		String tableUrl = buildFormUrl(false, false);
		webView.getRefreshableView().loadUrl(tableUrl);
	}

	/**
	 * Builds the query from the app token and database name, the form table, and pid and id only
	 * when non-empty. The two flags then pick action=add or action=edit and is_read=1 or
	 * is_read=0. Example: table T, patient 12, no form id and (false, false) give the form=T,
	 * pid=12, action=edit and is_read=0 parameters.
	 */
	private String buildFormUrl(boolean isAdd, boolean isRead) {
		GalvaVexApp application = GalvaVexApp.getInstance();
		StringBuffer sb = new StringBuffer();
		sb.append("https://api.clinic-records.example/htdocs/htdocs");
		sb.append("?token=").append(application.getToken());
		sb.append("&dbname=").append(application.getDbName());
		sb.append("&form=").append(tableName);
		if (!TextUtils.isEmpty(patientId)) {
			sb.append("&pid=").append(patientId);
		}
		if (!TextUtils.isEmpty(formId)) {
			sb.append("&id=").append(formId);
		}
		if (isAdd) {
			sb.append("&action=add");
		} else {
			sb.append("&action=edit");
		}
		if (isRead) {
			sb.append("&is_read=1");
		} else {
			sb.append("&is_read=0");
		}
		return sb.toString();
	}
}
