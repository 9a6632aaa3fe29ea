/*
 * Builds a two-row condition form for advanced case search. On creation it fetches the searchable
 * field list into the adapter and into app-wide state. On the button click it turns the filled
 * rows into a JSON array. If the hosting SearchActivity came from the case list, that JSON is
 * posted with a readable rule description to update a label's rules, and the returned counts are
 * shown in a dialog whose OK button closes the search. Otherwise the JSON opens CaseListActivity
 * as a search. The formsBeans list is handed to the adapter and read back later by both builders.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.fragment.search.FormsAdapter;
import com.galvavex.assistant.common.UpdateCaseDialog;
import com.galvavex.assistant.data.FormsBean;
import com.galvavex.assistant.data.TableFields;
import com.galvavex.assistant.data.TableFieldsListResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.TableFieldsParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.view.LineItemDecoration;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Expects to be hosted by SearchActivity, since onCreateView casts the activity to that type
 * without checking.
 */
public class AdvanceSearchFragment extends BaseFragment {

    @ViewInject(R.id.tv_search)
    public TextView searchView;
    @ViewInject(R.id.swipeRefreshListView)
    private SwipeMenuRecyclerView recyclerView;

    private FormsAdapter adapter;
    private List<FormsBean> formsBeans;
    private List<TableFields> tableFields;

    /**
     * Kept so the result dialog can finish the hosting activity once the user confirms.
     */
    private SearchActivity searchActivity;
    /**
     * True when the host came from the case list; it switches the button from searching to
     * submitting rules.
     */
    private boolean isSubmitMode;

