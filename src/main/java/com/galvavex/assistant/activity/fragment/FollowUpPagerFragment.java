/*
 * Hosts a two-page ViewPager holding a follow-up tool page and a patient list page, switched
 * either by swiping or by the two tab labels, whose backgrounds and text colours swap as the
 * selected page changes. When the child fragment manager already holds the pages, they are reused,
 * so patientFragment is the instance the pager shows. On each resume, two shared refresh flags
 * decide whether the patient list reloads its groups; both flags are then cleared and a navigation
 * check runs. A right-hand button opens the department introduction screen.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.DepartIntroActivity;
import com.galvavex.assistant.activity.login.LogoActivity;
import com.galvavex.assistant.common.TipDialog;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.utils.NavigationUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FollowUpPagerFragment extends BaseFragment
{

    @ViewInject(R.id.rb_follow)
    private TextView followButton;

    @ViewInject(R.id.rb_patient)
    private TextView patientButton;

    /**
     * These are compile-time constants, which lets the page switch below use them as case labels.
     */
    private final int followPageIndex = 0;

    private final int patientPageIndex = 1;

    private PatientListFragment patientFragment;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    private List<Fragment> pageFragments;

    private int currentTab = 0;

    private TipDialog appDialog;

    /**
     * Bound by xUtils view injection to the tab label's click; swiping leads to the same
     * onPageSelected styling.
     */
    @Event(value = R.id.rb_follow, type = View.OnClickListener.class)
    private void onClick_follow(View view)
    {
        viewPager.setCurrentItem(followPageIndex);
    }

    @Event(value = R.id.rb_patient, type = View.OnClickListener.class)
    private void onClick_patient(View view)
    {
        viewPager.setCurrentItem(patientPageIndex);

    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View view)
    {
        startActivity(new Intent(getActivity(), DepartIntroActivity.class));
    }

    /**
     * Usable before the view exists, because it does nothing while there is no pager yet. It also
     * skips the selection when the first page is already shown.
     */
    public void resetToFollowTab()
    {
        if (viewPager != null && viewPager.getCurrentItem() != 0)
        {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_visit, null);
        x.view().inject(this, view);

        // After recreation the child manager already holds the pager's pages; reuse them so the
        // shown pages and these references are the same instances.
        Fragment restoredFollow = findPageFragment(followPageIndex);
        FollowUpToolFragment followUpFragment = restoredFollow instanceof FollowUpToolFragment
                ? (FollowUpToolFragment) restoredFollow : new FollowUpToolFragment();
        Fragment restoredPatient = findPageFragment(patientPageIndex);
        patientFragment = restoredPatient instanceof PatientListFragment
                ? (PatientListFragment) restoredPatient : new PatientListFragment();
        pageFragments = new ArrayList<>();
        pageFragments.add(followUpFragment);
        pageFragments.add(patientFragment);

        // A limit equal to the page count keeps both pages alive off screen, so the patient list
        // is not destroyed while the follow-up page is shown.
        viewPager.setOffscreenPageLimit(pageFragments.size());
        // Uses the child fragment manager because the pages belong to this fragment;
        // findPageFragment looks there as well.
        viewPager.setAdapter(new VisitPagerAdapter(getChildFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only the two known indices restyle the labels. The selected label gets the plain
                // background and green text, and the other label gets the icon background and
                // white text.
                switch (position)
                {
                    case followPageIndex:
                    {
                        followButton.setBackgroundResource(R.mipmap.followup_button_left);
                        followButton.setTextColor(getResources().getColor(R.color.case_green));

                        patientButton
                                .setBackgroundResource(R.mipmap.followup_button_right_icon);
                        patientButton.setTextColor(getResources().getColor(R.color.white));

                        break;
                    }
                    case patientPageIndex:
                    {
                        patientButton.setBackgroundResource(R.mipmap.followup_button_right);
                        patientButton.setTextColor(getResources().getColor(R.color.case_green));

                        followButton
                                .setBackgroundResource(R.mipmap.followup_button_left_icon);
                        followButton.setTextColor(getResources().getColor(R.color.white));

                        break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Either flag triggers a single reload. Clearing both afterwards means a later resume
        // reloads only if a flag is set again.
        if (UserAppRefreshInfo.getInstance().isRefreshFollowUpPatientAttention()
                || UserAppRefreshInfo.getInstance().isRefreshFollowUpPatientFrag())
        {
            patientFragment.loadPatientGroups();
            UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientAttention(false);
            UserAppRefreshInfo.getInstance().setRefreshFollowUpPatientFrag(false);
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());

        NavigationUtils.checkAndNavigate(getContext(), LogoActivity.class, true, "0", true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Looks up a page by the tag FragmentPagerAdapter gives the pages it adds, built from the
     * pager's view id and the item position, so it finds only pages that such an adapter created.
     */
    private Fragment findPageFragment(int position)
    {
        return getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }


    /**
     * Serves the prebuilt page list. FragmentPagerAdapter calls getItem only when no fragment with
     * that page's tag exists yet, so the list must be filled before the adapter is set.
     */
    public class VisitPagerAdapter extends FragmentPagerAdapter
    {
        public VisitPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return pageFragments.get(position);
        }

        @Override
        public int getCount()
        {
            return pageFragments.size();
        }
    }
}
