/*
 * Shows a paged, pull-to-refresh list of medical records filtered by the extras the caller put
 * into the launching Intent. onCreate reads those extras, sets the title, description and
 * right-hand button, and loads page 1; loadCases copies the filter extras into each list request
 * and merges the reply into records, which RecordAdapter shows as a flat list. In WeChat-link mode
 * (wx_pid present) a row tap calls linkCase, which may ask the user to confirm moving an existing
 * link and then resend with a force flag; otherwise a long press opens label selection.
 * reloadOnResume and a global refresh flag make the list reload from page 1 when the user comes
 * back.
 */
package com.galvavex.assistant.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.fragment.SearchActivity;
import com.galvavex.assistant.activity.fragment.search.CaseListAdapter;
import com.galvavex.assistant.activity.label.LabelManagerActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.MonthGroupCase;
import com.galvavex.assistant.data.PatientBookInfo;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.CaseListResponse;
import com.galvavex.assistant.http.ApiUrls;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.CaseListParser;
import com.galvavex.entity.MedicalRecord;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 病历列表：按调用方给的条件（标签、月份、收藏、随访、高级搜索、关键字）分页列出病历；
 * 带 wx_pid 时点选病历即把该微信患者关联到病历。
 */
@ContentView(R.layout.ac_case_list)
public class CaseListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /** Extras passed on to the list request under the same names; true booleans go as "1". */
    private static final String[] FILTERS = {"order_field", "case_datetime", "label_id", "case_is_colletion",
            "group_id", "case_is_followup", "case_forms_code", "keyword", "wx_pid", "database"};

    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btn_right)
    private TextView btnRight;
    @ViewInject(R.id.tv_desc)
    private TextView tvDesc;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    /**
     * Never null after onCreate; an Intent without extras gets an empty Bundle, so loadCases sends
     * only the page.
     */
    private Bundle extras;
    private String labelId;
    private String labelType;
    private String caseFormsCode;
    private String wxPid;
    private String database;
    private boolean isCaseList;
    private boolean fromAdvanceSearch;

    /**
     * Last page loaded successfully; a pull-up asks for page + 1, and a failed load leaves it
     * unchanged so the same page is tried again.
     */
    private int page = 1;
    private final List<MedicalRecord> records = new ArrayList<>();
    private RecordAdapter adapter;
    private boolean reloadOnResume;

    /**
     * Remembered so the confirm dialog can name the case and resend the link for the same record.
     */
    private MedicalRecord linkRecord;
    /**
     * Read from the raw link reply before onSuccess runs; "Y" with no forceFlag makes onSuccess
     * ask for confirmation instead of finishing.
     */
    private String hasGuan;
    /**
     * Null for a first link attempt (reset on each row tap) and "Y" after the user confirms, when
     * linkCase adds it as qxforce.
     */
    private String forceFlag;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        // Set before leaving so that onResume reloads page 1 when the user returns from the label
        // or search page.
        reloadOnResume = true;
        // The same button leads to the label manager for advanced-search results and to the search
        // page otherwise, matching the text set in onCreate.
        if (fromAdvanceSearch) {
            Intent intent = new Intent(this, LabelManagerActivity.class);
            intent.putExtra("jump_from_caselist", true);
            intent.putExtra("labelall", true);
            intent.putExtra("case_forms_code", caseFormsCode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("jump_from_caselist", true);
            intent.putExtra("label_id", labelId);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getIntent().getExtras() can be null when the launcher put no extras.
        extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        isCaseList = intent.getBooleanExtra("is_case_list", false);
        labelId = intent.getStringExtra("label_id");
        labelType = intent.getStringExtra("label_type");
        caseFormsCode = intent.getStringExtra("case_forms_code");
        fromAdvanceSearch = intent.getBooleanExtra("jump_from_advancesearch", false);
        wxPid = intent.getStringExtra("wx_pid");
        database = intent.getStringExtra("database");

        btnLeft.setVisibility(View.VISIBLE);
        String title = intent.getStringExtra("table_name");
        // A WeChat-link list with no given title falls back to the associated-case string.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(wxPid))
            title = getString(R.string.ac_associated_case);
        tvTitle.setText(title);
        // In link mode the database name is shown; otherwise a label list shows its rule
        // description. An empty value leaves the description hidden, and a later list reply may
        // replace it.
        if (!TextUtils.isEmpty(wxPid)) {
            showDesc(intent.getStringExtra("dbname"));
        } else if (!TextUtils.isEmpty(labelId)) {
            showDesc(intent.getStringExtra("rules_desc"));
        }

        if (fromAdvanceSearch) {
            btnRight.setText("批量打标签");
            btnRight.setVisibility(View.VISIBLE);
        } else if (!isCaseList && !TextUtils.isEmpty(labelId) && "2".equals(labelType)) {
            btnRight.setText("设置规则");
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.GONE);
        }

        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        loadCases(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either this page's own flag or the global delete flag triggers a reload; both are
        // cleared first so the next resume does not reload again.
        if (reloadOnResume || UserAppRefreshInfo.getInstance().isRefreshDeleteCaseList()) {
            reloadOnResume = false;
            UserAppRefreshInfo.getInstance().setRefreshDeleteCaseList(false);
            loadCases(1);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadCases(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadCases(page + 1);
    }

    private void showDesc(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvDesc.setText(text);
            tvDesc.setVisibility(View.VISIBLE);
        }
    }

    private void loadCases(final int pageNo) {
        GetBuilder request = HttpRequests.getInstance().getRequest(ApiUrls.ALL_PATIENTS_LIST_URL)
                .addParams("page", String.valueOf(pageNo));
        for (String name : FILTERS) {
            // extras.get returns any stored type: true Booleans are sent as "1", false ones are
            // left out, and other values are sent through toString unless empty. For example,
            // case_is_colletion=true and keyword="" add only case_is_colletion=1.
            Object value = extras.get(name);
            if (value instanceof Boolean) {
                if ((Boolean) value)
                    request.addParams(name, "1");
            } else if (value != null && !TextUtils.isEmpty(value.toString())) {
                request.addParams(name, value.toString());
            }
        }
        request.build().execute(new CaseListParser() {
            @Override
            public void onFailure() {
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(CaseListResponse response) {
                listView.onRefreshComplete();
                // The page counter moves only once a reply arrives, so overlapping pull-ups cannot
                // skip a page that failed.
                page = pageNo;
                // Page 1 replaces the list (pull-down or reload); later pages are appended.
                if (pageNo == 1)
                    records.clear();
                if (response.getmPatientList() != null)
                    records.addAll(response.getmPatientList());
                // The adapter gets the list and copies it into a new group on each call.
                adapter.setRecords(records);
                // Pull-up stays on while fewer records are held than the server total. For
                // example, 40 held of 45 keeps BOTH; after the next page brings 45, only pull-down
                // remains.
                listView.setMode(records.size() < response.getTotal()
                        ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);

                PatientBookInfo book = response.getBookInfo();
                // The patient's book info takes priority over the label description; the
                // description stays as it was when neither is present.
                if (book != null) {
                    showDesc(book.getBook_name() + "  " + book.getBook_sex() + "   " + book.getBook_phone());
                } else if (response.getLabelNewData() != null) {
                    showDesc(response.getLabelNewData().getLabel_desc());
                }
            }
        });
    }

    private void chooseLabels(MedicalRecord record) {
        Intent intent = new Intent(this, LabelManagerActivity.class);
        intent.putExtra("jump_from_caselist", true);
        // The label manager gets the case's record number and opens in choose mode for this one
        // case.
        intent.putExtra("choose_case_id", record.getRecordNo());
        startActivity(intent);
    }

    /**
     * 微信患者关联病历。The server answers hasguan "Y" when the case is linked to another WeChat
     * patient; after the user confirms, the request is sent again with qxforce=Y.
     */
    private void linkCase(MedicalRecord record) {
        linkRecord = record;
        showLoading(getString(R.string.please_wait));
        // qxforce is added only on the confirmed resend, so the first request never forces the
        // link.
        PostFormBuilder post = HttpRequests.getInstance().postRequest(ApiUrls.WX_CASE_PATIENT_URL);
        if (!TextUtils.isEmpty(forceFlag))
            post.addParams("qxforce", forceFlag);
        post.addParams("wx_pid", wxPid)
                .addParams("pid", record.getRecordNo())
                .addParams("database", database)
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public BaseResponse parseResponse(JSONObject object) throws Exception {
                        hasGuan = object.optString("hasguan");
                        // Only hasguan is captured here; the base parser still builds the response
                        // that reaches onSuccess.
                        return super.parseResponse(object);
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        // A forced resend skips this check, so a confirmed link always ends in the
                        // refresh flags and finish.
                        if ("Y".equals(hasGuan) && TextUtils.isEmpty(forceFlag)) {
                            showForceDialog();
                            return;
                        }
                        // These flags make the affair, chat list and follow-up attention pages
                        // reload when they next check them.
                        UserAppRefreshInfo.getInstance().setRefreshDepartAffair(true);
                        UserAppRefreshInfo.getInstance().setRefreshChatList(true);
                        UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(true);
                        finish();
                    }
                });
    }

    private void showForceDialog() {
        // The message quotes the case name from linkRecord and asks whether to move the link to
        // the current patient.
        final InputDialog dialog = new InputDialog(this, "", "\"" + linkRecord.getName() + "\"已关联其他微信患者，是否改为关联当前患者？");
        dialog.show();
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is set before linkCase so the resend carries qxforce=Y; cancelling
                // leaves it null and nothing is resent.
                forceFlag = "Y";
                linkCase(linkRecord);
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The month-list adapter's case rows for a flat list: the records go in as one group and the
     * group's header row is skipped. A tap opens the case as in the month list, or links it when
     * a WeChat patient is being linked; a long press picks labels for the case.
     */
    private class RecordAdapter extends CaseListAdapter {

        RecordAdapter() {
            super(CaseListActivity.this);
        }

        void setRecords(List<MedicalRecord> list) {
            // The zero date only fills the group's header row, which getCount and getItem hide.
            MonthGroupCase group = new MonthGroupCase();
            group.setDate_time(0L);
            // A copy is stored, so later changes to records do not show until setRecords is called
            // again.
            group.setMonth_group_case(new ArrayList<>(list));
            setGroups(Collections.singletonList(group));
        }

        @Override
        public int getCount() {
            // One row fewer than the parent reports, to drop the header; max keeps an empty
            // adapter at 0 instead of -1.
            return Math.max(super.getCount() - 1, 0);
        }

        @Override
        public Object getItem(int position) {
            // Shifted past the header, so position 0 returns the group's first record at parent
            // position 1.
            return super.getItem(position + 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final MedicalRecord record = (MedicalRecord) getItem(position);
            View item = view.findViewById(R.id.ll_item);
            // Which listener a row gets depends on link mode: tapping links the case, otherwise a
            // long press picks labels and consumes the event.
            if (!TextUtils.isEmpty(wxPid)) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a fresh link attempt without force, even after an
                        // earlier confirmed one.
                        forceFlag = null;
                        linkCase(record);
                    }
                });
            } else {
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chooseLabels(record);
                        return true;
                    }
                });
            }
            return view;
        }
    }
}
