/*
 * Tests the case screens under Robolectric, checking both what they show and the records in the
 * shared `server` object. The viewer is chosen by `ScreenUtils` from the user's `word_form`
 * databases, and its form list opens record lists or web form pages. Web pages act back on the app
 * through the `JsInterface` bridge, which the tests call by reflection. New cases go through
 * `PatientBasicActivity`, and photos go through `ImageSelectedActivity`. The app starts
 * `UploadIntentService` runs that `runUploads` drains, while `PhotoUploadStore` keeps pending
 * batches until they succeed. Label tests edit a case's `label_ids` on its label screen.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.cases.PhotoListActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.activity.patient.PatientBasicActivity;
import com.galvavex.assistant.activity.patient.PatientFormListActivity;
import com.galvavex.assistant.activity.photo.GalleryActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.data.PhotoHistory;
import com.galvavex.assistant.service.UploadIntentService;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.galvavex.assistant.utils.ScreenUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends StandInTest {

    /** Opens a case as the case lists do: extra patient_id, the screen chosen by ScreenUtils (by the user's new-screen databases). */
    private Activity openCase(String pid, String... newScreenDbs) throws Exception {
        login();
        // Set after `login()`, so it applies to the logged-in user's info, which `useNewCaseView`
        // reads on the next line. With no databases given, the old `ViewCaseActivity` is chosen.
        GalvaVexApp.getInstance().getUserInfo().setWord_form(Arrays.asList(newScreenDbs));
        Class<?> screen = ScreenUtils.useNewCaseView() ? ViewCaseActivityNew.class : ViewCaseActivity.class;
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("patient_id", pid));
    }

    private static ExpandableListAdapter forms(Activity view) {
        return ((ExpandableListView) view.findViewById(R.id.listView)).getExpandableListAdapter();
    }

    /** Taps a row of a case's form list (child -1 = the group row itself). */
    private static Activity tapForm(Activity view, int group, int child) throws Exception {
        // The adapter builds a fresh group or child view, and a click on it runs the same listener
        // as the row on screen. The result is whatever `settle` gives, which is null when nothing
        // opened (see `aHiddenFormOnlySaysSo`).
        ExpandableListView list = view.findViewById(R.id.listView);
        (child < 0 ? forms(view).getGroupView(group, true, null, list) : forms(view).getChildView(group, child, false, null, list)).performClick();
        return AppLauncher.settle();
    }

    private static ListAdapter rows(Activity activity) {
        ListAdapter adapter = ((ListView) ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView()).getAdapter();
        // Unlike `PatientTest`'s loop, this removes only one `HeaderViewListAdapter` layer, which
        // is all these screens use.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(Activity activity, int position) {
        // `convertView` is null, so every call inflates a new row with the current data; clicks on
        // it reach the adapter's listeners.
        return rows(activity).getView(position, null, activity.findViewById(R.id.listView));
    }

    private static Activity confirm() throws Exception {
        // Takes the most recent dialog of any screen, so it must be called right after the action
        // that shows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return AppLauncher.settle();
    }

    private static String loaded(View web) {
        // The URL last passed to the WebView inside the pull-to-refresh wrapper. It is null until
        // a page has been loaded.
        return shadowOf(((PullToRefreshWebView) web).getRefreshableView()).getLastLoadedUrl();
    }

    /** What a page does through the app's JS bridge. */
    private static void pageCalls(View web, String code) throws Exception {
        Object bridge = shadowOf(((PullToRefreshWebView) web).getRefreshableView()).getJavascriptInterface("JsInterface");
        // Looks up the method by name and string parameter on whatever object was registered. The
        // tests use code "1", after which the form page finishes, and "3", after which the record
        // is deleted and the dialog closes.
        bridge.getClass().getMethod("form_event_function", String.class).invoke(bridge, code);
        AppLauncher.settle();
    }

    private JSONObject stored(String list, String id) {
        return server.find(list, "id", id);
    }

    @Test
    public void viewCaseShowsHeaderAndForms() throws Exception {
        Activity view = openCase("1");

        assertEquals(ViewCaseActivity.class, view.getClass());
        assertEquals("王建国", text(view, R.id.tv_name));
        assertEquals("63岁", text(view, R.id.age));
        assertEquals("腺癌", text(view, R.id.tv_case));
        assertEquals("IIIA", text(view, R.id.tv_num));
        assertEquals("林医生", text(view, R.id.name_doctor));
        assertTrue(view.findViewById(R.id.tv_collect).isSelected());
        assertEquals("已收藏", text(view, R.id.tv_collect));
        assertEquals(2, forms(view).getGroupCount());
        assertEquals("病理报告", ((TextView) forms(view).getChildView(0, 1, false, null, null).findViewById(R.id.tv_label)).getText());
    }

    @Test
    public void newCaseScreenShowsHeaderAndOverview() throws Exception {
        Activity view = openCase("1", "db_lung");

        assertEquals(ViewCaseActivityNew.class, view.getClass());
        assertEquals("王建国", text(view, R.id.tv_name));
        assertEquals("腺癌", text(view, R.id.tv_case));
        assertEquals("林医生", text(view, R.id.name_doctor));
        assertEquals("已收藏", text(view, R.id.tv_collect));
        assertEquals(3, forms(view).getGroupCount());
        View visit = forms(view).getGroupView(0, false, null, null);
        assertEquals(2, ((ViewGroup) visit.findViewById(R.id.flow_layout)).getChildCount());
        assertEquals("化疗后乏力", ((TextView) visit.findViewById(R.id.key_value)).getText().toString());
    }

    @Test
    public void aCaseThatFailsToLoadStillSwitchesTabs() throws Exception {
        server.list("cases").remove(stored("cases", "1")); // deleted on another phone
        Activity view = openCase("1", "db_lung");

        view.findViewById(R.id.case_detail).performClick();
        AppLauncher.settle();
        assertEquals(0, forms(view).getGroupCount());
    }

    @Test
    public void collectAndUncollectACase() throws Exception {
        Activity view = openCase("2");

        view.findViewById(R.id.ll_collect).performClick();
        AppLauncher.settle();
        assertTrue(stored("cases", "2").getJSONArray("collected_by").contains("100"));
        assertEquals("已收藏", text(view, R.id.tv_collect));

        view.findViewById(R.id.ll_collect).performClick();
        AppLauncher.settle();
        assertFalse(stored("cases", "2").getJSONArray("collected_by").contains("100"));
        assertEquals("收藏", text(view, R.id.tv_collect));
    }

    @Test
    public void deleteACase() throws Exception {
        Activity view = openCase("1");

        view.findViewById(R.id.btnMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_delete).performClick();
        confirm();

        assertNull(stored("cases", "1"));
        assertTrue(server.list("form_records").isEmpty());
        assertTrue(view.isFinishing());
    }

    @Test
    public void openACaseFormPage() throws Exception {
        Activity view = openCase("1");

        Activity form = tapForm(view, 0, 1);

        assertEquals(WebViewActivity.class, form.getClass());
        String url = loaded(form.findViewById(R.id.web));
        assertTrue(url, url.contains("/htdocs/htdocs?") && url.contains("&form=pathology&is_read=0&action=add&id=0&pid=1"));
        pageCalls(form.findViewById(R.id.web), "1");
        assertTrue(form.isFinishing());
    }

    @Test
    public void aHiddenFormOnlySaysSo() throws Exception {
        Activity view = openCase("1");

        assertNull(tapForm(view, 1, -1));
        assertEquals("基因检测已隐藏，无法查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overviewRecordDeletedThroughItsPage() throws Exception {
        Activity view = openCase("1", "db_lung");
        ((ViewGroup) forms(view).getGroupView(0, false, null, null)).findViewById(R.id.keys_LinearLayout).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(loaded(page.findViewById(R.id.web)).contains("/record/GetPatientsInfo?data_id=2&pid=1&table_name=visit"));

        pageCalls(page.findViewById(R.id.web), "3");

        assertNull(stored("form_records", "2"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isShowing());
    }

    @Test
    public void formRecordListOpensARecord() throws Exception {
        Activity list = tapForm(openCase("1"), 0, 0);

        assertEquals(PatientFormListActivity.class, list.getClass());
        assertEquals("诊疗记录-门诊记录", text(list, R.id.tv_title));
        assertEquals(2, rows(list).getCount());
        ((ListView) ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView()).performItemClick(null, 1, 0);
        Activity form = AppLauncher.settle();
        String url = loaded(form.findViewById(R.id.web));
        assertTrue(url, url.contains("&form=visit&pid=1&id=2&action=edit"));

        list.findViewById(R.id.btn_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick(); // 填写表单: the form without a record
        url = loaded(AppLauncher.settle().findViewById(R.id.web));
        assertTrue(url, url.contains("&form=visit&pid=1&action=add"));
        // Keeps the path and query from `/htdocs/` on and puts the server's base URL in front, so
        // the request reaches the test server whatever host the app used.
        download(server.baseUrl() + url.substring(url.indexOf("/htdocs/")) + "&complaint=cough&save=1"); // the page's form posted
        // Index 2 is the third record of patient 1, the one just added by the post.
        assertEquals("cough", server.findAll("form_records", "pid", "1").get(2).getJSONObject("values").getString("complaint"));
    }

    @Test
    public void editBasicInformationThenTheCaseShows() throws Exception {
        Activity view = openCase("1");
        view.findViewById(R.id.rl_info).performClick();
        Activity basic = AppLauncher.settle();
        assertEquals(PatientBasicActivity.class, basic.getClass());

        ((EditText) row(basic, 2).findViewById(R.id.et_input)).setText("64");
        basic.findViewById(R.id.btn_right).performClick();
        Activity shown = AppLauncher.settle();

        assertEquals("64", stored("cases", "1").getString("age"));
        assertEquals(ViewCaseActivity.class, shown.getClass());
        assertEquals("64岁", text(shown, R.id.age));
        assertTrue(basic.isFinishing());
    }

    /** A new case as the photo picker's "pass" opens it: no patient, the database given. */
    private Activity newCaseForm(String name) throws Exception {
        // No `patient_id` extra, so the screen creates a case; row 0 is the name field.
        login();
        Activity basic = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), PatientBasicActivity.class).putExtra("database", "db_lung"));
        ((EditText) row(basic, 0).findViewById(R.id.et_input)).setText(name);
        basic.findViewById(R.id.btn_right).performClick();
        return basic;
    }

    @Test
    public void sameNameAsksBeforeAddingTheCase() throws Exception {
        int cases = server.list("cases").size();
        newCaseForm("李秀英");
        AppLauncher.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("【肺癌】数据库中已存在姓名为\"李秀英\"的病历，是否继续新增病历？", ((TextView) dialog.findViewById(R.id.content_tip)).getText().toString());
        assertEquals(1, ((ListView) dialog.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(cases, server.list("cases").size());
        Activity shown = confirm();

        assertEquals(cases + 1, server.list("cases").size());
        assertEquals("李秀英", server.list("cases").getJSONObject(cases).getString("name"));
        assertEquals(String.valueOf(cases + 1), shown.getIntent().getStringExtra("patient_id"));
    }

    @Test
    public void aNewCaseNeedsAName() throws Exception {
        int cases = server.list("cases").size();
        newCaseForm("");
        assertNull(AppLauncher.settle());

        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(cases, server.list("cases").size());
    }

    private static File picture(String name) throws Exception {
        // Uses the name's bytes as content, so every file is distinct and non-empty. Empty files
        // are made with the second overload.
        return picture(name, name.getBytes());
    }

    private static File picture(String name, byte[] content) throws Exception {
        // Writes into the app's cache directory, overwriting any earlier file of that name; the
        // failed-upload test relies on this.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Picks the files in the selector (as its grid reports them) and confirms the upload; gives the screen the app then asks for. */
    private static Intent upload(ImageSelectedActivity selector, File... files) throws Exception {
        for (File file : files) {
            selector.onImageSelected(file.getPath());
        }
        selector.findViewById(R.id.btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // One idle only, then Robolectric's queue gives (and removes) the activity requested after
        // the confirm, or null.
        AppLauncher.idle(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the upload services the app started, as Android would. */
    private static void runUploads() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each pending start runs on a new service instance with start id 1, and settles
            // before the next. The loop runs until the queue is empty, so uploads started while
            // another runs are drained as well.
            Robolectric.buildIntentService(UploadIntentService.class, intent).create().startCommand(0, 1);
            AppLauncher.settle();
        }
    }

    @Test
    public void uploadPhotosToANewCase() throws Exception {
        login();
        ImageSelectedActivity selector = (ImageSelectedActivity) AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(),
                ImageSelectedActivity.class).putExtra("select_event_mode", 1).putExtra("dbname", "db_lung"));

        selector.onImageSelected(picture("a.jpg").getPath());
        ((GridView) selector.getSupportFragmentManager().getFragments().get(0).getView()).performItemClick(null, 0, 0); // the camera cell
        byte[] shot = shoot(selector);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Activity view = AppLauncher.settle();
        String pid = view.getIntent().getStringExtra("patient_id");
        assertEquals("db_lung", stored("cases", pid).getString("dbname"));
        runUploads();

        JSONObject batch = server.find("case_imgs", "pid", pid);
        assertEquals("0", batch.getString("is_input"));
        assertArrayEquals(shot, download(batch.getJSONArray("imgs").getString(1)));
        assertTrue(PhotoUploadStore.getUploadList(pid).isEmpty());
        assertEquals("正在录入中...", text(view, R.id.tv_recording));
    }

    private static Activity photoList(Activity view) throws Exception {
        view.findViewById(R.id.ll_pic).performClick();
        return AppLauncher.settle();
    }

    @Test
    public void photoHistoryOpensTheGallery() throws Exception {
        Activity photos = photoList(openCase("1"));
        assertEquals(1, rows(photos).getCount());
        View batch = row(photos, 0);
        assertEquals("完成录入", ((TextView) batch.findViewById(R.id.tv_msg)).getText().toString());

        GridView grid = batch.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_thumb).performClick();
        Activity gallery = AppLauncher.settle();

        assertEquals(GalleryActivity.class, gallery.getClass());
        assertEquals("1/1", text(gallery, R.id.tv_position));
    }

    /** Adds a photo to case 1 from its photo history; the history (singleTask) gets the batch back. */
    private Activity addPhoto(Activity view, File file) throws Exception {
        Activity photos = photoList(view);
        photos.findViewById(R.id.btn_upload).performClick();
        Intent back = upload((ImageSelectedActivity) AppLauncher.settle(), file);
        assertEquals(PhotoListActivity.class.getName(), back.getComponent().getClassName());
        // The photo list is `singleTask`, and Robolectric does not route the intent, so it is
        // delivered by hand as Android would deliver it to the running instance.
        new Instrumentation().callActivityOnNewIntent(photos, back);
        // Row 0 is the new batch, shown uploading before any service has run.
        assertEquals("图片上传中...", ((TextView) row(photos, 0).findViewById(R.id.tv_msg)).getText().toString());
        return photos;
    }

    @Test
    public void addPhotosToACaseThenDeleteTheBatch() throws Exception {
        Activity photos = addPhoto(openCase("1"), picture("c.jpg"));
        runUploads();
        // the list reloads from the stand-in 2 s after the upload; until then the batch has no id to delete by
        for (int i = 0; i < 10 && ((PhotoHistory) rows(photos).getItem(0)).getTitle().getId() == null; i++) {
            AppLauncher.settle();
        }
        assertEquals(2, rows(photos).getCount());
        assertEquals(1, server.find("case_imgs", "pid", "1").getJSONArray("imgs").size());

        row(photos, 0).findViewById(R.id.iv_del).performClick();
        confirm();
        assertEquals(1, server.list("case_imgs").size());
        assertEquals(1, rows(photos).getCount());
    }

    @Test
    public void aFailedUploadIsMarkedThenUploadedAgain() throws Exception {
        Activity view = openCase("1");
        Activity photos = addPhoto(view, picture("d.jpg", new byte[0])); // a photo the camera left empty: the server refuses it
        runUploads();

        assertEquals("2", PhotoUploadStore.getUploadList("1").get(0).getState());
        assertEquals("图片上传失败", text(view, R.id.tv_recording));
        View failed = row(photos, 0);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_upload_fail).getVisibility());

        // Same path as before, now with non-empty bytes, so the re-upload sends a file the server
        // accepts.
        picture("d.jpg");
        failed.findViewById(R.id.tv_reupload).performClick();
        runUploads();
        assertEquals("0", server.list("case_imgs").getJSONObject(1).getString("is_input"));
        assertTrue(PhotoUploadStore.getUploadList("1").isEmpty());
    }

    @Test
    public void twoBatchesAddedTogetherBothFinish() throws Exception {
        Activity view = openCase("1");
        addPhoto(view, picture("f.jpg"));
        addPhoto(view, picture("g.jpg"));
        UploadIntentService service = Robolectric.buildIntentService(UploadIntentService.class).create().get();
        Intent intent;
        for (int id = 1; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; id++) {
            service.onStartCommand(intent, 0, id); // a running IntentService gets each start on the same instance
        }
        // Reflection on `IntentService`'s private looper field, so Robolectric can run the worker
        // thread's queue directly.
        Field worker = IntentService.class.getDeclaredField("mServiceLooper");
        worker.setAccessible(true);
        shadowOf((Looper) worker.get(service)).idle(); // its thread takes both before either answer comes
        AppLauncher.settle();

        assertTrue(PhotoUploadStore.getUploadList("1").isEmpty());
    }

    @Test
    public void aFailedBatchIsDeleted() throws Exception {
        Activity view = openCase("1");
        addPhoto(view, picture("e.jpg", new byte[0]));
        runUploads();

        Activity photos = photoList(view);
        row(photos, 0).findViewById(R.id.tv_delete).performClick();
        confirm();

        assertEquals(1, server.list("case_imgs").size());
        assertTrue(PhotoUploadStore.getUploadList("1").isEmpty());
        assertEquals(1, rows(photos).getCount());
    }

    @Test
    public void tagACaseWithLabels() throws Exception {
        Activity view = openCase("2");
        view.findViewById(R.id.ll_label).performClick();
        Activity labels = AppLauncher.settle();
        ViewGroup tags = labels.findViewById(R.id.container);
        assertEquals(3, tags.getChildCount());

        tags.getChildAt(0).findViewById(R.id.ll_label).performClick();
        ((EditText) tags.getChildAt(2).findViewById(R.id.et_label)).setText("复查");
        labels.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();

        assertEquals("复查", stored("labels", "4").getString("label_name"));
        assertEquals(Arrays.asList("3", "4"), stored("cases", "2").getJSONArray("label_ids"));
        assertTrue(labels.isFinishing());
    }

    @Test
    public void aLabelTypedBeforeLeavingIsSavedWhenConfirmed() throws Exception {
        Activity view = openCase("2");
        view.findViewById(R.id.ll_label).performClick();
        Activity labels = AppLauncher.settle();
        ((EditText) ((ViewGroup) labels.findViewById(R.id.container)).getChildAt(2).findViewById(R.id.et_label)).setText("复查");
        labels.findViewById(R.id.btn_left).performClick();
        confirm();

        assertEquals("复查", stored("labels", "4").getString("label_name"));
        assertTrue(stored("cases", "2").getJSONArray("label_ids").contains("4"));
        assertTrue(labels.isFinishing());
    }

    @Test
    public void tagACaseOpenedWithItsDatabase() throws Exception {
        login();
        Activity view = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), ViewCaseActivity.class)
                .putExtra("patient_id", "3").putExtra("database", "db_breast").putExtra("jump_to_viewcase", true));
        assertEquals("张敏", text(view, R.id.tv_name));
        view.findViewById(R.id.ll_label).performClick();
        Activity labels = AppLauncher.settle();

        ((ViewGroup) labels.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.ll_label).performClick();
        labels.findViewById(R.id.btn_right).performClick();
        AppLauncher.settle();

        assertEquals(Arrays.asList("3"), stored("cases", "3").getJSONArray("label_ids"));
        assertTrue(labels.isFinishing());
    }
}
