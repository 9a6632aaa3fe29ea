/*
 * Hosts a multi-image picker fragment and, depending on the event mode passed in the launching
 * intent, either returns the chosen paths to the caller or uploads them for a case. The fragment
 * reports picks and unpicks through the Callback methods, which keep selectedPaths and the right
 * button's label(count/max) text in step. In upload modes the right button or a camera shot opens
 * a confirm dialog. Confirming requests a pid and sign from the server, stores them in fields,
 * then hands paths, timemark, pid and sign to UploadIntentService and moves on to the case view or
 * the photo list.
 */
package com.galvavex.assistant.activity.photo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.cases.PhotoListActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.activity.patient.PatientBasicActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.PhotoUploadBean;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.service.UploadIntentService;
import com.galvavex.assistant.utils.FileUtils2;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.utils.SpUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 照片选择
 */
@ContentView(R.layout.ac_new_cases)
public class ImageSelectedActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {
    //标题
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private TextView rightButton;
    /**
     * Skip control; it is made visible only in new-case mode, by the switch at the end of setup.
     */
    @ViewInject(R.id.iv_pass)
    //跳过
    private ImageView passImage;
    /**
     * Created and attached during setup in registerUpdateReceiver, so it is null before that; this
     * is why the title click handler checks it.
     */
    private MultiImageSelectorFragment selectorFragment;

    private InputDialog dialog;
    /**
     * Decides what the right button and a camera shot do: return the paths to the caller, or go
     * through the upload dialog first. It is overwritten from the select_event_mode extra.
     */
    private int selectEventMode = Constant.EVENT_SELECTED_IMG;
    private int maxSelectCount = Constant.DEFAULT_MAX_SIZE;
    /**
     * Paths currently chosen, in selection order. It may be replaced by the caller's default_list,
     * and the same list is handed to the fragment, the result intent and the upload service.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Prefix for the right button text: the finish string in return-to-caller mode, the upload
     * string otherwise. It must be set before buildLabel is first called.
     */
    private String uploadLabel;

    /**
     * Running byte total of the selected files, adjusted only through updateSize.
     */
    private long totalSize = 0;

    /**
     * Taken once per activity instance and then reused, so the timestamp sent to the server, the
     * upload service extra and PhotoUploadBean all carry the same value.
     */
    private String timemark = String.valueOf(System.currentTimeMillis());

    /**
     * Set together with sign in parseJson from the sign request's response, so both stay unset
     * until that request has run.
     */
    private String pid;

    private String sign;
    private UserInfo userInfo = GalvaVexApp.getInstance().getUserInfo();
    private String patientId;
    private boolean fromPropose;
    private String dbName;

