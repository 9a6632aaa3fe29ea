/*
 * Plays audio files through one static MediaPlayer shared by all callers, so starting a new file
 * cuts off whatever was playing. play reuses the player after a reset, and pause and resume toggle
 * it through the paused flag. release frees the player, so the next play builds a new one.
 */
package com.galvavex.assistant.activity.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

//播放工具类
public class AudioPlayer {

    private static boolean paused;
    private static MediaPlayer player;

    //播放
    public static void play(String path, MediaPlayer.OnCompletionListener listener) {

        // The error listener is attached only when the player is created; it resets the shared
        // player.
        if (null == player) {

            player = new MediaPlayer();

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    AudioPlayer.player.reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }

        // Setup errors are only logged, so a bad path leaves the player idle and the completion
        // listener is never called.
        try {

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(listener);
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException | SecurityException | IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //暂停
    public static void pause() {

        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    //继续
    public static void resume() {

        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    //释放
    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
