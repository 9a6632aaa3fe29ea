/*
 * Shows each CaseOverViewItem as one group row of an expandable list that has no child rows. Each
 * row shows a strip of record timestamps and the key/value pairs of the record that the item's
 * index selects. Tapping a timestamp changes that index and rebinds the row. Tapping the key list
 * opens a WebView dialog for that record; the page calls back through a JavaScript bridge whose
 * codes the handler turns into closing the dialog, a delete POST, or opening an edit page. The add
 * row opens a two-option menu, and selectedGroup and formKey carry the tapped group from the click
 * listeners to the dialog, handler and URL builder that read them later.
 */
package com.galvavex.assistant.activity.cases.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.common.CommonPhotoDialog;
import com.galvavex.assistant.data.CaseItem;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.response.CaseOverViewItem;
import com.galvavex.assistant.data.response.CaseOverViewItemTime;
import com.galvavex.assistant.data.response.CaseOverViewItemkeys;
import com.galvavex.assistant.http.RequestExecutor;
import com.galvavex.assistant.http.ResultListener;
import com.galvavex.assistant.utils.DateFormatUtils;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only groups carry content: getChildrenCount returns 0, so no group ever expands and the child
 * methods return placeholders.
 */
public class ViewCaseActivityExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * The adapter owns this list; setData copies the caller's elements into it, so later changes
     * to the caller's list itself do not reach the adapter until setData is called again.
     */
    private List<CaseOverViewItem> items = new ArrayList<CaseOverViewItem>();
    private Activity activity;
    private CaseListAdapter2 callback;
    private String patientId;
    /**
     * May stay null; every call site checks it before use.
     */
    private LoadingListener loadingListener;
    /**
     * Set from the tapped group's key when its add row is clicked, then read by buildFormUrl for
     * the form parameter.
     */
    private String formKey;
    /**
     * Supplied with each setData call; sent as the database parameter of the record dialog URL and
     * the dbname parameter of the add-form URL.
     */
    private String dbName;
    /**
     * Replaced by a new dialog each time showPopupMenu runs.
     */
    private CommonPhotoDialog popupMenu;
    /**
     * Group whose key list was tapped last; the dialog URL and every handler branch read it, so
     * they always act on the most recent tap.
     */
    private int selectedGroup =0;
    private final int typeAdd=3;
    private final int typeView=2;
    private final int typeDelete=4;

    public ViewCaseActivityExpandableListViewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * A null list is ignored and the current rows and dbName stay; an empty list clears every row.
     */
    public void setData(List<CaseOverViewItem> items, String dbName) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.dbName = dbName;
            notifyDataSetChanged();
        }
    }

    public CaseListAdapter2 getCallback() {
        return callback;
    }

    public void setCallback(CaseListAdapter2 callback) {
        this.callback = callback;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Always zero, which is why getChildView and getChildItem never produce visible content.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public int getGroupTypeCount() {
        return super.getGroupTypeCount();
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size minus 1.
     */
    public CaseOverViewItem getGroupItem(int groupPosition) {
        return items.get(groupPosition);
    }

    public CaseItem getChildItem(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * Reuses recycled views through the holder in the view tag, then brings the timestamp strip to
     * mnut_table's size and the key list to the selected record's pair count by rebinding existing
     * children and only inflating or removing the difference. For example, a recycled row with 5
     * timestamps bound to an item with 3 rebinds positions 0 to 2, then removes index 3 twice,
     * because each removal shifts the next extra child down into index 3.
     */
    @Override
    public View getGroupView(final int position, boolean b, View view, ViewGroup viewGroup) {

        GroupViewHolder holder = null;
        if (view == null) {
            holder = new GroupViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.view_case_ex_listview_item, null);
            holder.addLayout = (LinearLayout) view.findViewById(R.id.add_LinearLayout);
            holder.typeName = (TextView) view.findViewById(R.id.type_name);
            holder.bottomSpace = (TextView) view.findViewById(R.id.bottom_space_TextView);
            holder.flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
            holder.keysLayout = (LinearLayout) view.findViewById(R.id.keys_LinearLayout);
            holder.noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_LinearLayout);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // The group name goes into the type_name view found inside addLayout, not into the
        // holder's typeName field.
        TextView viewAdd = (TextView) holder.addLayout.findViewById(R.id.type_name);
        viewAdd.setText(items.get(position).getName());
        //数据绑定
        if ((items.get(position).getMnut_table() == null) || (items.get(position).getMnut_table().size() == 0)) {
            holder.flowLayout.setVisibility(View.GONE);
            holder.keysLayout.setVisibility(View.GONE);
            holder.noDataLayout.setVisibility(View.VISIBLE);
        } else {
            holder.flowLayout.setVisibility(View.VISIBLE);
            holder.keysLayout.setVisibility(View.VISIBLE);
            holder.noDataLayout.setVisibility(View.GONE);
            if (items.get(position).getMnut_table().size() >= holder.flowLayout.getChildCount()) {
                //修改
                for (int i = 0; i < holder.flowLayout.getChildCount(); i++) {
                    TextView time = (TextView) holder.flowLayout.getChildAt(i).findViewById(R.id.time_text);
                    bindTimeView(time, position, i);
                }
                //添加
                for (int i = holder.flowLayout.getChildCount(); i < items.get(position).getMnut_table().size(); i++) {
                    View view1 = LayoutInflater.from(activity).inflate(R.layout.date_time_bottom_line, null);
                    TextView time = (TextView) view1.findViewById(R.id.time_text);
                    bindTimeView(time, position, i);
                    holder.flowLayout.addView(view1);
                }
            } else if (items.get(position).getMnut_table().size() < holder.flowLayout.getChildCount()) {
                //修改已有的，移除多余的
                int size = holder.flowLayout.getChildCount();
                for (int i = 0; i < size; i++) {
                    if (items.get(position).getMnut_table().size() > i) {
                        TextView time = (TextView) holder.flowLayout.getChildAt(i).findViewById(R.id.time_text);
                        bindTimeView(time, position, i);
                    } else {
                        holder.flowLayout.removeViewAt(items.get(position).getMnut_table().size());
                    }
                }
            }
            // Requires the item's index to lie inside mnut_table or get throws; a timestamp tap
            // sets it to a shown position and a successful delete resets it to 0.
            if (items.get(position).getMnut_table().get(items.get(position).getIndex()).getValue().size() >= holder.keysLayout.getChildCount()) {
                //修改
                for (int i = 0; i < holder.keysLayout.getChildCount(); i++) {
                    View linearLayout = holder.keysLayout.getChildAt(i);
                    bindKeyValueView(linearLayout, position, i);
                }
                //添加
                for (int i = holder.keysLayout.getChildCount(); i < items.get(position).getMnut_table().get(items.get(position).getIndex()).getValue().size(); i++) {
                    View linearLayout = LayoutInflater.from(activity).inflate(R.layout.keys_value_item_list_view, null);
                    bindKeyValueView(linearLayout, position, i);
                    holder.keysLayout.addView(linearLayout);
                }

            } else if (items.get(position).getMnut_table().get(items.get(position).getIndex()).getValue().size() < holder.keysLayout.getChildCount()) {
                int size = holder.keysLayout.getChildCount();
                //修改已有的，移除多余的
                for (int i = 0; i < size; i++) {
                    if (items.get(position).getMnut_table().get(items.get(position).getIndex()).getValue().size() > i) {
                        View linearLayout = holder.keysLayout.getChildAt(i);
                        bindKeyValueView(linearLayout, position, i);
                    } else {
                        holder.keysLayout.removeViewAt(items.get(position).getMnut_table().get(items.get(position).getIndex()).getValue().size());
                    }
                }
            }

            // Attached again on every bind so the listener captures the current position, which is
            // stored in selectedGroup before showPatientInfoDialog reads it.
            holder.keysLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroup=position;
                    showPatientInfoDialog();
                }
            });


        }


        // The key must be stored before the menu opens, because the add-form option builds its URL
        // from formKey.
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formKey = items.get(position).getKey();
                showPopupMenu();
            }
        });
        // Children were added or removed in place, so both containers request a new layout pass.
        holder.keysLayout.requestLayout();
        view.requestLayout();
        return view;
    }

    /**
     * ctime is in seconds and is scaled to milliseconds before formatting, so 86400 becomes
     * 86400000 ms, one day after the epoch. Any exception while reading or formatting shows the
     * fixed epoch date instead. A tap stores the chosen position as the item's index and
     * notifyDataSetChanged makes getGroupView rebind the key list for that record and recolour
     * every chip, leaving only the selected one green.
     */
    private void bindTimeView(TextView time,final int groupPosition,final int childPosition){
        try {
            time.setText(DateFormatUtils.formatDate(items.get(groupPosition).getMnut_table().get(childPosition).getCtime() * 1000l));
        }catch(Exception e){
            time.setText("1970-01-01");
        }
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                items.get(groupPosition).setIndex(childPosition);
                notifyDataSetChanged();
            }
        });
        if(childPosition==items.get(groupPosition).getIndex()){
            time.setTextColor(activity.getResources().getColor(R.color.case_green));
        }else {
            time.setTextColor(activity.getResources().getColor(R.color.text_color_7d807e));
        }
    }

    /**
     * Reads the childPosition-th key/value pair of the group's selected record. Values longer than
     * 50 characters are cut: a 60-character value becomes its first 49 characters plus "...", 52
     * in all. Null or empty values are set as they are.
     */
    private void bindKeyValueView(View view,int groupPosition,int childPosition){
        TextView key = (TextView) view.findViewById(R.id.key_name);
        TextView value = (TextView) view.findViewById(R.id.key_value);
        key.setText(items.get(groupPosition).getMnut_table().get(items.get(groupPosition).getIndex()).getValue().get(childPosition).getK());
        String v = items.get(groupPosition).getMnut_table().get(items.get(groupPosition).getIndex()).getValue().get(childPosition).getV();
        if (!TextUtils.isEmpty(v)) {
            if(v.length()>50) {
                v = v.substring(0, 49) +"...";
            }
        }
        value.setText(v);
        view.requestLayout();
    }

    /**
     * Returns the convertView unchanged; the list never asks for it because no group has children.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Cached in each group view's tag so getGroupView does not repeat the findViewById lookups on
     * recycled rows.
     */
    class GroupViewHolder {
        private TextView typeName;
        private TextView bottomSpace;
        private LinearLayout addLayout;
        private FlowLayout flowLayout;
        private LinearLayout keysLayout;
        private LinearLayout noDataLayout;
    }

    /**
     * onLoadStart fires before the delete request is sent and onLoadFinish after it succeeds or
     * fails.
     */
    public static interface LoadingListener {
        public void onLoadStart();

        public void onLoadFinish();
    }

    /**
     * Builds the record URL from the selected group's selected record id, the patient id, the
     * group key, the app's database name and token, and this adapter's dbName. Each call creates a
     * new Dialog and WebView and stores them in the fields so the WebViewClient and the handler
     * can reach them. It is only called from the key-list click, which is only attached when
     * mnut_table is not empty.
     */
    public void showPatientInfoDialog() {
        String url = "https://api.caseassist.example/record/GetPatientsInfo?data_id="
                + items.get(selectedGroup).getMnut_table().get(items.get(selectedGroup).getIndex()).getData_id()+ "&pid=" + patientId
                + "&table_name=" + items.get(selectedGroup).getKey() + "&dbname=" + GalvaVexApp.getInstance().getDbName() + "&token=" + GalvaVexApp.getInstance().getUserInfo().getToken() + "&appid=android&database=" + dbName;
        dialog = new Dialog(activity, R.style.NoTitleDialog);
        View view = View.inflate(activity, R.layout.web_view_layout, null);
        webView = (PullToRefreshWebView) view.findViewById(R.id.web);
        WebSettings settings = webView.getRefreshableView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF -8");
        settings.setSavePassword(false);
        // Removes these interface names from the WebView before the adapter's own bridge is added,
        // leaving the bridge added next as the one this code registers.
        webView.getRefreshableView().removeJavascriptInterface("searchBoxJavaBridge_");
        webView.getRefreshableView().removeJavascriptInterface("accessibility");
        webView.getRefreshableView().removeJavascriptInterface("accessibilityTraversal");
        // The page reports its actions by calling form_event_function on the object registered
        // under this name.
        webView.getRefreshableView().addJavascriptInterface(new CodeBoyJsInterface(), "JsInterface");
        webView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getRefreshableView().setScrollbarFadingEnabled(true);
        webView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Refers to the outer pull-to-refresh wrapper, not the WebView parameter of the
                // same name, to end its refresh state once loading stops.
                if (ViewCaseActivityExpandableListViewAdapter.this.webView != null) {
                    ViewCaseActivityExpandableListViewAdapter.this.webView.onRefreshComplete();
                }
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (ViewCaseActivityExpandableListViewAdapter.this.webView != null) {
                    ViewCaseActivityExpandableListViewAdapter.this.webView.onRefreshComplete();
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any SSL error cancels the load, so the page is not shown.
                handler.cancel();
            }
        });
        // Pull-to-refresh is switched off; the wrapper only hosts the page.
        webView.setMode(PullToRefreshBase.Mode.DISABLED);
        webView.getRefreshableView().loadUrl(url);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog takes 90 percent of the screen height and 95 percent of the width, so a
        // 1920-pixel-tall screen gives a 1728-pixel dialog.
        p.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.9);
        p.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.95);
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter. JavaScript
     * bridge methods run on a WebView background thread, so the bridge posts message codes here
     * and the dialog, list and activity work happen on the handler's thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 2 only closes the record dialog.
                case 2:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                // Code 3 deletes the selected record of the selected group on the server.
                case 3:
                    if (loadingListener != null) {
                        loadingListener.onLoadStart();
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data_id", items.get(selectedGroup).getMnut_table().get(items.get(selectedGroup).getIndex()).getData_id());
                    params.put("pid", patientId);
                    params.put("table_name", items.get(selectedGroup).getKey());
                    RequestExecutor.postFormLegacy("https://api.caseassist.example/record/DelFormData", params, new ResultListener() {
                        @Override
                        public void onFailure(String body, int status) {
                            if (loadingListener != null) {
                                loadingListener.onLoadFinish();
                            }
                        }

                        @Override
                        public void onSuccess(String body, int status) {
                            // A response code of 0 means success. The record is removed and the
                            // index reset to 0 so getGroupView's lookup stays in range: with 3
                            // records and index 2 deleted, 2 remain and record 0 becomes selected.
                            // Any other code shows a failure toast and leaves the dialog open.
                            JSONObject jsonObject = JSON.parseObject(body);
                            int code = jsonObject.getIntValue("code");
                            if (code == 0) {
                                items.get(selectedGroup).getMnut_table().remove(items.get(selectedGroup).getIndex());
                                items.get(selectedGroup).setIndex(0);
                                notifyDataSetChanged();
                                ToastUtils.show(activity,"删除成功");
                                if(dialog!=null&&dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            } else {
                                ToastUtils.show(activity,"删除失败");
                            }
                            if (loadingListener != null) {
                                loadingListener.onLoadFinish();
                            }
                        }
                    }, 111);
                    break;
                // Code 4 closes the dialog and opens the selected record in WebViewActivity for
                // editing. This URL takes dbname from the app instance, not from this adapter's
                // dbName.
                case 4:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String url = "https://api.caseassist.example/htdocs/htdocs";
                    StringBuilder builder = new StringBuilder(url);
                    builder.append("?token=" + GalvaVexApp.getInstance().getToken());
                    builder.append("&dbname=" + GalvaVexApp.getInstance().getDbName());
                    builder.append("&form=" + items.get(selectedGroup).getKey());
                    builder.append("&pid=" + patientId);
                    builder.append("&id=" + items.get(selectedGroup).getMnut_table().get(items.get(selectedGroup).getIndex()).getData_id());
                    builder.append("&action=edit");
                    builder.append("&is_read=0");
                    Intent intent2 = new Intent(activity, WebViewActivity.class);
                    intent2.putExtra("url_webview", builder.toString());
                    intent2.putExtra("title_id", activity.getString(R.string.patient_form_data));
                    activity.startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the wrapper from the latest dialog; each showPatientInfoDialog call replaces it.
     */
    PullToRefreshWebView webView;

    /**
     * The latest record dialog, shared by showPatientInfoDialog and the handler branches that
     * dismiss it.
     */
    Dialog dialog;

    /**
     * Only the code strings "2", "3" and "4" are acted on; any other value, including null, is
     * ignored because TextUtils.equals compares safely with null.
     */
    public class CodeBoyJsInterface implements Serializable {
        @JavascriptInterface
        public void form_event_function(String code) {
            if (TextUtils.equals("2", code)) {
                messageHandler.sendEmptyMessage(2);
            } else if (TextUtils.equals("3", code)) {
                messageHandler.sendEmptyMessage(3);
            } else if (TextUtils.equals("4", code)) {
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    private void showPopupMenu() {
        Resources res = activity.getResources();
        // This local array of option labels hides the adapter's items field inside this method.
        String[] items = res.getStringArray(R.array.pop_upload);
        popupMenu = new CommonPhotoDialog(activity, items, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects every option view's tag to be an Integer position. Option 0 opens image
                // selection in case-upload mode for the patient, and option 1 opens a blank add
                // form.
                switch ((Integer) view.getTag()) {
                    case 0:
                        Intent intent = new Intent(activity, ImageSelectedActivity.class);
                        intent.putExtra("patient_id", patientId);
                        intent.putExtra("select_event_mode", Constant.EVENT_UPLOAD_CASE_IMG);
                        activity.startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(activity, WebViewActivity.class);
                        // Passing add true, read false and an empty id gives action=add and
                        // is_read=0 with no id parameter.
                        intent2.putExtra("url_webview", buildFormUrl(true, false, ""));
                        intent2.putExtra("title_id", activity.getString(R.string.patient_form_data));
                        activity.startActivity(intent2);
                        break;
                    default:
                        break;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * pid and id are appended only when non-empty. With patient id p1, add true, read false and an
     * empty id, the query holds token, dbname, form, pid=p1, action=add and is_read=0, in that
     * order.
     */
    private String buildFormUrl(boolean add, boolean read, String dataId) {
        GalvaVexApp app = GalvaVexApp.getInstance();
        String url = "https://api.caseassist.example/htdocs/htdocs";
        StringBuilder builder = new StringBuilder(url);
        builder.append("?token=" + app.getToken());
        builder.append("&dbname=" + dbName);
        builder.append("&form=" + formKey);
        if (!TextUtils.isEmpty(patientId)) {
            builder.append("&pid=" + patientId);
        }
        if (!TextUtils.isEmpty(dataId)) {
            builder.append("&id=" + dataId);
        }
        if (add) {
            builder.append("&action=add");
        } else {
            builder.append("&action=edit");
        }
        if (read) {
            builder.append("&is_read=1");
        } else {
            builder.append("&is_read=0");
        }
        return builder.toString();
    }
}
