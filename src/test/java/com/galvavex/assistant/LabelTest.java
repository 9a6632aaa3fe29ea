package com.galvavex.assistant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.cases.CaseListActivity;
import com.galvavex.assistant.activity.label.LabelManagerActivity;
import com.galvavex.assistant.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LabelTest extends StandInTest {

    /** Logs in and opens label management from the home header. */
    private Activity openManager() throws Exception {
        Activity main = login();
        main.findViewById(R.id.tv_lable_manager).performClick();
        return AppLauncher.settle();
    }

    /** The texts the label list shows, row by row. */
    private static List<String> shown(Activity manager) {
        List<String> texts = new ArrayList<>();
        collect(manager.findViewById(R.id.listView), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The name field of the label row showing the text. */
    private static EditText nameRow(Activity manager, String text) {
        List<View> found = new ArrayList<>();
        manager.findViewById(R.id.listView).findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.tv_name) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no label row " + text + " in " + shown(manager));
    }

    private JSONObject label(String id) {
        return server.find("labels", "id", id);
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void managerListsFixedAndDynamicLabelsWithTheirCaseCounts() throws Exception {
        Activity manager = openManager();

        assertEquals(LabelManagerActivity.class, manager.getClass());
        List<String> texts = shown(manager);
        assertTrue(texts.toString(), texts.containsAll(List.of("普通标签", "重点随访", "科室MDT(科室)", "动态标签", "晚期肺癌")));
        assertTrue(texts.toString(), texts.contains("2人"));
    }

    @Test
    public void withNoLabelsTheEmptyViewShows() throws Exception {
        server.list("labels").clear();
        Activity manager = openManager();

        assertEquals(View.GONE, manager.findViewById(R.id.listView).getVisibility());
        assertTrue(manager.findViewById(R.id.tv_message).isShown());
        assertFalse(manager.findViewById(R.id.btn_right).isEnabled());
    }

    @Test
    public void tappingALabelOpensItsCases() throws Exception {
        Activity manager = openManager();
        nameRow(manager, "科室MDT(科室)").performClick();
        Activity cases = AppLauncher.settle();

        assertEquals(CaseListActivity.class, cases.getClass());
        Intent intent = cases.getIntent();
        assertEquals("3", intent.getStringExtra("label_id"));
        assertEquals("科室MDT(科室)", intent.getStringExtra("table_name"));
        assertEquals("1", intent.getStringExtra("label_type"));
    }

    @Test
    public void aNewDynamicDepartmentLabelGoesOnToItsCaseList() throws Exception {
        Activity manager = openManager();
        manager.findViewById(R.id.tv_create_label).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("脑转移");
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dynamic_label).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_isDepart).performClick();
        confirmDialog();
        Activity cases = AppLauncher.settle();

        JSONObject added = label("4");
        assertEquals("脑转移", added.getString("label_name"));
        assertEquals("2", added.getString("category"));
        assertEquals("1", added.getString("depart"));
        assertEquals(CaseListActivity.class, cases.getClass());
        assertEquals("4", cases.getIntent().getStringExtra("label_id"));
        assertEquals("脑转移(科室)", cases.getIntent().getStringExtra("label_name"));
        assertEquals("2", cases.getIntent().getStringExtra("label_type"));
    }
}
