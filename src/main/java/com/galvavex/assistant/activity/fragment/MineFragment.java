/*
 * Shows the signed-in doctor's profile (nickname, title, getHid and getSid joined, round avatar),
 * the app version and a red dot for unread replies, with entries to the profile, favourites,
 * settings, host, proposal and message screens and an update check. The red-dot flag haveMessage
 * is kept in memory, persisted under "red_pot", and redrawn by refreshProfile. onResume reloads
 * the user info from the app on every resume and redraws. A static instance set in onCreateView
 * lets other code reach the live fragment through getInstance.
 */
package com.galvavex.assistant.activity.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.mine.DoctorHostActivity;
import com.galvavex.assistant.activity.mine.MyMessageActivity;
import com.galvavex.assistant.activity.mine.PersonInfoActivity;
import com.galvavex.assistant.activity.mine.ProposeActivity;
import com.galvavex.assistant.activity.mine.SettingsActivity;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.handler.OnCompleteListener;
import com.galvavex.assistant.utils.ApkUpdater;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.assistant.utils.PermissionUtils;
import com.galvavex.assistant.utils.SpUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    @ViewInject(R.id.tv_title) private TextView tvTitle;
    @ViewInject(R.id.btn_right) private ImageButton ibSetting;
    @ViewInject(R.id.iv_head) private ImageView ivHead;
    @ViewInject(R.id.tv_name) private TextView tvName;
    @ViewInject(R.id.tv_position) private TextView tvZhiWu;
    @ViewInject(R.id.tv_depart) private TextView tvdepart;
    @ViewInject(R.id.tv_version) private TextView tvVersion;
    @ViewInject(R.id.tv_version_desc) private TextView tvVersionDesc;
    /**
     * Red-dot marker for unread replies; public so it can be reached from outside the fragment.
     */
    @ViewInject(R.id.tv_mark) public ImageView ivHasReply;

    private GalvaVexApp app;
    private boolean haveMessage;
    /**
     * On a new instance this is still null when onCreateView runs, so that refreshProfile call
     * draws nothing; onResume fills it.
     */
    private UserInfo userInfo;
    /**
     * Set to the fragment whose view was last created, and returned by getInstance.
     */
    private static MineFragment instance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        x.view().inject(this, view);
        instance = this;
        ibSetting.setImageResource(R.mipmap.icon_setting);
        tvTitle.setText(getString(R.string.fg_mine));
        tvVersion.setText(GalvaVexApp.getInstance().getVersionName());
        app = GalvaVexApp.getInstance();
        // The red-dot state survives restarts through the stored "red_pot" flag, defaulting to
        // false.
        haveMessage = SpUtils.get(activity, "red_pot", false);
        refreshProfile();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // The refresh flag is cleared only here; the unconditional reload after it means the
        // profile is redrawn on every resume anyway.
        if (UserAppRefreshInfo.getInstance().isRefreshMine()) {
            userInfo = GalvaVexApp.getInstance().getUserInfo();
            refreshProfile();
            UserAppRefreshInfo.getInstance().setRefreshMine(false);
        }
        userInfo=GalvaVexApp.getInstance().getUserInfo();
        refreshProfile();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void refreshProfile() {
        // With no user info, nothing is drawn, not even the red-dot state.
        if (userInfo != null) {
            tvName.setText(userInfo.getNickname());
            tvZhiWu.setText(userInfo.getTitle());
            // e.g. hid "H1" and sid "S2" show as "H1 | S2".
            tvdepart.setText(userInfo.getHid() + " | " + userInfo.getSid());
            // The avatar is cropped to a circle, and the default head is shown while loading and
            // when loading fails.
            Glide.with(this)
                    .load(Uri.parse(userInfo.getAvatar()))
                    .transform(new CircleCropTransformation(getActivity()))
                    .placeholder(R.mipmap.icon_default_head)
                    .error(R.mipmap.icon_default_head)
                    .into(ivHead);
            if (haveMessage){
                ivHasReply.setVisibility(View.VISIBLE);
                // While the dot is shown, the true flag is written again on every redraw.
                SpUtils.put(app.getPreferences(), "red_pot", haveMessage);
            }else {
                ivHasReply.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Persists true before redrawing, so the dot also appears after a restart.
     */
    public void showRedDot() {
        haveMessage = true;
        SpUtils.put(GalvaVexApp.getInstance().getPreferences(), "red_pot", haveMessage);
        refreshProfile();
    }

    /**
     * Clears only the in-memory flag; the stored value stays as last written.
     */
    public void hideRedDot() {
        haveMessage = false;
        refreshProfile();
    }

    /**
     * Double-checked locking: it returns the fragment whose view was last created, or makes a new
     * one without a view if none exists.
     */
    public static MineFragment getInstance() {
        if (instance == null) {
            synchronized (MineFragment.class) {
                if (instance == null) {
                    instance = new MineFragment();
                }
            }
        }
        return instance;
    }

    @Event(value = R.id.ll_info, type = View.OnClickListener.class)
    private void onClick_llInfo(View view) {
        startActivity(new Intent(getActivity(), PersonInfoActivity.class));
    }

    @Event(value = R.id.btn_to_collection, type = View.OnClickListener.class)
    private void onClick_Collection(View view) {
        Intent intent=new Intent(getActivity(),CaseListActivity.class);
        intent.putExtra("case_is_colletion",true);
        intent.putExtra("table_name",getString(R.string.my_favor));
        intent.putExtra("is_case_list",true);
        startActivity(intent);
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_Right(View view) {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Event(value = R.id.ll_host, type = View.OnClickListener.class)
    private void onClick_llHost(View view) {
        startActivity(new Intent(getActivity(), DoctorHostActivity.class));
    }

    @Event(value = R.id.ll_propose, type = View.OnClickListener.class)
    private void onClick_llPropose(View view) {
        startActivity(new Intent(getActivity(), ProposeActivity.class));
    }

    @Event(value = R.id.ll_check_update, type = View.OnClickListener.class)
    private void onClick_llUpdate(View view) {
        // Stops here when the permission check fails; a later grant arrives in
        // onRequestPermissionsResult with the same code 111, which runs checkUpdate.
        if (!PermissionUtils.checkPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE, 111))return;
        checkUpdate();
    }

    @Event(value = R.id.tv_message, type = View.OnClickListener.class)
    private void onClick_tvMessage(View view) {
        startActivity(new Intent(getActivity(), MyMessageActivity.class));
        // Opening the messages clears the dot both on screen and in storage.
        ivHasReply.setVisibility(View.GONE);
        haveMessage=false;
        SpUtils.put(app.getPreferences(), "red_pot", haveMessage);
    }

    private void checkUpdate() {
        // The "latest version" text is hidden first and shown again only when the update check
        // calls onComplete.
        tvVersionDesc.setVisibility(View.GONE);
        ApkUpdater.checkForUpdate(getActivity(), true,
                new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        tvVersionDesc.setText(R.string.latest_version);
                        tvVersionDesc.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant acts only for request code 111; a denial or an empty result shows a toast for
        // any request code.
        if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode==111){
                checkUpdate();
            }
        } else {
            ToastUtils.show(activity,"请您同意权限的申请");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
