/*
 * Records microphone audio into AMR files with random UUID names in one directory, through a
 * lazily created singleton. startRecording builds a fresh MediaRecorder, sets outputPath and the
 * recording flag, and notifies the listener. stopRecording stops and releases the recorder, and
 * discardRecording also deletes the file. getVolume maps the current amplitude onto a
 * caller-chosen number of levels.
 */
package com.galvavex.assistant.activity.record;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

//录音工具类
public class AudioRecorder {

    private boolean recording;
    private String dir;
    private MediaRecorder recorder;
    private String outputPath;
    public RecordListener listener;

    private static AudioRecorder instance;

    private AudioRecorder(String dir) {
        this.dir = dir;
    }

    /**
     * Only the dir from the first call is kept; later calls get the existing instance whatever dir
     * they pass.
     */
    public static AudioRecorder getInstance(String dir) {
        if (null == instance) {
            synchronized (AudioRecorder.class) {
                if (null == instance) {
                    instance = new AudioRecorder(dir);
                }
            }
        }
        return instance;
    }

    public interface RecordListener {
        void onRecordStart();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void startRecording() {
        try {
            // Cleared first so that a failed start leaves recording false and getVolume returns 1.
            recording = false;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            String name = generateFileName();

            File file = new File(dirFile, name);
            outputPath = file.getAbsolutePath();

            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.prepare();
            recorder.start();
            recording = true;
            if (listener != null){
                listener.onRecordStart();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    //得到录音时的音量大小
    //level表示最大音量级别
    public int getVolume(int level) {

        if (recording) {
            try {
                // Example: level 7 with amplitude 16384 gives 7*16384/32768 + 1 = 4; amplitude
                // 32767 gives 6 + 1 = 7, so the result runs from 1 to level.
                return level * recorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
            }
        }
        return 1;
    }

    //停止录音
    public void stopRecording() {
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release runs even when stop throws, and the field is nulled so each recording starts
            // with a new recorder.
            recorder.release();
            recorder = null;
        }
    }

    //丢弃录音
    public void discardRecording() {
        stopRecording();
        // The path is cleared after deleting the file, so getOutputPath no longer returns it.
        if (outputPath != null) {
            new File(outputPath).delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }
}
