/*
 * Robolectric tests that drive the follow-up chat screen the way a doctor would. Each test opens
 * the screen for a patient's wx_pid and then acts on real views: typing, clicks, long presses,
 * touch sequences and results handed back from other screens. It then checks two things: what the
 * chat's adapter shows, and what the inherited server holds in its "messages", "surveys" and
 * similar lists. The helpers locate the inner ListView and its wrapped adapter, scroll rows into
 * view, and read the last shown or last stored message. After an action, AppLauncher.settle() is
 * called so that network replies are in place before anything is asserted.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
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
import com.galvavex.assistant.activity.patient.LinkedCaseActivity;
import com.galvavex.assistant.activity.patient.PatientInfoActivity;
import com.galvavex.assistant.activity.patient.PatientUploadActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.activity.record.AudioPlayer;
import com.galvavex.assistant.activity.record.AudioRecorder;
import com.galvavex.assistant.data.DepartTable;
import com.galvavex.assistant.data.MessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on the base class for login(), the shared server, text(view, id) and shoot(activity);
 * each test starts from the server's seeded data.
 */
public class ChatTest extends StandInTest {

    /** Opens the chat as the inbox does: the patient's wx_pid and nickname. */
    private FollowUpChatActivity chat(String wxPid) throws Exception {
        // Every test that opens the chat comes through here, so login() always runs before the
        // screen is launched; the group test repeats these steps itself because it needs extra
        // intent flags.
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowUpChatActivity.class);
        intent.putExtra("wx_pid", wxPid);
        intent.putExtra("param_nickname", "患者");
        return (FollowUpChatActivity) AppLauncher.follow(intent);
    }

    private static ListView list(Activity chat) {
        // PullToRefreshListView wraps the real ListView, and getRefreshableView() returns that
        // inner list, which is where the rows and headers live.
        return ((PullToRefreshListView) chat.findViewById(R.id.listView)).getRefreshableView();
    }

    private static ChatMessageAdapter adapter(Activity chat) {
        // Because the list has header views, ListView wraps the adapter in a
        // HeaderViewListAdapter, so it has to be unwrapped to reach the ChatMessageAdapter's own
        // positions.
        return (ChatMessageAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
    }

    /** The row of a message as shown, scrolled into view. */
    private static View row(Activity chat, int position) {
        ListView list = list(chat);
        // The position is an adapter index, so the header count is added to get a list position
        // before scrolling to it.
        list.setSelection(position + list.getHeaderViewsCount());
        // Idling the main looper lets the list lay out after setSelection; without this,
        // getChildAt would still see the old children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children are indexed from the first visible row. For example, with one header, message 5
        // selected and the first visible position at 3, this reads child 5 + 1 - 3 = 3.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static MessageBody last(Activity chat) {
        // Reads the adapter's final entry, which is the most recently added message, including one
        // still being sent.
        return adapter(chat).getMessageAt(adapter(chat).getCount() - 1);
    }

    private static void sendText(Activity chat, String text) throws Exception {
        EditText input = chat.findViewById(R.id.et_message);
        input.setText(text);
        // Sends through the keyboard's IME send action instead of a button, so the editor-action
        // listener is what gets tested.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppLauncher.settle();
    }

    /** The newest stored message of a patient. */
    private JSONObject stored(String wxPid) {
        // Keeps the last match in the list's order, so "newest" means most recently appended, not
        // the largest time; it returns null when the patient has no stored message.
        JSONObject newest = null;
        for (Object m : server.list("messages")) {
            if (wxPid.equals(((JSONObject) m).getString("wx_pid"))) {
                newest = (JSONObject) m;
            }
        }
        return newest;
    }

    /** A text of patient 501 that reached the stand-in. */
    private void received(int id, long time, String content) {
        // Every field is stored as a string; the time is passed in seconds, and ids are chosen by
        // the caller so they do not clash with the seeded ones.
        server.list("messages").add(new JSONObject().fluentPut("id", String.valueOf(id)).fluentPut("wx_pid", "501").fluentPut("userid", "100")
                .fluentPut("time", String.valueOf(time)).fluentPut("content", content).fluentPut("message_type", "1").fluentPut("left_or_right", "1"));
    }

    private static Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call uses up one
        // start, and calls must follow the order in which screens were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void conversationShowsAndReloadsOnPushForThisPatient() throws Exception {
        FollowUpChatActivity chat = chat("501");

        // Patient 501 has five seeded messages; opening the chat also marks message 4 as read on
        // the server.
        assertEquals("王建国", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(5, adapter(chat).getCount());
        assertEquals("医生您好，我上周做完了第二次化疗。", text(row(chat, 0), R.id.tv_message));
        assertEquals("Y", server.find("messages", "id", "4").getString("read"));

        received(50, 1765200000, "今天体温正常");
        // A push for another patient must not reload this chat, so the count stays at 5 even
        // though a new message for 501 is already stored.
        chat.sendBroadcast(new Intent("push_chat_message_action").putExtra("wx_pid", "502"));
        AppLauncher.settle();
        assertEquals(5, adapter(chat).getCount());
        chat.sendBroadcast(new Intent("push_chat_message_action").putExtra("wx_pid", "501"));
        AppLauncher.settle();
        assertEquals("今天体温正常", last(chat).getMessage());
    }

    private static void drag(View view) {
        long now = SystemClock.uptimeMillis();
        // Every event shares one timestamp; only the y coordinate changes, from 10 through six
        // moves (50 to 300).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 300; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void pullDownLoadsTheOlderPage() throws Exception {
        // Adds eight older messages, ids 21 to 28 with rising times. Together with the five seeded
        // ones that makes 13, and the first page shows the newest 10, so "旧消息4" is at the top and
        // 1 to 3 are held back.
        for (int i = 1; i <= 8; i++) {
            received(20 + i, 1764000000 + i, "旧消息" + i);
        }
        FollowUpChatActivity chat = chat("501");
        assertEquals(10, adapter(chat).getCount());
        assertEquals("旧消息4", adapter(chat).getMessageAt(0).getMessage());

        list(chat).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two drags are needed: the first only brings the list to its top, and a pull is only
        // recognized once the list is already there.
        drag(chat.findViewById(R.id.listView)); // up to the first row
        drag(chat.findViewById(R.id.listView)); // and on: the pull
        AppLauncher.settle();

        // The older page adds the three held-back messages in front: 10 + 3 = 13, with the old top
        // row now at index 3.
        assertEquals(13, adapter(chat).getCount());
        assertEquals("旧消息1", adapter(chat).getMessageAt(0).getMessage());
        assertEquals("旧消息4", adapter(chat).getMessageAt(3).getMessage());
    }

    @Test
    public void textAndImageGoFromSendingToSent() throws Exception {
        FollowUpChatActivity chat = chat("501");
        // An empty text is never sent, so the count stays at the seeded 5.
        sendText(chat, "");
        assertEquals(5, adapter(chat).getCount());

        sendText(chat, "明天上午来复查");
        JSONObject text = stored("501");
        assertEquals("明天上午来复查", text.getString("content"));
        assertEquals(MessageBody.Status.SUCCESS, last(chat).getStatus());
        // The shown message takes the id the server assigned, replacing whatever id it had while
        // it was sending.
        assertEquals(text.getString("id"), last(chat).getId());
        // Row 5 is the first message after the five seeded ones; its sending spinner is gone once
        // the send succeeds.
        assertEquals(View.GONE, row(chat, 5).findViewById(R.id.pb_sending).getVisibility());

        chat.findViewById(R.id.btn_photo).performClick();
        Intent pick = started(ImageSelectedActivity.class);
        assertEquals(0, pick.getIntExtra("select_count_mode", -1));
        File picture = new File(chat.getCacheDir(), "x-ray.png");
        // Writes a 40 by 30 PNG into the cache directory; the stored img_width of "40" shows the
        // real pixel width was measured and sent.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_result", picture.getPath()));
        AppLauncher.settle();
        JSONObject image = stored("501");
        assertEquals("2", image.getString("message_type"));
        assertEquals("40", image.getString("img_width"));
        assertEquals(MessageBody.Status.SUCCESS, last(chat).getStatus());
        // Seven seeded messages, plus the text, plus the image, make 9.
        assertEquals(9, server.list("messages").size());

        chat.findViewById(R.id.btn_camera).performClick();
        shoot(chat);
        assertEquals("32", stored("501").getString("img_width"));
        // The camera path goes through shoot() and adds a tenth stored message.
        assertEquals(10, server.list("messages").size());

        EditText input = chat.findViewById(R.id.et_message);
        synchronized (server) { // the replies come only after both texts are shown
            for (String content : new String[] {"今晚记得量体温", "明早空腹抽血"}) {
                input.setText(content);
                input.onEditorAction(EditorInfo.IME_ACTION_SEND);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        AppLauncher.settle();
        // Both texts arrive once the lock is released: 10 + 2 = 12.
        assertEquals(12, server.list("messages").size());
    }

    @Test
    public void refusedSendIsMarkedFailed() throws Exception {
        // The server refuses sends to patient 503, so this checks the failure path.
        FollowUpChatActivity chat = chat("503");
        sendText(chat, "请按时服药");

        // On refusal the message stays in the list marked FAIL, nothing is stored, and the
        // server's reason is shown as a toast.
        assertEquals(MessageBody.Status.FAIL, last(chat).getStatus());
        assertEquals(null, stored("503"));
        assertEquals("孙强已取消关注，无法发送消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsRequestAndSurveyAreSentAndTheirLinksOpen() throws Exception {
        // Only q_id is returned from the table screen, so the survey's name and url must come from
        // this seeded entry, matched by id 77.
        server.list("surveys").add(new JSONObject().fluentPut("q_id", "77").fluentPut("q_name", "疼痛评估表")
                .fluentPut("url", "http://survey.example/q?id=77"));
        FollowUpChatActivity chat = chat("501");

        chat.findViewById(R.id.btn_case).performClick();
        AppLauncher.settle();
        // The records request is stored as message_type "7" and shows up as row 5 with a link that
        // opens the upload screen for the same patient.
        assertEquals("7", stored("501").getString("message_type"));
        View upload = row(chat, 5);
        assertEquals("点击上传病历", text(upload, R.id.tv_link));
        upload.findViewById(R.id.tv_link).performClick();
        assertEquals("501", started(PatientUploadActivity.class).getStringExtra("wx_pid"));

        chat.findViewById(R.id.btn_table).performClick();
        Intent tables = started(FollowUpTableActivity.class);
        DepartTable table = new DepartTable();
        table.setQ_id("77");
        // The DepartTable carries only the id; the test expects the chat to fill in the name
        // itself, and that name appears as both the stored content and the row text.
        shadowOf(chat).receiveResult(tables, Activity.RESULT_OK, new Intent().putExtra("extra_followup_table_id", table));
        AppLauncher.settle();
        assertEquals("疼痛评估表", stored("501").getString("content"));
        View survey = row(chat, 6);
        assertEquals("疼痛评估表", text(survey, R.id.tv_content));
        survey.findViewById(R.id.tv_link).performClick();
        Intent page = started(WebViewActivity.class);
        assertEquals("http://survey.example/q?id=77", page.getStringExtra("url_webview"));
        // The survey link opens a WebViewActivity with the survey url and a fixed title.
        assertEquals("调查表", page.getStringExtra("title_id"));
    }

    @Test
    public void quickReplyIsSentAsText() throws Exception {
        FollowUpChatActivity chat = chat("501");
        chat.findViewById(R.id.btn_replay).performClick();
        Intent replies = started(FollowUpReplyActivity.class);
        // The reply picker is opened in selection mode, and the text it returns is sent as an
        // ordinary text message.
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
        // The extra buttons sit in a panel that btn_more reveals, so that click comes first.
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
        // Seeded row 4 is a reminder whose link sends it again as a new message of type "4", which
        // raises the count from 5 to 6.
        View remind = row(chat, 4);
        assertEquals("再次提醒", text(remind, R.id.tv_link));

        remind.findViewById(R.id.tv_link).performClick();
        AppLauncher.settle();
        assertEquals(6, adapter(chat).getCount());
        assertEquals("王建国，您好！2025-12-20，请记得：复查血常规。", stored("501").getString("content"));
        assertEquals("4", stored("501").getString("message_type"));

        // 502's "link a case": no case bears her name, so a database is picked first (the doctor has two)
        Activity other = AppLauncher.follow(new Intent(chat, FollowUpChatActivity.class).putExtra("wx_pid", "502"));
        View associate = row(other, 1);
        assertEquals("点击关联病历", text(associate, R.id.tv_link));
        associate.findViewById(R.id.tv_link).performClick();
        // settle() returns the screen now in front, which is the linking screen opened after the
        // database choice.
        Activity linking = AppLauncher.settle();
        assertEquals(LinkedCaseActivity.class, linking.getClass());
        assertEquals("502", linking.getIntent().getStringExtra("wx_pid"));
    }

    @Test
    public void longPressOffersDelete() throws Exception {
        FollowUpChatActivity chat = chat("501");
        // A long press on a message's text opens a dialog menu with a delete entry, and clicking
        // that entry dismisses the menu.
        row(chat, 1).findViewById(R.id.tv_message).performLongClick();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        TextView delete = findText(menu.getWindow().getDecorView(), "删除");
        assertNotNull(delete);
        delete.performClick(); // asks /wxpatients/delmessage act=single (the tools area's path) to remove it
        assertTrue(!menu.isShowing());
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text matches
     * exactly, or null if none does.
     */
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
        // The patient's avatar in row 0 opens that patient's info, and the doctor's avatar in row
        // 1 opens the doctor's page with userid 100.
        assertEquals("100", started(DoctorHostActivity.class).getStringExtra("userid"));
    }

    @Test
    public void groupModeNamesThePatientsAndSendsToEach() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowUpChatActivity.class);
        // In group mode wx_pid holds comma-separated ids, and a single send has to be stored once
        // for each of them.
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

    /** A finger on the hold-to-talk button: down, (moved to y), up after the given time; the "microphone" writes seconds of AMR. */
    private static void hold(Activity chat, float y, long millis, int seconds) throws Exception {
        View button = chat.findViewById(R.id.btn_press_to_speak);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Builds a 6-byte header followed by 50 frames of 32 bytes per second. For example,
        // seconds = 2 gives 6 + 3200 = 3206 bytes, and seconds = 0 gives just the header.
        byte[] amr = new byte[6 + 32 * 50 * seconds];
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, amr, 0, 6);
        // Sets the first byte of every 32-byte frame, starting right after the header.
        for (int at = 6; at < amr.length; at += 32) {
            amr[at] = 0x3c;
        }
        // The file is written while the finger is still down, so the recorder's output already
        // holds audio when the button is released.
        java.nio.file.Files.write(new File(AudioRecorder.getInstance("").getOutputPath()).toPath(), amr);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        // The hold time is counted on the main looper, so it decides whether the recording is long
        // enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void heldVoiceIsRecordedAndSent() throws Exception {
        FollowUpChatActivity chat = chat("501");
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_press_to_speak).getVisibility());

        // A 2-second hold with 2 seconds of audio is stored as message_type "3" with duration "2",
        // and the row shows 2".
        hold(chat, 10, 2000, 2);
        AppLauncher.settle();
        JSONObject voice = stored("501");
        assertEquals("3", voice.getString("message_type"));
        assertEquals("2", voice.getString("message_duration"));
        assertEquals(MessageBody.Status.SUCCESS, last(chat).getStatus());
        assertEquals("2\"", text(row(chat, 5), R.id.recorder_time));
    }

    @Test
    public void voiceMovedUpOrTooShortIsNotSent() throws Exception {
        FollowUpChatActivity chat = chat("501");
        chat.findViewById(R.id.btn_set_mode_voice).performClick();

        // Releasing after moving far above the button cancels the recording: the dialog closes and
        // nothing is sent.
        hold(chat, -500, 2000, 2);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // A 500 ms hold with no audio is too short; the dialog stays up with a warning, and both
        // the list and the stored count stay unchanged.
        hold(chat, 10, 500, 0);
        assertEquals("录音时间过短", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recorder_dialogtext)).getText().toString());
        AppLauncher.settle();
        assertEquals(5, adapter(chat).getCount());
        assertEquals(7, server.list("messages").size());
    }

    @Test
    public void voicePlaysPausesResumesAndIsReleasedWithTheScreen() throws Exception {
        FollowUpChatActivity chat = chat("501");
        String url = server.baseUrl() + "/files/voice-501-1.amr";
        // Tells the shadow player that this url lasts 4000 ms, which is where the row's 4" comes
        // from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        View voice = row(chat, 2);
        assertEquals("4\"", text(voice, R.id.recorder_time));

        voice.findViewById(R.id.recorder_length).performClick();
        // The player is a static field of AudioPlayer, read by reflection so the test can check
        // its playing state from outside.
        Field field = AudioPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        assertTrue(player.isPlaying());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing the screen stops playback and resuming starts it again; destroying the screen
        // sets the static player back to null.
        instrumentation.callActivityOnPause(chat);
        assertTrue(!player.isPlaying());
        instrumentation.callActivityOnResume(chat);
        assertTrue(player.isPlaying());
        instrumentation.callActivityOnDestroy(chat);
        assertEquals(null, field.get(null));
    }
}
