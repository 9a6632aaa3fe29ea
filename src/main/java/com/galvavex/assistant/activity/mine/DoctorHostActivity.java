/*
 * Shows a doctor's profile page with name, title, hospital and section, introduction, stop-clinic
 * times and avatar. With no "userid" extra, or with the signed-in user's own id, it shows the
 * cached user and lets the info, introduction and stop-clinic rows open their editors. Any other
 * id is loaded from the server and shown read-only. Editors are started for a result, and
 * onActivityResult reloads the signed-in user so the page reflects each change. Pull-to-refresh
 * reloads whichever user is on display.
 */
package com.galvavex.assistant.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.UserInfoResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.UserInfoParser;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：个人的个人主页
 */
@ContentView(R.layout.ac_doctor_host)
public class DoctorHostActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.tv_intro_desc)
    private TextView introText;

    @ViewInject(R.id.tv_outTime_desc)
    private TextView outTimeText;

    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @ViewInject(R.id.tv_position)
    private TextView positionText;

    @ViewInject(R.id.tv_depart)
    private TextView departText;

    @ViewInject(R.id.iv_head)
    private ImageView avatarView;

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts as the cached signed-in user and is replaced by each loaded profile, including
     * another doctor's.
     */
    private UserInfo user;

    /**
     * Used for loading only when the page belongs to someone else. It is null or empty when the
     * extra is absent.
     */
    private String userId;

    /**
     * Fixed in onCreate. It gates every editor row and decides whether a loaded profile is written
     * back to the app cache.
     */
    private boolean isSelf;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.rl_info, type = View.OnClickListener.class)
    private void onClick_llInfo(View view) {
        if (isSelf) {
            // Request 0x102 triggers a reload on any result, because onActivityResult does not
            // check resultCode for it.
            startActivityForResult(new Intent(getBaseContext(), PersonInfoActivity.class), 0x102);
        }
    }

    @Event(value = R.id.rl_introduction, type = View.OnClickListener.class)
    private void onClick_introduction(View view) {
        if (isSelf) {
            Intent intent = new Intent(getBaseContext(), DoctorNoticeActivity.class);
            if (user != null) {
                // Passes the current introduction so the editor can prefill it and reject an
                // unchanged save.
                intent.putExtra("dep_intro", user.getIntro());
            }
            startActivityForResult(intent, 0x101);
        }
    }

    @Event(value = R.id.rl_stop, type = View.OnClickListener.class)
    private void onClick_btnOutTime(View view) {
        if (isSelf) {
            // Shares request code 0x101 with the introduction editor. Both trigger a reload only
            // when the editor returns RESULT_OK.
            startActivityForResult(new Intent(getBaseContext(), DepOutCallActivity.class), 0x101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        user = GalvaVexApp.getInstance().getUserInfo();
        userId = getIntent().getStringExtra("userid");
        // The cached user must exist here, since its id is read even when the extra is present.
        // For example, extra "42" with cached id "42" counts as self.
        isSelf = TextUtils.isEmpty(userId) || TextUtils.equals(userId, user.getUserid());
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setText(getString(R.string.mine_host));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // On its own page it uses the cached id, because userId is empty when the extra is
                // absent.
                if (isSelf) {
                    loadUserInfo(user.getUserid());
                } else {
                    loadUserInfo(userId);
                }
            }
        });
        // The own page draws from the cache at once without a request. Another doctor's page stays
        // blank until the load returns.
        if (isSelf) {
            registerUpdateReceiver();
        } else {
            loadUserInfo(userId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads with user.getUserid(). This path is only reached from the editor rows, which
        // open only on the own page, where user holds the signed-in profile.
        if ((requestCode == 0x101 && resultCode == RESULT_OK) || (requestCode == 0x102)) {
            loadUserInfo(user.getUserid());
        }
    }

    /**
     * 显示用户信息
     */
    private void registerUpdateReceiver() {
        if (user != null) {
            nameText.setText(user.getNickname());
            positionText.setText(user.getTitle());
            // For example, hid "A" and sid "B" display as "A｜B", using a full-width bar as the
            // separator.
            departText.setText(user.getHid() + "｜" + user.getSid());
            introText.setText(user.getIntro());
            outTimeText.setText(user.getOuttimeformat());
            // The avatar string is parsed as a URI and cropped to a circle. icon_user is shown
            // while loading and again if loading fails.
            Glide.with(this).load(Uri.parse(user.getAvatar())).transform(new CircleCropTransformation(this)).placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).into(avatarView);
        }
    }

    /**
     * 加载用户个人信息
     *
     * @param userid 用户ID
     */
    private void loadUserInfo(String userid) {
        // Each callback clears both the loading dialog and the refresh spinner, so neither stays
        // up after success or failure.
        showLoading(getString(R.string.please_wait));
        HttpRequests.getInstance().getRequest("https://api.clinic-service.example/user/info").addParams("userid", userid).build().execute(new UserInfoParser() {

            @Override
            public void onSuccess(UserInfoResponse response) {
                dismissLoading();
                refreshLayout.setRefreshing(false);
                // A reply without a user sets the field to null and leaves the views unchanged.
                // The introduction row then opens its editor without the dep_intro extra.
                user = response.getUserInfo();
                if (user != null) {
                    if (isSelf) { // another doctor's page must not replace the signed-in user
                        GalvaVexApp.getInstance().setUserInfo(user);
                    }
                    registerUpdateReceiver();
                }
            }

            @Override
            public void onFailure() {
                dismissLoading();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