    private String signValue;
    private String labelId;
    private String rulesDesc;
    /**
     * Dialog texts rebuilt on every result; totalMessage is also reused when the dialog layout is
     * reshaped.
     */
    private String addMessage, removeMessage, totalMessage;
    /**
     * Written by the network parse step and read back in onSuccess; each is an empty string when
     * the response lacks it.
     */
    private String addCount, delCount, totalCount;
    private UpdateCaseDialog tipDialog;
    /**
     * The last JSON built from the rows, kept so submitRules posts exactly what the click
     * produced.
     */
    private String formsJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_advance_search, null);
        x.view().inject(this, view);

        searchActivity = (SearchActivity) getActivity();
        // Read once at creation, so the mode stays fixed for the fragment's lifetime.
        isSubmitMode = searchActivity.fromCaseList;
        if (isSubmitMode)
            searchView.setText("提交");

        // The label id comes from the activity intent and is sent as label_up_id when rules are
        // submitted.
        labelId = activity.getIntent().getStringExtra("label_id");

        recyclerView.addItemDecoration(new LineItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 3, R.color.color_line_bg));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOpenInterpolator(new BounceInterpolator());
        recyclerView.setCloseInterpolator(new BounceInterpolator());

        adapter = new FormsAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // The rows must exist before the fields arrive, because loadFields only gives the adapter
        // field choices for rows it already holds.
        initForms();
        loadFields();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void initForms() {
        formsBeans = new ArrayList<>();
        // Two empty rows give the user two conditions to fill; the adapter shares this same list.
        formsBeans.add(new FormsBean());
        formsBeans.add(new FormsBean());
        adapter.setForms(formsBeans);
    }

    @Event(value = R.id.tv_search, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        // Rebuilt on each click, so edits made since the last press are picked up.
        formsJson = buildFormsJson();
        if (isSubmitMode && formsJson.length() > 0) {
            submitRules();
        } else {
            MobclickAgent.onEvent(getActivity(), "EVENT_COUNT_ADVANCED_SEARCH");

            Intent intent = new Intent(getActivity(), CaseListActivity.class);
            intent.putExtra("case_forms_code", formsJson);
            intent.putExtra("table_name", getString(R.string.ac_search));
            intent.putExtra("is_case_list", true);
            intent.putExtra("jump_from_advancesearch", true);
            startActivity(intent);
        }
    }

    private void submitRules() {
        // Values keyed by row position, used only for "sig" rows, whose display value comes from
        // the adapter and not from the bean.
        HashMap<Integer, Object> map = adapter.getValueMap();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < formsBeans.size(); i++) {
            FormsBean bean = formsBeans.get(i);
            // Rows without a chosen field or a value are left out, as buildFormsJson leaves them out.
            if (bean.getFieldname() != null && !TextUtils.isEmpty(bean.getValues())) {
                // Only the sig, varchar and time types add text; a row of another type still
                // appends the separator.
                if (TextUtils.equals(bean.getType(), "sig")) {
                    signValue = (String) map.get(i);
                    builder.append(bean.getFieldname() + " 等于 " + signValue + "[" + bean.getFront_name() + "]");

                } else if (TextUtils.equals(bean.getType(), "varchar")) {
                    builder.append(bean.getFieldname() + " 等于 " + bean.getValues() + "[" + bean.getFront_name() + "]");

                } else if (TextUtils.equals(bean.getType(), "time")) {
                    builder.append(bean.getFieldname() + " 等于 " + bean.getValues() + "[" + bean.getFront_name() + "]");
                }

                builder.append(" AND ");
            }
        }

        if (builder.length() > 0) {
            String text = builder.toString();
            // drop the trailing "AND " separator
            if (text.endsWith("AND ")) {
                // For example, "a 等于 x[A] AND " loses its last four characters, leaving "a 等于 x[A]
                // " with one trailing space.
                rulesDesc = text.substring(0, text.length() - 4);
            }

            String url = "https://api.casebook.example/Labels/UpRulesLabelPatient";

            HttpRequests.getInstance().postRequest(url)
                    .addParams("label_up_id", labelId)
                    .addParams("submit_type", "2")
                    .addParams("forms", formsJson)
                    .addParams("rules_desc", rulesDesc)
                    .build().execute(new BaseCallback() {
                        @Override
                        public Object parseJson(JSONObject jsonObject) throws Exception {
                            BaseResponse baseResponse = new BaseResponse();

                            addCount = !TextUtils.isEmpty(jsonObject.optString("add_count")) ? jsonObject.optString("add_count") : "";
                            delCount = !TextUtils.isEmpty(jsonObject.optString("del_count")) ? jsonObject.optString("del_count") : "";
                            totalCount = !TextUtils.isEmpty(jsonObject.optString("zong_count")) ? jsonObject.optString("zong_count") : "";

                            return baseResponse;
                        }

                        @Override
                        public void onSuccess(Object response) {
                            showResultDialog(addCount, delCount, totalCount);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        } else {
            // Reached when no row has both a field name and a value, so no request is sent.
            ToastUtils.showToast(activity, "条件不能为空");
        }
    }

    private void showResultDialog(String addCount, String delCount, String totalCount) {
        removeMessage = "移除" + delCount + "个病历，";
        addMessage = "移入" + addCount + "个病历。";
        totalMessage = "当前共" + totalCount + "个病历。";
        // The dialog is built fresh on each call so its message texts and layout match this result.
        if (tipDialog != null)
            tipDialog.dismiss();
        tipDialog = new UpdateCaseDialog(activity, "更新成功", removeMessage, addMessage, totalMessage, "确定", "取消");

        tipDialog.show();
        View btnOk = tipDialog.findViewById(R.id.btn_ok);
        TextView contentTip = (TextView) tipDialog.findViewById(R.id.content_tip);
        TextView contentTip2 = (TextView) tipDialog.findViewById(R.id.content_tip2);
        TextView contentTip3 = (TextView) tipDialog.findViewById(R.id.content_tip3);
        // The condition checks for emptiness first, so Integer.valueOf only parses counts that are
        // present.
        if (!TextUtils.isEmpty(delCount) && !TextUtils.isEmpty(addCount) && !TextUtils.isEmpty(totalCount)
                && Integer.valueOf(delCount) == 0 && Integer.valueOf(addCount).equals(Integer.valueOf(totalCount)) && Integer.valueOf(addCount) > 0) {
            // Handles the case where nothing was removed and every case was newly added, e.g. del
            // 0, add 5, total 5. The third line is hidden, and the add and total texts move into
            // the first two lines with extra bottom padding.
            contentTip3.setVisibility(View.GONE);
            contentTip.setText("移入" + addCount + "个病历,  ");
            contentTip2.setText(totalMessage);
            contentTip2.setPadding(0, 0, 0, DensityUtils.dip2px(15.0F));
        }
        // Only OK is given a listener here; it closes both the dialog and the search activity.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                searchActivity.finish();
            }
        });
    }

    private void loadFields() {
        showLoading(getString(R.string.please_wait));
        String url = "https://api.casebook.example/search/fields";
        // The loading indicator is dismissed on both success and failure, so it never stays on
        // screen.
        HttpRequests.getInstance().getRequest(url).build().execute(new TableFieldsParser() {
            @Override
            public void onSuccess(TableFieldsListResponse value) {
                dismissLoading();
                AdvanceSearchFragment.this.tableFields = value.getmTableFields();
                adapter.setTableFields(tableFields);

                // Also stored app-wide, so other screens can read the same field list without
                // fetching it again.
                GalvaVexApp.getInstance().setSearchFields(tableFields);
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }
        });
    }

    private String buildFormsJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (FormsBean formsBean : formsBeans) {
                // Rows with an empty value are skipped, so a partly filled form sends only its
                // completed conditions.
                if (TextUtils.isEmpty(formsBean.getValues()))
                    continue;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("forms", formsBean.getForms());
                jsonObject.put("fields", formsBean.getFields());
                jsonObject.put("types", formsBean.getTypes());
                jsonObject.put("values", formsBean.getValues());
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }
}
