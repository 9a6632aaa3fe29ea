/*
 * Shows case entries in a drop-down popup whose content is a single list. The constructor inflates
 * the popup layout, makes it focusable and dismissible by outside taps, and attaches an inner
 * BaseAdapter that reads the window's own caseItems list. addCaseItems flattens a parent and child
 * tree into that list and refreshes the adapter. Callers receive taps through
 * setOnItemClickListener, and the positions it reports index the flattened list.
 */
package com.galvavex.assistant.activity.patient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.CaseItem;

import java.util.ArrayList;
import java.util.List;

public class CasePopupWindow extends PopupWindow {

    private Context context;
    private ListView listView;
    private CaseListAdapter adapter;
    /**
     * Flat list that the adapter shows. addCaseItems only appends to it, so entries build up
     * across calls.
     */
    private List<CaseItem> caseItems;

    public CasePopupWindow(Context context) {
        super(context);
        this.context = context;

        caseItems = new ArrayList<>();

        View v = LayoutInflater.from(context).inflate(R.layout.layout_case_popwindow,null);
        setContentView(v);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        // With focus and outside touch both enabled, a tap outside the popup dismisses it. The
        // background drawable set below is also needed for that dismissal on older platform
        // versions.
        setOutsideTouchable(true);
        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为透明，背景设置为透明
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView = (ListView) v.findViewById(R.id.listView);
        adapter = new CaseListAdapter();
        listView.setAdapter(adapter);
    }


    /**
     * A parent that has children is expanded. Each child is renamed in place to the parent name, a
     * hyphen and its own name, and is then appended. A parent with a null or empty child list is
     * appended as it is. For example, parent "Lung" with children "A" and "B" adds "Lung-A" and
     * "Lung-B". Because the renaming happens in place, passing the same objects twice prefixes
     * them again. A null argument adds nothing but still refreshes the list.
     */
    public void addCaseItems(List<CaseItem> caseItems){
        if(caseItems != null){
            for(CaseItem itemSuper : caseItems){
                List<CaseItem> childItems = itemSuper.getValue();
                if( childItems!= null && childItems.size()>0 ){
                    for (CaseItem item : itemSuper.getValue()){
                        item.setName(itemSuper.getName() + "-" + item.getName());
                        this.caseItems.add(item);
                    }
                }else{
                    this.caseItems.add(itemSuper);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        listView.setOnItemClickListener(onItemClickListener);
    }

    class CaseItemHolder {
        TextView label;
    }

    /**
     * Adapter over the outer caseItems list, with item ids equal to positions.
     */
    class CaseListAdapter extends BaseAdapter{
        @Override
        public Object getItem(int position) {
            return getCaseItem(position);
        }

        @Override
        public int getCount() {
            return caseItems==null?0:caseItems.size();
        }

        public CaseItem getCaseItem(int position){
            return caseItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CaseItemHolder holder = null;

            // A new row caches its label in a holder stored as the view tag. A recycled row takes
            // that holder back from the tag instead of searching its layout again.
            if(convertView == null){
                holder = new CaseItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_case_popwindow,null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_label);

                convertView.setTag(holder);
            }else{
                holder = (CaseItemHolder) convertView.getTag();
            }

            CaseItem caseItem = this.getCaseItem(position);
            holder.label.setText(caseItem.getName());

            return convertView;
        }
    }
}
