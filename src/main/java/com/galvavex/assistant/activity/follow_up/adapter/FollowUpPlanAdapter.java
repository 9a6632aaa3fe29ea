/*
 * Shows follow-up plans in a list with each plan's name and message, plus a selection icon for
 * plans flagged as already included. setPlans keeps the caller's list and refreshes, and getView
 * reuses rows through a holder stored in the row tag.
 */
package com.galvavex.assistant.activity.follow_up.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.FollowUpPlan;

import java.util.List;

public class FollowUpPlanAdapter extends BaseAdapter{

    private Context context;
    private List<FollowUpPlan> plans;

    public FollowUpPlanAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the caller's list directly, so later changes to it appear after the next refresh.
     */
    public void setPlans(List<FollowUpPlan> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows while no plans have been set or when null is passed.
        return plans == null ? 0 : plans.size();
    }

    @Override
    public FollowUpPlan getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowUpPlanViewHolder holder;

        // Fresh rows are inflated with a null parent and their views cached in a holder; recycled
        // rows read that holder back from the tag.
        if (convertView == null) {
            holder = new FollowUpPlanViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_followup_plan,
                    null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (FollowUpPlanViewHolder) convertView.getTag();
        }

        FollowUpPlan plan = getItem(position);
        holder.nameView.setText(plan.getFp_name());
        holder.descView.setText(plan.getMsg());
        // GONE rather than INVISIBLE, so unselected rows do not keep space for the icon.
        holder.selectView.setVisibility(plan.isIn_fplan() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Row view cache stored as the tag of each inflated row.
     */
    class FollowUpPlanViewHolder {
        private TextView nameView;
        private TextView descView;
        private ImageView selectView;
    }
}
