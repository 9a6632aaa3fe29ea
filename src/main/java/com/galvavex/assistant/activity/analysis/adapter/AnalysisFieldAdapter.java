/*
 * Turns the analysis field list into rows, each with a title and an optional red dot, and gives
 * every row a click action. setData stores the list together with the show-sysmessage value and
 * then refreshes the view. getView reuses one holder for each recycled row view. When that value
 * is "2", the row at position 0 opens DepartMonthReportActivity and sets the shared refresh flag.
 * Every other row opens WebViewActivity with the field's form, field, title and URL as extras.
 */
package com.galvavex.assistant.activity.analysis.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.analysis.DepartMonthReportActivity;
import com.galvavex.assistant.data.AnalysisField;
import com.galvavex.assistant.data.UserAppRefreshInfo;

import java.util.List;

public class AnalysisFieldAdapter extends BaseAdapter {
    private List<AnalysisField> fields;
    /**
     * Holds only the value of the row bound last; it is read nowhere outside getView.
     */
    private String redDot;//1显示小红点，2不显示小红点
    private String showSysMessage;//为"2"时第一项打开科室月报告
    private Context context;

    @Override
    public Object getItem(int i) {
        return getField(i);
    }

    public AnalysisFieldAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AnalysisField> items,String showSysMessage) {
        this.fields = items;
        this.showSysMessage = showSysMessage;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for nothing before setData runs.
        return fields == null ? 0 : fields.size();
    }

    public AnalysisField getField(int i) {
        // Has no bounds check; the list view only asks for positions below getCount.
        return fields.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {
        final AnalysisFieldViewHolder holder;
        if (convertView == null) {
            holder = new AnalysisFieldViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_analysis_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.redDotView = (ImageView) convertView.findViewById(R.id.iv_redPot);
            convertView.setTag(holder);
        } else {
            holder = (AnalysisFieldViewHolder) convertView.getTag();
        }
        final AnalysisField field = getField(i);
        holder.titleView.setText(field.getTitle());

        redDot = field.getRed_dot();
        // Any value other than "1" or "2" leaves the dot as it was, which on a recycled view is
        // the previous row's state.
        if(TextUtils.equals("1",redDot)){
            holder.redDotView.setVisibility(View.VISIBLE);
        }else if(TextUtils.equals("2",redDot)){
            holder.redDotView.setVisibility(View.GONE);
        }
        final AnalysisFieldViewHolder clickHolder = holder;
        // A new listener replaces the old one on every bind and captures this binding's i and
        // field, so a recycled view opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the listener sits on the row view and not on the ListView, i is the
                // plain adapter position with no header offset.
                if(TextUtils.equals(showSysMessage,"2") && i==0){
                    // This hides the dot only locally; the reload triggered by the flag brings
                    // back the server's red_dot values.
                    clickHolder.redDotView.setVisibility(View.GONE);//隐藏小红点
                    UserAppRefreshInfo.getInstance().setRefreshAnaysis(true);//返回统计页时刷新列表
                    Intent intent = new Intent(context,DepartMonthReportActivity.class);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("chat_form", field.getForm());
                    intent.putExtra("chat_field", field.getField());
                    intent.putExtra("title_id", field.getTitle());
                    intent.putExtra("url_webview", field.getUrl());
                    intent.putExtra("jumpFromAnysisActivity", true);//标记从Analysis跳转至WebView
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class AnalysisFieldViewHolder {
        TextView titleView;
        ImageView redDotView;
    }
}
