/*
 * Shows a full-width drop-down list of plain strings with one highlighted row, plus a separate
 * button whose clicks the caller handles. Callers fill the list with setItems, set the current row
 * with setSelectedPosition, and attach listeners for items and for the button. The inner adapter
 * reads the popup's items and selectedPosition fields directly. adjustListHeight can pin the list
 * to a fixed height.
 */
package com.galvavex.assistant.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.utils.DensityUtils;

import java.util.List;

public class DepartPopup  extends PopupWindow {
    private Context context;

    private ListView listView;

    private Button affairTypeButton;


    public DepartAdapter adapter;

    /**
     * Held by reference and read in place by the adapter. It is null until the first non-null
     * setItems, and the list shows no rows until then.
     */
    private List<String> items;

    /**
     * Starts at 0, so the first row is highlighted until a caller sets another index.
     */
    private int selectedPosition;


    public DepartPopup(Context context) {
        super(context);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_depart_popwindow, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();


        // 设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        listView = (ListView) view.findViewById(R.id.listView);

        // The button comes from the same inflated layout as the list. Its listener is supplied
        // later through setAffairTypeClickListener.
        affairTypeButton = (Button) view.findViewById(R.id.btn_managerAffairType);

        adapter = new DepartAdapter(context);
        listView.setAdapter(adapter);


    }

    public void setItems(List<String> items) {

        // Null input is ignored, and the earlier list stays shown.
        if (items != null) {
            this.items = items;
            adapter.notifyDataSetChanged();
        }

    }



    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setAffairTypeClickListener(View.OnClickListener listener) {
        affairTypeButton.setOnClickListener(listener);
    }


    public void setSelectedPosition(int caseIndex) {
        // Takes effect only when rows are bound again, for example after the next setItems.
        this.selectedPosition = caseIndex;
    }

    public void adjustListHeight(){
        // Replaces the list's height with the pixel value DensityUtils returns for 175dp. The list
        // then keeps that fixed height and scrolls, instead of wrapping its contents.
        ViewGroup.LayoutParams layoutParams =  listView.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(175.0F);
        listView.setLayoutParams(layoutParams);
    }

    class DepartViewHolder {
        TextView label;
    }

    public class DepartAdapter extends BaseAdapter {
        private Context context;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public DepartAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItemAt is never asked for a row before
            // setItems.
            return items == null ? 0 : items.size();
        }

        public String getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DepartViewHolder holder;
            // A fresh row inflates the shared row layout and caches its label in a holder tag. A
            // recycled row reuses that holder.
            if (convertView == null) {
                holder = new DepartViewHolder();
                convertView = LayoutInflater.from(DepartPopup.this.context).inflate(R.layout.item_case_popwindow, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (DepartViewHolder) convertView.getTag();
            }



            // Every style is set in both branches, so a recycled row never keeps an earlier row's
            // highlight. Binding the selected row also scrolls the list to it.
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

            String item = getItemAt(position);

            holder.label.setText(item);

            return convertView;
        }

    }
}
