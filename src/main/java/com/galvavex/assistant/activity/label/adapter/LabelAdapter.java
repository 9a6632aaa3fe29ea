/*
 * Feeds a swipe-menu list of case labels grouped under section titles, and lets the user rename,
 * select or open each label and forward delete taps. setLabels and setLabelsAndEditable flatten
 * the CaseLabel groups into one items list of title strings and Data rows, which getItemViewType
 * and getView then read by position. The editable and selectable flags decide how each label row
 * binds: in edit mode the name field takes input and a TextWatcher records pending names on the
 * Data, while in normal mode tapping the name opens CaseListActivity. saveLabel and saveChanges
 * check those pending names for length and duplicates, then post them to the server. The context
 * must be a LabelManagerActivity for the casts in getTextLimit and saveChanges.
 */
package com.galvavex.assistant.activity.label.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.handler.OnInputListener;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.label.LabelManagerActivity;
import com.galvavex.assistant.data.CaseLabel;
import com.galvavex.assistant.data.CaseLabel.Data;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.SpUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.utils.InputHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over a mixed list: String entries render as section titles, Data entries with an id as
 * label rows, and Data without an id as an empty placeholder.
 */
public class LabelAdapter extends BaseAdapter {

    /**
     * Cached child views of a label row, stored as the row's tag; nameWatcher is kept so the
     * previous watcher can be removed before a recycled row gets a new one.
     */
    class ViewHolder {
        ImageView labelIcon, deleteIcon;
        CheckBox selectBox;
        EditText nameEdit;
        TextView moreText;
        TextWatcher nameWatcher;
    }

    static final int TYPE_TITLE = 0;//Section title
    static final int TYPE_ITEM = 1;//Label
    static final int TYPE_EMPTY = 2;//NULL dynamic label
    /**
     * Flattened rows: each group's key String followed by its Data values; rebuilt in place by
     * rebuildItems, never replaced.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Ids of checked labels; kept across rebinds and list reloads until clearSelectedIds, so a
     * recycled row's checkbox is restored from here rather than from the view.
     */
    private List<String> selectedIds;
    private List<CaseLabel> labels;
    private boolean editable;
    private boolean selectable;
    private Context context;
    private SelectionListener listener;
    /**
     * Receives the adapter position of a row whose delete icon was tapped.
     */
    private OnInputListener deleteHandler;

    /**
     * Set by the name field's touch listener to the displayed name without its last four
     * characters.
     */
    private String editingName;
    /**
     * Used to switch on the swipe menu whenever a title row's type is resolved.
     */
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Either listener may be null; both are checked before use.
     */
    public LabelAdapter(Context context, SelectionListener listener, OnInputListener deleteHandler, PullToRefreshSwipeMenuListView listView) {
        this.context = context;
        this.listener = listener;
        this.deleteHandler = deleteHandler;
        selectedIds = new ArrayList<>();

        this.listView = listView;
    }

    /**
     * Replaces the groups and redraws without changing the editable mode.
     */
    public void setLabels(List<CaseLabel> labels) {
        this.labels = labels;

        rebuildItems(labels);
        notifyDataSetChanged();
    }

    /**
     * Sets the mode before rebuilding so the single redraw already uses it.
     */
    public void setLabelsAndEditable(List<CaseLabel> labels, boolean editable) {
        this.editable = editable;

        this.labels = labels;
        rebuildItems(labels);
        notifyDataSetChanged();
    }

