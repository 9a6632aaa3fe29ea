/*
 * Edits the weekly stop-clinic schedule with the same layout and logic as DepOutCallActivity,
 * except that it keeps the window background. The app-wide out-time list fills one row per weeks2
 * entry. A working copy made in onResume absorbs the morning and afternoon toggles. Save posts
 * that copy as a JSON array, and on success it stores the copy app-wide, returns RESULT_OK and
 * closes.
 */
package com.galvavex.assistant.activity.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.mine.adapter.DepOutTimeAdapter;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：停诊设置
 */
@ContentView(R.layout.ac_dep_outtime)
public class DepOutTimeActivity extends BaseActivity implements DepOutTimeAdapter.OutTimeListener {

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * A snapshot of the app-wide list taken at creation. It feeds the adapter and serves only as a
     * null guard in the toggle handlers.
     */
    private List<UserInfo.OutTime> savedOutTimes;

    /**
     * Filled from savedOutTimes on the first onResume. Toggles swap in new objects, so the shared
     * OutTime instances stay unchanged until a save succeeds.
     */
    private List<UserInfo.OutTime> selectedOutTimes;

    private SharedPreferences prefs;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.btn_save, type = View.OnClickListener.class)
    private void onClick_btnSave(View view) {
        // The JSON string is built from the working list at the moment of the tap and posted at
        // once.
        saveOutTime(registerUpdateReceiver());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedOutTimes = GalvaVexApp.getInstance().getOutTimeList();
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleText.setText(getString(R.string.followup_outTime));
        DepOutTimeAdapter adapter = new DepOutTimeAdapter(this, this);
        listView.setAdapter(adapter);
        // The adapter shows weeks2 labels beside the saved flags and calls back with row
        // positions.
        adapter.setData(getResources().getStringArray(R.array.weeks2), savedOutTimes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copying only while the list is still null keeps earlier toggles when the activity
        // resumes again.
        if (selectedOutTimes == null) {
            selectedOutTimes = new ArrayList<>();
            selectedOutTimes.addAll(savedOutTimes);
        }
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
    public void onAmChanged(int position, boolean checked) {
        if (savedOutTimes != null) {
            // Row position and list index must line up one to one, because no weekday lookup is
            // done.
            UserInfo.OutTime model = selectedOutTimes.get(position);
            // Builds a copy and then sets the morning flag. For example, {AM true, PM false} with
            // checked false becomes {AM false, PM false}.
            UserInfo.OutTime m = new UserInfo.OutTime();
            m.setIsAMOut(model.isAMOut());
            m.setIsPMOut(model.isPMOut());
            m.setWeekDay(model.getWeekDay());
            m.setIsAMOut(checked);
            selectedOutTimes.set(position, m);
        }
    }

    @Override
    public void onPmChanged(int position, boolean checked) {
        if (savedOutTimes != null) {
            UserInfo.OutTime model = selectedOutTimes.get(position);
            UserInfo.OutTime m = new UserInfo.OutTime();
            m.setIsAMOut(model.isAMOut());
            m.setIsPMOut(model.isPMOut());
            m.setWeekDay(model.getWeekDay());
            // Only the afternoon flag differs from the copied entry.
            m.setIsPMOut(checked);
            selectedOutTimes.set(position, m);
        }
    }

    /**
     * 保存停诊设置
     *
     * @param data 停诊设置的JSON字符串
     */
    private void saveOutTime(String data) {
        HttpRequests.getInstance().getRequest("https://api.clinic-service.example/user/updateouttime")
                .addParams("out_time", data).build().execute(new BaseResponseParser() {

            @Override
            public void onSuccess(BaseResponse response) {
                // The server profile is refreshed while the local out-time list is replaced with
                // the working copy right away.
                GalvaVexApp.getInstance().fetchUserInfo();
                GalvaVexApp.getInstance().setOutTimeList(selectedOutTimes);
                // Tells the caller the schedule changed and closes the screen.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 将停诊设置转换为JSON数组，"1"为上午，"2"为下午
     *
     * @return JSON字符串
     */
    private String registerUpdateReceiver() {
        // Each entry becomes {"1": morning, "2": afternoon}, with "Y" for stopped and "N" for
        // open. The array keeps list order and carries no weekday field.
        JSONArray array = new JSONArray();
        try {
            for (UserInfo.OutTime model : selectedOutTimes) {
                JSONObject obj = new JSONObject();
                if (model.isAMOut()) {
                    obj.put("1", "Y");
                } else {
                    obj.put("1", "N");
                }
                if (model.isPMOut()) {
                    obj.put("2", "Y");
                } else {
                    obj.put("2", "N");
                }
                array.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
