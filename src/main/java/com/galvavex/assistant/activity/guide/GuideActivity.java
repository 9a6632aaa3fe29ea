/*
 * Shows five full-screen guide images in a swipeable pager with a circle indicator. onCreate
 * builds one page view per image up front. The inner adapter then adds and removes those same
 * views as pages come and go, so no page is inflated twice.
 */
package com.galvavex.assistant.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@Deprecated
@ContentView(R.layout.ac_guide)
public class GuideActivity extends Activity {

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.indicator)
    private CirclePageIndicator indicator;

    /**
     * Image resources in page order; the page count follows this array's length.
     */
    private int[] guideImages = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4, R.mipmap.guide_5};
    private ArrayList<View> pageViews;
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the annotated content layout and fills the two annotated views. Both views are used
        // below, so this must run first.
        x.view().inject(this);
        // Makes the status and navigation bars translucent so the images draw behind them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        pageViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        for (int i : guideImages) {
            View view = inflater.inflate(R.layout.guide_itemview, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_guide);
            // Each resource id is loaded by Glide and center-cropped to fill its page.
            Glide.with(getBaseContext())
                    .load(i)
                    .centerCrop()
                    .into(imageView);
            pageViews.add(view);
        }

        viewPager.setAdapter(new GuidePagerAdapter());
        indicator.setViewPager(viewPager);
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check matches a page to
            // its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the prebuilt view stays in pageViews and is added again when
            // the page returns.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

}
