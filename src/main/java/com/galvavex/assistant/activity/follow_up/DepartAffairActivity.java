/*
 * Shows a department's schedule items in two views, a list form and a calendar, held in a
 * ViewPager that a two-button tab bar drives. On creation it fetches the schedule names and stores
 * them behind a leading "所有" entry. It then loads the entry at selectedIndex from the endpoint
 * that matches viewMode, and loads again when a name is picked in the title drop-down or the page
 * changes. The network callbacks, the popup and the page listener share scheduleNames,
 * selectedIndex, popupSelection and viewMode. Each loader reads the first name, so the names must
 * be fetched before any load runs.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.fragment.CalendarFragment;
import com.galvavex.assistant.activity.fragment.FollowUpFormFragment;
import com.galvavex.assistant.activity.patient.AffairNameManagerActivity;
import com.galvavex.assistant.activity.patient.AffairRemindActivity;
import com.galvavex.assistant.common.DepartPopup;
import com.galvavex.assistant.data.DepartAffair;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.AffairNameManager;
import com.galvavex.assistant.data.response.AffairNameManagerResponse;
import com.galvavex.assistant.data.response.DepartAffairResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.AffairNameManagerParser;
import com.galvavex.assistant.http.parser.DepartAffairParser;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 科室事务Activity
 * 使用两个Fragment切换
 */
