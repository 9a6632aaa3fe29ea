/*
 * Hosts three tabs (cases, follow-up and mine) in a view pager kept in step with a custom radio
 * group, and reacts to push messages. On start it asks for storage permission before the update
 * check, and opens the lock screen when auto-login is on and a lock password exists. Push
 * broadcasts become a target screen, a system notification, tab badges and a launcher badge. The
 * static resumed flag decides whether a schedule push also shows an in-app dialog. Exiting takes
 * two back presses within two seconds.
 */
package com.galvavex.assistant.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.fragment.DbFragment;
import com.galvavex.assistant.activity.fragment.FollowUpPagerFragment;
import com.galvavex.assistant.activity.fragment.FollowUpToolFragment;
import com.galvavex.assistant.activity.fragment.MineFragment;
import com.galvavex.assistant.activity.login.LogoActivity;
import com.galvavex.assistant.activity.mine.PswLockActivity;
import com.galvavex.assistant.activity.patient.AffairDetailActivity;
import com.galvavex.assistant.activity.patient.PatientReportActivity;
import com.galvavex.assistant.common.CommonAlertDialog;
import com.galvavex.assistant.common.UpdateProgressDialog;
import com.galvavex.assistant.utils.ApkUpdater;
import com.galvavex.assistant.utils.NavigationUtils;
import com.galvavex.assistant.utils.NotificationHelper;
import com.galvavex.assistant.utils.SpUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.view.CustomRadioGroup;
import com.galvavex.assistant.view.NoScroolViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.main_layout)
public class MainActivity extends BaseActivity implements CustomRadioGroup.OnCheckedChangeListener {
	/**
	 * Matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 0;
	/**
	 * The action and the two extra keys read by MessageReceiver.
	 */
	public static final String ACTION_MESSAGE_RECEIVED = "com.galvavex.jpushd.MESSAGE_RECEIVED_ACTION";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_EXTRAS = "extras";

    /**
     * Static, so one value is shared by all instances; MessageReceiver shows the schedule dialog
     * only while it is true.
     */
    public static boolean resumed = false;		// 应用是否返回前台、显示中
    /**
     * True for two seconds after the first back press. Being static, it outlives this instance.
     */
    private static boolean exitPending = false;

	@ViewInject(R.id.viewpager)
	private NoScroolViewPager viewPager;
	@ViewInject(R.id.tab_bar)
	private CustomRadioGroup tabBar;
	@ViewInject(R.id.tv_mark)
	private ImageView mineBadge;
	@ViewInject(R.id.follow_tv_mark)
	private ImageView followBadge;

	private List<Fragment> fragments;
	private FollowUpPagerFragment followFragment;
	/**
	 * These indices must match the order in which onCreate fills the fragments list.
	 */
	private final int CASE_TAB = 0, FOLLOW_TAB = 1, MINE_TAB = 2;
	/**
	 * Starts true, so a launch intent carrying the webview extra opens WebView on the first
	 * onResume. It is cleared once WebView starts and set again by onNewIntent.
	 */
	private boolean pendingWebViewIntent = true;	// webview的通知Intent是否等待处理

	/** 系统通知 **/
	private NotificationHelper notificationHelper;

	private MessageReceiver messageReceiver;
	private UpdateProgressDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(null);

