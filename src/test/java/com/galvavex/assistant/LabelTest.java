/*
 * Exercises label management and the label picker against the server fixture. Tests log in and
 * open LabelManagerActivity either from the home header or by an intent carrying
 * jump_from_caselist, then act on rows located by the text they show. Helpers walk the list's view
 * tree to read visible texts and to find a row's name field, whose parents lead to that row's
 * delete icon or checkbox. Results are checked on the server's labels and cases records, on
 * toasts, and on the extras of the next activity. The server starts with three labels, ids 1 to 3,
 * so the first label created gets id 4.
 */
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
        // The header's label-manager entry is clicked on main, and settle yields the manager
        // screen.
        main.findViewById(R.id.tv_lable_manager).performClick();
        return AppLauncher.settle();
    }

    /** The manager in edit mode (taps on xUtils-bound buttons less than 300 ms apart count once). */
    private Activity editMode() throws Exception {
        Activity manager = openManager();
        // btn_right switches the manager into edit mode, where names become editable and delete
        // icons show.
        manager.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();
        return manager;
    }

    /** The texts the label list shows, row by row. */
    private static List<String> shown(Activity manager) {
        List<String> texts = new ArrayList<>();
        collect(manager.findViewById(R.id.listView), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only views currently shown count, so hidden rows and placeholders are skipped. EditText
        // rows are included because EditText is a TextView.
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
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given string. Filtering by
        // tv_name keeps only name fields, and the first one found is returned.
        manager.findViewById(R.id.listView).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.tv_name) {
                return (EditText) view;
            }
        }
        // The failure message lists the visible texts to show what the list held instead.
        throw new AssertionError("no label row " + text + " in " + shown(manager));
    }

    private JSONObject label(String id) {
        return server.find("labels", "id", id);
    }

    /** Logs in and opens the label picker from the case list, for case 3. */
    private Activity pickerForCase3() throws Exception {
        login();
        // The extras tell the manager it was reached from a case list and which case the chosen
        // labels go to.
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), LabelManagerActivity.class)
                .putExtra("jump_from_caselist", true).putExtra("choose_case_id", "3"));
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void managerListsFixedAndDynamicLabelsWithTheirCaseCounts() throws Exception {
        Activity manager = openManager();

        assertEquals(LabelManagerActivity.class, manager.getClass());
        List<String> texts = shown(manager);
        // A department label shows with the (科室) suffix, and each label row shows a case count
        // such as 2人.
        assertTrue(texts.toString(), texts.containsAll(List.of("普通标签", "重点随访", "科室MDT(科室)", "动态标签", "晚期肺癌")));
        assertTrue(texts.toString(), texts.contains("2人"));
    }

    @Test
    public void withNoLabelsTheEmptyViewShows() throws Exception {
        // Clearing the server's labels before opening leaves nothing to list. The empty message
        // shows, and the edit button is disabled.
        server.list("labels").clear();
        Activity manager = openManager();

        assertEquals(View.GONE, manager.findViewById(R.id.listView).getVisibility());
        assertTrue(manager.findViewById(R.id.tv_message).isShown());
        assertFalse(manager.findViewById(R.id.btn_right).isEnabled());
    }

    @Test
    public void tappingALabelOpensItsCases() throws Exception {
        Activity manager = openManager();
        // The extras carry id 3, the shown name with its suffix, and label_type. label_type
        // follows the category: the dynamic label created below has category 2 and arrives with
        // label_type 2.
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
        assertTrue(manager.findViewById(R.id.tv_create_label).isShown());
        // In the create dialog, rl_dynamic_label picks the dynamic category and iv_isDepart marks
        // a department label. With both set, the new label gets category 2 and depart 1, and its
        // case list opens at once.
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

    @Test
    public void aNewNormalLabelShowsInTheReloadedList() throws Exception {
        Activity manager = openManager();
        // Without either toggle, the label is stored with category 1 and depart 0. The manager
        // reloads its list instead of leaving the screen.
        manager.findViewById(R.id.tv_create_label).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("术后复发");
        confirmDialog();
        AppLauncher.settle();

        assertEquals("1", label("4").getString("category"));
        assertEquals("0", label("4").getString("depart"));
        assertTrue(shown(manager).contains("术后复发"));
    }

    @Test
    public void anEmptyOrExistingNameIsNotAdded() throws Exception {
        Activity manager = openManager();
        manager.findViewById(R.id.tv_create_label).performClick();
        // Confirming an empty name only toasts and keeps the dialog open, so the same dialog's
        // field is reused below.
        confirmDialog();
        assertEquals("标签名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("晚期肺癌");
        // An existing name is sent and refused by the server, and the label count stays at 3.
        confirmDialog();
        AppLauncher.settle();

        assertEquals("该标签已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.list("labels").size());
    }

    @Test
    public void editModeRenamesAllChangedLabelsAtOnce() throws Exception {
        Activity manager = editMode();
        // Both edits are held until the single btn_right click saves them. The button then shows
        // its edit text again.
        nameRow(manager, "重点随访").setText("重点复查");
        nameRow(manager, "晚期肺癌").setText("晚期肺腺癌");
        manager.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();

        assertEquals("重点复查", label("1").getString("label_name"));
        assertEquals("晚期肺腺癌", label("2").getString("label_name"));
        assertEquals("编辑", ((TextView) manager.findViewById(R.id.btn_right)).getText().toString());
        assertTrue(shown(manager).containsAll(List.of("重点复查", "晚期肺腺癌")));
    }

    @Test
    public void doneOnOneNameRenamesThatLabelAlone() throws Exception {
        Activity manager = editMode();
        EditText name = nameRow(manager, "科室MDT(科室)");
        name.setText("科室会诊");
        // IME done on one name saves that label alone. Label 1 keeps its name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppLauncher.settle();

        assertEquals("科室会诊", label("3").getString("label_name"));
        assertEquals("重点随访", label("1").getString("label_name"));
    }

    @Test
    public void aDuplicateOrOverlongNameIsNotSaved() throws Exception {
        Activity manager = editMode();
        EditText name = nameRow(manager, "重点随访");
        // Sixteen characters are typed. The field keeps the first fifteen and toasts the
        // 15-character limit.
        name.setText("一二三四五六七八九十一二三四五六");
        assertEquals("最多输入15个字", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十一二三四五", name.getText().toString());
        // Saving a name already in use is refused with a toast. Label 1 is unchanged, and
        // btn_right stays selected, so edit mode remains.
        name.setText("晚期肺癌");
        manager.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();

        assertEquals("存在同名标签哦", ShadowToast.getTextOfLatestToast());
        assertEquals("重点随访", label("1").getString("label_name"));
        assertTrue(manager.findViewById(R.id.btn_right).isSelected());
    }

    @Test
    public void deletingALabelTakesItOffItsCasesAndFlagsThePatientList() throws Exception {
        Activity manager = editMode();
        ((View) nameRow(manager, "重点随访").getParent()).findViewById(R.id.iv_del).performClick();
        AppLauncher.settle();
        ArrayList<View> menu = new ArrayList<>();
        ((View) nameRow(manager, "重点随访").getParent().getParent()).findViewsWithText(menu, "删除", View.FIND_VIEWS_WITH_TEXT);
        menu.get(0).performClick();
        confirmDialog();
        AppLauncher.settle();

        assertNull(label("1"));
        // Case 2 carried labels 1 and 3. After deleting label 1, only 3 remains.
        assertEquals(List.of("3"), server.find("cases", "id", "2").getJSONArray("label_ids"));
        assertFalse(shown(manager).contains("重点随访"));
        // Deletion sets the is_edit_label preference to true.
        assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "is_edit_label", false));
    }

    @Test
    public void labelsChosenFromACaseListTagThatCase() throws Exception {
        Activity picker = pickerForCase3();
        ((View) nameRow(picker, "重点随访").getParent()).findViewById(R.id.cb_select).performClick();
        ((View) nameRow(picker, "晚期肺癌").getParent()).findViewById(R.id.cb_select).performClick();
        // Each checked box adds to the count shown on the confirm button: two boxes give 确定(2).
        assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.tv_num)).getText().toString());
        picker.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();

        // Case 3 ends with labels 1 and 2, and the picker finishes after its success toast.
        assertEquals(List.of("1", "2"), server.find("cases", "id", "3").getJSONArray("label_ids"));
        assertEquals("已成功打标签", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aLabelDeletedMeanwhileIsRefusedAndTheChoiceKept() throws Exception {
        Activity picker = pickerForCase3();
        ((View) nameRow(picker, "晚期肺癌").getParent()).findViewById(R.id.cb_select).performClick();
        // Label 2 is removed on the server after being chosen but before confirming, so the server
        // refuses the request.
        server.list("labels").remove(label("2"));
        picker.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();

        assertEquals("标签不存在", ShadowToast.getTextOfLatestToast());
        // On refusal, the progress dialog closes and the picker stays open with its choice intact.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void labellingAllSearchResultsTagsTheCasesMeetingTheConditions() throws Exception {
        login();
        // With labelall, the cases to tag are chosen by a one-condition JSON filter on the
        // patients form instead of by a case id.
        Activity picker = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), LabelManagerActivity.class)
                .putExtra("jump_from_caselist", true).putExtra("labelall", true)
                .putExtra("case_forms_code", "[{\"forms\":\"patients\",\"fields\":\"bl\",\"types\":\"varchar\",\"values\":\"鳞癌\"}]"));
        ((View) nameRow(picker, "晚期肺癌").getParent()).findViewById(R.id.cb_select).performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();

        // Case 2 meets the condition and gains label 2 after its existing 1 and 3. Case 1 does not
        // meet it and keeps only 1.
        assertEquals(List.of("1", "3", "2"), server.find("cases", "id", "2").getJSONArray("label_ids"));
        assertEquals(List.of("1"), server.find("cases", "id", "1").getJSONArray("label_ids"));
    }
}
