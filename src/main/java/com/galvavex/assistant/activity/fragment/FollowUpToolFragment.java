/*
 * Shows a pull-to-refresh list of patient message entries beneath a header that holds a two-page
 * pager of tool grids. onCreateView builds the header, the pager and the list listeners. Creation,
 * onResume, pull-down and refresh() all reload the list through loadMessageList, which replaces
 * patientBooks and hands it to the adapter. Tapping an entry marks it read and opens that
 * patient's chat screen. Swiping an entry reveals a delete button, and the entry is removed from
 * patientBooks only after the server confirms the delete.
 */
package com.galvavex.assistant.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.fragment.search.PatientBookAdapter;
import com.galvavex.assistant.data.PatientBook;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.response.PatientBookListResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.PatientBookListParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the refresh listener for its own list; setMode enables only the pull-down direction, so
 * only onPullDownToRefresh has work to do.
 */
public class FollowUpToolFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> {

    @ViewInject(R.id.listView)
    private PullToRefreshSwipeMenuListView patientListView;

    private PatientBookAdapter adapter;

    /**
     * Latest message list from the server; it stays null until the first successful load, which is
     * why the click handler checks it before indexing.
     */
    private List<PatientBook> patientBooks;

    /**
     * Page indexes passed to ToolGridFragment.newInstance; the pager shows the index 0 grid first
     * and the index 1 grid second.
     */
    private final int tabIndexOne = 1;
    private final int tabIndexZero = 0;

    private List<Fragment> pages;

    /**
     * Static reference returned by getInstance; onCreateView overwrites it with whichever instance
     * last built its view.
     */
    private static FollowUpToolFragment instance = null;

    /**
     * Divider that is shown only once the list has scrolled past its first two rows (see
     * onScroll).
     */
    @ViewInject(R.id.divide_message)
    private TextView divideMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, null);
        x.view().inject(this, view);

        instance = this;

        // The header is added as a list header, so it scrolls with the entries and shifts every
        // item position by the header count.
        View headerView = inflater.inflate(R.layout.followup_tool_header, null);

        patientListView.getRefreshableView().addHeaderView(headerView);

        ViewPager pager = (ViewPager) headerView.findViewById(R.id.viewpager);
        final ImageView dotOne = (ImageView) headerView.findViewById(R.id.tv_mark);
        final ImageView dotTwo = (ImageView) headerView.findViewById(R.id.tv_mark2);

        ToolGridFragment one = ToolGridFragment.newInstance(tabIndexZero);
        ToolGridFragment two = ToolGridFragment.newInstance(tabIndexOne);

        pages = new ArrayList<>();
        pages.add(one);
        pages.add(two);

        // A limit equal to the page count (2) keeps both grid pages alive instead of recreating
        // the off-screen one.
        pager.setOffscreenPageLimit(pages.size());
        // Uses the child fragment manager because the grid pages are nested inside this fragment.
        pager.setAdapter(new FollowUpPagerAdapter(getChildFragmentManager()));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot that matches the selected page and dims the other; only
                // positions 0 and 1 exist.
                switch (position) {
                    case 0:
                        dotOne.setImageResource(R.drawable.dot_focus_follow);
                        dotTwo.setImageResource(R.drawable.dot_unfocus_follow);
                        break;

                    case 1:
                        dotTwo.setImageResource(R.drawable.dot_focus_follow);
                        dotOne.setImageResource(R.drawable.dot_unfocus_follow);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long dd) {

                // List positions include header rows. With one header, a tap at position 1 becomes
                // index 0 in patientBooks; a tap on the header gives a negative index and is
                // ignored.
                position = position - patientListView.getRefreshableView().getHeaderViewsCount();

                if (position >= 0 && patientBooks != null && position < patientBooks.size()) {
                    PatientBook patientBook = patientBooks.get(position);
                    // Clears the unread mark and refreshes the rows before opening the chat, so
                    // the entry already shows as read on return.
                    patientBook.setUnread(false);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(getActivity(), FollowUpChatActivity.class);
                    intent.putExtra("wx_pid", patientBook.getWx_pid());
                    intent.putExtra("param_nickname", patientBook.getName());
                    startActivity(intent);
                }
            }
        });

        loadMessageList();

        //初始化消息列表
        adapter = new PatientBookAdapter(getActivity());
        patientListView.setAdapter(adapter);
        patientListView.setOnRefreshListener(this);
        // Pulling from the start only, so onPullUpToRefresh is never needed.
        patientListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        patientListView.setMenuCreator(swipeMenuCreator);
        patientListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts header rows too, so the divider appears once row index 2
                // or later is at the top and hides again above that.
                if (firstVisibleItem >=2) {
                    divideMessage.setVisibility(View.VISIBLE);
                }else {
                    divideMessage.setVisibility(View.GONE);
                }
            }
        });

        patientListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The menu index is ignored because swipeMenuCreator adds a single delete item.
                deleteMessage(position);
            }
        });

        return view;
    }

    /**
     * Asks the server to delete all messages (act=all) of the patient at position, reading its
     * wx_pid from patientBooks at call time. The local list changes only in onSuccess, so a failed
     * request leaves the row in place.
     */
    private void deleteMessage(final int position) {
        HttpRequests.getInstance().getRequest("https://api.health-service.example/wxpatients/delmessage")
                .addParams("wx_pid",patientBooks.get(position).getWx_pid())
                .addParams("act","all")
                .build()
                .execute(new BaseResponseParser() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        patientBooks.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Both branches reload the list. The flag is cleared only when it was set, so later
        // resumes find it false until something sets it again.
        if (UserAppRefreshInfo.getInstance().isRefreshFollowUpFrag()) {
            loadMessageList();
            UserAppRefreshInfo.getInstance().setRefreshFollowUpFrag(false);
        } else {
            loadMessageList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        //当下拉刷新时候调用
        loadMessageList();
        // Ends the refresh animation after a fixed 1000 ms, whether or not the request has
        // finished.
        patientListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                patientListView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
        //当上拉加载时候调用
    }

    /**
     * Fetches the message list; onSuccess replaces patientBooks and passes the same list to the
     * adapter, so click and delete indexes match the rows. A failure leaves the previous list and
     * rows unchanged.
     */
    private void loadMessageList() {
        HttpRequests.getInstance().getRequest("https://api.health-service.example/wxpatients/messagelist")
                .build()
                .execute(new PatientBookListParser() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(PatientBookListResponse response) {
                        patientBooks = response.getPatientBooks();
                        adapter.setBooks(patientBooks);

                    }
                });
    }

    public void refresh() {
        loadMessageList();
    }

    /**
     * Lazily creates an instance under the class lock, with a second null check inside the lock so
     * that racing callers create it only once.
     */
    public static FollowUpToolFragment getInstance() {
        if (instance == null) {
            synchronized (FollowUpToolFragment.class) {
                if (instance == null) {
                    instance = new FollowUpToolFragment();
                }
            }
        }
        return instance;
    }

    /**
     * Serves the fragments from pages by position, so the page count is the size of pages (2).
     */
    public class FollowUpPagerAdapter extends FragmentPagerAdapter {

        public FollowUpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * Builds one delete item for each swiped row: red background, white 15-size title, and a width
     * of 75 dp converted to pixels.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem delItem = new SwipeMenuItem(getContext());
            delItem.setBackground(new ColorDrawable(Color.RED));
            delItem.setWidth(DensityUtils.dip2px(getContext(), 75));
            delItem.setTitle(R.string.btn_delete);
            delItem.setTitleSize(15);
            delItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(delItem);
        }
    };

}