@ContentView(R.layout.ac_depart_affair)
public class DepartAffairActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    @ViewInject(R.id.iv_spinner)
    private ImageView spinnerView;  //标题旁的下拉三角
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tab_bar)
    private RadioGroup tabBar;
    @ViewInject(R.id.rb_form)
    private RadioButton formRadio;
    @ViewInject(R.id.rb_canlandar)
    private RadioButton calendarRadio;
    @ViewInject(R.id.lineLeft)
    private View leftLine;
    @ViewInject(R.id.lineRight)
    private View rightLine;
    @ViewInject(R.id.empty)
    private ViewStub emptyStub;
    @ViewInject(R.id.empty_choose)
    private LinearLayout emptyChoose;

    /**
     * Replaced each time the arrow turns, so it always holds the last rotate-in or rotate-out
     * animation that was started.
     */
    private Animation spinnerAnimation;

    /**
     * Order matches formTab (0) and calendarTab (1); the adapter swaps entries for the instances
     * the FragmentManager actually attaches.
     */
    private List<Fragment> fragments;  //添加ViewPager的Fragment数据

    /**
     * Both fields may be replaced in instantiateItem, and the loaders write results into whatever
     * instance they hold at that moment.
     */
    public FollowUpFormFragment formFragment;  //表单式事务Fragment
    public CalendarFragment calendarFragment;  //日历式事务Fragment

    /**
     * Holds the last response from either endpoint, since both loaders assign it; it is null when
     * the server sent no list.
     */
    private List<DepartAffair> departAffairs;  //科室事务返回的数据

    private ArrayList<AffairNameManager> nameManagers;

    /**
     * Never changed here, so both add buttons always send true under the "jump_from_depart_affair"
     * extra.
     */
    private boolean fromDepartAffair = true;//传给添加页面的来源标记

    private final int formTab = 0;
    private final int calendarTab = 1;

    /**
     * Index 0 means no filter: a load for that entry sends no sche_name parameter, and the title
     * shows "科室日程".
     */
    private List<String> scheduleNames = new ArrayList<String>();//日程名称列表，第一项为"所有"
    /**
     * Index into scheduleNames; reset to 0 every time the names are fetched again.
     */
    private int selectedIndex;  //当前选中的日程位置
    private int viewMode = 1;//注意1--表单模式，2--日历模式

    private DepartPopup affairPopup;//布局中的"下拉框"
    /**
     * Position the popup highlights when it is rebuilt; it is kept in step with selectedIndex by
     * the item click and the names fetch.
     */
    private int popupSelection;

    //左边按钮事件
    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    //右边按钮事件, 进入添加科室事务界面
    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View v) {
        // Same target and extra as the add button in the empty view, so both entry points open the
        // add screen in the same way.
        Intent intent = new Intent(getBaseContext(), AffairRemindActivity.class);
        intent.putExtra("jump_from_depart_affair", fromDepartAffair);
        startActivity(intent);
    }

    //点击title部分正下拉框事件
    @Event(value = R.id.ll_title, type = View.OnClickListener.class)
    private void onClick_llTitle(View v) {

        //为下拉框的倒三角添加动画
        rotateSpinnerIn();
        //点击以后弹出下拉框显示出日程表名称
        showScheduleMenu(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        //初始化ViewPager里面添加的Fragment
        fragments = new ArrayList<>();
        formFragment = new FollowUpFormFragment();
        calendarFragment = new CalendarFragment();

        fragments.add(formFragment);
        fragments.add(calendarFragment);

        // With two pages, a limit of 2 keeps both fragments alive, so the loaders can touch
        // formFragment.recyclerView and calendarFragment whichever page is showing.
        viewPager.setOffscreenPageLimit(fragments.size());
        //设置PagerAdapter
        viewPager.setAdapter(new DepartAffairPagerAdapter(getSupportFragmentManager()));

        //设置监听器
        tabBar.setOnCheckedChangeListener(this);

        // The listener is set just before, so this check runs onCheckedChanged and paints the form
        // tab as active on first show.
        tabBar.check(R.id.rb_form);

        //页面切换时加载对应模式的数据
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Until registerUpdateReceiver has filled scheduleNames, a swipe only switches the
                // mode.
                switch (position) {
                    case 0:
                        // The refresh runs before the mode switch, so the load uses the old
                        // viewMode only through the direct call, not through loadSchedule.
                        if (!scheduleNames.isEmpty()) {
                            loadGroupSchedule(scheduleNames.get(selectedIndex));
                        }
                        viewMode = 1;
                        break;
                    case 1:
                        // Called even when no names have arrived yet, before any calendar data is
                        // requested.
                        calendarFragment.updateMarkedDays();
                        if (!scheduleNames.isEmpty()) {
                            loadCalendarSchedule(scheduleNames.get(selectedIndex));
                        }
                        viewMode = 2;
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //设置左右按钮
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.add_affair_remind);
        spinnerView.setVisibility(View.VISIBLE);
        //设置标题
        titleView.setText(getString(R.string.ac_depart_affair));

        //设置点击添加按钮的点击事件
        TextView addMedicine = (TextView) emptyStub.inflate().findViewById(R.id.tv_add);
        // After inflate(), setVisibility on the ViewStub applies to the inflated view, so the
        // loaders can toggle the empty view through emptyStub; it starts hidden.
        emptyStub.setVisibility(View.INVISIBLE);
        addMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), AffairRemindActivity.class);
                i.putExtra("jump_from_depart_affair", fromDepartAffair);
                startActivity(i);
            }
        });

        // First names fetch; its success callback performs the first data load.
        registerUpdateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both modes are reloaded with the current list and selection, and the names fetch started
        // just before will later reset the selection to 0 and load once more. The flag is cleared
        // at once, so the reload happens once each time the flag is set.
        if (UserAppRefreshInfo.getInstance().isRefreshDepartAffair()) {
            registerUpdateReceiver();
            if (scheduleNames != null && scheduleNames.size() != 0) {
                loadGroupSchedule(scheduleNames.get(selectedIndex));
                loadCalendarSchedule(scheduleNames.get(selectedIndex));
            }
            UserAppRefreshInfo.getInstance().setRefreshDepartAffair(false);
        }

        // Paired with the calls in onPause so the analytics page span covers the visible time.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);//统计时长
    }


    /**
     * Only the endpoint for the current mode is called; the other view keeps its older data until
     * its page is selected.
     */
    public void loadSchedule(String whichSchedule) {
        if (viewMode == 1) {
            loadGroupSchedule(whichSchedule);
        } else {
            loadCalendarSchedule(whichSchedule);
        }
    }

    /**
     * Needs scheduleNames to be non-empty, because it compares against its first entry. For
     * example, with names ["所有", "A"], loading "A" sends sche_name=A and sets the title to "A",
     * while loading "所有" sends no parameter.
     */
    public void loadGroupSchedule(final String scheduleName) {//表单式日程
        PostFormBuilder postFormBuilder = HttpRequests.getInstance()
                .postRequest("https://api.clinic-app.example/schedule/GroupSche");

        if (!scheduleName.equals(scheduleNames.get(0))) {
            postFormBuilder.addParams("sche_name", scheduleName);
        }
        postFormBuilder.build().execute(new DepartAffairParser() {
            @Override
            public void onSuccess(DepartAffairResponse response) {
                departAffairs = response.getDepartAffairList();
                if (!scheduleName.equals(scheduleNames.get(0))) {
                    titleView.setText(scheduleName);
                } else {
                    titleView.setText("科室日程");
                }
                // Only a null list counts as empty: for "所有" the inflated add prompt is shown, and
                // for a named schedule emptyChoose is shown. A non-null list, even one with no
                // items, hides both and shows the list.
                if (departAffairs == null) {
                    if (scheduleName.equals(scheduleNames.get(0))) {
                        emptyStub.setVisibility(View.VISIBLE);
                        formFragment.recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyChoose.setVisibility(View.VISIBLE);
                        formFragment.recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    emptyStub.setVisibility(View.GONE);
                    emptyChoose.setVisibility(View.GONE);
                    formFragment.recyclerView.setVisibility(View.VISIBLE);
                }
                // Passes the list, which may be null, along with the selection, so the fragment
                // can use the same names.
                formFragment.setData(departAffairs, selectedIndex, scheduleNames);
            }

            // A failed request leaves the title, the views and departAffairs as they were.
            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Uses the same sche_name rule as the list loader, but it toggles no empty views and hands the
     * list straight to the calendar fragment.
     */
    public void loadCalendarSchedule(final String scheduleName) {  //日历式日程
        PostFormBuilder postFormBuilder = HttpRequests.getInstance()
                .postRequest("https://api.clinic-app.example/schedule/GroupCalSche");
        if (!scheduleName.equals(scheduleNames.get(0))) {
            postFormBuilder.addParams("sche_name", scheduleName);
        }
        postFormBuilder.build().execute(new DepartAffairParser() {
            @Override
            public void onSuccess(DepartAffairResponse response) {
                departAffairs = response.getDepartAffairList();
                if (!scheduleName.equals(scheduleNames.get(0))) {
                    titleView.setText(scheduleName);
                } else {
                    titleView.setText("科室日程");
                }
                calendarFragment.setData(departAffairs, scheduleNames, selectedIndex);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changing the pager item fires onPageSelected when the page really changes, and that
        // method performs the data load for the new mode.
        switch (checkedId) {
            case R.id.rb_form:
                viewPager.setCurrentItem(formTab);
                //交换字体颜色
                formRadio.setTextColor(getResources().getColor(R.color.case_green));
                calendarRadio.setTextColor(getResources().getColor(R.color.color_gray_form));
                leftLine.setVisibility(View.VISIBLE);
                rightLine.setVisibility(View.GONE);

                break;
            case R.id.rb_canlandar:
                viewPager.setCurrentItem(calendarTab);
                //交换字体颜色
                calendarRadio.setTextColor(getResources().getColor(R.color.case_green));
                formRadio.setTextColor(getResources().getColor(R.color.color_gray_form));
                rightLine.setVisibility(View.VISIBLE);
                leftLine.setVisibility(View.GONE);
                break;
        }
    }

    //下拉三角箭头动画
    private void rotateSpinnerIn() {
        // Fill-after keeps the arrow at the end angle of the animation until rotateSpinnerOut or
        // the popup's dismiss listener plays the reverse.
        spinnerAnimation = AnimationUtils.loadAnimation(activity, R.anim.spinner_rotate_in);
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        spinnerAnimation.setInterpolator(linearInterpolator);
        spinnerView.setAnimation(spinnerAnimation);
        spinnerView.startAnimation(spinnerAnimation);
    }

    //ViewPager中使用的PagerAdapter
    public class DepartAffairPagerAdapter extends FragmentPagerAdapter {

        public DepartAffairPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment the FragmentManager already holds, for example
            // after recreation, instead of the one from getItem; storing it keeps the list and
            // both fields pointing at the attached instances.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            // Any position other than formTab is treated as the calendar, which holds while there
            // are exactly two pages.
            if (position == formTab) {
                formFragment = (FollowUpFormFragment) fragment;
            } else {
                calendarFragment = (CalendarFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    //更新要展示的科室日程名，完成后加载第一项日程的数据
    public void registerUpdateReceiver() {

        // Rebuilds the names in response order behind "所有": a response with schedules X and Y
        // gives ["所有", "X", "Y"], and a null or empty response gives ["所有"] alone. It then loads
        // entry 0 in the current viewMode. On failure the list stays as it was.
        HttpRequests.getInstance()
                .postRequest("https://api.clinic-app.example/schedule/ScheManageType")
                .build().execute(new AffairNameManagerParser() {
            @Override
            public void onSuccess(AffairNameManagerResponse response) {
                scheduleNames.clear();
                nameManagers = response.getNameManagersList();
                scheduleNames.add(0, "所有");
                if (nameManagers != null && nameManagers.size() > 0) {
                    for (AffairNameManager nameManager : nameManagers) {
                        String name = nameManager.getScheduleName();
                        scheduleNames.add(name);
                    }
                }
                // This always loads index 0, and the selection is reset to match it.
                selectedIndex = 0;
                popupSelection = 0;
                loadSchedule(scheduleNames.get(0));
            }

            @Override
            public void onFailure() {

            }
        });
    }

    //弹出"日程列表框menu"
    private void showScheduleMenu(final View view) {

        // A new popup is built only when none exists or the last one is closed; otherwise the open
        // one is reused and only its item listener is set again.
        if (affairPopup == null || !affairPopup.isShowing()) {
            affairPopup = new DepartPopup(getBaseContext());

            //affairPopup及其列表框的点击事件
            affairPopup.setAffairTypeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), AffairNameManagerActivity.class);
                    startActivity(intent);
                    affairPopup.dismiss();
                    rotateSpinnerOut();
                }
            });
            affairPopup.setSelectedPosition(popupSelection);
            affairPopup.setItems(scheduleNames);
            // The height adjustment runs only when there are exactly five entries, that is "所有"
            // plus four names.
            if (scheduleNames.size() == 5) {
                affairPopup.adjustListHeight();
            }
            affairPopup.showAsDropDown(view, 0, getResources().getDimensionPixelSize(R.dimen.item_padding));
            affairPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    affairPopup.dismiss();
                }
            });
            // Plays the rotate-out animation on every dismissal, including dismissal by an item
            // click or by the manage-types button.
            affairPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    spinnerAnimation = AnimationUtils.loadAnimation(activity, R.anim.spinner_rotate_out);
                    spinnerAnimation.setFillAfter(true);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    spinnerAnimation.setInterpolator(linearInterpolator);
                    spinnerView.setAnimation(spinnerAnimation);
                    spinnerView.startAnimation(spinnerAnimation);
                }
            });
        }

        // Set on every call and after the listener set above, so this handler is the one that runs
        // for a picked item.
        affairPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title first shows the previous selection, because selectedIndex is updated
                // only afterwards; the load's success then sets the final title. For example,
                // going from index 0 to 2 shows "所有" briefly, then the name at index 2.
                popupSelection = position;
                rotateSpinnerIn();
                affairPopup.dismiss();
                titleView.setText(scheduleNames.get(selectedIndex));
                rotateSpinnerOut();
                selectedIndex = position;
                loadSchedule(scheduleNames.get(selectedIndex));
            }
        });
    }

    /**
     * Also clears the title's selected state, then plays the reverse rotation with fill-after so
     * the arrow rests at its final angle.
     */
    private void rotateSpinnerOut() {
        titleView.setSelected(false);
        spinnerAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.spinner_rotate_out);
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        spinnerAnimation.setInterpolator(linearInterpolator);
        spinnerView.setAnimation(spinnerAnimation);
        spinnerView.startAnimation(spinnerAnimation);
    }
}
