/*
 * Backs a tag cloud of one patient's labels: existing labels first, then names typed this session,
 * then a single input row, all in one position range. setLabels records which labels the patient
 * already has as initialIds and starts selectedIds as a copy; chip taps toggle selectedIds, and
 * commitInput turns the typed text into either a tick on a matching label or a new name. Callers
 * read the result with getSelectedIds, getNewLabelNames and hasChanges. Each getView inflates a
 * fresh view, and inputView always points at the latest input row so typed text survives rebuilds.
 */
package com.galvavex.assistant.activity.cases.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.PatientLabel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Label chips of one patient for the tag cloud: the existing labels (tap to tick or untick, the
 * patient's own start ticked), then the new names typed so far (tap to drop), then an input for a
 * new name.
 */
public class PatientLabelAdapter extends BaseAdapter {
    private static final int COLOR_SELECTED = Color.parseColor("#7CCFA2");
    private static final int COLOR_NORMAL = Color.parseColor("#eeeeee");

    /**
     * Used only to inflate the chip and input layouts.
     */
    private Context context;
    private List<PatientLabel> labels = new ArrayList<>();
    /**
     * The patient's labels as given by setLabels; hasChanges compares selectedIds with it.
     */
    private Set<String> initialIds = new HashSet<>();
    private Set<String> selectedIds = new HashSet<>();
    /**
     * Not cleared by setLabels, so names typed before a reload of labels are kept.
     */
    private List<String> newLabelNames = new ArrayList<>();
    /**
     * Points at the input row built most recently; null until that row is first shown.
     */
    private EditText inputView;

    public PatientLabelAdapter(Context context) {
        this.context = context;
    }

    public void setLabels(List<PatientLabel> labels) {
        this.labels = labels == null ? new ArrayList<PatientLabel>() : labels;
        initialIds.clear();
        for (PatientLabel label : this.labels) {
            if (label.isIn()) {
                initialIds.add(label.getLabel_id());
            }
        }
        // A copy, so ticking chips never changes initialIds and hasChanges can detect any
        // difference.
        selectedIds = new HashSet<>(initialIds);
        notifyDataSetChanged();
    }

    /**
     * Turns the typed text into a new label, or ticks the existing label of that name.
     */
    public void commitInput() {
        // Surrounding spaces are trimmed, and blank input or a missing input row does nothing.
        String name = inputView == null ? "" : inputView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        inputView.setText("");
        for (PatientLabel label : labels) {
            // A name equal to an existing label ticks that label rather than creating a duplicate;
            // for example, typing " Fever " when a label named Fever exists ticks Fever and adds
            // no new name. A matching label is only ticked, never unticked.
            if (TextUtils.equals(name, label.getLabel_name())) {
                selectedIds.add(label.getLabel_id());
                notifyDataSetChanged();
                return;
            }
        }
        // Typing the same new name twice keeps one entry.
        if (!newLabelNames.contains(name)) {
            newLabelNames.add(name);
        }
        notifyDataSetChanged();
    }

    public boolean hasChanges() {
        // Text still in the box counts as a change even before it is committed.
        boolean typed = inputView != null && inputView.getText().toString().trim().length() > 0;
        return typed || !newLabelNames.isEmpty() || !selectedIds.equals(initialIds);
    }

    /**
     * The ticked label ids in label order.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (PatientLabel label : labels) {
            // Ids are taken in the order of labels, and any selected id not in labels is left out.
            if (selectedIds.contains(label.getLabel_id())) {
                ids.add(label.getLabel_id());
            }
        }
        return ids;
    }

    public List<String> getNewLabelNames() {
        // The adapter's own list, so changes the caller makes to it show on the next refresh.
        return newLabelNames;
    }

    @Override
    public int getCount() {
        // The extra position is the input row. For example, 3 labels and 2 new names give 6 rows:
        // 0–2 labels, 3–4 names and 5 the input.
        return labels.size() + newLabelNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < labels.size()) {
            return labels.get(position);
        }
        position -= labels.size();
        // Returns null for the input row, which getView uses to pick that layout.
        return position < newLabelNames.size() ? newLabelNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_label_input, null);
            // The old row's text is copied into the new EditText, since every call inflates a new
            // input.
            String typed = inputView == null ? "" : inputView.getText().toString();
            inputView = (EditText) view.findViewById(R.id.et_label);
            inputView.setText(typed);
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action commits the text, and returning true keeps the event from
                    // going further.
                    commitInput();
                    return true;
                }
            });
            return view;
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.label_text, null);
        final View chip = view.findViewById(R.id.ll_label);
        TextView labelText = (TextView) view.findViewById(R.id.tv_label);
        if (item instanceof PatientLabel) {
            final String id = ((PatientLabel) item).getLabel_id();
            labelText.setText(((PatientLabel) item).getLabel_name());
            chip.setBackgroundColor(selectedIds.contains(id) ? COLOR_SELECTED : COLOR_NORMAL);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the id was not ticked, so one tap toggles; only
                    // this chip is recoloured, without rebuilding the list.
                    if (!selectedIds.remove(id)) {
                        selectedIds.add(id);
                    }
                    chip.setBackgroundColor(selectedIds.contains(id) ? COLOR_SELECTED : COLOR_NORMAL);
                }
            });
        } else {
            final String name = (String) item;
            labelText.setText(name);
            // New names always show as selected; tapping one drops it and rebuilds the list.
            chip.setBackgroundColor(COLOR_SELECTED);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newLabelNames.remove(name);
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }
}
