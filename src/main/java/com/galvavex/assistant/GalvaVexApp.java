/*
 * Holds app-wide state: one instance reachable through getInstance, a stack of open activities,
 * the logged-in user and its token, the chosen database names, the out-time and search-field
 * lists, and a lock password kept in the "galvavex" preferences. onCreate must run before any
 * other member is used, because it sets the instance and installs the OkHttp client that
 * OkHttpUtils requests then go through. fetchUserInfo and fetchSearchFields refresh the user and
 * field state asynchronously over that client. Callers register activities with addActivity and
 * removeActivity so the app can later find the top one or finish them all.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.galvavex.assistant.data.TableFields;
import com.galvavex.assistant.data.TableFieldsListResponse;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.UserInfoResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.TableFieldsParser;
import com.galvavex.assistant.http.parser.UserInfoParser;
import com.zhy.http.okhttp.OkHttpUtils;

import org.xutils.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用入口：保存登录状态、当前病历库和打开的页面
 */
public class GalvaVexApp extends Application {

    /**
     * Set only in onCreate, so getInstance returns null until the Application has been created.
     */
    private static GalvaVexApp instance;

    /**
     * Kept in the order activities were added, oldest first; getTopActivity relies on this by
     * scanning from the end.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();
    private UserInfo userInfo;
    private String token;
    private String dbName;
    private String dbNameWord;
    private List<UserInfo.OutTime> outTimeList;
    private List<TableFields> searchFields;

    public static GalvaVexApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the libraries are initialised so that any callback reaching getInstance
        // during setup already gets this object.
        instance = this;
        x.Ext.init(this);
        // Every request sent through OkHttpUtils uses this client, with a 20 s connect timeout and
        // 30 s read and write timeouts.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 设置了 galvavex.server 时，所有请求按原路径和参数发往该地址
                        Request request = chain.request();
                        String server = System.getProperty("galvavex.server");
                        if (TextUtils.isEmpty(server)) {
                            return chain.proceed(request);
                        }
                        HttpUrl base = HttpUrl.get(server);
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                })
                .build());
    }

    public static void applyStatusBarTint(Activity activity) {
        // Below API 21 the window is left unchanged, because setStatusBarColor does not exist
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.case_green));
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 当前最上层且未结束的页面 */
    public Activity getTopActivity() {
        // Walks from newest to oldest and skips activities that are already finishing, so a page
        // closing right now is never returned; an empty stack gives null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishAllActivities() {
        // Loops over a copy, so the walk does not depend on the tracked list changing while
        // activities finish; the list is cleared afterwards whatever happens to them.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void exitApp(Activity activity) {
        finishAllActivities();
        // The caller is finished even if it was never added to the stack.
        activity.finish();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences("galvavex", Context.MODE_PRIVATE);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** 登录返回的 token 一直沿用；/user/info 的回复不带 token */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null user or a reply without a token keeps the previous token, so clearing userInfo
        // alone does not log the token out.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            token = userInfo.getToken();
        }
    }

    public String getToken() {
        return token;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbNameWord() {
        return dbNameWord;
    }

    public void setDbNameWord(String dbNameWord) {
        this.dbNameWord = dbNameWord;
    }

    public List<UserInfo.DB> getDbList() {
        // Returns a fresh empty list when there is no user or no database list, so getDbCount
        // gives 0 and callers need no null check; changes to that empty list are not stored.
        if (userInfo == null || userInfo.getDbList() == null) {
            return new ArrayList<>();
        }
        return userInfo.getDbList();
    }

    public int getDbCount() {
        return getDbList().size();
    }

    public List<UserInfo.OutTime> getOutTimeList() {
        return outTimeList;
    }

    public void setOutTimeList(List<UserInfo.OutTime> outTimeList) {
        this.outTimeList = outTimeList;
    }

    public void setSearchFields(List<TableFields> searchFields) {
        this.searchFields = searchFields;
    }

    public String getLockPassword() {
        // Stored as a plain string under "lock_password"; null when none has been set.
        return getPreferences().getString("lock_password", null);
    }

    public boolean hasLockPassword() {
        // Both a missing value and an empty string count as no password.
        return !TextUtils.isEmpty(getLockPassword());
    }

    public void setLockPassword(String password) {
        // apply writes asynchronously, but a read through getPreferences right afterwards already
        // sees the new value.
        getPreferences().edit().putString("lock_password", password).apply();
    }

    public void clearLockPassword() {
        getPreferences().edit().remove("lock_password").apply();
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Any lookup failure or a null versionName yields "" rather than null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 作为 device_token 参数发送的设备标识 */
    public String getDeviceId2() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns "" when the system has no value, so callers can send it as a parameter without a
        // null check.
        return id == null ? "" : id;
    }

    /** 重新获取当前用户信息（出诊时间、简介修改后） */
    public void fetchUserInfo() {
        HttpRequests.getInstance().postRequest("https://server.example/user/info").build()
                .execute(new UserInfoParser() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        // A reply without a user leaves the current user and out-time list as they
                        // were; onFailure keeps them too.
                        UserInfo user = response.getUserInfo();
                        if (user != null) {
                            setUserInfo(user);
                            // The out-time list is taken from the same reply, so it always matches
                            // the user just stored.
                            setOutTimeList(user.getOutTimes());
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /** 获取高级搜索可用的字段 */
    public void fetchSearchFields() {
        HttpRequests.getInstance().getRequest("https://api.casebook.example/search/fields").build()
                .execute(new TableFieldsParser() {
                    @Override
                    public void onSuccess(TableFieldsListResponse value) {
                        // Replaces the stored fields with whatever the reply holds, which may be
                        // null.
                        setSearchFields(value.getmTableFields());
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }
}
