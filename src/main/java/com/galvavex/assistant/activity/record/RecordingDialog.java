/*
 * Shows a recording-status dialog whose icon, volume image and hint text switch between the
 * recording, cancel and too-short states. show builds a new dialog and binds its views each time
 * it is called. The other methods act only while that dialog is showing, so calls before show or
 * after dismiss do nothing.
 */
package com.galvavex.assistant.activity.record;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.R;

//录音时的对话框
public class RecordingDialog {

    //Context
    private Context context;
    //Dialog
    private Dialog dialog;
    //Dialog中的图标
    private ImageView iconView;
    //音量级别
    private ImageView voiceView;
    //提示文字
    private TextView hintView;

    public RecordingDialog(Context context) {
        this.context = context;
    }

    //显示Dialog
    public void show() {

        //初始化
        dialog = new Dialog(context, R.style.Theme_audioDialog);
        //加载录音样式
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager, null);
        // The view lookups below must come after setContentView, or they find nothing.
        dialog.setContentView(view);

        iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
        voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
        hintView = (TextView) dialog.findViewById(R.id.recorder_dialogtext);

        dialog.show();
    }

    //录音
    public void showRecording() {
        if (dialog != null && dialog.isShowing()) {
            // Recording is the only state that shows the volume image; cancel and too-short hide
            // it.
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.mipmap.recorder);
            hintView.setText(R.string.shouzhishanghua);
        }
    }

    //取消
    public void showCancel() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.mipmap.cancel);
            hintView.setText(R.string.want_to_cancle);
        }
    }

    //录音时间过短
    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            iconView.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.mipmap.voice_to_short);
            hintView.setText(R.string.tooshort);
        }
    }

    //移除Dialog
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulled so that later state and volume calls skip until show runs again.
            dialog = null;
        }
    }

    //音量级别
    public void setVolumeLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Resolves a drawable named v plus the level, for example level 3 gives v3. Levels
            // such as those from AudioRecorder.getVolume therefore need matching drawables in the
            // package.
            int resId = context.getResources().getIdentifier("v" + level, "drawable", context.getPackageName());
            voiceView.setImageResource(resId);
        }
    }
}
