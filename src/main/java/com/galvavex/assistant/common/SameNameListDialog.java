/*
 * Lists SameNameCase records in a modal dialog 80% of the screen wide, with an optional title, an
 * optional message and configurable button labels. The records live in the dialog's sameNameCases
 * field, which the inner adapter reads directly, so setSameNameCases only swaps that reference and
 * asks an existing adapter to redraw. onCreate runs on the first show, creates the adapter and
 * applies the texts. Each row shows five fields, and every field except the name gets a
 * placeholder when empty.
 */
package com.galvavex.assistant.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.data.SameNameCase;
import com.galvavex.assistant.utils.DensityUtils;

import java.util.ArrayList;

public class SameNameListDialog extends Dialog {
	Context context;
	String title;
	String content;
    String confirmText;
    String cancelText;
    private SameNameAdapter adapter;
    /**
     * Held by reference, not copied, so later edits to the caller's list appear on the next
     * redraw; it stays null until setSameNameCases receives a non-null list.
     */
    private ArrayList<SameNameCase> sameNameCases;

	public SameNameListDialog(Context context, String title, String msg, String confirm, String cancel) {
		super(context, R.style.customerDialog);
		this.context = context;
		this.title = title;
		this.content = msg;
		this.confirmText = confirm;
		this.cancelText = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_dialog);
		setCanceledOnTouchOutside(false);
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter exists only after onCreate; cases set before the dialog is shown are kept
		// and picked up here.
		adapter = new SameNameAdapter(context);
		listView.setAdapter(adapter);
		
		TextView titleView= (TextView) findViewById(R.id.title);
		View line = findViewById(R.id.line);
		// An empty or null title hides the title and its divider.
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}else {
			titleView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

        // Button labels change only when given; otherwise the layout's text stays.
        if(!TextUtils.isEmpty(confirmText)) {
            Button okBtn= (Button) findViewById(R.id.btn_ok);
            okBtn.setText(confirmText);
        }
        if(!TextUtils.isEmpty(cancelText)) {
            Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
            cancelBtn.setText(cancelText);
        }
		TextView contentView= (TextView) findViewById(R.id.content_tip);
		// The message view is shown only for non-empty content and is otherwise taken out of the
		// layout.
		if(!TextUtils.isEmpty(content)) {
			contentView.setText(content);
			contentView.setVisibility(View.VISIBLE);
		}else {
			contentView.setVisibility(View.GONE);
		}
	}

	public void setSameNameCases(ArrayList<SameNameCase> cases){
		// A null argument is ignored, so any earlier list stays.
		if(cases!=null) {
			this.sameNameCases = cases;
			// Before onCreate there is no adapter yet; the stored list is read once the adapter is
			// created and attached.
			if(adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		// Set after super.show has run onCreate; for a screen width of 1000, (int)(1000 * 0.8)
		// gives 800.
		lParams.width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.8);
		getWindow().setAttributes(lParams);
	}

	/**
	 * Caches a row's five TextViews in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ItemViewHolder {
		TextView nameView;
		TextView genderView;
		TextView idView;
		TextView cardView;
		TextView hospitalNumView;
	}

	public class SameNameAdapter extends BaseAdapter {

		private Context context;

		public SameNameAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Zero for a null list, so the ListView asks for no rows, and getCase is not reached
			// through it, before cases are set.
			return sameNameCases == null ? 0 :sameNameCases.size();
		}

		@Override
		public Object getItem(int position) {
			return getCase(position);
		}
		
		public SameNameCase getCase(int position) {
			return sameNameCases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// convertView is null when the ListView has no recycled row to offer; otherwise it is
			// a row built here earlier that carries a holder in its tag.
			if (convertView == null) {
				holder = new ItemViewHolder();
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.item_listview_dialog, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.genderView = (TextView) convertView.findViewById(R.id.tv_gender);
				holder.idView = (TextView) convertView.findViewById(R.id.tv_ID);
				holder.cardView = (TextView) convertView.findViewById(R.id.tv_card);
				holder.hospitalNumView = (TextView) convertView.findViewById(R.id.tv_hospital_num);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			SameNameCase sameNameCase = getCase(position);
			// The name line gets no placeholder; string concatenation turns a null name into the
			// text "null".
			holder.nameView.setText("姓名：" + sameNameCase.getName());
			
			// The other four fields each show a fixed "not filled in" placeholder when their value
			// is null or empty.
			if(!TextUtils.isEmpty(sameNameCase.getSex())) {
			    holder.genderView.setText("性别：" + sameNameCase.getSex());
			}else {
			    holder.genderView.setText("性别：未填写");
			}
			
			if(!TextUtils.isEmpty(sameNameCase.getIdcard())) {
			    holder.idView.setText("身份证号：" + sameNameCase.getIdcard());
            }else {
                holder.idView.setText("身份证号：未填写");
            }
			
			if(!TextUtils.isEmpty(sameNameCase.getZnum())) {
			    holder.cardView.setText("诊疗卡号：" + sameNameCase.getZnum());
            }else {
                holder.cardView.setText("诊疗卡号：未填写");
            }
			
			if(!TextUtils.isEmpty(sameNameCase.getHnum())) {
			    holder.hospitalNumView.setText("住院号：" + sameNameCase.getHnum());
            }else {
                holder.hospitalNumView.setText("住院号：未填写");
            }
			return convertView;
		}
	}
}