        // The update check runs only with storage permission, either now or after the grant
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
			ApkUpdater.checkForUpdate(this, false, null);
        }

		if (notificationHelper == null){
			notificationHelper = new NotificationHelper(this);
		}

		MineFragment mineFragment = new MineFragment();
		DbFragment dbFragment = new DbFragment();
		followFragment = new FollowUpPagerFragment();

		fragments = new ArrayList<>();
		fragments.add(dbFragment);
		fragments.add(followFragment);
		fragments.add(mineFragment);

		// A limit equal to the page count (3) keeps every tab's fragment alive.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

		tabBar.setOnCheckedChangeListener(this);
		tabBar.check(R.id.rb_case);

		// 点击随访Tab（该rb固定位于中间）
		findViewById(R.id.rb_follow).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the normal tab check still happens; the reset applies only when
				// the follow-up page (index 1) is already showing.
				if (followFragment != null && viewPager.getCurrentItem() == 1){
					followFragment.resetToFollowTab();	// 如果已在随访页，返回只返回【随访】Tab
				}
				return false;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case CASE_TAB:
					tabBar.check(R.id.rb_case);
					break;
				case FOLLOW_TAB:
					tabBar.check(R.id.rb_follow);
					break;
				case MINE_TAB:
					tabBar.check(R.id.rb_mine);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		registerMessageReceiver();

		// Runs last, after the tabs and receivers are set up.
		checkAutoLogin();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			case REQUEST_STORAGE_PERMISSION:
                // An empty result array means the request was interrupted, which is treated the
                // same as a denial.
                if (grantResults.length > 0  &&  grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ApkUpdater.checkForUpdate(this, false, null);
                }else {
                    ToastUtils.showLong(getBaseContext(), "权限拒绝，您将不能使用相关功能！");
                }
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        MobclickAgent.onResume(this);

        // 若app后台启动且需要启动WebView，在进入前台时启动WebView
        if (pendingWebViewIntent && "webview".equals(getIntent().getStringExtra("Notification"))){
            Intent webViewIntent = new Intent(activity, WebViewActivity.class);
            webViewIntent.putExtra("url_webview", getIntent().getStringExtra("url_webview"));
            webViewIntent.putExtra("complete_url", "complete_url");
            startActivity(webViewIntent);
            pendingWebViewIntent = false;
        }
    }

	// 在onNewIntent()中的getIntent()获取的是原来的值，必须setIntent()重新赋值才能正确getIntent()
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// onResume follows onNewIntent, so setting the flag here makes the next onResume open
		// WebView.
		if ("webview".equals(getIntent().getStringExtra("Notification"))){	// 若app已启动，只要再次进入则显示WebView
			pendingWebViewIntent = true;
		}
	}

	@Override
	protected void onPause() {
        resumed = false;
        super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes only the push receiver; super.onDestroy unregisters the base update receiver.
		if (messageReceiver != null){
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void goBack2() {
        handleBackPress();
	}

    /**
     * Example: a press at 0 ms sets the flag and schedules a reset at 2000 ms. A second press at
     * 1500 ms exits the app. After the reset, a press at 2500 ms starts the cycle over.
     */
    private void handleBackPress() {
        if (exitPending == false){
            exitPending = true;
            ToastUtils.showShort(getBaseContext(), "再按一次退出程序");
            exitHandler.sendEmptyMessageDelayed(0,2000);
        }else{
            GalvaVexApp.getInstance().exitApp(this);
        }
    }

    /**
     * Any message clears the flag; only the delayed message from handleBackPress is ever sent to
     * it.
     */
    Handler exitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

	/**
	 * Maps each tab id to its page; choosing the follow-up or mine tab also hides that tab's
	 * badge.
	 */
	@Override
	public void onCheckedChanged2(CustomRadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_case:
			viewPager.setCurrentItem(CASE_TAB);
			break;
		case R.id.rb_follow:
			viewPager.setCurrentItem(FOLLOW_TAB);
			followBadge.setVisibility(View.GONE);
			break;
		case R.id.rb_mine:
			viewPager.setCurrentItem(MINE_TAB);
			mineBadge.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void switchFragment(String fragTag, Bundle args, boolean withAnim) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// fragTag is a fragment class name, used both to build the fragment and as its tag in
		// main_content.
		Fragment f = Fragment.instantiate(this, fragTag, args);
        ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.main_content, f, fragTag);
		ft.addToBackStack(null);
		ft.commit();
		// Runs the transaction at once, so the new fragment is attached when this method returns.
		fragmentManager.executePendingTransactions();
	}

	private void checkAutoLogin() {
		GalvaVexApp app = GalvaVexApp.getInstance();
		// The lock screen opens only when auto-login is on and a lock password exists; NEW_TASK is
		// set because the start goes through the base context.
		boolean isAutoLogin = (Boolean) SpUtils.get(app.getPreferences(), "is_auto_login", false);
		if (isAutoLogin && app.hasLockPassword()) {
			Intent intent = new Intent(getBaseContext(), PswLockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After state restore, the fragment manager may return an existing fragment instead of
			// the one in the list. followFragment is repointed to the attached instance so the
			// touch listener resets the right one.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment instanceof FollowUpPagerFragment) {
				followFragment = (FollowUpPagerFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	public void showDownloadDialog(String title, String subTitle, String contentText){
		// Created once; later calls show the same dialog with its original texts.
		if(downloadDialog == null){
			downloadDialog = new UpdateProgressDialog(this, title, subTitle, contentText);
		}
		downloadDialog.show();
	}

	@Override
    public void dismissLoading(){
		if(downloadDialog != null){
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}

	public void registerMessageReceiver(){
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 puts this receiver early in the order for ordered broadcasts; it is
		// unregistered in onDestroy.
		filter.setPriority(1000);
		filter.addAction(ACTION_MESSAGE_RECEIVED);
		registerReceiver(messageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				String extras = intent.getStringExtra(EXTRA_EXTRAS);
				String message = intent.getStringExtra(EXTRA_MESSAGE);
				int badge = 0;
				// Pushes with an empty message are ignored entirely, with no notification or
				// badge.
				if (!TextUtils.isEmpty(message)) {
                    Intent targetIntent = null;
					int type = 0;
					try {
						// If the extras are not valid JSON, the exception is caught: targetIntent
						// stays null and badge stays 0, so the MainActivity fallback is used.
						JSONObject jsonObject = new JSONObject(extras);
						type = jsonObject.optInt("type");
						badge = jsonObject.optInt("badge");

                        // Refreshes the follow-up tool for every push whose extras parse, before
                        // the type is checked.
                        FollowUpToolFragment.getInstance().refresh();
						// Type 1 opens the report screen, 2 a chat and 5 a schedule; any other
						// type leaves targetIntent null.
						if (type == 1) {// 报告
                            targetIntent = new Intent(context, PatientReportActivity.class);
                            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            targetIntent.putExtra("type", type);
						} else if (type == 2) {// 消息
							String wxPid = jsonObject.optString("wx_pid");
                            targetIntent = new Intent(context, FollowUpChatActivity.class);
                            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            targetIntent.putExtra("wx_pid", wxPid);
                            targetIntent.putExtra("type", type);
                            // A chat push also sends wx_pid on "push_chat_message_action" for
                            // other receivers.
                            Intent myIntent = new Intent("push_chat_message_action");
                            myIntent.putExtra("wx_pid", wxPid);
                            context.sendBroadcast(myIntent);
						} else if (type == 5) {//日程
							final String wxPid = jsonObject.optString("wx_pid");
							final String scheduleId = jsonObject.optString("schedule_id");
                            targetIntent = new Intent(context, AffairDetailActivity.class);
                            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            targetIntent.putExtra("wx_pid", wxPid);
                            targetIntent.putExtra("schedule_id", scheduleId);
							// The in-app dialog appears only while this activity is resumed; its
							// confirm listener opens the schedule detail when which is 0.
							if (resumed){
								CommonAlertDialog.create(context, "日程提醒", message, "去查看", "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == 0){
											Intent intent = new Intent(getApplicationContext(), AffairDetailActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("wx_pid", wxPid);
											intent.putExtra("schedule_id", scheduleId);
											startActivity(intent);
										}
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 系统状态栏通知
					if (targetIntent == null) {
						targetIntent = new Intent(context, MainActivity.class);
					}
					// Chat (2) and type 6 get no system notification; they are shown through
					// badges instead.
					if (type != 2 && type != 6){
						notificationHelper.showCompactNotification("派专家", message, targetIntent, 110);
					}
					// mark红点
					if (type == 2) {
					    if (viewPager.getCurrentItem() != 1){
                            followBadge.setVisibility(View.VISIBLE);
                        }else {
                            followBadge.setVisibility(View.GONE);
                        }
					} else if (type == 6) {
					    MineFragment.getInstance().showRedDot();
					    if (viewPager.getCurrentItem() != 2){
                            mineBadge.setVisibility(View.VISIBLE);
                        }else {
                            mineBadge.setVisibility(View.GONE);
                        }
					}
		            // The launcher badge count is the badge value from the extras, which is 0 when
		            // missing or unparsed.
		            NavigationUtils.setLauncherBadge(context, LogoActivity.class, true, "" + badge, true);
		        }
			}
		}
	}

	class DownloadProgressReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			String progressTitle = intent.getStringExtra("progressTitle");
			showDownloadDialog("下载中", progressTitle, getString(R.string.download_progress, progress));
			downloadDialog.setProgress(progress);
			downloadDialog.setTitleText(progressTitle);
			downloadDialog.setContentText(getString(R.string.download_progress, progress));
		}
	}
}