    @Event(value = R.id.btn_left, type = View.OnClickListener.class)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(value = R.id.iv_pass, type = View.OnClickListener.class)
    private void onClick_btnPass(View view) {

        ToastUtils.show(this, getString(R.string.create_case_pass));

        // Forwards the patient id and the dbname extra (under the key database) from the launching
        // intent, then closes this screen.
        Intent mIntent = new Intent(this, PatientBasicActivity.class);
        mIntent.putExtra("patient_id", patientId);
        mIntent.putExtra("database", dbName);
        startActivity(mIntent);
        finish();
    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onClick_btnRight(View view) {
        // With nothing chosen it only warns. Otherwise upload modes ask for confirmation with
        // isFinish false, so cancelling keeps the screen open, and return mode sends the whole
        // list back as select_result.
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            ToastUtils.show(this, "请选择图片");
        } else {
            switch (selectEventMode) {
                case Constant.EVENT_NEW_CASE_IMG:
                case Constant.EVENT_UPLOAD_CASE_IMG:
                    showUploadDialog(false, getString(R.string.tip_case_upload));
                    break;
                case Constant.EVENT_SELECTED_IMG:
                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    @Event(value = R.id.tv_title, type = View.OnClickListener.class)
    private void onClick_btnTtile(View view) {
        if (selectorFragment != null) {
            // Tapping the title opens the fragment's folder chooser.
            selectorFragment.showFolderPopuWindow();
        }
    }

    @Event(value = R.id.btn_preview, type = View.OnClickListener.class)
    private void onClick_btnPreview(View view) {

        if (selectedPaths != null && selectedPaths.size() > 0) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putStringArrayListExtra("default_list", selectedPaths);
            startActivity(intent);
        } else {
            ToastUtils.show(this, "请选择图片");

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Despite its name, the call reads all launch extras, builds the picker fragment and sets
        // the first button state. It uses the injected views right away, so they must already be
        // bound when super.onCreate returns.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        // The key is spelled jumpFromPropse, which is what callers must send; the flag only
        // changes the title text.
        boolean jumpFromPropose = getIntent().getBooleanExtra("jumpFromPropse", false);
        fromPropose = jumpFromPropose;

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.upload);
        rightButton.setTextColor(Color.GRAY);

        if (fromPropose) {
            titleView.setText("选择照片");
        } else {
            titleView.setText(getString(R.string.fg_new_cases));
        }
        dbName = getIntent().getStringExtra("dbname");
        Intent intent = getIntent();
        patientId = getIntent().getStringExtra("patient_id");
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        int selectedMode = intent.getIntExtra("select_count_mode", Constant.MODE_MULTI);
        maxSelectCount = intent.getIntExtra("max_select_count", Constant.DEFAULT_MAX_SIZE);

        //得到上传事件模式
        selectEventMode = getIntent().getIntExtra("select_event_mode", Constant.EVENT_SELECTED_IMG);

        // A caller-supplied default_list replaces the empty list, so earlier picks come back
        // pre-selected. The same list is then passed to the fragment as default_result.
        if (intent.hasExtra("default_list")) {
            selectedPaths = intent.getStringArrayListExtra("default_list");
        }
        // The stored save-photo preference defaults to false and reaches the fragment as
        // save_photo.
        boolean isSavePhoto = (boolean) SpUtils.get(GalvaVexApp.getInstance().getPreferences(), "preference_is_save_photo", false);

        // 初始化Fragment
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectedMode);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putBoolean("save_photo", isSavePhoto);

        bundle.putStringArrayList("default_result", selectedPaths);

        selectorFragment = (MultiImageSelectorFragment) Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.main_content, selectorFragment).commit();

        uploadLabel = (Constant.EVENT_SELECTED_IMG == selectEventMode) ? getString(R.string.tv_finish) : getString(R.string.upload);

        switch (selectEventMode) {
            case Constant.EVENT_NEW_CASE_IMG:
                passImage.setVisibility(View.VISIBLE);
                break;
            case Constant.EVENT_UPLOAD_CASE_IMG:
            case Constant.EVENT_SELECTED_IMG:
                passImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Example: 2 preset paths with maxSelectCount 9 gives uploadLabel + "(2/9)" and an enabled
        // button; with no paths the plain label shows, disabled and gray.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            rightButton.setText(buildLabel(selectedPaths.size(), maxSelectCount));
            // 允许上传
            rightButton.setEnabled(true);
        } else {
            rightButton.setText(uploadLabel);
            rightButton.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause for analytics page tracking.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Single-select mode returns one path string under select_result, not a list. Callers must
     * read the extra with the type that matches the count mode they requested.
     */
    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        data.putExtra("select_result", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        // A duplicate path is ignored, so neither the list nor totalSize counts it twice, but the
        // label is still refreshed. White text is applied only when the button goes from disabled
        // to enabled.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
            updateSize(path, true);
        }
        if (selectedPaths.size() > 0) {
            rightButton.setText(buildLabel(selectedPaths.size(), maxSelectCount));

            if (!rightButton.isEnabled()) {
                rightButton.setEnabled(true);
                rightButton.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * If the size lookup throws, the error is logged and totalSize stays unchanged; the label is
     * refreshed either way.
     */
    private void updateSize(String path, boolean isSelected) {
        try {
            if (isSelected) {
                totalSize += FileUtils2.getFileSize(path);
            } else {
                totalSize -= FileUtils2.getFileSize(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rightButton.setText(buildLabel(selectedPaths.size(), maxSelectCount));
    }

    @Override
    public void onImageUnselected(String path) {
        // The size is subtracted only for a path that was listed. When the list empties, the
        // button goes back to the fixed upload text, disabled and gray, as at startup with no
        // selection.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            updateSize(path, false);
            //重置
            rightButton.setText(buildLabel(selectedPaths.size(), maxSelectCount));
        } else {
            rightButton.setText(buildLabel(selectedPaths.size(), maxSelectCount));
        }
        if (selectedPaths.size() == 0) {
            rightButton.setText("上传");
            rightButton.setEnabled(false);
            rightButton.setTextColor(Color.GRAY);
        }
    }

    /**
     * The shot is added to the list without a size update. Upload modes open the dialog with
     * isFinish true, so cancelling closes the activity; return mode hands the list back at once.
     */
    @Override
    public void onCameraShot(final File imageFile) {
        if (imageFile != null) {
            selectedPaths.add(imageFile.getAbsolutePath());
            switch (selectEventMode) {
                case Constant.EVENT_NEW_CASE_IMG:
                case Constant.EVENT_UPLOAD_CASE_IMG:

                    showUploadDialog(true, getString(R.string.tip_case_upload));

                    break;

                case Constant.EVENT_SELECTED_IMG:

                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;

            }


        }
    }

    /**
     * Example: selectedCount 3 and maxSelectCount 9 give uploadLabel + "(3/9)".
     */
    private String buildLabel(int selectedCount, int maxSelectCount) {
        return uploadLabel + "(" + selectedCount + "/" + maxSelectCount + ")";
    }

    /**
     * A new dialog is built on each call and kept in the field so both listeners can dismiss it.
     * OK checks the network before uploading; with no network it only shows a toast, and the
     * selection is kept.
     */
    private void showUploadDialog(final boolean isFinish, String messages) {

        dialog = new InputDialog(this, "", messages);
        dialog.show();

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setText("上传");
        View cancelBtn = dialog.findViewById(R.id.btn_cancel);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (ScreenUtils.isNetworkConnected(getBaseContext())) {
                    uploadImages(selectEventMode);
                } else {
                    ToastUtils.show(getBaseContext(), "当前网络异常，请检查网络");
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isFinish) {
                    finish();
                }

            }
        });

    }

    /**
     * The mode number goes out as type and timemark as timestamp. Only EVENT_UPLOAD_CASE_IMG sends
     * the patient id; in new-case mode the pid used afterwards is whatever the response returns.
     */
    private void uploadImages(int selectEventMode) {
        showLoading("请稍候...");

        PostFormBuilder request = HttpRequests.getInstance().postRequest("https://api.example/caseimgs/GetImgSign")
                .addParams("type", selectEventMode + "").addParams("timestamp", timemark);
        if (selectEventMode == Constant.EVENT_UPLOAD_CASE_IMG) {
            request.addParams("pid", patientId);
        }
        request.build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {

                BaseResponse data = new BaseResponse();
                // Fills the pid and sign fields that onSuccess reads; the BaseResponse it returns
                // carries no data.
                pid = jsonObject.optString("pid");
                sign = jsonObject.optString("sign");

                return data;
            }

            @Override
            public void onFailure() {

                dismissLoading();
                ToastUtils.show(getBaseContext(), "当前网络异常，请检查网络");
            }

            @Override
            public void onSuccess(Object info) {
                dismissLoading();

                // The service gets the selected paths together with the timemark, pid and sign
                // that came from this request.
                Intent upLoadPhotoService = new Intent(activity, UploadIntentService.class);
                upLoadPhotoService.setAction("intentservice.action.UPLOAD_IMAGE");
                upLoadPhotoService.putStringArrayListExtra("default_list", selectedPaths);
                upLoadPhotoService.putExtra("timemark", timemark);
                upLoadPhotoService.putExtra("pid", pid);
                upLoadPhotoService.putExtra("sign", sign);
                activity.startService(upLoadPhotoService);

                //判断病例上传类型
                switch (ImageSelectedActivity.this.selectEventMode) {
                    case Constant.EVENT_NEW_CASE_IMG:

                        // The switch reads ImageSelectedActivity.this.selectEventMode because the
                        // method parameter of the same name shadows the field. The button is
                        // disabled before navigating so the same selection is not uploaded twice.
                        rightButton.setEnabled(false);

                        openCaseView();

                        break;
                    case Constant.EVENT_UPLOAD_CASE_IMG:

                        rightButton.setEnabled(false);

                        openPhotoList();

                        break;
                    default:
                        break;
                }

            }
        });

    }

    //加载病列详情
    private void openCaseView() {
        //跳转时，刷新上一页面
        UserAppRefreshInfo.getInstance().setRefreshDeleteCaseDB(true);
        // The refresh flag is set first so the earlier page reloads. Either case view is opened
        // with the server's pid as patient_id.
        if (ScreenUtils.isNewCaseViewEnabled()) {

            Intent intent = new Intent(getBaseContext(), ViewCaseActivityNew.class);
            intent.putExtra("patient_id", pid);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), ViewCaseActivity.class);
            intent.putExtra("patient_id", pid);
            startActivity(intent);
        }
        finish();
    }

    //加载照片列表
    private void openPhotoList() {

        // The pid, sign, nickname, timemark and paths go to PhotoListActivity as one
        // PhotoUploadBean under the key photouploadbena.
        String doctorName = userInfo.getNickname();

        PhotoUploadBean photoUploadBena = new PhotoUploadBean(pid, sign, doctorName, timemark, selectedPaths);
        Bundle bundle = new Bundle();
        bundle.putSerializable("photouploadbena", photoUploadBena);

        Intent intent = new Intent(activity, PhotoListActivity.class);
        intent.putExtra("patient_id", pid);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

}
