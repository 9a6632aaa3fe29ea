/*
 * Shows one patient's photo history: it fetches the record list from the server, merges in upload
 * records saved on the device, and hands the result to PhotoHistoryAdapter. onCreate reads the
 * patient extras, prepares the views, registers the upload-result receiver and starts the first
 * load. Pull-down refresh, a flagged onResume and a successful upload broadcast all trigger the
 * same load again. The upload button opens the album picker, and a new intent adds a pending
 * upload row to the adapter. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galvavex.assistant.activity.cases;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.adapter.PhotoHistoryAdapter;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.PhotoHistory;
import com.galvavex.assistant.data.PhotoHistoryTitle;
import com.galvavex.assistant.data.PhotoUploadBean;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.PhotoHistoryResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.PhotoHistoryParser;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 照片列表
 */
@ContentView(R.layout.ac_photo_history)
public class PhotoListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	@ViewInject(R.id.tv_title)
	private TextView titleView;
	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;
	@ViewInject(R.id.btn_right)
	private TextView rightButton;
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	/**
	 * Inflated once in onCreate. Later code only toggles the visibility of this field.
	 */
	@ViewInject(R.id.empty)
	private ViewStub empty;
	private PhotoHistoryAdapter photoHistoryAdapter;
	/**
	 * Holds the last server list, which the merge in loadPhotoHistories changes in place.
	 */
	private List<PhotoHistory> photoHistories;
	private String pid;
	private String database;
	/**
	 * Boxed flag read in onCreate with a default of false, so it is non-null when
	 * loadPhotoHistories unboxes it.
	 */
	private Boolean jump;
	/**
	 * Replaced with PhotoUploadStore's records for pid on each non-empty load.
	 */
	private ArrayList<PhotoUploadBean> beans = new ArrayList<PhotoUploadBean>();
	/**
	 * Shared scratch value written by onNewIntent, the receiver and the merge loop.
	 */
	private PhotoUploadBean photoUploadBean;

	@Event(type = View.OnClickListener.class, value = R.id.btn_left)
	private void onClick_btnLeft(View view) {
		finish();
	}

	@Event(type = View.OnClickListener.class, value = R.id.btn_upload)
	private void onClick_btnUpload(View view) {
		//启动相册选择界面
		Intent toAlbum = new Intent(this, ImageSelectedActivity.class);
		// Forwards the patient id and the case-image upload mode to the picker.
		toAlbum.putExtra("patient_id",pid);
		toAlbum.putExtra("select_event_mode",Constant.EVENT_UPLOAD_CASE_IMG);
		startActivity(toAlbum);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pid is sent with every list request. database is sent only when jump is true.
		pid = getIntent().getStringExtra("patient_id");
		database = getIntent().getStringExtra("database");
		jump = getIntent().getBooleanExtra("jump_to_viewcase",false);
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		titleView.setText(getString(R.string.ac_photo_history));
		// After inflation, setVisibility on the ViewStub forwards to the inflated view, so later
		// code can keep toggling empty.
		View emptyView = empty.inflate();
		((TextView) emptyView.findViewById(R.id.tv_message)).setText(R.string.photo_empty);
		empty.setVisibility(View.GONE);
		
		listView.setOnRefreshListener(this);
		photoHistoryAdapter = new PhotoHistoryAdapter(this);
		listView.setAdapter(photoHistoryAdapter);
		
		// Registered before the first load so upload results can update rows shown by this screen.
		registerUploadReceiver();
		
		loadPhotoHistories();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the same "photouploadbena" key as the receiver.
		photoUploadBean = (PhotoUploadBean) intent.getSerializableExtra("photouploadbena");
		if (photoUploadBean != null){
			photoHistoryAdapter.addUpload(photoUploadBean);
		}
		// Hidden even when no bean arrived.
		empty.setVisibility(View.GONE);
	}

	private void registerUploadReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("intentservice.UPLOAD_RESULT");
		registerReceiver(uploadReceiver,filter);
	}
	private BroadcastReceiver uploadReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("intentservice.UPLOAD_RESULT".equals(intent.getAction())){
				// A missing extra defaults to 0 and is treated as success. Codes other than 0 and
				// 1 are ignored.
				int stateCode=intent.getIntExtra("intentservice.extra.UPLOAD_STATE",0);
				photoUploadBean = (PhotoUploadBean) intent.getSerializableExtra("photouploadbena");
				if(stateCode== 0){
					//上传成功
					photoHistoryAdapter.updateUploadState(4,photoUploadBean);
					// Marks the row with state 4, then reloads from the server after 2000 ms.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadPhotoHistories();
						}
					},2000);

				}else if(stateCode== 1){
					//上传失败
					photoHistoryAdapter.updateUploadState(2,photoUploadBean);

				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		//需要刷新时重新加载
		if (UserAppRefreshInfo.getInstance().isRefreshCasePhoto()){
			loadPhotoHistories();
			UserAppRefreshInfo.getInstance().setRefreshCasePhoto(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(uploadReceiver!=null){
			unregisterReceiver(uploadReceiver);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadPhotoHistories();
	}

	/**
	 * Pull-up does nothing. Only pull-down reloads.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	public void registerUpdateReceiver(){
		// Only shows the empty-state view.
		empty.setVisibility(View.VISIBLE);
	}

	private void loadPhotoHistories(){
		showLoading(getString(R.string.please_wait));
		GetBuilder builder = HttpRequests.getInstance().getRequest("https://api.clinic-records.example/caseImgs/CaseImgList").addParams("pid", pid);
		// Unboxes jump, which onCreate has already set.
		if (jump){
			builder.addParams("database",database);
		}
		builder.build().execute(new PhotoHistoryParser() {

			@Override
			public void onFailure() {
				dismissLoading();
				// Ends the spinner and the refresh, and leaves the adapter contents as they were.
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(PhotoHistoryResponse response) {
				listView.onRefreshComplete();
				dismissLoading();
				listView.onRefreshComplete();
				photoHistories = response.getPhotoHistories();
				// On a null or empty response the adapter is cleared, and local upload records are
				// not merged.
				if (null==photoHistories || photoHistories.size()==0){
					empty.setVisibility(View.VISIBLE);
					photoHistoryAdapter.setHistories(new ArrayList<PhotoHistory>());
				}else{
					empty.setVisibility(View.GONE);
					//合并本地保存的上传记录
					beans = PhotoUploadStore.getUploadBeans(pid);
					if (beans != null && beans.size() != 0){
						boolean isFind = false;
						for (int i = 0 ; i < beans.size() ; i++){
							isFind = false;
							photoUploadBean = beans.get(i);
							if (photoUploadBean!=null){
								for (int j = 0 ; j < photoHistories.size() ; j++){
									PhotoHistoryTitle photoHistoryTitle = photoHistories.get(j).getTitle();
									if (TextUtils.equals(photoUploadBean.getTimeMark(), photoHistoryTitle.getTimeMark())){
										isFind = true;
										photoHistories.get(j).setList(photoUploadBean.getResultList());
										photoHistories.get(j).setPid(photoUploadBean.getPid());
										photoHistories.get(j).setSign(photoUploadBean.getSign());
										photoHistories.get(j).getTitle().setTimeMark(photoUploadBean.getTimeMark());
										photoHistories.get(j).getTitle().setIs_input(photoUploadBean.getState());
										break;
									}
								}
							}
							if (!isFind){
								UserInfo userInfo = GalvaVexApp.getInstance().getUserInfo();
								PhotoHistoryTitle photoHistoryTitle = new PhotoHistoryTitle(photoUploadBean.getTimeMark(), photoUploadBean.getState(), userInfo.getNickname());
								PhotoHistory photoHistory = new PhotoHistory(photoHistoryTitle, photoUploadBean.getResultList(), photoUploadBean.getPid(),photoUploadBean.getSign());
								photoHistories.add(0,photoHistory);
							}
						}

					}

					// The loop runs backwards so that a removal does not shift indices it has yet
					// to visit. An entry is dropped when both its img_url and its list are null or
					// empty.
					for (int i = photoHistories.size()-1 ; i >= 0 ; i--){
						if ((photoHistories.get(i).getImg_url()==null || photoHistories.get(i).getImg_url().size()==0)
								&& (photoHistories.get(i).getList() == null || photoHistories.get(i).getList().size() == 0)){
							photoHistories.remove(i);
						}
					}

					// Merging and filtering can change the count, so empty-view visibility is
					// checked again here.
					if (null!=photoHistories && photoHistories.size() != 0){
						empty.setVisibility(View.GONE);
					}else{
						empty.setVisibility(View.VISIBLE);
					}

					// The adapter receives the same list instance that this activity keeps in
					// photoHistories.
					photoHistoryAdapter.setHistories(photoHistories);
				}
			}
		});
	}
}
