/*
 * Shows patient groups with the same two modes, selection and rename/delete, that setGroups
 * chooses through the editable flag. Row taps are handled by a touch listener instead of a click
 * listener. A delete press calls OnInputListener.onSelect and remembers the row in
 * pressedPosition. The next touch on that row is passed to OnProgressListener.onProgress instead
 * of changing the selection. Otherwise a touch in selection mode moves the selection and reports
 * it through onInput, and a changed name is sent to the server by updateGroupName.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.handler.OnProgressListener;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.entity.PatientGroup;

import java.util.List;

public class GroupListTouchAdapter extends BaseAdapter {

    /**
     * Id of the chosen group in selection mode, matched against each row to place the select icon.
     * It starts empty, so no row matches at first.
     */
    private String selectedId = "";
    /**
     * Id flagged selected when the list was set. Returning to it is reported as "-1".
     */
    private String originalId = "";
    /**
     * Row whose delete button was last pressed, or -1 for none. It is set in the delete click
     * handler and cleared by the next touch on that row.
     */
    private int pressedPosition = -1;
    List<PatientGroup> groups;
    Activity activity;
    private OnInputListener listener;
    /**
     * Receives the row position on the touch that follows a delete press on that row.
     */
    private OnProgressListener touchListener;
    private boolean editable;

    public GroupListTouchAdapter(Activity activity, OnInputListener listener, OnProgressListener touchListener) {
        this.activity = activity;
        this.listener = listener;
        this.touchListener = touchListener;
    }

    /**
     * Stores the caller's list by reference and takes the first flagged group as both the current
     * and the original choice, reporting "-1". When none is flagged, earlier ids remain.
     */
    public void setGroups(List<PatientGroup> groups, boolean editable) {
        this.groups = groups;
        this.editable = editable;

        if( groups != null ) {
            for(PatientGroup group : groups) {
                if( group.getSelected() ) {
                    this.selectedId = group.getGroupId();
                    this.originalId = group.getGroupId();
                    if( listener != null) {
                        listener.onInput("-1");
                    }
                    break;
                }
            }

            // the first entry is only shown in selection mode
            if( !editable) {
                // This removes the first entry from the caller's own list as well, so later
                // positions index the shortened list.
                groups.remove(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setGroups the list is null and the adapter reports no rows.
        return groups == null? 0: groups.size();
    }

    public PatientGroup getGroup(int index) {
        return groups.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        class ViewHolder{
            ImageView deleteButton;
            EditText nameEdit;
            TextView numText;
            ImageView selectIcon;
        }
        final ViewHolder viewHolder;
        // The holder is stored in the tag of a new row and read back when the list hands in a
        // recycled one.
        if( convertView == null ) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_list, null);

            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);
            viewHolder.nameEdit = (EditText) convertView.findViewById(R.id.tv_name);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners set below capture this position and group, so they are replaced on every bind.
        final PatientGroup group = getGroup(position);

        viewHolder.deleteButton.setVisibility(editable? View.GONE: View.VISIBLE);
        viewHolder.numText.setVisibility(editable? View.GONE: View.VISIBLE);
        // Overridden later: setFocusableInTouchMode(true) turns focusability back on, and the
        // editable branch sets the final value.
        viewHolder.nameEdit.setFocusable(!editable);
        if(editable) {
            viewHolder.selectIcon.setVisibility(TextUtils.equals(selectedId, group.getGroupId())? View.VISIBLE: View.GONE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        viewHolder.nameEdit.setText(group.getGroupName()+"");
        // The count is followed by the unit string wrapped in a grey font tag, parsed by
        // Html.fromHtml into styled text.
        viewHolder.numText.setText(Html.fromHtml(group.getPatientCount()+"<font color='#515151'>" + activity.getString(R.string.label_unit) + "</font>"));

        viewHolder.nameEdit.setFocusableInTouchMode(true);
        viewHolder.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null ) {
                    listener.onSelect(position);
                    // pressedPosition is recorded only when a listener exists, so without one the
                    // following touch falls through to the selection logic.
                    pressedPosition = position;
                }
            }
        });

        if(editable) {
            viewHolder.nameEdit.setFocusable(false);
        } else {
            viewHolder.nameEdit.setFocusable(true);

            viewHolder.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String name = viewHolder.nameEdit.getEditableText().toString();

                    // An empty field shows a message and consumes the action without sending
                    // anything.
                    if(TextUtils.isEmpty(viewHolder.nameEdit.getEditableText())) {
                        ToastUtils.show(activity, R.string.ts_message2);
                        return true;
                    }

                    // The name is sent only when it changed and the action is Done or Enter. An
                    // unchanged name returns false.
                    if( !TextUtils.equals(group.getGroupName(), name) && (actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){

                        updateGroupName(group, position, name);
                        return true;
                    }

                    return false;
                }
            });

            // Places the cursor at the end of the name.
            viewHolder.nameEdit.setSelection(viewHolder.nameEdit.getText().length());
        }


        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // a touch on the row whose delete button was pressed is reported once
                if( position == pressedPosition && touchListener != null ) {
                    pressedPosition = -1;
                    touchListener.onProgress(position);
                } else if( editable && !TextUtils.equals(selectedId, group.getGroupId()) ) {
                    selectedId = group.getGroupId();
                    if(listener != null) {
                        if( TextUtils.equals(originalId, selectedId) ) {
                            listener.onInput("-1");
                        } else {
                            listener.onInput(selectedId);
                        }
                    }
                    notifyDataSetChanged();
                }

                // Returning false leaves the event unconsumed, so the row's own touch handling
                // still runs.
                return false;
            }
        });

        return convertView;
    }

    /**
     * Sends sub_gid and sub_gname. Only onSuccess updates the stored name and refreshes, so a
     * failed request leaves the typed text in the field until the row is rebound.
     */
    private void updateGroupName(final PatientGroup group, final int position, String name) {
        HttpRequests.getInstance()
                .getRequest("https://api.app.example/subgroup/edit")
                .addParams("sub_gid", group.getGroupId())
                .addParams("sub_gname", name)
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        group.setGroupName(name);
                        groups.set(position, group);
                        notifyDataSetChanged();
                    }
                });
    }
}
