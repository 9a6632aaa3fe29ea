/*
 * Shared base for fragments hosted by MainActivity: it routes navigation through the host's
 * switchFragment. It owns at most one LoadingDialog, which ends on dismissLoading or onDestroy. It
 * reports page start and end to the analytics agent.
 */
package com.galvavex.assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galvavex.assistant.common.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    protected Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * saveState defaults to true.
     */
    public void navigateTo(String tag, Bundle args) {
        navigateTo(tag, args, true);
    }

    public void navigateTo(String tag, Bundle args, boolean saveState) {
        // Precondition: the host must be a MainActivity; any other host throws ClassCastException
        // here.
        MainActivity parent = (MainActivity) getActivity();
        parent.switchFragment(tag, args, saveState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays null until onCreate runs, so showLoading must not be called earlier.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    public void showLoading(String message) {
        // An existing dialog is reused, so message only takes effect when the dialog is first
        // built.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, message);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling it makes the next showLoading build a fresh dialog that carries its new
            // message.
            loadingDialog = null;
        }
    }

    public void setLoadingProgress(int progress) {
        // Updates are dropped while no dialog is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setProgressPercent(progress);
        }
    }

    public void setLoadingMessage(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        }
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runtime subclass name is used, so each fragment type is reported as its own page and
        // onPause ends that same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
