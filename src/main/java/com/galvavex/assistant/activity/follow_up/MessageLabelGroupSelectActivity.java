/*
 * Hosts a two-page pager for choosing patients for a group message. Page 0 is the label list and
 * page 1 is the group list, and the inner adapter serves both from the fragments list. The right
 * button toggles between the pages and records which one it shows in isGroupTabShown. The top-left
 * button and the hardware back key first return to the label page, and only finish the activity
 * when it is already showing. The right button is made visible only when the caller passes the
 * jump_to_all_patient extra.
 */
package com.galvavex.assistant.activity.follow_up;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.fragment.GroupMessageFragment;
import com.galvavex.assistant.activity.fragment.MessageLabelFragment;
import com.galvavex.assistant.view.ViewPagerAutoScroller;
import com.galvavex.assistant.view.ViewPagerTransformer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 群发 标签或分组选择页面
 */
@ContentView(R.layout.ac_message_labelgroupselect_list)
public class MessageLabelGroupSelectActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView titleView;// title
	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;// 左按钮
	@ViewInject(R.id.btn_right)
	private TextView rightButton;// 右按钮
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	/**
	 * The order of this list defines the page indexes, and the adapter returns fragments straight
	 * from it, so it must be filled before setAdapter runs.
	 */
	private List<Fragment> fragments;
	private MessageLabelFragment labelFragment;
	private GroupMessageFragment groupFragment;
	/**
	 * Both tab indexes are compile-time constants, which lets them serve as case labels in the
	 * page listener; they must match the order in which onCreate adds the fragments.
	 */
	private final int labelTab = 0;
	private final int groupTab = 1;
	/**
	 * Set only in onClick_btnRight; the other paths that move the pager leave it as it is.
	 */
	private boolean isGroupTabShown;
	private boolean jumpToAllPatient;

	/**
	 * 左上角返回按钮
	 */
	@Event(value = R.id.btn_left, type = View.OnClickListener.class)
	private void onClick_btnLeft(View v) {
		// The null check covers a press before the injected pager exists; from the group page this
		// returns to labels and resets the button text instead of closing.
		if (viewPager != null && viewPager.getCurrentItem() != labelTab) {
			viewPager.setCurrentItem(labelTab);
			rightButton.setText("标签筛选");
		} else {
			this.finish();
		}
	}

	/*
	 * 点击实体键返回按钮
	 */
	@Override
	protected void goBack2() {
		if (viewPager != null && viewPager.getCurrentItem() != labelTab) {
			viewPager.setCurrentItem(labelTab);
			rightButton.setText("标签筛选");
		} else {
			this.finish();
		}
	}

	/**
	 * 右上角按钮,分组列表-{@link #groupFragment} 和 标签列表-{@link #labelFragment}切换按钮
	 */
	@Event(value = R.id.btn_right, type = View.OnClickListener.class)
	private void onClick_btnRight(View v) {
		if (isGroupTabShown) {
			viewPager.setCurrentItem(labelTab);
			rightButton.setText("标签筛选");
			isGroupTabShown = false;
		} else {
			viewPager.setCurrentItem(groupTab);
			rightButton.setText("返回分组筛选");
			isGroupTabShown = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);// 获取Window的背景图片，并设置为空,加载加速(x)
		fragments = new ArrayList<Fragment>();
		labelFragment = new MessageLabelFragment();// 标签筛选fragment
		groupFragment = new GroupMessageFragment();// 分组筛选fragment
		fragments.add(labelFragment);
		fragments.add(groupFragment);
		// A limit equal to the page count (2) keeps both fragments alive, so switching pages does
		// not rebuild either list.
		viewPager.setOffscreenPageLimit(fragments.size());
		/*************** 滚动动画 *****************/
		viewPager.setPageTransformer(true, new ViewPagerTransformer());
		// The scroll duration is set before initViewPager attaches the scroller to the pager.
		ViewPagerAutoScroller autoScroller = new ViewPagerAutoScroller(activity);// 滚动动画
		autoScroller.setScrollDuration(1000);
		autoScroller.initViewPager(viewPager);
		/*************** 滚动动画 *****************/
		PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only indexes 0 and 1 exist, so no page reaches the default branch.
				switch (arg0) {
				case labelTab:
					viewPager.setCurrentItem(labelTab);
					break;
				case groupTab:
					viewPager.setCurrentItem(groupTab);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		leftButton.setVisibility(View.VISIBLE);// 左按钮可见
		titleView.setText("选择患者");// 页面标题
		// Read through the activity field inherited from BaseActivity; when the extra is absent it
		// defaults to false and the right button keeps its layout visibility.
		jumpToAllPatient = activity.getIntent().getBooleanExtra("jump_to_all_patient", false);// 从全部页面跳转而来
		if (jumpToAllPatient) {
			rightButton.setText("标签筛选");
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// The Umeng page start and resume calls here are paired with the page end and pause calls
		// in onPause.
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

	/**
	 * viewPager适配器
	 */
	public class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The position maps straight to the list index: 0 is the label fragment and 1 is the group
		 * fragment.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
