/*
 * Hosts two search tabs in one container, label search and advanced search, and switches between
 * them with two radio buttons. Each fragment is created the first time it is shown and afterwards
 * is only hidden or shown, so what was entered in a tab survives switching. The extra read in
 * onCreate decides which tab opens first.
 */
package com.galvavex.assistant.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索：标签搜索（SearchFragment）与高级搜索（AdvanceSearchFragment）两个页签。
 * 从病历列表进入时（为动态标签设置规则）直接打开高级搜索。
 */
@ContentView(R.layout.ac_search)
public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.btn_left)
    private ImageButton btnLeft;
    @ViewInject(R.id.rb_normal)
    private RadioButton rbNormal;
    @ViewInject(R.id.rb_advance)
    private RadioButton rbAdvance;

    /**
     * Set from the intent before the first tab is shown.
     */
    public boolean fromCaseList;

    private Fragment normalFragment;
    private Fragment advanceFragment;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(value = R.id.rb_normal, type = View.OnClickListener.class)
    private void onClick_normal(View v) {
        showTab(false);
    }

    @Event(value = R.id.rb_advance, type = View.OnClickListener.class)
    private void onClick_advance(View v) {
        showTab(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are used right after super.onCreate, so the layout and field injection have to
        // be done by then.
        fromCaseList = getIntent().getBooleanExtra("jump_from_caselist", false);
        btnLeft.setVisibility(View.VISIBLE);
        showTab(fromCaseList);
    }

    private void showTab(boolean advance) {
        // Both buttons are set by hand so they match the shown tab, including the first tab chosen
        // in onCreate.
        rbNormal.setChecked(!advance);
        rbAdvance.setChecked(advance);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (advance) {
            if (advanceFragment == null) {
                advanceFragment = new AdvanceSearchFragment();
                // Adding and showing in the same transaction puts a new fragment on screen at
                // once, and later calls only show or hide it.
                ft.add(R.id.fl_content, advanceFragment);
            }
            ft.show(advanceFragment);
            if (normalFragment != null)
                ft.hide(normalFragment);
        } else {
            if (normalFragment == null) {
                normalFragment = new SearchFragment();
                ft.add(R.id.fl_content, normalFragment);
            }
            ft.show(normalFragment);
            if (advanceFragment != null)
                ft.hide(advanceFragment);
        }
        ft.commit();
    }
}
