/*
 * Shows a full-width drop-down list of UserInfo.DB records, with each row labeled by its disease
 * word and one row highlighted as selected. Callers give it a list with setItems, mark the current
 * row with setSelectedPosition and attach an item click listener. The inner adapter reads the
 * popup's items and selectedPosition fields directly, so the popup and the adapter share that
 * state instead of copying it.
 */
package com.galvavex.assistant.common;

import android.content.Context;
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
import com.galvavex.assistant.data.UserInfo;

import java.util.List;

public class CasePopup  extends PopupWindow {
    private Context context;

    private ListView listView;



    public DiseaseAdapter adapter;

    /**
     * The adapter reads this list in place. It stays null until the first non-null setItems, and
     * the list shows no rows until then.
     */
    private List<UserInfo.DB> items;

    /**
     * Defaults to 0, so the first row is highlighted until a caller picks another index.
     */
    private int selectedPosition;


    public CasePopup(Context context) {
        super(context);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_case_popwindow, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();


        // 设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new DiseaseAdapter(context);
        listView.setAdapter(adapter);


    }

    public void setItems(List<UserInfo.DB> items) {

        // A null list is ignored, and the previous list stays on screen.
        if (items != null) {
            this.items = items;
            adapter.notifyDataSetChanged();
        }

    }



    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelectedPosition(int caseIndex) {
        // This does not refresh the list itself. Rows show the new highlight only when they are
        // next bound, for example after setItems calls notifyDataSetChanged.
        this.selectedPosition = caseIndex;
    }

    class DiseaseViewHolder {
        TextView label;
    }

    public class DiseaseAdapter extends BaseAdapter {
        private Context context;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public DiseaseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returning 0 for a null list keeps the ListView from calling getItemAt before
            // setItems has run.
            return items == null ? 0 : items.size();
        }

        public UserInfo.DB getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DiseaseViewHolder holder;
            // Rows are recycled. A new row inflates the layout once and stores its label in a
            // holder tag, and a reused row takes the holder back from that tag.
            if (convertView == null) {
                holder = new DiseaseViewHolder();
                convertView = LayoutInflater.from(CasePopup.this.context).inflate(R.layout.item_case_popwindow, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (DiseaseViewHolder) convertView.getTag();
            }



            // Both branches set every style, because a recycled row may still carry the highlight
            // of the row it showed before. Binding the selected row also scrolls the list toward
            // it.
            if (selectedPosition == position) {
                holder.label.setSelected(true);
                listView.smoothScrollToPosition(selectedPosition);
                holder.label.setTextColor(context.getResources().getColor(R.color.case_green));
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));
            } else {
                holder.label.setSelected(false);
                holder.label.setTextColor(context.getResources().getColor(R.color.color_black));
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.color_white));

            }

            UserInfo.DB item = getItemAt(position);

            holder.label.setText(item.getDisease_word());

            return convertView;
        }

    }
}
