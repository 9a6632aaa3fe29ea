/*
 * Builds an editable form with one row per FormData. Each row's value_type picks one of five
 * sections: a text input for 1, another text input for 5, a check box group for 3 and 7, a date
 * picker for 4, and a single-choice picker for 2, 6 and 8. Each edit writes the new value straight
 * back into the shared FormData object and sets the patient-basic changed flag in
 * UserAppRefreshInfo, so the caller reads results from the same list it passed to setData.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.galvavex.assistant.R;
import com.galvavex.assistant.common.SimplePickerPopup.OnSimplePickListener;
import com.galvavex.assistant.common.SimplePickerPopup.SimplePickerBuilder;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.FormData;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientBasicAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference, and edits in the rows call setValue on these objects.
     */
    private ArrayList<FormData> data;

    public PatientBasicAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(ArrayList<FormData> data) {
        this.data = data;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public FormData getFormData(int index) {
        return data.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getFormData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Clears focus before building a row, so a focused input loses focus whenever rows are
        // rebuilt.
        View view = activity.getCurrentFocus();
        if( view != null ) {
            view.clearFocus();
        }

        class ViewHolder{

            private TextView tvTitle;
            private TextView tvTitleZone;
            private TextView tvTitleTime;
            private TextView tvTime;
            private TextView tvRadioTitle;
            private TextView tvRadio;
            private TextView tvCheck;
            private EditText etInput;
            private EditText etInputZone;

            private LinearLayout llText;
            private LinearLayout llZone;
            private LinearLayout llCheck;
            private LinearLayout llTime;
            private LinearLayout llRadio;
            private LinearLayout llCheckGroup;

        }


        final ViewHolder holder = new ViewHolder();

        // every row is inflated anew, the row layout depends on the field type
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_patient_basic, null);

        holder.llText = (LinearLayout)convertView.findViewById(R.id.ll_text);
        holder.llZone = (LinearLayout)convertView.findViewById(R.id.ll_zone);
        holder.llCheck = (LinearLayout)convertView.findViewById(R.id.ll_check);
        holder.llCheckGroup = (LinearLayout)convertView.findViewById(R.id.ll_check_group);
        holder.llTime = (LinearLayout)convertView.findViewById(R.id.ll_time);
        holder.llRadio = (LinearLayout)convertView.findViewById(R.id.ll_radio);

        holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        holder.tvTitleZone = (TextView) convertView.findViewById(R.id.tv_title_zone);
        holder.tvTitleTime = (TextView) convertView.findViewById(R.id.tv_title_time);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

        holder.tvRadioTitle = (TextView) convertView.findViewById(R.id.tv_radio_title);
        holder.tvRadio = (TextView) convertView.findViewById(R.id.tv_radio);
        holder.tvCheck = (TextView) convertView.findViewById(R.id.tv_check);
        holder.etInput = (EditText) convertView.findViewById(R.id.et_input);
        holder.etInputZone = (EditText) convertView.findViewById(R.id.et_input_zone);
        final FormData formData = getFormData(position);

        // Exactly one section is visible for types 1 to 8, and any other type leaves all five
        // hidden.
        holder.llText.setVisibility(1 == formData.getValue_type()? View.VISIBLE:View.GONE);
        holder.llZone.setVisibility(5 == formData.getValue_type()? View.VISIBLE:View.GONE);
        holder.llCheck.setVisibility(3 == formData.getValue_type()
                || 7 == formData.getValue_type() ? View.VISIBLE:View.GONE);
        holder.llTime.setVisibility(4 == formData.getValue_type()? View.VISIBLE:View.GONE);
        holder.llRadio.setVisibility(2 == formData.getValue_type()
                || 6 == formData.getValue_type()
                || 8 == formData.getValue_type()
                ? View.VISIBLE:View.GONE);

        switch (formData.getValue_type()) {
            case 1:{
                holder.tvTitle.setText(formData.getName());
                // The text section takes its keyboard type from getField_type, while the type 5
                // section uses getInput_type.
                applyInputType(formData.getField_type(), holder.etInput);
                // The text is set before the watcher is added, so filling in the stored value does
                // not mark the data as changed.
                holder.etInput.setText(formData.getValue());
                holder.etInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each keystroke stores the whole current text and raises the changed
                        // flag.
                        String val = holder.etInput.getEditableText().toString();
                        formData.setValue(val);
                        UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(true);
                    }
                });
                break;
            }
            case 4:{
                holder.tvTitleTime.setText(formData.getName());
                // An empty value leaves the time field as the layout defines it. A numeric value
                // is formatted as a date, and anything else is shown unchanged.
                if( !TextUtils.isEmpty(formData.getValue()) ) {
                    try{
                        long data = Long.parseLong(formData.getValue());
                        holder.tvTime.setText(DateUtils.formatDate(data));
                    }catch (NumberFormatException e) {
                        holder.tvTime.setText(formData.getValue());
                    }
                }
                holder.tvTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(activity, new DatePickerPopWin.OnDatePickedListener() {
                            @Override
                            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                                // The picker's own date text is shown, while the stored value is
                                // produced by DateUtils.parseToSeconds from that same text.
                                holder.tvTime.setText(dateDesc);
                                // The picked date is stored as epoch seconds, the format read back above.
                                String val = String.valueOf(DateUtils.parseToSeconds(dateDesc));
                                formData.setValue(val);
                                UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(true);
                            }
                        }).minYear(1911)
                                .maxYear(2020)
                                .build();
                        pickerPopWin.showPopWin(activity);
                    }
                });
                break;
            }
            case 3:
            case 7 :{
                final List<String> list = new ArrayList<String>();
                if( !TextUtils.isEmpty(formData.getValue()) ) {
                    // The value holds the checked item keys joined by commas. For example, "2,5"
                    // gives the list [2, 5].
                    Collections.addAll(list, formData.getValue().split(","));
                }

                holder.tvCheck.setText(formData.getName());
                if( formData.getItems() != null ) {
                    for (final FormData.FormItem item : formData.getItems()) {
                        View checkView = LayoutInflater.from(activity).inflate(R.layout.item_patient_basic_check, null);

                        final CheckBox box = (CheckBox) checkView.findViewById(R.id.cb_check);
                        box.setText(item.getV());

                        // The initial state is set before the listener is attached, so
                        // pre-checking a box writes nothing back.
                        if( list.contains(item.getK()) ) {
                            box.setChecked(true);
                        }

                        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if( isChecked ) {
                                    // The contains check stops a key from being added twice if the
                                    // box reports checked again.
                                    if( !list.contains(item.getK()) ) {
                                        list.add(item.getK());
                                    }
                                } else {
                                    list.remove(item.getK());
                                }

                                // store the checked keys as a comma separated list
                                StringBuilder builder = new StringBuilder();
                                for( String value : list ) {
                                    builder.append(value).append(",");
                                }

                                if( builder.length() > 0 ) {
                                    // Drops the trailing comma. Example: list [5, 7] builds
                                    // "5,7,", which is trimmed to "5,7". An empty list stores "".
                                    builder.deleteCharAt(builder.length() - 1);
                                }

                                formData.setValue(builder.toString());
                                UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(true);
                            }
                        });

                        holder.llCheckGroup.addView(checkView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }

                break;
            }
            case 2:
            case 6:
            case 8:{
                // The stored value is an item key, and the matching item's text is shown. If no
                // key matches, the field keeps the layout's text.
                final String defaultValue = formData.getValue();
                holder.tvRadioTitle.setText(formData.getName());

                final List<String> titles = new ArrayList<String>();
                if( formData.getItems() != null ) {
                    for (FormData.FormItem item : formData.getItems()) {
                        // The titles are built in item order, so the index the picker returns also
                        // indexes getItems().
                        titles.add(item.getV());

                        if( TextUtils.equals(defaultValue, item.getK()) ) {
                            holder.tvRadio.setText(item.getV());
                        }
                    }
                }

                // Without items, no picker is attached and the field cannot be changed.
                if( !titles.isEmpty() ) {
                    holder.tvRadio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SimplePickerBuilder builder = new SimplePickerBuilder(activity,
                                    new OnSimplePickListener() {
                                        @Override
                                        public void onPick(String title, int which) {
                                            // The index chosen in the picker selects the item, and
                                            // its key, not its title, becomes the value.
                                            FormData.FormItem item = formData.getItems().get(which);
                                            holder.tvRadio.setText(title);
                                            formData.setValue(item.getK());

                                            UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(true);
                                        }
                                    });
                            builder.setTitleText(formData.getName())
                                    .setItems(titles)
                                    .build()
                                    .show(activity);
                        }
                    });
                }

                break;
            }
            case 5:{
                holder.tvTitleZone.setText(formData.getName());
                // The input type comes from getInput_type, unlike the type 1 section.
                applyInputType(formData.getInput_type(), holder.etInputZone);
                // Filled before the watcher is attached, so loading the stored value is not
                // counted as an edit.
                holder.etInputZone.setText(formData.getValue());
                holder.etInputZone.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String val = holder.etInputZone.getEditableText().toString();
                        formData.setValue(val);
                        UserAppRefreshInfo.getInstance().setDataChangerPatientBasic(true);
                    }
                });
                break;
            }
        }

        return convertView;
    }

    /**
     * Maps the form's numeric input kind, through Constant.InputType.valueOf, to an Android
     * keyboard type. Kinds without a case leave the EditText's type as it was.
     */
    private void applyInputType(int inputType, EditText editText){

        Constant.InputType type = Constant.InputType.valueOf(inputType);
        switch (type){
            case Int:
            // Int and Bifint both get a plain numeric keyboard.
            case Bifint:{
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case Float:{
                // The decimal flag is passed together with the number class used by the Int case.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            }
            case Varchar:{
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            }
            case Text:{
                // Text allows several lines, while Varchar stays on one line.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            }
            case Timestamp:{
                editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            }
        }
    }
}
