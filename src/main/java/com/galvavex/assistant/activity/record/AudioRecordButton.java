/*
 * Hold-to-talk button that drives an AudioRecorder and a RecordingDialog from touch events. A
 * press starts recording and shows the dialog, sliding up past a threshold switches to a cancel
 * state, and a release either discards, reports too short, or stops and hands the duration and
 * file path to the listener. A three-value state decides what each touch does and which text and
 * dialog view are shown, while the recording flag tracks whether the recorder really started, via
 * the onRecordStart callback. Two posted Runnables poll the volume while pressed and close the
 * too-short dialog later; each is removed when a new press or release makes it stale.
 */
package com.galvavex.assistant.activity.record;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

//按住说话按钮
public class AudioRecordButton extends Button implements AudioRecorder.RecordListener {

    //音量级别数，对应图片v1..v7
    private static final int VOLUME_LEVELS = 7;
    /**
     * Volume poll period in milliseconds while the button is held.
     */
    private static final int VOLUME_INTERVAL = 100;
    //短于1秒的录音丢弃
    private static final long MIN_DURATION = 1000;
    /**
     * How long the too-short message stays before dialogDismisser closes the dialog, in
     * milliseconds.
     */
    private static final long TOO_SHORT_SHOW_TIME = 1000;
    //手指上滑超过50dp即为取消
    private static final int CANCEL_DISTANCE_DP = 50;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_WANT_TO_CANCEL = 2;

    /**
     * NORMAL means not pressed; moves and releases are ignored in it.
     */
    private int state = STATE_NORMAL;
    /**
     * Set by onRecordStart, so it stays false when the recorder failed to start.
     */
    private boolean recording;
    private long startTime;
    /**
     * Button text from before the press, restored by changeState on return to NORMAL.
     */
    private CharSequence normalText;
    private AudioRecorder recorder;
    private RecordingDialog dialog;
    private AudioFinishRecorderListener listener;

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Output goes under a voice folder in the app's cache directory.
        recorder = AudioRecorder.getInstance(context.getCacheDir().getAbsolutePath() + "/voice");
        dialog = new RecordingDialog(context);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRecordStart() {
        recording = true;
    }

    private final Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling loop once the press is over.
            if (state == STATE_NORMAL) {
                return;
            }
            // In the cancel state the loop keeps running but the volume display is not updated.
            if (state == STATE_RECORDING) {
                dialog.setVolumeLevel(recorder.getVolume(VOLUME_LEVELS));
            }
            postDelayed(this, VOLUME_INTERVAL);
        }
    };

    private final Runnable dialogDismisser = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_NORMAL) {
                    // Moving back below the threshold returns to RECORDING, so cancel can be
                    // undone before release.
                    changeState(wantToCancel(event.getY()) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state != STATE_NORMAL) {
                    finishRecording();
                }
                break;
            // A cancelled gesture is treated as a cancel, so any recording is discarded rather
            // than sent.
            case MotionEvent.ACTION_CANCEL:
                if (state != STATE_NORMAL) {
                    changeState(STATE_WANT_TO_CANCEL);
                    finishRecording();
                }
                break;
            default:
                break;
        }
        // Always consumes the event so the button keeps receiving the rest of the gesture.
        return true;
    }

    private void startRecording() {
        // A dismiss still pending from a previous too-short result is removed so it cannot close
        // this new dialog.
        removeCallbacks(dialogDismisser);
        dialog.dismiss();
        dialog.show();
        normalText = getText();
        changeState(STATE_RECORDING);
        // Reset before startRecording so only an onRecordStart callback for this press can set it.
        recording = false;
        recorder.setListener(this);
        recorder.startRecording();
        // Start time is taken after startRecording returns, so duration does not include start-up
        // time.
        startTime = SystemClock.uptimeMillis();
        post(volumeUpdater);
    }

    private void finishRecording() {
        removeCallbacks(volumeUpdater);
        long duration = SystemClock.uptimeMillis() - startTime;
        if (state == STATE_WANT_TO_CANCEL) {
            if (recording) {
                recorder.discardRecording();
            }
            dialog.dismiss();
        } else if (!recording || duration < MIN_DURATION) {
            if (recording) {
                recorder.discardRecording();
            }
            dialog.showTooShort();
            postDelayed(dialogDismisser, TOO_SHORT_SHOW_TIME);
        } else {
            recorder.stopRecording();
            dialog.dismiss();
            if (listener != null) {
                listener.onFinish(duration / 1000f, recorder.getOutputPath());
            }
        }
        // The listener is detached and the flag cleared so the next press starts from a clean
        // state.
        recorder.clearListener();
        recording = false;
        changeState(STATE_NORMAL);
    }

    /**
     * y is relative to the button's top, so only a move above the button by more than 50dp counts,
     * e.g. on a screen of density 2 that means y below -100 px.
     */
    private boolean wantToCancel(float y) {
        return y < -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CANCEL_DISTANCE_DP,
                getResources().getDisplayMetrics());
    }

    /**
     * Same-state calls return early so the dialog is not reshown on every move event.
     */
    private void changeState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case STATE_RECORDING:
                setText("松开结束");
                dialog.showRecording();
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指，取消发送");
                dialog.showCancel();
                break;
            default:
                setText(normalText);
                break;
        }
    }
}
