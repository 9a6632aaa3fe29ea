/*
 * Feeds a grid of tool entries from fixed title and icon arrays, choosing the set by the mode
 * passed at construction. Mode 0 gives the eight follow-up entries and mode 1 gives the single
 * medical tool entry. getItem returns no object, so a caller can identify a tapped entry only by
 * its position.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;

public class FollowupToolAdapter extends BaseAdapter{
    Context context;
    /**
     * Set once in the constructor; there is no setter, so a different set needs a new adapter.
     */
    private int mode;
//  mode=0：随诊工具
//    mode=1：医学工具
    private int[] followupIcons={R.mipmap.followup_table,R.mipmap.followup_plan,
            R.mipmap.followup_depart_affair,R.mipmap.followup_patient_education,
            R.mipmap.followup_tool_table,R.mipmap.followup_depart_home,
            R.mipmap.followup_reply,R.mipmap.followup_message_send};
    /**
     * Title i pairs with icon i. Both arrays in a pair must keep the same length and order, since
     * getCount reads the icon array's length and getView indexes both arrays.
     */
    private String[] followupTitles={"随访报表","随访方案","科室日程","患者教育","调查量表",
            "科室主页","回复模板","群发助手"};
    private int[] medicalIcons={R.mipmap.medcial_tool};
    private String[] medicalTitles={"医学工具"};
    public FollowupToolAdapter(Context context,int mode){
        this.context=context;
        this.mode=mode;
    }
    @Override
    public int getCount() {
        if (mode==0){
            return followupIcons.length;
        }else{
            return medicalIcons.length;
        }
    }

    @Override
    public Object getItem(int position) {
        // Both branches return null.
        if (mode==0){
            return null;
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_followuptool_gridview, null);
            holder.title=(TextView)convertView.findViewById(R.id.group_textView);
            holder.icon=(ImageView)convertView.findViewById(R.id.group_imageView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, because a recycled view still holds another position's title
        // and icon.
        if (mode==0){
            bindItem(holder,followupTitles[position],followupIcons[position]);
        }else if(mode==1){
            bindItem(holder,medicalTitles[position],medicalIcons[position]);
        }

        return convertView;
    }
    private void bindItem(ViewHolder holder,String title,int icon){
        holder.title.setText(title);
        // The icon is applied as the view's background rather than its image source, so it is
        // drawn stretched to the view's bounds.
        holder.icon.setBackgroundResource(icon);
    }
    static class ViewHolder {
        TextView title;//分组标题
        ImageView icon;

    }
}
