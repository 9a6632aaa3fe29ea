/*
 * Shows patient groups in a list and works in one of two modes set by setGroups. In the mode where
 * editable is true, rows show a select icon and a tap moves the selection, which is reported
 * through OnInputListener.onInput. In the other mode, rows show a delete button and a patient
 * count, and the name can be edited. A delete tap goes to onSelect with the row position, and a
 * changed name is sent to the server by updateGroupName. The list is then refreshed once the
 * rename succeeds.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.entity.PatientGroup;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    /**
     * Id of the group currently chosen in selection mode, compared with each row's id to decide
     * where the select icon shows. It starts empty, so no row shows the icon until setGroups finds
     * a flagged group or a row is tapped.
     */
    private String selectedId = "";
    /**
     * Id of the group that was flagged selected when the list was set. A selection that returns to
     * it is reported as "-1" instead of the id.
     */
    private String originalId = "";
    List<PatientGroup> groups;
    Context context;
    private OnInputListener listener;
    /**
     * True means selection mode: select icon shown, delete button and count hidden, name not
     * focusable. False means rename and delete mode.
     */
    private boolean editable;

    public GroupListAdapter(Context context, OnInputListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and takes the first group flagged selected as both the
     * current and the original choice. It reports "-1" because nothing has changed yet. If no
     * group is flagged, the ids from the previous call are kept.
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
                // The stored reference is the caller's list, so this also shortens the caller's
                // list, and every later position refers to the shortened list.
                groups.remove(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setGroups is called.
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
        // The item id is just the position, so ids are not stable across setGroups calls.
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
        // Rows are recycled, and the holder kept in the view's tag saves the findViewById lookups
        // on rebinding.
        if( convertView == null ) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, null);

            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);
            viewHolder.nameEdit = (EditText) convertView.findViewById(R.id.tv_name);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every listener below captures this position and group, so each is set again on every
        // bind, replacing the one left by the row's previous use.
        final PatientGroup group = getGroup(position);

        viewHolder.deleteButton.setVisibility(editable? View.GONE: View.VISIBLE);
        viewHolder.numText.setVisibility(editable? View.GONE: View.VISIBLE);
        // This setting does not last: setFocusableInTouchMode(true) below makes the view focusable
        // again, so the final state comes from the editable branch further down.
        viewHolder.nameEdit.setFocusable(!editable);
        if(editable) {
            viewHolder.selectIcon.setVisibility(TextUtils.equals(selectedId, group.getGroupId())? View.VISIBLE: View.GONE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        // The group name is read from groupName, and renames write back to the same field.
        viewHolder.nameEdit.setText(group.getGroupName()+"");
        viewHolder.numText.setText(group.getPatientCount()+"");

        viewHolder.nameEdit.setFocusableInTouchMode(true);
        viewHolder.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null ) {
                    // The position passed is an index into the list as shortened by setGroups.
                    listener.onSelect(position);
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

                    // An empty name only shows a message and consumes the action, whatever the key
                    // was, so no request is sent.
                    if(TextUtils.isEmpty(viewHolder.nameEdit.getEditableText())) {
                        ToastUtils.show(context, R.string.ts_message2);
                        return true;
                    }

                    // The name is sent only when it differs from the stored one and the action is
                    // Done or Enter. For example, stored "Family" with typed "Family" falls
                    // through and returns false.
                    if( !TextUtils.equals(group.getGroupName(), name) && (actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){

                        updateGroupName(group, position, name);
                        return true;
                    }

                    // Returning false leaves the action to the editor's default handling.
                    return false;
                }
            });

            // Puts the cursor after the last character so typing appends to the name.
            viewHolder.nameEdit.setSelection(viewHolder.nameEdit.getText().length());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with originalId "A": tapping B reports "B", tapping A again reports
                // "-1", and tapping the row already selected does nothing.
                if( editable && !TextUtils.equals(selectedId, group.getGroupId()) ) {
                    selectedId = group.getGroupId();
                    if(listener != null) {
                        if( TextUtils.equals(originalId, selectedId) ) {
                            listener.onInput("-1");
                        } else {
                            listener.onInput(selectedId);
                        }
                    }
                    // Rebinding all rows moves the select icon to the new choice.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }



    /**
     * Sends the group id and new name as sub_gid and sub_gname. The local name changes only in
     * onSuccess, so after a failure the field keeps the typed text until the next rebind resets it
     * from the group.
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
                        // The group is written back at its position so the list and the next
                        // rebind show the new name.
                        groups.set(position, group);
                        notifyDataSetChanged();
                    }
                });
    }
}