    /**
     * Example: groups [A:{a1,a2}, B:{}] become [A, a1, a2, B, placeholder]; only the second group
     * (index 1) gets a placeholder when it has no values, any other empty group yields just its
     * title.
     */
    private void rebuildItems(List<CaseLabel> labels) {
        if (items != null) {
            items.clear();
        }

        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                CaseLabel rawLabel = labels.get(i);

                if (1 == i &&
                        (rawLabel.getValues().size() == 0 || rawLabel.getValues() == null)) {
                    // The placeholder is a fresh Data; getItemViewType renders it as TYPE_EMPTY
                    // when its id is empty.
                    items.add(rawLabel.getKey());
                    Data emptyValue = new Data();
                    items.add(emptyValue);
                } else {
                    items.add(rawLabel.getKey());
                    items.addAll(rawLabel.getValues());
                }
            }
        }
    }

    /**
     * Does not redraw; checkboxes pick up the change on their next bind.
     */
    public void clearSelectedIds() {
        selectedIds.clear();
    }

    /**
     * Triggers a full rebind, since every label row reads this flag in getView.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;

        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind, since checkbox visibility and the row click are set per bind.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever rebuildItems shifts rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, since ListView recycles views per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Data rows are split by id: no id means the empty placeholder.
        if (getItem(position) instanceof Data) {
            type = TextUtils.isEmpty(((Data) getItem(position)).getId()) ? TYPE_EMPTY : TYPE_ITEM;
        } else {
            // Each title row also enables the swipe menu on the list view, as a side effect of
            // type lookup.
            listView.setMenuEnable(true);
            type = TYPE_TITLE;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                // Title views are reused as they are because ListView only passes a convertView of
                // the same type.
                if (null != convertView) {
                    TextView textView = convertView.findViewById(R.id.tv_date);
                    textView.setText(getItem(position).toString());
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.label_item_title, null);
                    TextView textView = convertView.findViewById(R.id.tv_date);
                    textView.setText(getItem(position).toString());
                }
                break;
            case TYPE_ITEM:
                final Data data = (Data) items.get(position);
                if (null == convertView) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_label_list, null);
                    holder.deleteIcon = convertView.findViewById(R.id.iv_del);
                    holder.labelIcon = convertView.findViewById(R.id.lable_icon);
                    holder.nameEdit = convertView.findViewById(R.id.tv_name);
                    holder.moreText = convertView.findViewById(R.id.tv_more);
                    holder.selectBox = convertView.findViewById(R.id.cb_select);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Detaches the old row's checkbox listener first, so restoring the checked state
                // further down does not alter selectedIds or call the listener.
                holder.selectBox.setOnCheckedChangeListener(null);

                final String nameCopy;
                // Department labels show the label_depart string appended; nameCopy is what the
                // row displays and edits.
                if (data.isDepart()) {
                    nameCopy = data.getLabel_name() + context.getString(R.string.label_depart);
                } else {
                    nameCopy = data.getLabel_name();
                }

                // Count followed by the unit string in grey.
                holder.moreText.setText(Html.fromHtml(data.getNum() + "<font color='#515151'>"
                        + context.getString(R.string.label_unit) + "</font>"));
                // The name field only accepts focus and input in edit mode; otherwise it behaves
                // as a tappable label.
                holder.nameEdit.setFocusable(editable);

                holder.nameEdit.setFocusableInTouchMode(false != editable);
                holder.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

                holder.moreText.setVisibility(editable ? View.GONE : View.VISIBLE);

                // In selection mode the count text loses its compound drawables.
                if (selectable) {
                    holder.moreText.setCompoundDrawables(null, null, null, null);
                }

                // Category "1" gets the normal icon, every other category the dynamic one.
                if (TextUtils.equals("1", data.getCategory())) {
                    holder.labelIcon.setImageResource(R.mipmap.label_normal);
                } else {
                    holder.labelIcon.setImageResource(R.mipmap.label_dynamic);
                }

                holder.deleteIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
                // The row position is stored on the icon and read at click time, so the handler
                // gets the position of the current binding.
                holder.deleteIcon.setTag(position);

                final ViewHolder holderRef = holder;
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != deleteHandler) {
                            deleteHandler.onSelect((Integer) holderRef.deleteIcon.getTag());
                        }
                    }
                });

                // Empty input shows a toast and consumes the action. A changed name is saved on
                // Done or Enter and the keyboard is hidden; otherwise it returns false so the
                // default action runs.
                holder.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String inputContent = v.getText().toString();
                        if (TextUtils.isEmpty(holderRef.nameEdit.getEditableText())) {
                            ToastUtils.show(context, R.string.label_no_input);
                            return true;
                        }
                        if (!TextUtils.equals(data.getLabel_name(), inputContent) &&
                                (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            saveLabel(data);
                            InputHelper.hideKeyboard(holderRef.nameEdit, context);
                            return true;
                        }
                        return false;
                    }
                });

                // The tag lets the TextWatcher find this row's Data in items.
                holder.nameEdit.setTag(position);

                //Reset the click listener left on a recycled view
                holder.nameEdit.setOnClickListener(null);
                // On a touch-down in edit mode, a name ending in the four-character suffix is
                // replaced by nameCopy minus its last four characters, so the user edits the bare
                // name. Returning false lets the field still take focus and place the cursor.
                holder.nameEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (!editable)
                            return false;

                        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN)
                            return false;

                        String editContent = holderRef.nameEdit.getEditableText().toString();
                        if (editContent.endsWith("(科室)")) {
                            editingName = nameCopy.substring(0, nameCopy.length() - 4);
                            holderRef.nameEdit.setText(editingName);
                        }

                        return false;
                    }
                });

                // In normal mode long names are cut to fit getTextLimit: with a limit of 36, a
                // department name keeps its first 15 characters plus "...(科室)", any other name its
                // first 17 plus "...".
                if (editable) {
                    holder.nameEdit.setText(nameCopy);
                } else {
                    int limit = getTextLimit();
                    if (InputHelper.getWidthByRegex(nameCopy) > limit) {
                        if (data.isDepart())
                            holder.nameEdit.setText(nameCopy.substring(0, limit / 2 - 3) + "...(科室)");
                        else
                            holder.nameEdit.setText(nameCopy.substring(0, limit / 2 - 1) + "...");
                    } else
                        holder.nameEdit.setText(nameCopy);
                    // Normal mode drops the edit-mode touch listener and makes the name open the
                    // label's case list.
                    holder.nameEdit.setOnTouchListener(null);
                    holder.nameEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Department labels pass the name with the suffix as both label_name
                            // and table_name.
                            Intent intent = new Intent(context, CaseListActivity.class);
                            intent.putExtra("label_id", data.getId());

                            if (data.isDepart()) {
                                intent.putExtra("label_name", data.getLabel_name() + "(科室)");
                                intent.putExtra("table_name", data.getLabel_name() + "(科室)");
                            } else {
                                intent.putExtra("label_name", data.getLabel_name());
                                intent.putExtra("table_name", data.getLabel_name());
                            }

                            intent.putExtra("label_type", data.getCategory());
                            intent.putExtra("rules_desc", data.getRules_desc());
                            context.startActivity(intent);
                        }
                    });
                }

                //Add TextWatcher to cache the edited content
                if (holder.nameWatcher != null) {
                    // Recycled rows keep their previous watcher, which would otherwise fire for
                    // this row's text.
                    holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
                }
                // Records edits on the Data and caps input at a width of 30 as measured by
                // InputHelper.getWidthByRegex.
                holder.nameWatcher = new TextWatcher() {
                    int maxLength = 30;

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Looks the Data up again through the view's current tag, so the write
                        // lands on the row this view is bound to.
                        Data data = (Data) items.get((Integer) holderRef.nameEdit.getTag());
                        String originName;
                        if (data.isDepart()) {
                            originName = data.getLabel_name() + context.getString(R.string.label_depart);
                        } else {
                            originName = data.getLabel_name();
                        }
                        // The width is checked only in edit mode and only when the text differs
                        // from the displayed name.
                        if (LabelAdapter.this.editable && !TextUtils.equals(editable.toString(), originName)) {
                            int count = InputHelper.getWidthByRegex(editable.toString());
                            if (count > maxLength) {
                                ToastUtils.show(context, "最多输入15个字");
                                String contentAdd = editable.toString();
                                // Drops characters from the end one at a time until a prefix
                                // measures exactly 30, then sets it with the cursor at the end;
                                // that setText runs this watcher again, which records the
                                // shortened name.
                                for (int i = 0; i < contentAdd.length(); i++) {
                                    String contentCut = contentAdd.substring(0, contentAdd.length() - i);
                                    if (InputHelper.getWidthByRegex(contentCut) == 30) {
                                        contentCut = contentAdd.substring(0, contentAdd.length() - i);
                                        holderRef.nameEdit.setText(contentCut);
                                        holderRef.nameEdit.setSelection(contentCut.length());
                                        break;
                                    }
                                }
                                // Returning here skips recording for the overlong text itself.
                                return;
                            }
                        }

                        // Text ending in "..." or "...(科室)", as truncated normal-mode names do,
                        // returns before any change is recorded.
                        if (editable.toString().endsWith("...(科室)") || editable.toString().endsWith("...")) {
                            return;
                        }
                        String onChangeContent = editable.toString();
                        // Strips the four-character suffix before comparing with the stored name,
                        // so re-entering the original name is not treated as a change.
                        if (onChangeContent.endsWith("(科室)")) {
                            onChangeContent = onChangeContent.substring(0, onChangeContent.length() - 4);
                        }
                        // changeAfterContent holds the unsaved name: null means unchanged, an
                        // empty string means cleared, anything else is the new text, which may
                        // still carry the suffix.
                        if (!TextUtils.equals(onChangeContent, data.getLabel_name())) {
                            //When modify content not same with origin
                            data.setChangeAfterContent(TextUtils.isEmpty(editable.toString()) ? ""
                                    : editable.toString());
                        } else {
                            data.setChangeAfterContent(null);
                        }
                    }
                };
                holder.nameEdit.addTextChangedListener(holder.nameWatcher);

                holder.selectBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
                // Checked state comes from selectedIds because views are recycled across
                // positions.
                holder.selectBox.setChecked(selectedIds.contains(data.getId()));
                // Selecting adds the id once, deselecting removes it, then the listener gets the
                // new total.
                holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                        if (selected) {
                            if (!selectedIds.contains(data.getId())) {
                                selectedIds.add(data.getId());
                            }
                        } else {
                            selectedIds.remove(data.getId());
                        }

                        if (listener != null) {
                            listener.onSelectionCountChanged(selectedIds.size());
                        }
                    }
                });

                // In selection mode a tap anywhere on the row toggles the checkbox, which runs the
                // listener above.
                if (selectable) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holderRef.selectBox.isChecked()) {
                                holderRef.selectBox.setChecked(false);
                            } else {
                                holderRef.selectBox.setChecked(true);
                            }
                        }
                    });
                }

                break;
            case TYPE_EMPTY:
                // The placeholder view is inflated afresh on every bind, ignoring convertView.
                convertView = LayoutInflater.from(context).inflate(R.layout.label_item_dynamic_empty, null);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Maps exact screen widths to a truncation limit: 720 and 1080 give 36, 1440 gives 46, any
     * other width 30. Requires the context to be a LabelManagerActivity.
     */
    private int getTextLimit() {
        int width = ScreenUtils.getScreenWidth((LabelManagerActivity) context);
        int limit;
        if (width == 720) {
            limit = 36;
        } else if (width == 1080) {
            limit = 36;
        } else if (width == 1440) {
            limit = 46;
        } else {
            limit = 30;
        }
        return limit;
    }

    /**
     * Position must be a label row; a title row holds a String and the cast fails.
     */
    public String getLabelId(int position) {
        return ((Data) items.get(position)).getId();
    }

    public Object getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Example: selected ids 7 and 9 give "7,9"; none gives an empty string. Order follows the
     * order of selection.
     */
    public String joinSelectedIds() {
        StringBuilder ids = new StringBuilder();
        for (String s : selectedIds) {
            ids.append(s).append(",");
        }

        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        return ids.toString();
    }

    /**
     * Saves one label's pending name after the same length and duplicate checks as saveChanges.
     * Relies on changeAfterContent being non-null; the editor action only calls it when the text
     * differs from the stored name.
     */
    public void saveLabel(Data data) {
        if (hasOverlongNames()) {
            return;
        }
        if (hasDuplicateNames()) {
            return;
        }
        String newName = data.getChangeAfterContent();
        // The four-character suffix is stripped before sending.
        if (newName.endsWith("(科室)")) {
            newName = newName.substring(0, newName.length() - 4);
        }
        // The request body is a one-element array of label_id and label_name, the same shape
        // saveChanges sends for many labels.
        JSONObject tmpJson = new JSONObject();
        tmpJson.put("label_id", data.getId());
        tmpJson.put("label_name", newName);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(tmpJson);

        HttpRequests.getInstance().postRequest("https://api.assistant.example/Labels/UpLabelAll")
                .addParams("data", jsonArray.toJSONString())
                .build().execute(new BaseCallback() {
            @Override
            public Object parseJson(org.json.JSONObject json) throws Exception {
                BaseResponse response = new BaseResponse();
                response.setMessage(json.optString("message"));
                return response;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object entity) {
                SpUtils.putBoolean(context, "is_edit_label", true);
                data.setLabel_name(data.getChangeAfterContent());
                data.setChangeAfterContent(null);
            }
        });
    }

    /**
     * Collects every pending name, posts them in one request and, on success, reloads the label
     * list and leaves edit mode through the hosting LabelManagerActivity.
     */
    public void saveChanges() {
        if (hasOverlongNames()) {
            return;
        }
        if (hasDuplicateNames()) {
            return;
        }
        HashMap<String, String> labelChangeMap = new HashMap<>();

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Data) {
                Data data = (Data) item;
                // A cleared name blocks the whole save with a toast; null entries are unchanged
                // and skipped.
                if ("".equals(data.getChangeAfterContent())) {
                    ToastUtils.show(context, R.string.label_no_input);
                    return;
                } else if (!TextUtils.isEmpty(data.getChangeAfterContent())) {
                    labelChangeMap.put(data.getId(), data.getChangeAfterContent());
                }
            }
        }
        // With nothing changed no request is sent; the list is reloaded and edit mode exits at
        // once.
        if (labelChangeMap.size() == 0) {
            ((LabelManagerActivity) context).loadLabelList();
            ((LabelManagerActivity) context).exitEditMode();
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // The map holds one entry per label id, each sent with the four-character suffix stripped.
        Iterator iterator = labelChangeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            JSONObject tmpJson = new JSONObject();
            tmpJson.put("label_id", key);
            tmpJson.put("label_name", labelChangeMap.get(key).endsWith("(科室)") ? labelChangeMap.get(key).substring(0, labelChangeMap.get(key).length() - 4) : labelChangeMap.get(key));
            jsonArray.add(tmpJson);
        }

        HttpRequests.getInstance().postRequest("https://api.assistant.example/Labels/UpLabelAll")
                .addParams("data", jsonArray.toJSONString())
                .build().execute(new BaseCallback() {
            @Override
            public Object parseJson(org.json.JSONObject json) throws Exception {
                BaseResponse response = new BaseResponse();
                response.setMessage(json.optString("message"));
                return response;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object entity) {
                SpUtils.putBoolean(context, "is_edit_label", true);
                ((LabelManagerActivity) context).loadLabelList();
                ((LabelManagerActivity) context).exitEditMode();
            }
        });
    }


    /**
     * Compares each label's effective name, pending if set and stored otherwise, with every later
     * label's effective name; the first match shows a toast and returns true. Title rows are
     * skipped, and the work grows with the square of the label count.
     */
    private boolean hasDuplicateNames() {
        boolean isDuplicate = false;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Data) {
                Data data = (Data) item;
                if (data.getChangeAfterContent() != null) {
                    for (int j = i + 1; j < items.size(); j++) {
                        Object next = items.get(j);
                        if (next instanceof Data) {
                            Data nextData = (Data) next;
                            if (nextData.getChangeAfterContent() != null) {
                                if (data.getChangeAfterContent().equals(nextData.getChangeAfterContent())) {
                                    ToastUtils.show(context, "存在同名标签哦");
                                    return true;
                                }
                            } else {
                                if (data.getChangeAfterContent().equals(nextData.getLabel_name())) {
                                    ToastUtils.show(context, "存在同名标签哦");
                                    return true;
                                }

                            }
                        }
                    }
                } else {
                    for (int j = i + 1; j < items.size(); j++) {
                        Object next = items.get(j);
                        if (next instanceof Data) {
                            Data nextData = (Data) next;
                            if (nextData.getChangeAfterContent() != null) {
                                if (data.getLabel_name().equals(nextData.getChangeAfterContent())) {
                                    ToastUtils.show(context, "存在同名标签哦");
                                    return true;
                                }
                            } else {
                                if (data.getLabel_name().equals(nextData.getLabel_name())) {
                                    ToastUtils.show(context, "存在同名标签哦");
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isDuplicate;
    }

    /**
     * Returns true at the first label whose effective name measures over 30 by
     * InputHelper.getWidthByRegex, after a toast; unchanged labels are checked by their stored
     * name.
     */
    private boolean hasOverlongNames() {
        boolean isIllegal = false;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Data) {
                Data data = (Data) item;
                if (data.getChangeAfterContent() != null) {
                    if (InputHelper.getWidthByRegex(data.getChangeAfterContent()) > 30) {
                        ToastUtils.show(context, "最多输入15个字");
                        isIllegal = true;
                        break;
                    }
                } else {
                    if (InputHelper.getWidthByRegex(data.getLabel_name()) > 30) {
                        ToastUtils.show(context, "最多输入15个字");
                        isIllegal = true;
                        break;
                    }
                }
            }
        }
        return isIllegal;
    }

    /**
     * Told the new count of selected labels after each checkbox change.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }
}
