/*
 * Shows a patient's saved records for one form table in a pull-to-refresh list, with a dropdown
 * under the title for switching tables. onCreate reads the table key, patient id, case list and
 * optional database name from the intent, titles the screen with the matching case name, and wires
 * the dropdown and the record list. loadFormList fetches the records for the current tableName and
 * patientId on every resume, pull-down and dropdown choice, and stores them in formDataList, which
 * the row click handler indexes. buildFormUrl composes the web form address that WebViewActivity
 * opens, either to edit a tapped record or to add one from the upload popup.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.patient.adapter.PatientFormListAdapter;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.common.CommonPhotoDialog;
import com.galvavex.assistant.data.CaseItem;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.PatientFormData;
import com.galvavex.assistant.data.response.PatientFormDataResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.PatientFormDataParser;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_patient_form_list)
public class PatientFormListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.iv_spinner)
    private ImageView spinnerIcon;
    @ViewInject(R.id.spinner)
    private ListView spinnerList;
    @ViewInject(R.id.listView)
    private PullToRefreshListView refreshListView;
    private CaseSpinnerAdapter spinnerAdapter;
    private PatientFormListAdapter formAdapter;
    private Animation spinnerAnimation;
    /**
     * Comes from the "select_result" intent extra; the dropdown rows, the title lookup and the
     * dropdown click handler all index this list, so its order defines the dropdown positions.
     */
    private List<CaseItem> caseItems;
    /**
     * Null until the first successful load, then replaced whole by each later success.
     */
    private List<PatientFormData> formDataList;
    /**
     * Key of the chosen case item; sent as table_name in the list request and as form in the web
     * URL, and changed when a dropdown row is picked.
     */
    private String tableName;
    private String patientId;
    /**
     * Optional; when empty the list request omits the database parameter and buildFormUrl falls
     * back to the app-wide database name.
     */
    private String databaseName;
    CommonPhotoDialog uploadPopup;

    @Event(type = View.OnClickListener.class, value = {R.id.tv_title})
    private void onClick_btnTitle(View v) {
        // The title's selected state doubles as the record of whether the dropdown is open, so
        // each tap flips both and rotates the arrow icon the matching way.
        if (titleText.isSelected()) {
            spinnerList.setVisibility(View.GONE);
            titleText.setSelected(false);
            spinnerAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.spinner_rotate_out);
        } else {
            spinnerList.setVisibility(View.VISIBLE);
            titleText.setSelected(true);
            spinnerAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.spinner_rotate_in);
        }
        // Fill-after keeps the icon at its final rotation once the animation ends, so the arrow
        // stays pointing in its new direction.
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        spinnerAnimation.setInterpolator(lin);
        spinnerIcon.setAnimation(spinnerAnimation);
        spinnerIcon.startAnimation(spinnerAnimation);
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_left)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_upload)
    private void onClick_btnUpload(View v) {
        showUploadPopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("title_id");
        tableName = getIntent().getStringExtra("table_name");
        patientId = getIntent().getStringExtra("patient_id");
        // caseItems must be non-null here, since the loop below and registerUpdateReceiver call
        // size() on it without a check.
        caseItems = getIntent().getParcelableArrayListExtra("select_result");
        databaseName = getIntent().getStringExtra("database");
        spinnerIcon.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.VISIBLE);
        // The first case whose key equals tableName supplies the title; if none matches, the title
        // keeps the layout's text.
        for (int i = 0; i < caseItems.size(); i++) {
            CaseItem caseItem = caseItems.get(i);
            if (TextUtils.equals(tableName, caseItem.getKey())) {
                titleText.setText(caseItem.getName());
                break;
            }
        }
        spinnerAdapter = new CaseSpinnerAdapter();
        spinnerList.setAdapter(spinnerAdapter);
        spinnerList.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(this);
        // Only pull-from-start is enabled, so onPullUpToRefresh is never needed and stays empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        formAdapter = new PatientFormListAdapter(this);
        refreshListView.setAdapter(formAdapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list's header views count toward the click position, so subtracting them
                // maps to an index into formDataList; with one header, a click at i = 3 reads
                // formDataList.get(2).
                int position = i - ((ListView) refreshListView.getRefreshableView()).getHeaderViewsCount();
                PatientFormData formData = formDataList.get(position);
                Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                // isAdd false and isView false yield action=edit and is_read=0, with the record's
                // data id appended as id.
                intent.putExtra("url_webview", buildFormUrl(false, false, formData.getData_id()));
                intent.putExtra("title_id", getString(R.string.patient_form_data));
                startActivity(intent);
            }
        });
        // Marks and scrolls the dropdown to the row whose key matches the table passed in the
        // intent.
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Reloading on every resume shows records added or edited in the web view after returning.
        loadFormList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadFormList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The dropdown position is used directly as the caseItems index, matching the order
        // CaseSpinnerAdapter draws its rows in.
        spinnerAdapter.setSelectedPosition(i);
        spinnerList.setVisibility(View.GONE);
        titleText.setSelected(false);
        // tableName is switched before loadFormList so the request and any later form URLs use the
        // newly chosen table.
        tableName = caseItems.get(i).getKey();
        titleText.setText(caseItems.get(i).getName());
        spinnerAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.spinner_rotate_out);
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        spinnerAnimation.setInterpolator(lin);
        spinnerIcon.setAnimation(spinnerAnimation);
        spinnerIcon.startAnimation(spinnerAnimation);
        loadFormList();
    }

    private void registerUpdateReceiver() {
        for (int i = 0; i < caseItems.size(); i++) {
            CaseItem caseItem = caseItems.get(i);
            if (TextUtils.equals(tableName, caseItem.getKey())) {
                spinnerAdapter.setSelectedPosition(i);
                spinnerList.setSelection(i);
                break;
            }
        }
    }

    /**
     * Draws caseItems straight from the activity field; selectedPosition marks the highlighted row
     * and is 0 until setSelectedPosition is called.
     */
    class CaseSpinnerAdapter extends BaseAdapter {
        private int selectedPosition;

        @Override
        public Object getItem(int i) {
            return getCaseItem(i);
        }

        @Override
        public int getCount() {
            return caseItems == null ? 0 : caseItems.size();
        }

        public CaseItem getCaseItem(int position) {
            return caseItems.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SpinnerViewHolder viewHolder;
            if (view == null) {
                viewHolder = new SpinnerViewHolder();
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_case_spinner, null);
                viewHolder.label = (TextView) view.findViewById(R.id.tv_label);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SpinnerViewHolder) view.getTag();
            }
            // Row views are recycled, so the selected state is set in both branches to clear a
            // highlight left from a reused row.
            if (selectedPosition == i) {
                viewHolder.label.setSelected(true);
            } else {
                viewHolder.label.setSelected(false);
            }
            CaseItem caseItem = getCaseItem(i);
            viewHolder.label.setText(caseItem.getName());
            return view;
        }
    }

    class SpinnerViewHolder {
        TextView label;
    }

    /**
     * Shows a blocking loading message, then issues a GET; both callbacks end the pull-to-refresh
     * and dismiss the message so neither indicator is left running after a failure.
     */
    private void loadFormList() {
        showLoading(getString(R.string.please_wait));
        GetBuilder requestBuilder = HttpRequests.getInstance().getRequest("https://api.clinic.example/patients/FormDateList");
        requestBuilder.addParams("table_name", tableName);
        requestBuilder.addParams("pid", patientId);
        if (!TextUtils.isEmpty(databaseName)) {
            requestBuilder.addParams("database", databaseName);
        }
        RequestCall requestCall = requestBuilder.build();
        requestCall.execute(new PatientFormDataParser() {
            @Override
            public void onFailure() {
                refreshListView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void onSuccess(PatientFormDataResponse data) {
                refreshListView.onRefreshComplete();
                dismissLoading();
                // The whole list is replaced each time; there is no paging.
                formDataList = data.getFormDataList();
                formAdapter.setItems(formDataList);
            }
        });
    }

    private void showUploadPopup() {
        String[] popData = getResources().getStringArray(R.array.pop_upload);
        uploadPopup = new CommonPhotoDialog(this, popData, new View.OnClickListener() {
            @Override
            public void onClick(View viewPop) {
                // The tag carries the index of the tapped option from the pop_upload array: 0
                // opens the image picker for this patient, 1 opens an empty add form.
                int index = (Integer) viewPop.getTag();
                switch (index) {
                    case 0:
                        Intent intentPhoto = new Intent(getBaseContext(), ImageSelectedActivity.class);
                        intentPhoto.putExtra("patient_id", patientId);
                        intentPhoto.putExtra("select_event_mode", Constant.EVENT_UPLOAD_CASE_IMG);
                        startActivity(intentPhoto);
                        // Finishing right after starting the picker removes this screen from the
                        // back stack, so leaving the picker does not return here.
                        finish();
                        break;
                    case 1:
                        Intent intentForm = new Intent(getBaseContext(), WebViewActivity.class);
                        // isAdd true with an empty data id yields action=add and is_read=0 with no
                        // id parameter.
                        intentForm.putExtra("url_webview", buildFormUrl(true, false, ""));
                        intentForm.putExtra("title_id", getString(R.string.patient_form_data));
                        startActivity(intentForm);
                        break;
                }
            }
        });
        uploadPopup.show();
    }

    /**
     * Builds base?token=..&dbname=..&form=..[&pid=..][&id=..]&action=add|edit&is_read=1|0; for
     * example, with databaseName empty, tableName "t", patientId "p" and dataId "7", it gives
     * ?token=T&dbname=D&form=t&pid=p&id=7&action=edit&is_read=0, where T and D come from the app
     * instance.
     */
    private String buildFormUrl(boolean isAdd, boolean isView, String dataId) {
        String html5Url = "https://api.clinic.example/htdocs/htdocs";
        GalvaVexApp app = GalvaVexApp.getInstance();
        StringBuilder html5PatientList = new StringBuilder();
        html5PatientList.append(html5Url);
        html5PatientList.append("?token=").append(app.getToken());
        if (TextUtils.isEmpty(databaseName)) {
            html5PatientList.append("&dbname=").append(app.getDbName());
        } else {
            html5PatientList.append("&dbname=").append(databaseName);
        }

        html5PatientList.append("&form=").append(tableName);
        if (!TextUtils.isEmpty(patientId)) {
            html5PatientList.append("&pid=").append(patientId);
        }
        if (!TextUtils.isEmpty(dataId)) {
            html5PatientList.append("&id=").append(dataId);
        }
        if (isAdd) {
            html5PatientList.append("&action=add");
        } else {
            html5PatientList.append("&action=edit");
        }
        if (isView) {
            html5PatientList.append("&is_read=1");
        } else {
            html5PatientList.append("&is_read=0");
        }
        return html5PatientList.toString();
    }
}
