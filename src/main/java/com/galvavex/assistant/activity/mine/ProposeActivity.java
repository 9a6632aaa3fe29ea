/*
 * Feedback screen with two tabs, common problems and the user's proposals, each a fragment in a
 * ViewPager that the TabPageIndicator labels. onCreate builds the fragment list before creating
 * the adapter, because the adapter reads its count and items from that list in the outer activity.
 */
package com.galvavex.assistant.activity.mine;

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
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 建议反馈 Activity
 */

@ContentView(R.layout.ac_propose)
public class ProposeActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView title;

	@ViewInject(R.id.btn_left)
	private ImageButton leftButton;

	@ViewInject(R.id.btn_right)
	private ImageButton rightButton;

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	private List<Fragment> fragments;

	/**
	 * Tab titles by page index; getPageTitle wraps the index with modulo so the lookup stays in
	 * range.
	 */
	private int[] tabTitles = new int[] { R.string.common_problem, R.string.mine_proposal, };

	@Event(R.id.btn_left)
	private void onClick_btnLeft(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		title.setText(getString(R.string.mine_proposal));

		fragments = new ArrayList<Fragment>();
		fragments.add(new ProblemFragment());
		fragments.add(new ProposeFragment());
		// The offscreen limit equals the page count of 2, so neither fragment is torn down when
		// swiping between them.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new ProposePagerAdapter(getSupportFragmentManager()));
		// The indicator is attached after the adapter is set so it can read the page titles.
		indicator.setViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class ProposePagerAdapter extends FragmentPagerAdapter {

		public ProposePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 0 while the list is still null.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position 1 gives R.string.mine_proposal, and a position of 2 would wrap back to the
			// first title.
			return getString(tabTitles[position % tabTitles.length]);
		}

	}

}
