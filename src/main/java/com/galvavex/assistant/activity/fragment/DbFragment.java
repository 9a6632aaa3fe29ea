/*
 * Shows a paged, pull-to-refresh list of case records grouped by month, under a header that holds
 * a total count, a looping image banner, a badge and shortcut buttons, with a title that can
 * switch the active database when more than one exists. onCreateView injects the views, builds the
 * header and registers an upload receiver. onResume, pull-down, the receiver, a database switch
 * and refresh each reset page to 1 and call loadCases, while pull-up keeps page to fetch the next
 * one. loadCases replaces or appends monthCases, flags records that have a local upload in state
 * "2", and rebuilds the banner and badge before handing the groups to the adapter. The banner
 * loops by reporting a huge page count and advancing itself through bannerHandler messages every
 * 3000 ms.
 */
package com.galvavex.assistant.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.analysis.AnalysisActivity;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.fragment.search.CaseListAdapter;
import com.galvavex.assistant.activity.label.LabelManagerActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.common.CasePopup;
import com.galvavex.assistant.data.AdverBanner;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.MonthGroupCase;
import com.galvavex.assistant.data.PhotoUploadBean;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.MonthGropCaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.MonthGroupCaseParser;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.entity.MedicalRecord;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DbFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Static reference to a fragment: getInstance creates one lazily, and onCreateView overwrites
     * it with whichever fragment last built its view.
     */
    private static DbFragment instance = null;
    /**
     * Message code used for every banner-advance message, so removeCallbacksAndMessages(null)
     * clears the whole chain.
     */
    private static final int BANNER_WHAT = 0;
    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    private CaseListAdapter adapter;
    /**
     * Next page to request, where 1 means the response replaces the list. It is incremented only
     * when a page returns at least one group, so after an empty page a later pull-up asks for the
     * same page again.
     */
    private int page = 1;

    private TextView caseCountView;

    private GalvaVexApp app;

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_spinner)
    private ImageView spinnerView;
    @ViewInject(R.id.ll_title)
    private LinearLayout titleLayout;

    /**
     * Groups accumulated across pages, cleared when a page-1 response arrives.
     */
    private List<MonthGroupCase> monthCases;

    private List<UserInfo.DB> dbList;
    private Animation spinnerAnimation;
    private CasePopup dbPopup;
    /**
     * Index in dbList last picked from the popup, passed back to each new popup so it can mark the
     * current choice; starts at 0.
     */
    private int selectedIndex;

    private ViewPager bannerPager;
    private LinearLayout dotLayout;
    /**
     * Replaced by the banner list from each successful response, which may be null or empty.
     */
    private ArrayList<AdverBanner> banners = new ArrayList<>();
    private FrameLayout bannerLayout;
    private ImageView markView;
    /**
     * Badge flag from the last response; only the value "1" shows markView.
     */
    private String redPot;

    /**
     * Each message moves the pager one page forward and schedules the next one 3000 ms later. The
     * chain runs until its messages are removed in setupBanner, loadCases or onDestroy.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int item = bannerPager.getCurrentItem();
            // Moving to item + 1 fires onPageSelected, which refreshes the dots for the new
            // banner.
            bannerPager.setCurrentItem(item + 1);
            // Each message reschedules the next one, so a single send in setupBanner keeps the
            // banner rotating.
            bannerHandler.sendEmptyMessageDelayed(BANNER_WHAT, 3000);
        }
    };

    /**
     * The title press starts the rotate-in animation, and the popup's dismiss listener later plays
     * the rotate-out.
     */
    @Event(type = View.OnClickListener.class, value = R.id.btn_title)
    private void onClick_btnTitle(View v) {
        startSpinnerAnimation();
        showDbPopup(v);
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_right)
    private void onClick_btnRight(View v) {
        startActivity(new Intent(getActivity() , SearchActivity.class));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db, null);
        // Injection must run before any @ViewInject field is used, because listView, titleView,
        // spinnerView and titleLayout are null until then; it also binds the @Event click
        // handlers.
        x.view().inject(this, view);
        instance = this;
        app = GalvaVexApp.getInstance();

        monthCases = new ArrayList<>();

        spinnerView.setVisibility(View.VISIBLE);

        // BOTH mode enables pull-down, which reloads from page 1, and pull-up, which fetches the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        View headerView = inflater.inflate(R.layout.case_list_head, null);

        // The header becomes part of the list itself, so it scrolls with the cases; it is added
        // before setAdapter is called below.
        listView.getRefreshableView().addHeaderView(headerView);
        caseCountView = (TextView) headerView.findViewById(R.id.tv_number);
        markView = (ImageView) headerView.findViewById(R.id.tv_mark);
        headerView.findViewById(R.id.ll_all).setOnClickListener(this);
        bannerPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        dotLayout = (LinearLayout) headerView.findViewById(R.id.ll_dot);
        bannerLayout = (FrameLayout) headerView.findViewById(R.id.rl_banner);

        dbList = app.getDbList();
        if (dbList != null && dbList.size() > 0) {
            for (int i = 0; i < 1; i++) {
                String db_word = dbList.get(i).getDisease_word();
                titleView.setText(db_word);
            }
        }
        // With two or more databases the title shows the app's current database word, becomes
        // clickable and shows the spinner arrow. With zero or one database it shows the fixed tab
        // label and hides the arrow; for example, a single database gives the tab label and no
        // arrow.
        if (dbList != null && dbList.size() > 1) {
            titleView.setText(app.getDbNameWord());
            titleLayout.setClickable(true);
            spinnerView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(getString(R.string.tab_db));
            titleLayout.setClickable(false);
            spinnerView.setVisibility(View.GONE);
        }

        TextView addCase = (TextView) headerView.findViewById(R.id.tv_add_case);
        TextView manageLabel = (TextView) headerView.findViewById(R.id.tv_lable_manager);
        TextView analyse = (TextView) headerView.findViewById(R.id.tv_statis_analysy);

        addCase.setOnClickListener(this);
        manageLabel.setOnClickListener(this);
        analyse.setOnClickListener(this);

        adapter = new CaseListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Registered on the host activity here and unregistered in onDestroy.
        registerUploadReceiver();
        return view;
    }

    /**
     * Rebuilds the dots, the adapter and the auto-advance for the current banners; loadCases calls
     * it after every successful response with a non-empty banner list.
     */
    private void setupBanner() {
        dotLayout.removeAllViews();
        // Dots are added only for two or more banners, so a single banner leaves dotLayout empty.
        if (banners != null && banners.size() > 1) {
            addDots();
        }

        // A fresh adapter on each call makes the pager rebuild its pages from the new list.
        bannerPager.setAdapter(new BannerAdapter());
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateDots();

        // Starting at a multiple of the banner count places the pager deep inside the virtual
        // range on the first banner, leaving room to swipe backward. For example, 3 banners give
        // item 30000, and 30000 % 3 = 0.
        bannerPager.setCurrentItem(banners.size() * 10000);
        if (banners.size() > 1) {
            // Pending messages are cleared before scheduling, so repeated loads do not stack
            // several advance chains that would make the banner rotate faster.
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler.sendEmptyMessageDelayed(BANNER_WHAT, 3000);
        }
    }

    /**
     * Adds one 8dp dot per banner, each with a 10dp left margin and initially unfocused;
     * updateDots then highlights one of them.
     */
    private void addDots() {
        if (banners != null && banners.size() > 0) {

            for (int i = 0; i < banners.size(); i++) {
                View dot = new View(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(8.0F), DensityUtils.dip2px(8.0F));
                params.leftMargin = DensityUtils.dip2px(10.0F);
                dot.setLayoutParams(params);
                dot.setBackgroundResource(R.drawable.dot_unfocus);
                dotLayout.addView(dot);
            }
        }
    }

    private void updateDots() {
        if (banners != null && banners.size() > 0) {
            int position = bannerPager.getCurrentItem();
            // The modulo maps the virtual pager position to a banner index; for example, item
            // 30004 with 3 banners gives index 1, and that dot gets dot_focus.
            int pos = position % banners.size();
            // No dots exist for a single banner, so the loop is skipped rather than reading a
            // child that is not there.
            if (banners.size() > 1) {
                for (int i = 0; i < banners.size(); i++) {
                    View dot = dotLayout.getChildAt(i);
                    int resId = i == pos ? R.drawable.dot_focus : R.drawable.dot_unfocus;
                    dot.setBackgroundResource(resId);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both branches reset page and reload, so every resume shows page 1 again; the first
        // branch also clears the two shared refresh flags.
        if (UserAppRefreshInfo.getInstance().isRefreshDeleteCaseDB() || UserAppRefreshInfo.getInstance().isRefreshDealMark()) {
            page = 1;
            loadCases();
            UserAppRefreshInfo.getInstance().setRefreshDeleteCaseDB(false);
            UserAppRefreshInfo.getInstance().setRefreshDealMark(false);
        } else {
            page = 1;
            loadCases();
        }
        // The page start here pairs with the page end in onPause, and both use the class's simple
        // name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner chain so that no queued message moves the pager after the fragment is
        // destroyed.
        bannerHandler.removeCallbacksAndMessages(null);
        if (uploadReceiver != null) {
            getActivity().unregisterReceiver(uploadReceiver);
        }
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any upload-result broadcast reloads from page 1, whatever upload state it carries.
            if ("intentservice.UPLOAD_RESULT".equals(intent.getAction())) {
                intent.getIntExtra("intentservice.extra.UPLOAD_STATE", 0);
                page = 1;
                loadCases();
            }
        }
    };

    private void registerUploadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intentservice.UPLOAD_RESULT");
        getActivity().registerReceiver(uploadReceiver, filter);
    }
    private void startSpinnerAnimation() {
        spinnerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_rotate_in);
        // fillAfter keeps the arrow at its final rotation until the rotate-out animation replaces
        // it when the popup is dismissed.
        spinnerAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        spinnerAnimation.setInterpolator(lin);
        spinnerView.startAnimation(spinnerAnimation);
    }

    public void loadCases() {
        String url = "https://api.records.example/record/App_index";
        // Only the page number is added as a parameter; the callbacks below run with the parsed
        // response.
        HttpRequests.getInstance().getRequest(url)
                .addParams("page", "" + page)
                .build()
                .execute(new MonthGroupCaseParser() {
                    @Override
                    public void onFailure() {
                        // A failure only stops the refresh indicator, so the list and page stay as
                        // they were.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(MonthGropCaseResponse result) {
                        listView.onRefreshComplete();
                        // The header shows "(" + total + suffix + ")", and uses "0" when the total
                        // is null or empty.
                        caseCountView.setText("(" + (TextUtils.isEmpty(result.getTotalCout()) ? "0" : result.getTotalCout()) + getString(R.string.case_numer) + ")");
                        List<MonthGroupCase> cases = result.getMonthCaseList();
                        // A page-1 response replaces the accumulated groups, and later pages
                        // append to them.
                        if (page == 1) {
                            monthCases.clear();
                        }
                        if (cases != null && cases.size() > 0) {
                            // page advances only on a non-empty result.
                            page++;
                            monthCases.addAll(cases);
                        }

                        // Mark records that still have a photo upload in state "2"
                        for (int i = 0; i < monthCases.size(); i++) {
                            // This runs over all accumulated groups, not only the new page, so
                            // records loaded earlier are flagged again too.
                            List<MedicalRecord> recordList = monthCases.get(i).getMonth_group_case();

                            for (int j = 0; j < recordList.size(); j++) {
                                // Looks up the record's local uploads by record number; the first
                                // one in state "2" sets the record's status to 2, and break stops
                                // checking the rest.
                                ArrayList<PhotoUploadBean> uploadBeenList = PhotoUploadStore.getUploads(recordList.get(j).getRecordNo());
                                if (uploadBeenList != null && uploadBeenList.size() != 0) {
                                    for (int k = 0; k < uploadBeenList.size(); k++) {
                                        if (uploadBeenList.get(k).getState().equals("2")) {
                                            recordList.get(j).setStatus(2);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (banners != null && banners.size() > 0) {
                            banners.clear();
                        }
                        // The list from the response replaces the old one and may be null or
                        // empty.
                        banners = result.getBannerArrayList();
                        // A non-empty list shows the banner and restarts it. Otherwise the advance
                        // chain is stopped and the banner area is hidden.
                        if (banners != null && banners.size() > 0) {
                            bannerLayout.setVisibility(View.VISIBLE);
                            setupBanner();
                        } else {
                            bannerHandler.removeCallbacksAndMessages(null);
                            bannerLayout.setVisibility(View.GONE);
                        }

                        redPot = result.getRedPot();
                        // TextUtils.equals accepts a null redPot, which hides the badge.
                        if (TextUtils.equals("1", redPot)) {
                            markView.setVisibility(View.VISIBLE);
                        } else {
                            markView.setVisibility(View.GONE);
                        }
                        // The adapter receives the full accumulated list after the upload flags
                        // have been applied.
                        adapter.setGroups(monthCases);
                    }
                });
    }

    /**
     * Returns the stored fragment and creates one under the class lock when none is set. Because
     * onCreateView also writes the field, the result is the fragment whose view was built last.
     */
    public static DbFragment getInstance() {
        if (instance == null) {
            synchronized (DbFragment.class) {
                if (instance == null) {
                    instance = new DbFragment();
                }
            }
        }
        return instance;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts from the first page.
        page = 1;
        loadCases();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up keeps page, which loadCases advanced after the last non-empty response.
        loadCases();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_case:
                // Adding a case needs external-storage write permission. Without it, the
                // permission is requested with code 0 and the method returns, and
                // onRequestPermissionsResult opens the selector if the user grants it.
                int permission = ContextCompat.checkSelfPermission(getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE");

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            0);
                    return;
                }
                openImageSelector();
                break;
            case R.id.tv_lable_manager:
                startActivity(new Intent(getActivity(), LabelManagerActivity.class));
                break;
            case R.id.tv_statis_analysy:
                startActivity(new Intent(getActivity(), AnalysisActivity.class));
                // Opening the analysis screen hides the badge locally; the next load shows it
                // again if redPot is still "1".
                markView.setVisibility(View.GONE);
                break;
            case R.id.ll_all:
                // Opens the full case list with its title and order field passed as extras.
                Intent intent = new Intent(getActivity(), CaseListActivity.class);
                intent.putExtra("is_case_list", true);
                intent.putExtra("table_name", getString(R.string.all_case_list));
                intent.putExtra("order_field", "2");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 0 matches the storage request in onClick; any other code is passed to the
        // superclass.
        if (requestCode == 0) {
            // An empty result array, as when the request is cancelled, is treated as a denial and
            // shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageSelector();
            } else {
                ToastUtils.show(getContext(), "权限拒绝，您将不能使用相关功能！");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openImageSelector() {
        Intent intent = new Intent(getActivity(), ImageSelectedActivity.class);
        intent.putExtra("select_event_mode", Constant.EVENT_NEW_CASE_IMG);
        // The database name is read from the app when the selector opens, so it reflects the
        // latest choice made in the popup.
        intent.putExtra("dbname", app.getDbName());
        startActivity(intent);
    }

    private void showDbPopup(View v) {
        // A new popup is built only when none is showing; the item listener set after this block
        // replaces the one installed here.
        if (dbPopup == null || !dbPopup.isShowing()) {
            dbPopup = new CasePopup(getContext());
            dbPopup.setSelectedPosition(selectedIndex);
            dbPopup.setItems(dbList);
            dbPopup.showAsDropDown(v, 0, getResources().getDimensionPixelSize(R.dimen.item_padding));
            dbPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dbPopup.dismiss();
                }
            });
            dbPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Mirrors startSpinnerAnimation with the rotate-out resource, turning the
                    // arrow back when the popup closes for any reason.
                    spinnerAnimation =  AnimationUtils.loadAnimation(getContext(), R.anim.spinner_rotate_out);
                    spinnerAnimation.setFillAfter(true);
                    LinearInterpolator lin = new LinearInterpolator();
                    spinnerAnimation.setInterpolator(lin);
                    spinnerView.startAnimation(spinnerAnimation);
                }
            });
        }
        dbPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a database stores its index for the next popup and plays the rotate-in
                // animation. It then dismisses the popup, which starts the rotate-out, updates the
                // app's database name and word and the title, and reloads from page 1.
                selectedIndex = position;
                startSpinnerAnimation();
                dbPopup.dismiss();
                UserInfo.DB db = dbList.get(position);
                app.setDbName(db.getDbName());
                app.setDbNameWord(db.getDisease_word());
                titleView.setText(db.getDisease_word());
                app.setDbName(db.getDbName());
                page = 1;

                loadCases();
            }
        });
    }

    /**
     * Public entry point that reloads the list from page 1.
     */
    public void refresh() {
        page = 1;
        loadCases();
    }

    /**
     * Serves banner pages from a virtual range: one page for a single banner, so it cannot be
     * swiped, and otherwise Integer.MAX_VALUE pages, each mapped to a banner with position % size.
     */
    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the ImageView itself, so this
            // identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each virtual page gets a new ImageView, which destroyItem removes from the container
            // again.
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (banners != null && banners.size() > 0) {
                String posterUrl = banners.get(position % banners.size()).getImg_url();
                Glide.with((Activity) activity).load(Uri.parse(posterUrl)).crossFade().into(iv);
            }

            container.addView(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The banner list is read when the image is tapped, so after a reload the
                    // index refers to the current list.
                    String url = banners.get(position % banners.size()).getWeb_url();
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url_webview", url);
                    startActivity(intent);
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, keeping only the pages the pager holds
            // in the container.
            container.removeView((View) object);
        }
    }
}
