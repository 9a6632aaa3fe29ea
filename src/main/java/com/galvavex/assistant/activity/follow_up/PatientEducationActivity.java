/*
 * Lists patient education articles from the server, working in two modes chosen by the
 * is_double_selected_mode extra. In browse mode a tap opens the article's detail screen, passing
 * on the chat flags and wx_pid received in the intent. In selection mode the bottom bar appears
 * and the adapter reports each change through onSelectionChanged. That callback updates the count,
 * the confirm button and the select-all checkbox. Confirm sends the selected ids as one
 * comma-joined string and finishes on success. The list carries one header and one footer, so list
 * positions are offset by one from the data.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.follow_up.adapter.PatientEducationAdapter;
import com.galvavex.assistant.data.PatientEducation;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.PatientEducationResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.PatientEducationParser;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_patient_education)
public class PatientEducationActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PatientEducationAdapter.SelectionListener {
	@ViewInject(R.id.tv_title)
	private TextView titleView;// titles

	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;// 左按钮

	@ViewInject(R.id.btn_right)
	private ImageButton rightButton;// 右按钮

	@ViewInject(R.id.rl_bootom)
	private LinearLayout bottomBar;

	@ViewInject(R.id.listView)
	public ListView educationList;

	@ViewInject(R.id.cb_select_all)
	private CheckBox selectAllCheck;

	@ViewInject(R.id.textview_select_all)
	private TextView selectAllText;

	@ViewInject(R.id.tv_num)
	private TextView selectedCountText;// 底部显示选中数目

	@ViewInject(R.id.tv_confirm)
	private LinearLayout confirmButton;// 底部确定按钮

	@ViewInject(R.id.ll_emptyView)
	private LinearLayout emptyLayout;// 空视图

	@ViewInject(R.id.tv_bottom)
	private TextView bottomText;// 底部提示文案
	@ViewInject(R.id.tl_root)
	private View rootView;

	private List<PatientEducation> educations;
	private PatientEducationAdapter educationAdapter;

	private boolean jumpFromChat;
	private boolean jumpFromChatGroup;
	private String wxPid;
	private TextView departText;
	private TextView floorText;
	private View headerView;
	private View footerView;
	private int lastVisiblePosition;
	private LinearLayout emptyLibraryButton;
	private boolean doubleSelectedMode;// 多选模式
	/**
	 * Starts true so a user's select-all toggle applies its selection; onSelectionChanged sets it
	 * to false only when it unchecks the box itself, so the adapter's partial selection is not
	 * cleared.
	 */
	private boolean skipNextCheck = true;

	/**
	 * 左上角返回按钮
	 */
	@Event(value = R.id.btn_left, type = View.OnClickListener.class)
	private void onClick_btnLeft(View v) {
		this.finish();
	}

	/**
	 * 点击底部“确定”按钮,提交选中项。
	 */
	@Event(value = R.id.tv_confirm, type = View.OnClickListener.class)
	private void onClick_btnNext(View v) {
		// Confirm is enabled only while the adapter reports at least one selection, so the list
		// passed on is not empty.
		List<String> selectedList = educationAdapter.getSelectedIds();
		addToGroup(selectedList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		jumpFromChat = getIntent().getBooleanExtra("jump_from_chat", false);
		jumpFromChatGroup = getIntent().getBooleanExtra("jump_from_chat_group", false);
		wxPid = getIntent().getStringExtra("wx_pid");
		doubleSelectedMode = getIntent().getBooleanExtra("is_double_selected_mode", false);
		rightButton.setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.ac_followup_patient_education));
		// Stays disabled until onSelectionChanged reports a selection count above zero.
		confirmButton.setEnabled(false);
		// The activity is passed twice: as the context and as the SelectionListener that receives
		// count changes.
		educationAdapter = new PatientEducationAdapter(this, this);
		educationList.setAdapter(educationAdapter);
		// The header holds the library entry and the department label; added before any rows, it
		// takes list position 0.
		headerView = LayoutInflater.from(this).inflate(R.layout.patient_education_header, null);
		educationList.addHeaderView(headerView);
		LinearLayout educationLibraryCheck = (LinearLayout) headerView.findViewById(R.id.ll_education_library);
		departText = (TextView) headerView.findViewById(R.id.tv_education_depart);
		educationLibraryCheck.setOnClickListener(this);
		// -----添加尾布局(尾布局只在初始化加载)
		footerView = LayoutInflater.from(this).inflate(R.layout.patient_education_floor, null);
		floorText = (TextView) footerView.findViewById(R.id.tv_floor);
		educationList.addFooterView(footerView);
		educationList.setOnItemClickListener(this);
		// 布局完成后记下最后一个可见item的position
		educationList.post(new Runnable() {
			@Override
			public void run() {
				// Runs from the posted task, so the read waits until the list has been laid out.
				lastVisiblePosition = educationList.getLastVisiblePosition();
			}
		});
		/************************ 判断是否是选择模式 **********************************/
		if (doubleSelectedMode) {
			// Selection mode hides the header's library entry.
			educationLibraryCheck.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
		}
		selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newHasCheckAll) {
				// Skipped when onSelectionChanged unchecked the box itself, so a partial selection
				// stays instead of being cleared by the deselect-all type.
				if (educationAdapter != null && skipNextCheck) {
					// 4097: 全选, 4098: 全不选
					int selectionType = newHasCheckAll ? 4097 : 4098;
					educationAdapter.applySelection(selectionType);
				}
				// Reset so the next toggle by the user applies its selection again.
				skipNextCheck = true;
				if (newHasCheckAll) {
					selectAllText.setText("取消选中");
				} else {
					selectAllText.setText("全部选中");
				}
			}
		});
		loadEducations();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟页面统计(start)
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// 友盟页面统计(end)
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟页面统计(start)
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		// 友盟页面统计(end)

	}

	@Override
	public void onSelectionChanged(int selectedCount, boolean hasCheckedAll) {
		selectedCountText.setText(selectedCount + "");
		// At zero the count is hidden and confirm is both disabled and not clickable, which keeps
		// addToGroup from being reached with no ids.
		if (selectedCount > 0) {
			selectedCountText.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(true);
			confirmButton.setClickable(true);
		} else {
			selectedCountText.setVisibility(View.GONE);
			confirmButton.setEnabled(false);
			confirmButton.setClickable(false);
		}
		// 屏蔽回调
		if (hasCheckedAll != selectAllCheck.isChecked()) {
			// 全选或者取消勾选,忽略该check变化的回调事件
			skipNextCheck = hasCheckedAll;
			// Trace: unchecking one item while all were selected gives hasCheckedAll false, so
			// skipNextCheck becomes false and the listener only changes the label. Checking the
			// last unselected item gives true, so the listener applies the select-all type.
			selectAllCheck.setChecked(hasCheckedAll);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_education_library:
			ToastUtils.show(this.getBaseContext(), "敬请期待");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and count + 1 is the footer; a data row at position p maps to
		// educations index p - 1, so position 1 opens the first article.
		if (position != 0 && position != educationAdapter.getCount() + 1) {
			// In selection mode a tap opens nothing from here.
			if(!doubleSelectedMode){
				Intent intent = new Intent(this.getBaseContext(), EducationDetailActivity.class);
				intent.putExtra("education_url", educations.get(position - 1).getUrl());
				intent.putExtra("education_title", educations.get(position - 1).getTitle());
				intent.putExtra("education_id", educations.get(position - 1).getId());
				intent.putExtra("jump_from_chat", jumpFromChat);
				intent.putExtra("jump_from_chat_group", jumpFromChatGroup);
				intent.putExtra("wx_pid", wxPid);
				intent.putExtra("shareContent", educations.get(position - 1).getShareContent());
				startActivity(intent);
			}
		}
	}

	/**
	 * 提交选中项的id
	 */
	private void addToGroup(List<String> listId) {
		StringBuilder strId = new StringBuilder();
		for (int i = 0; i < listId.size(); i++) {
			strId.append(listId.get(i)).append(",");
		}
		// Every id is followed by a comma, so the last character is dropped: ids 3 and 7 build
		// "3,7," and then become "3,7".
		String id = strId.toString().substring(0, strId.length() - 1);// 资源id
		// The callback parses nothing from the response; only the success or failure path matters.
		HttpRequests.getInstance().getRequest("https://api.app.example/patientsedu/PatientsEduShowGroup")
				.addParams("id", id).build().execute(new BaseCallback() {

			@Override
			public Object parseJson(JSONObject json) throws Exception {
				return null;
			}

			@Override
			public void onFailure() {
				ToastUtils.show(getBaseContext(), "添加失败");
			}

			@Override
			public void onSuccess(Object data) {
				// Sets the shared refresh flag for follow-up department data before showing
				// success and closing the page.
				UserAppRefreshInfo.getInstance().setRefreshFollowDepart(true);
				ToastUtils.show(getBaseContext(), "添加成功");
				finish();
			}

		});
	}

	/**
	 * 加载资讯
	 */
	private void loadEducations() {
		// The loading dialog is dismissed on both the failure path and the success path.
		showLoading("请稍候...");
		HttpRequests.getInstance().getRequest("https://api.app.example/patientsedu/PatientsEduList").build()
				.execute(new PatientEducationParser() {

			@Override
			public void onFailure() {
				dismissLoading();
			}

			@Override
			public void onSuccess(PatientEducationResponse data) {
				dismissLoading();
				educations = data.getPatientEducationList();

				// Null and empty lists both switch to the empty layout, hiding the list, the
				// department label, the header and the footer.
				if (educations == null || educations.size() == 0) {
					educationList.setVisibility(View.GONE);
					departText.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					headerView.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
					/******** 科室资讯库按钮 ********/
					emptyLibraryButton = (LinearLayout) emptyLayout.findViewById(R.id.ll_education_library_empty);
					emptyLibraryButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ToastUtils.show(getBaseContext(), "敬请期待");
						}
					});
					if (doubleSelectedMode) {
						emptyLibraryButton.setVisibility(View.INVISIBLE);
					}
				} else {
					emptyLayout.setVisibility(View.GONE);
					educationList.setVisibility(View.VISIBLE);
					departText.setVisibility(View.VISIBLE);
					headerView.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);
					educationAdapter.setEducations(educations, doubleSelectedMode);
					// 判断是否超出一屏
					boolean overflowScreen = registerUpdateReceiver();
					// Decides where the end-of-list text goes: in the footer when the rows
					// overflow the screen, otherwise in the fixed bottom text view.
					if(overflowScreen){
						bottomText.setVisibility(View.GONE);
						floorText.setVisibility(View.VISIBLE);
					}else{
						bottomText.setVisibility(View.VISIBLE);
						floorText.setVisibility(View.GONE);
					}
					// The bar with the select-all box, the count and the confirm button appears
					// only in selection mode.
					bottomBar.setVisibility(doubleSelectedMode ? View.VISIBLE : View.GONE);
				}
			}

		});
	}

	/**
	 * 判断列表数据项是否超出一屏
	 * 
	 * @return true 超出一屏 false 没有超出一屏
	 */

	protected boolean registerUpdateReceiver() {
		// With no adapter or no rows, nothing can overflow.
		if (educationAdapter == null || educationAdapter.isEmpty()) {
			return false;
		}
		int visiblePos = educationList.getLastVisiblePosition();
		// totalCount is the adapter count minus one. Example: 10 articles make totalCount 9; a
		// last visible list position of 7 is below 8, so the list counts as overflowing without
		// measuring any views.
		int totalCount = educationAdapter.getCount() - 1;
		if (visiblePos < totalCount - 1) {
			return true;
		}
		// Otherwise the last visible child's index among the attached children is its position
		// minus the first visible position, clamped to the child count. The list counts as
		// overflowing if that child is missing or its bottom edge lies below the list's bottom.
		int offset = visiblePos - educationList.getFirstVisiblePosition();
		offset = Math.min(offset, educationList.getChildCount() - 1);
		View lastView = educationList.getChildAt(offset);
		if (lastView == null || lastView.getBottom() > educationList.getBottom()) {
			return true;
		}
		return false;
	}
}
