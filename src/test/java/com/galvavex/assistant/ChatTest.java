package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpChatActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpPlanActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpReplyActivity;
import com.galvavex.assistant.activity.follow_up.FollowUpTableActivity;
import com.galvavex.assistant.activity.follow_up.PatientEducationActivity;
import com.galvavex.assistant.activity.follow_up.adapter.ChatMessageAdapter;
import com.galvavex.assistant.activity.mine.DoctorHostActivity;
import com.galvavex.assistant.activity.patient.AffairRemindActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientUploadActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.MessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends StandInTest {

    /** Opens the chat as the inbox does: the patient's wx_pid and nickname. */
    private FollowUpChatActivity chat(String wxPid) throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowUpChatActivity.class);
        intent.putExtra("wx_pid", wxPid);
        intent.putExtra("param_nickname", "患者");
        return (FollowUpChatActivity) AppLauncher.follow(intent);
    }

    private static ListView list(Activity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.listView)).getRefreshableView();
    }

    private static ChatMessageAdapter adapter(Activity chat) {
        return (ChatMessageAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
    }

    /** The row of a message as shown, scrolled into view. */
    private static View row(Activity chat, int position) {
        ListView list = list(chat);
        list.setSelection(position + list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static MessageBody last(Activity chat) {
        return adapter(chat).getMessageAt(adapter(chat).getCount() - 1);
    }

    private static void sendText(Activity chat, String text) throws Exception {
        EditText input = chat.findViewById(R.id.et_message);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppLauncher.settle();
    }

    /** The newest stored message of a patient. */
    private JSONObject stored(String wxPid) {
        JSONObject newest = null;
        for (Object m : server.list("messages")) {
            if (wxPid.equals(((JSONObject) m).getString("wx_pid"))) {
                newest = (JSONObject) m;
            }
        }
        return newest;
    }

    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationShowsAndReloadsOnPushForThisPatient() throws Exception {
        server.find("messages", "id", "6").put("wx_pid", "501");
        FollowUpChatActivity chat = chat("501");

        assertEquals("王建国", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(6, adapter(chat).getCount());
        assertEquals("医生您好，我上周做完了第二次化疗。", text(row(chat, 0), R.id.tv_message));
        assertEquals("1", server.find("messages", "id", "6").getString("read"));

        server.list("messages").add(new JSONObject().fluentPut("id", "50").fluentPut("wx_pid", "501").fluentPut("userid", "100")
                .fluentPut("time", "1765200000").fluentPut("content", "今天体温正常").fluentPut("message_type", "1").fluentPut("left_or_right", "1"));
        chat.sendBroadcast(new Intent("push_chat_message_action").putExtra("wx_pid", "502"));
        AppLauncher.settle();
        assertEquals(6, adapter(chat).getCount());
        chat.sendBroadcast(new Intent("push_chat_message_action").putExtra("wx_pid", "501"));
        AppLauncher.settle();
        assertEquals("今天体温正常", last(chat).getMessage());
    }

    private static void drag(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 300; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void pullDownLoadsTheOlderPage() throws Exception {
        for (int i = 1; i <= 8; i++) {
            server.list("messages").add(new JSONObject().fluentPut("id", String.valueOf(20 + i)).fluentPut("wx_pid", "501")
                    .fluentPut("userid", "100").fluentPut("time", String.valueOf(1764000000 + i)).fluentPut("content", "旧消息" + i)
                    .fluentPut("message_type", "1").fluentPut("left_or_right", "1"));
        }
        FollowUpChatActivity chat = chat("501");
        assertEquals(10, adapter(chat).getCount());
        assertEquals("旧消息4", adapter(chat).getMessageAt(0).getMessage());

        list(chat).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(chat.findViewById(R.id.listView)); // up to the first row
        drag(chat.findViewById(R.id.listView)); // and on: the pull
        AppLauncher.settle();

        assertEquals(13, adapter(chat).getCount());
        assertEquals("旧消息1", adapter(chat).getMessageAt(0).getMessage());
        assertEquals("旧消息4", adapter(chat).getMessageAt(3).getMessage());
    }

    @Test
    public void textAndImageGoFromSendingToSent() throws Exception {
        FollowUpChatActivity chat = chat("501");
        sendText(chat, "");
        assertEquals(5, adapter(chat).getCount());

        sendText(chat, "明天上午来复查");
        JSONObject text = stored("501");
        assertEquals("明天上午来复查", text.getString("content"));
        assertEquals(MessageBody.Status.SUCCESS, last(chat).getStatus());
        assertEquals(text.getString("id"), last(chat).getId());
        assertEquals(View.GONE, row(chat, 5).findViewById(R.id.pb_sending).getVisibility());

        chat.findViewById(R.id.btn_photo).performClick();
        Intent pick = started(ImageSelectedActivity.class);
        assertEquals(0, pick.getIntExtra("select_count_mode", -1));
        File picture = new File(chat.getCacheDir(), "x-ray.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_result", picture.getPath()));
        AppLauncher.settle();
        JSONObject image = stored("501");
        assertEquals("2", image.getString("message_type"));
        assertEquals("40", image.getString("img_width"));
        assertEquals(MessageBody.Status.SUCCESS, last(chat).getStatus());
        assertEquals(9, server.list("messages").size());
    }

    @Test
    public void refusedSendIsMarkedFailed() throws Exception {
        FollowUpChatActivity chat = chat("503");
        sendText(chat, "请按时服药");

        assertEquals(MessageBody.Status.FAIL, last(chat).getStatus());
        assertEquals(null, stored("503"));
        assertEquals("孙强已取消关注，无法发送消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsRequestAndSurveyAreSentAndTheirLinksOpen() throws Exception {
        server.list("surveys").add(new JSONObject().fluentPut("q_id", "77").fluentPut("q_name", "疼痛评估表")
                .fluentPut("url", "http://survey.example/q?id=77"));
        FollowUpChatActivity chat = chat("501");

        chat.findViewById(R.id.btn_case).performClick();
        AppLauncher.settle();
        assertEquals("7", stored("501").getString("message_type"));
        View upload = row(chat, 5);
        assertEquals("点击上传病历", text(upload, R.id.tv_link));
        upload.findViewById(R.id.tv_link).performClick();
        assertEquals("501", started(PatientUploadActivity.class).getStringExtra("wx_pid"));

        chat.findViewById(R.id.btn_table).performClick();
        Intent tables = started(FollowUpTableActivity.class);
        DepartTable table = new DepartTable();
        table.setQ_id("77");
        shadowOf(chat).receiveResult(tables, Activity.RESULT_OK, new Intent().putExtra("extra_followup_table_id", table));
        AppLauncher.settle();
        assertEquals("疼痛评估表", stored("501").getString("content"));
        View survey = row(chat, 6);
        assertEquals("疼痛评估表", text(survey, R.id.tv_content));
        survey.findViewById(R.id.tv_link).performClick();
        Intent page = started(WebViewActivity.class);
        assertEquals("http://survey.example/q?id=77", page.getStringExtra("url_webview"));
        assertEquals("调查表", page.getStringExtra("title_id"));
    }

    @Test
    public void quickReplyIsSentAsText() throws Exception {
        FollowUpChatActivity chat = chat("501");
        chat.findViewById(R.id.btn_replay).performClick();
        Intent replies = started(FollowUpReplyActivity.class);
        assertTrue(replies.getBooleanExtra("is_followup_selected", false));

        shadowOf(chat).receiveResult(replies, Activity.RESULT_OK, new Intent().putExtra("param_content", "请按时复查"));
        AppLauncher.settle();
        assertEquals("请按时复查", stored("501").getString("content"));
        assertEquals(MessageBody.Status.SUCCESS, last(chat).getStatus());
    }

    @Test
    public void scheduleplanAndEducationOpenForThisPatient() throws Exception {
        FollowUpChatActivity chat = chat("501");
        chat.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_more).getVisibility());

        chat.findViewById(R.id.btn_affair).performClick();
        Intent affair = started(AffairRemindActivity.class);
        assertEquals("501", affair.getStringExtra("wx_pid"));
        assertEquals("王建国", affair.getStringExtra("patient_info"));
        chat.findViewById(R.id.btn_plan).performClick();
        assertEquals("501", started(FollowUpPlanActivity.class).getStringExtra("wx_pid"));
        chat.findViewById(R.id.btn_edcation).performClick();
        Intent education = started(PatientEducationActivity.class);
        assertEquals("501", education.getStringExtra("wx_pid"));
        assertTrue(education.getBooleanExtra("jump_from_chat", false));
    }

    @Test
    public void reminderIsSentAgain() throws Exception {
        FollowUpChatActivity chat = chat("501");
        View remind = row(chat, 4);
        assertEquals("再次提醒", text(remind, R.id.tv_link));

        remind.findViewById(R.id.tv_link).performClick();
        AppLauncher.settle();
        assertEquals(6, adapter(chat).getCount());
        assertEquals("王建国，您好！2025-12-20，请记得：复查血常规。", stored("501").getString("content"));
        assertEquals("4", stored("501").getString("message_type"));
    }

    @Test
    public void longPressOffersDelete() throws Exception {
        FollowUpChatActivity chat = chat("501");
        row(chat, 1).findViewById(R.id.tv_message).performLongClick();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        TextView delete = findText(menu.getWindow().getDecorView(), "删除");
        assertNotNull(delete);
        delete.performClick();
        assertTrue(!menu.isShowing());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void avatarsOpenThePatientOrTheDoctor() throws Exception {
        FollowUpChatActivity chat = chat("501");
        row(chat, 0).findViewById(R.id.iv_head).performClick();
        assertEquals("501", started(PatientInfoActivity.class).getStringExtra("wx_pid"));
        row(chat, 1).findViewById(R.id.iv_head).performClick();
        assertEquals("100", started(DoctorHostActivity.class).getStringExtra("userid"));
    }

    @Test
    public void groupModeNamesThePatientsAndSendsToEach() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowUpChatActivity.class);
        intent.putExtra("wx_pid", "501,502");
        intent.putExtra("is_group", true);
        intent.putExtra("from", "群发助手");
        FollowUpChatActivity chat = (FollowUpChatActivity) AppLauncher.follow(intent);

        assertEquals("消息将会发给以下2位患者：", ((TextView) chat.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("王建国，赵丽华，等2位患者", ((TextView) chat.findViewById(R.id.tv_queen)).getText().toString());
        sendText(chat, "本周六科室义诊");
        assertEquals("本周六科室义诊", stored("501").getString("content"));
        assertEquals("本周六科室义诊", stored("502").getString("content"));
    }
}
