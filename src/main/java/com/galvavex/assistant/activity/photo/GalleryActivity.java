/*
 * Shows the image paths or URLs from the "default_list" intent extra as a swipeable, full-screen
 * pager with a "current/total" counter. onCreate reads the list and builds one zoomable view per
 * entry up front. It then hands them to an adapter that only adds and removes those prebuilt
 * views. Both toolbar buttons just finish the activity, and resume and pause report page timing to
 * the analytics agent.
 */
package com.galvavex.assistant.activity.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.view.ViewPagerFixed;
import com.galvavex.assistant.view.zoom.PhotoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片浏览
 */
@ContentView(R.layout.ac_photo_gallery)
public class GalleryActivity extends BaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPagerFixed viewPager;
    @ViewInject(R.id.tv_position)
    private TextView positionText;
    private List<PhotoView> photoViews;
    private List<String> photoPaths;

    @Event(value = R.id.btnLeft, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.btnRight, type = View.OnClickListener.class)
    private void onClick_btnConfirm(View v) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPaths = new ArrayList<>();
        photoPaths = getIntent().getStringArrayListExtra("default_list");
        // Keeping as many offscreen pages as there are images means the pager never detaches a
        // prebuilt view while swiping.
        viewPager.setOffscreenPageLimit(photoPaths.size());
        registerUpdateReceiver();
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // The pager opens on the first page, so the counter starts at 1.
        positionText.setText("1/" + photoPaths.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0, so 1 is added; the third of five images shows "3/5".
                positionText.setText((position + 1) + "/" + photoPaths.size());
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls pair with onPause, so time on this screen is counted only
        // while it is visible.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only at destroy so the pager keeps its views if the activity is shown again.
        photoViews.clear();
    }

    // Builds one PhotoView per path; local paths get a file:// prefix
    private void registerUpdateReceiver() {
        if (photoViews == null) {
            photoViews = new ArrayList<>();
        }
        for (String path : photoPaths) {
            PhotoView photoView = new PhotoView(this);
            photoView.setBackgroundColor(Color.BLACK);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setAdjustViewBounds(true);
            if (!path.contains("http://") && !path.contains("https://")) {
                path = "file://" + path;
            }
            Glide.with(this.getBaseContext()).load(path).asBitmap().centerCrop().placeholder(R.drawable.ic_launcher).into(photoView);
            photoViews.add(photoView);
        }
    }

    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoViews == null ? 0 : photoViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and re-instantiate every page on any
            // data change.
            return POSITION_NONE;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, so identity is the match.
            return view == object;
        }
        /**
         * Removes the prebuilt view for this position from the pager; the view stays in photoViews
         * for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(photoViews.get(position % getCount()));
        }
        /**
         * Adds the prebuilt view at child index 0 and returns that same view as the page key,
         * which isViewFromObject matches.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(photoViews.get(position % getCount()), 0);
            return photoViews.get(position % getCount());
        }
    }

}
