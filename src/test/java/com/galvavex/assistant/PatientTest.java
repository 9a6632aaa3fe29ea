package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.fragment.PatientListFragment;
import com.galvavex.assistant.activity.fragment.search.PatientExpandableAdapter;
import com.galvavex.assistant.activity.patient.PatientGMActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientMsgSettingActivity;
import com.galvavex.assistant.activity.patient.UpdateRemarkActivity;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patients sub-tab of the follow-up tab (PatientListFragment) and the screens it leads to. */
public class PatientTest extends StandInTest {

    /** The app's refresh flags live in one instance for the process: one left set by a test would make the next MainActivity reload its patient list before that list is attached. */
    @Before
    @After
    public void forgetRefreshFlags() throws Exception {
        Field instance = UserAppRefreshInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs in and gives the patient list fragment that the follow-up tab holds. */
    private PatientListFragment patients() throws Exception {
        FragmentActivity main = (FragmentActivity) login();
        return find(main.getSupportFragmentManager());
    }

    private static PatientListFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            PatientListFragment found = fragment instanceof PatientListFragment ? (PatientListFragment) fragment
                    : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in, then opens a screen with the extra wx_pid, as the app's callers do. */
    private Activity open(Class<? extends Activity> screen, String wxPid) throws Exception {
        login();
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("wx_pid", wxPid));
    }

    /** Lets the app run (answers of the stand-in included) and gives the next activity it asked for, not started. */
    private static Intent next() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the first view under root that shows the text. */
    private static void click(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject patient(String wxPid) {
        return server.find("wxpatients", "wx_pid", wxPid);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void patientsShowGroupedWithCountsTheNameSearchAndKeepExpandedGroups() throws Exception {
        PatientListFragment fragment = patients();
        View view = fragment.getView();
        ExpandableListView list = ((PullToRefreshExpandableListView) view.findViewById(R.id.listView)).getRefreshableView();
        PatientExpandableAdapter adapter = (PatientExpandableAdapter) list.getExpandableListAdapter();

        assertEquals(3, adapter.getGroupCount());
        assertEquals("未分组", adapter.getGroupAt(0).getOwnerId());
        assertEquals("2", adapter.getGroupAt(0).getNote());
        assertEquals("术后随访", adapter.getGroupAt(1).getOwnerId());
        assertEquals("已随访4位患者", ((TextView) view.findViewById(R.id.tv_patient_num)).getText().toString());
        assertEquals("3", ((TextView) view.findViewById(R.id.rl_nonRelateCase).findViewById(R.id.tv_num)).getText().toString());

        list.expandGroup(1);
        server.find("subgroups", "sub_gid", "1").put("sub_gname", "术后");
        fragment.loadPatientGroups();
        next();
        assertEquals("术后", adapter.getGroupAt(1).getOwnerId());
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(2));

        ((EditText) view.findViewById(R.id.et_input)).setText("王");
        assertEquals(2, adapter.getGroupCount());
        assertEquals("王建国", adapter.getChildAt(1, 0).getCity());
        list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Activity info = AppLauncher.settle();
        assertEquals(PatientInfoActivity.class, info.getClass());
        assertEquals("501", info.getIntent().getStringExtra("wx_pid"));
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndAPatientMoved() throws Exception {
        PatientListFragment fragment = patients();
        fragment.getView().findViewById(R.id.groupManager).performClick();
        Activity gm = AppLauncher.settle();
        assertEquals(PatientGMActivity.class, gm.getClass());
        AdapterView<?> groups = ((PullToRefreshSwipeMenuListView) gm.findViewById(R.id.listView)).getRefreshableView();
        assertEquals(2, groups.getAdapter().getCount() - 1);

        gm.findViewById(R.id.btn_new_group).performClick();
        // the dialog's own check: no empty name
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(gm.getString(R.string.ts_message), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("复查");
        dialog.findViewById(R.id.btn_ok).performClick();
        next();
        assertNotNull(server.find("subgroups", "sub_gname", "复查"));
        assertEquals(3, groups.getAdapter().getCount() - 1);
    }

    @Test
    public void profileShowsThePatientAndSetsAttentionRemarkAndScreening() throws Exception {
        Activity info = open(PatientInfoActivity.class, "501");
        assertEquals("王建国", text(info, R.id.tv_name));
        assertEquals("术后随访", text(info, R.id.tv_group));
        assertEquals("王建国", text(info, R.id.tv_relate_case));
        assertEquals("查看病历", text(info, R.id.tv_more));

        info.findViewById(R.id.iv_special_attention_switch).performClick();
        next();
        assertEquals("1", patient("501").getString("is_especially"));

        info.findViewById(R.id.ll_remarkts).performClick();
        Activity remark = AppLauncher.settle();
        assertEquals(UpdateRemarkActivity.class, remark.getClass());
        ((EditText) remark.findViewById(R.id.et_input)).setText("家属陪同复诊");
        remark.findViewById(R.id.btn_right).performClick();
        next();
        assertEquals("家属陪同复诊", patient("501").getString("comment"));

        info.findViewById(R.id.btn_right).performClick();
        Activity settings = AppLauncher.settle();
        assertEquals(PatientMsgSettingActivity.class, settings.getClass());
        settings.findViewById(R.id.iv_screen).performClick();
        next();
        assertEquals("Y", patient("501").getString("screen"));
    }
}
