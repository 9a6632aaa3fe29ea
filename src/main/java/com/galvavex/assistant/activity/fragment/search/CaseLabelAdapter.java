/*
 * Shows search case labels as list rows, each with the label name and a bracketed count. setLabels
 * swaps in the whole list by reference and redraws, and getView recycles row views through a
 * cached holder.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.CaseLabelForSearch;

import java.util.List;

public class CaseLabelAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setLabels is first called; getCount reports zero then, so the list never asks for
     * a row before data arrives.
     */
    private List<CaseLabelForSearch> labels;
    public CaseLabelAdapter(Context context) {
        this.context = context;
    }
    public void setLabels(List<CaseLabelForSearch> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        return getLabelAt(position);
    }

    /**
     * Reads straight from the list, so position must be below getCount; an out-of-range position
     * makes List.get throw.
     */
    public CaseLabelForSearch getLabelAt(int position) {
        return labels.get(position);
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
            // A row is inflated only when no recycled view is offered; the holder stored in the
            // tag saves repeat findViewById lookups on reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.label_text, null);
            holder.labelText = (TextView) convertView.findViewById(R.id.tv_label);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CaseLabelForSearch item = getLabelAt(position);
        // Department labels get the "(科室)" suffix, so a label named "A" with isDepart true shows
        // "A(科室)".
        holder.labelText.setText(item.getLabel_name()+(item.isDepart()?"(科室)":""));
        // The count view is made visible on every bind, and a count of 12 shows as "(12)".
        holder.numText.setVisibility(View.VISIBLE);
        holder.numText.setText("("+item.getNum()+")");
        return convertView;
    }

    class ViewHolder {
        private TextView labelText;
        private TextView numText;
    }
}
