/*
 * Shows an editable list of search conditions, one row per FormsBean, followed by a footer row
 * that appends a blank condition. Tapping a row's name opens a table-field picker and copies the
 * chosen field's metadata into that row's FormsBean. Tapping the input then accepts free text,
 * opens a single-choice picker or opens a date picker, depending on that field's type. Entered
 * values go back into the FormsBean, while valueMap, keyed by row position and read through
 * getValueMap, holds a parallel per-row display value. setTableFields must be called before a name
 * is tapped, and no row appears until setForms is called.
 */
package com.galvavex.assistant.activity.fragment.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.galvavex.assistant.R;
import com.galvavex.assistant.common.SinglePickerWindow;
import com.galvavex.assistant.common.TableFieldPickerWindow;
import com.galvavex.assistant.data.FieldItem;
import com.galvavex.assistant.data.FormsBean;
import com.galvavex.assistant.data.TableFieldItems;
import com.galvavex.assistant.data.TableFields;
import com.galvavex.assistant.utils.InputHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FormsAdapter extends RecyclerView.Adapter {
    private List<FormsBean> forms;
    /**
     * Maps row position to display value. setForms seeds an empty string for each index, a
     * single-choice pick stores the chosen entry's mean, a change of field resets the entry to
     * empty, and deleting a row shifts later keys down by one. Free text and dates are not stored
     * here.
     */
    private HashMap<Integer, Object> valueMap = new HashMap<>();
    private Activity activity;
    public static final String FIELD_TYPE_TIME = "time";
    public static final String FIELD_TYPE_VARCHAR = "varchar";
    public static final String FIELD_TYPE_SIG = "sig";
    private SwipeMenuRecyclerView recyclerView;

    /**
     * Returns the live field itself, so callers see entries change as rows are edited.
     */
    public HashMap<Integer, Object> getValueMap() {
        return valueMap;
    }

    public FormsAdapter(Activity activity, SwipeMenuRecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Source data for the field picker. Row clicks index it by the picker's first and second
     * indexes, so it must be set before any name is tapped.
     */
    public void setTableFields(List<TableFields> tableFields) {
        this.tableFields = tableFields;
    }

    private List<TableFields> tableFields;

    /**
     * Writes an empty display value for each index, e.g. three forms give keys 0, 1 and 2.
     */
    public void setForms(List<FormsBean> forms) {
        this.forms = forms;
        for (int i = 0; i < forms.size(); i++) {
            valueMap.put(i, "");
        }
        notifyDataSetChanged();
    }

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_search_list_floor, null);
            viewHolder = new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_search_list, null);
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * The footer row only appends a condition. Item rows are rewired on every bind because holders
     * are recycled and each listener captures this call's position, form and holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footHolder = (FooterViewHolder) holder;
            footHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addForm();
                }
            });
        } else {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final FormsBean form = forms.get(position);
            itemHolder.nameView.setText(form.getDesc());
            // The watcher is detached before the stored value is restored. Otherwise setText could
            // fire a watcher from an earlier binding and write this text into another row's
            // FormsBean. A new watcher is attached only when a varchar field is touched.
            itemHolder.inputView.removeTextChangedListener(itemHolder.textWatcher);
            itemHolder.textWatcher = null;
            itemHolder.inputView.setText(form.getValues());

            itemHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this row's swipe menu, exposing the delete button wired below.
                    recyclerView.smoothOpenMenu(position);
                }
            });
            itemHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TableFieldPickerWindow.Builder(activity, new TableFieldPickerWindow.OnTableFieldSelectListener() {
                        @Override
                        public void onFieldSelected(String first, String second, String third, int firstIndex, int secondIndex) {
                            // The picker's first index selects the table and its second the field
                            // within that table; third is the text shown for the field.
                            TableFieldItems item = tableFields.get(firstIndex).getFields().get(secondIndex);
                            String itemName = itemHolder.nameView.getText().toString();
                            itemHolder.nameView.setText(third);
                            // Only a change of field clears the input, the form value and the
                            // display value; picking the same field again keeps what was entered.
                            if (!TextUtils.equals(itemName, third)) {
                                itemHolder.inputView.setText("");
                                form.setValues("");
                                valueMap.put(position, "");
                            }
                            // Copies the field's key, value type, input type and name, plus its
                            // table's names, into the form, so later touches of the input branch
                            // on the new type.
                            form.setItem(item);
                            form.setForms(tableFields.get(firstIndex).getTable().getTable_name());
                            form.setFields(item.getField_key());
                            form.setTypes(item.getField_value_type());
                            form.setDesc(third);
                            form.setType(item.getType());
                            form.setFieldname(item.getField_name());
                            form.setFront_name(tableFields.get(firstIndex).getTable().getFront_name());
                        }
                    }).setTables(tableFields)
                            .build()
                            .showWithAnimation(activity);
                    // Hides any open keyboard so it does not cover the picker.
                    InputHelper.hideKeyboardIfActive(itemHolder.inputView, activity);
                }
            });
            // Returning true consumes the touch, which keeps the EditText from taking focus and
            // raising the keyboard. Returning false lets the EditText handle the event normally.
            itemHolder.inputView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean handled = true;
                    // Until a field has been picked, the input is blocked and a toast is shown
                    // instead.
                    if (TextUtils.isEmpty(form.getType()) || form.getItem() == null) {
                        ToastUtils.show(activity, "请先选择条件");
                    } else {
                        if (TextUtils.equals(FIELD_TYPE_VARCHAR, form.getType())) {
                            itemHolder.inputView.setFocusableInTouchMode(true);
                            // The holder keeps a single watcher, replaced on each touch of a
                            // varchar field and dropped when the row is rebound.
                            itemHolder.inputView.removeTextChangedListener(itemHolder.textWatcher);
                            itemHolder.textWatcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    String text = itemHolder.inputView.getEditableText().toString();
                                    form.setValues(text);
                                }
                            };
                            itemHolder.inputView.addTextChangedListener(itemHolder.textWatcher);
                            // let the EditText handle the touch itself
                            handled = false;

                        } else {
                            // A picker opens only on ACTION_DOWN, so one tap opens one window. sig
                            // fields choose from the field's value/mean list, and every other
                            // non-varchar type goes to the date picker.
                            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.equals(FIELD_TYPE_SIG, form.getType())) {
                                final TableFieldItems item = form.getItem();
                                // Making the input unfocusable keeps the rest of this tap, which
                                // falls through as unhandled, from raising the keyboard.
                                itemHolder.inputView.setFocusable(false);
                                new SinglePickerWindow.Builder(activity, new SinglePickerWindow.OnSingleItemSelectListener() {
                                    @Override
                                    public void onItemSelected(String itemName, int pos) {
                                        itemHolder.inputView.setText(itemName);
                                        // The picker position indexes the same list passed to
                                        // setItems. Picking the second entry therefore stores that
                                        // entry's value in the form and its mean under this row in
                                        // valueMap, while the input shows the picker's label.
                                        FieldItem fieldItem = item.getField_value_mean().get(pos);
                                        form.setValues(fieldItem.getValue());
                                        valueMap.put(position, fieldItem.getMean());
                                    }
                                }).setTitleText(item.getField_name())
                                        .setItems(item.getField_value_mean())
                                        .build()
                                        .showWithAnimation(activity);
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                itemHolder.inputView.setFocusable(false);
                                // Years run from 1911 to the year after the current one. The
                                // picked description is both shown and stored as the form value,
                                // and valueMap is left untouched.
                                DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(activity, new DatePickerPopWin.OnDatePickedListener() {
                                    @Override
                                    public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                                        itemHolder.inputView.setText(dateDesc);
                                        form.setValues(dateDesc);
                                    }
                                }).minYear(1911)
                                        .maxYear(Calendar.getInstance().get(Calendar.YEAR) + 1)
                                        .build();
                                pickerPopWin.showPopWin(activity);
                            } else {
                                // Later events of a non-varchar tap fall through to the EditText.
                                handled = false;
                            }
                        }
                    }
                    return handled;
                }
            });

            itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops this row's display value and moves each later key down by one. For
                    // example, with four rows and row 1 deleted, key 2 becomes 1 and key 3 becomes
                    // 2. The loop bound is taken before the row is removed, so the last row is
                    // included.
                    valueMap.remove(position);
                    for (int i = position + 1; i < forms.size(); i++) {
                        if (valueMap.containsKey(i)) valueMap.put(i - 1, valueMap.remove(i));
                    }
                    forms.remove(position);
                    // A full refresh rebinds every row, so each listener captures its shifted
                    // position.
                    notifyDataSetChanged();
                }
            });
            itemHolder.swipeLayout.setSwipeEnable(true);
            itemHolder.swipeLayout.setOpenInterpolator(recyclerView.getOpenInterpolator());
            itemHolder.swipeLayout.setCloseInterpolator(recyclerView.getCloseInterpolator());
        }


    }

    /**
     * One extra slot holds the footer; with no list set, there are no rows and no footer.
     */
    @Override
    public int getItemCount() {
        return forms == null ? 0 : forms.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) return VIEW_TYPE_FOOTER;
        return VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * The footer sits just past the last form, e.g. at index 3 when there are three forms.
     */
    private boolean isFooterPosition(int position) {
        return position == forms.size();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView addLineView;

        public FooterViewHolder(View view) {
            super(view);
            addLineView = (TextView) view.findViewById(R.id.tv_add_line);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteIcon;
        private TextView deleteButton;
        private SwipeMenuLayout swipeLayout;
        private EditText inputView;
        private TextView nameView;
        /**
         * The watcher currently attached to inputView, or null after a bind until a varchar field
         * is touched.
         */
        private TextWatcher textWatcher;

        public ItemViewHolder(View view) {
            super(view);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_del);
            inputView = (EditText) view.findViewById(R.id.tv_input);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.sml);
            deleteButton = (TextView) view.findViewById(R.id.btDelete);
        }
    }

    /**
     * Appends a blank condition with no field chosen and no valueMap entry. The new row is
     * announced at the footer's former index, and the list scrolls to the footer, now at
     * forms.size().
     */
    private void addForm() {
        forms.add(new FormsBean());
        notifyItemInserted(forms.size() - 1);
        recyclerView.smoothScrollToPosition(forms.size());
    }

}
