/*
 * Shows and edits the signed-in user's profile. Each resume fetches the user record from the
 * server, caches it in the application object and fills the views. Saving posts the chosen title
 * and gender, fetches the record again, flags the mine screen for refresh and closes. Name and
 * email are edited in UpdateInfoActivity, and those edits appear through the reload when the user
 * returns. The avatar flow runs through onActivityResult: a camera shot or gallery pick feeds a
 * 300 by 300 crop, the crop output is uploaded, and a successful upload reloads the profile, with
 * imageUri and tempFile carrying the file between these steps.
 */
package com.galvavex.assistant.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.common.CommonPhotoDialog;
import com.galvavex.assistant.common.SinglePickerPopup;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.UserInfoResponse;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.UserInfoParser;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.assistant.utils.FileHelper;
import com.galvavex.assistant.utils.ImageUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.FileUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_person_info)
public class PersonInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @ViewInject(R.id.iv_head)
    private ImageView headImage;

    @ViewInject(R.id.tv_phone)
    private TextView phoneText;

    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @ViewInject(R.id.tv_email)
    private TextView emailText;

    @ViewInject(R.id.tv_hospital)
    private TextView hospitalText;

    @ViewInject(R.id.tv_depart)
    private TextView departText;

    @ViewInject(R.id.tv_position)
    private TextView positionText;

    @ViewInject(R.id.male)
    private RadioButton maleRadio;

    @ViewInject(R.id.female)
    private RadioButton femaleRadio;

    /**
     * Last profile fetched from the server; it is null until the first load succeeds, so the edit
     * handlers check it before reading from it.
     */
    private UserInfo userInfo;

    /**
     * Maps title keys to display names and comes from the loaded profile; titleKeys holds the keys
     * in the order the picker lists them, and selectedTitle is the key sent on save.
     */
    private Map<String, String> doctorTitles;
    private List<String> titleKeys;
    private String selectedTitle;

    @Event(R.id.btn_left)
    private void onClick_btnLeft(View v) {
        finish();
    }

    @Event(R.id.btn_save)
    private void onClick_btnSave(View v) {
        submitInfo();
    }

    @Event(R.id.btn_email)
    private void onClick_btnEmail(View v) {

        Intent intent = new Intent(this, UpdateInfoActivity.class);

        // param_type 1 goes with the email extra here, and 0 goes with the nickname extra in the
        // name handler.
        intent.putExtra("title_id", "修改邮箱");
        intent.putExtra("param_type", 1);

        if (userInfo != null)
            intent.putExtra("param_email", userInfo.getEmail());

        startActivity(intent);
    }

    @Event(R.id.btn_name)
    private void onClick_btnName(View v) {

        Intent i = new Intent(this, UpdateInfoActivity.class);

        i.putExtra("title_id", "修改姓名");
        i.putExtra("param_type", 0);

        if (userInfo != null)
            i.putExtra("param_nickname", userInfo.getNickname());

        startActivity(i);
    }

    @Event(R.id.btn_head)
    private void onClick_btnHead(View v) {
        choosePhotoSource();
    }

    @Event(R.id.btn_position)
    private void onClick_btnPosition(View v) {

        // Does nothing until a profile carrying a title map has loaded.
        if (userInfo == null || userInfo.getDoctorTitles() == null)
            return;

        // Both lists are filled in one pass over the map, so a picker position indexes both:
        // choosing position 2 shows items.get(2) and stores titleKeys.get(2).
        List<String> items = new ArrayList<>();
        titleKeys = new ArrayList<>();

        for (String key : doctorTitles.keySet()) {
            items.add(doctorTitles.get(key));
            titleKeys.add(key);
        }

        SinglePickerPopup.Builder builder = new SinglePickerPopup.Builder(getBaseContext(), new SinglePickerPopup.OnSingleSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                positionText.setText(text);
                selectedTitle = titleKeys.get(position);
                // Only the label and selectedTitle change here; nothing is sent to the server
                // until save.
                UserAppRefreshInfo.getInstance().setRefreshMine(true);
            }
        });

        builder.setTitle("")
                .setItems(items)
                .build()
                .show(this);
    }

    private Uri imageUri;
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.tv_save);
        titleView.setText(getString(R.string.person_info));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Reloads on every resume, so edits made in UpdateInfoActivity show when the user comes
        // back.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void loadUserInfo() {

        showLoading(getString(R.string.please_wait));

        HttpRequests.getInstance().postRequest("https://server.example/user/info").build()
                .execute(new UserInfoParser() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {

                        dismissLoading();
                        // The profile replaces both the field and the app-wide copy before the
                        // views are filled; a null profile leaves the views as they were.
                        userInfo = response.getUserInfo();

                        if (userInfo != null) {
                            GalvaVexApp.getInstance().setUserInfo(userInfo);
                            showUserInfo();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }
                });
    }

    private void submitInfo() {

        String gender;

        // Gender is sent as "1" for male and "2" otherwise, the same codes showUserInfo reads
        // back.
        if (maleRadio.isChecked())
            gender = "1";
        else
            gender = "2";

        HttpRequests.getInstance().postRequest("https://server.example/user/updateinfo")
                .addParams("title", selectedTitle)
                .addParams("gender", gender)
                .build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse response) {
                // After a save the profile is fetched again rather than patched locally, so the
                // app-wide copy matches the server before the screen closes.
                registerUpdateReceiver();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Fetches the profile after a successful save, stores it in the app, sets the refresh flag for
     * the mine screen and closes this activity; a failed request leaves the screen open.
     */
    public void registerUpdateReceiver() {

        HttpRequests.getInstance().postRequest("https://server.example/user/info").build()
                .execute(new UserInfoParser() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        userInfo = response.getUserInfo();
                        GalvaVexApp.getInstance().setUserInfo(userInfo);
                        UserAppRefreshInfo.getInstance().setRefreshMine(true);
                        finish();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    private void showUserInfo() {

        if (userInfo == null)
            return;

        // selectedTitle starts from the saved title, so saving without touching the picker sends
        // the current title back unchanged.
        selectedTitle = userInfo.getTitle();
        doctorTitles = userInfo.getDoctorTitles();

        phoneText.setText(userInfo.getPhone());
        nameText.setText(userInfo.getNickname());

        // Any gender other than "2", including null, checks the male button.
        if (TextUtils.equals("2", userInfo.getGender()))
            femaleRadio.setChecked(true);
        else
            maleRadio.setChecked(true);

        emailText.setText(userInfo.getEmail());
        hospitalText.setText(userInfo.getHid());
        departText.setText(userInfo.getSid());
        positionText.setText(userInfo.getTitle());

        // 加载用户头像，并设置成圆形
        Glide.with(this).load(Uri.parse(userInfo.getAvatar()))
                .transform(new CircleCropTransformation(this))
                .placeholder(R.mipmap.icon_user)
                .error(R.mipmap.icon_user)
                .into(headImage);
    }

    // ************************************************************//
    // 头像设置
    // ************************************************************//

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case Constant.REQUEST_CAMERA:

                if (resultCode == RESULT_OK) {

                    if (tempFile != null) {
                        imageUri = Uri.fromFile(tempFile);
                        // The camera wrote into tempFile, so the crop reads from and writes to
                        // that same file at 300 by 300.
                        ImageUtils.cropImage(this, imageUri, imageUri, 300, 300,
                                Constant.REQUEST_CROP);
                    }
                } else {
                    // A cancelled or failed capture deletes the temp file created for it in
                    // takePhoto.
                    if (tempFile != null && tempFile.exists())
                        tempFile.delete();
                }
                break;
            case Constant.REQUEST_ALUM:

                if (resultCode == RESULT_OK) {

                    // The picked content URI is resolved to a file path and turned into a file
                    // URI; the crop then writes into a new temp file rather than into the picked
                    // image.
                    String imagePath = ImageUtils.getImagePath(this,
                            data.getData());
                    Uri selectedImage = Uri.parse("file:///" + imagePath);

                    if (selectedImage != null) {

                        tempFile = FileUtils.createTmpFile(getBaseContext());
                        imageUri = Uri.fromFile(tempFile);

                        ImageUtils.cropImage(this, selectedImage, imageUri, 300,
                                300, Constant.REQUEST_CROP);
                    } else {
                        ToastUtils.showToast(this, "没有得到相册图片");
                    }
                }

                break;
            case Constant.REQUEST_CROP:

                if (resultCode == RESULT_OK) {

                    // imageUri points at whichever crop output the camera or gallery branch set.
                    if (imageUri != null)
                        uploadAvatar(imageUri.getPath());
                }

                break;
            default:
                break;
        }
    }

    private void takePhoto() {

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app can take the picture, which leads to the toast
        // instead.
        if (i.resolveActivity(getPackageManager()) != null) {

            tempFile = FileUtils.createTmpFile(getBaseContext());
            // The camera runs in another app, so it gets a FileProvider URI for the temp file and
            // permission to write to it.
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.galvavex.assistant.fileprovider", tempFile));
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(i, Constant.REQUEST_CAMERA);
        } else {
            ToastUtils.showToast(getBaseContext(), getString(R.string.msg_no_camera));
        }
    }

    private void choosePhotoSource() {

        String[] data = getResources().getStringArray(R.array.pop_photo);

        new CommonPhotoDialog(this, data, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag of the clicked dialog row is its index: 0 opens the camera and 1 opens
                // the gallery picker.
                switch ((Integer) v.getTag()) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, Constant.REQUEST_ALUM);
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    private void uploadAvatar(String path) {

        showLoading(getString(R.string.uploading));

        PostFormBuilder builder = HttpRequests.getInstance().postRequest("https://server.example/user/updateavatar");
        // The image is compressed by FileHelper before it is added as the avatar form part.
        builder.addFile("avatar", FileHelper.getFileName(path), FileHelper.compressLargeImage(Uri.parse(path)));

        builder.build().execute(new BaseResponseParser() {

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                // progress is a fraction. For example, 0.42 becomes 42 and moves the bar, while
                // 1.0 becomes 100 and shows the finished text. Values up to 5 percent are not
                // shown.
                int percent = (int) (progress * 100);
                if (percent == 100)
                    updateLoadingText(getString(R.string.upload_finish));
                else if (percent > 5)
                    updateLoadingProgress(percent);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // A successful upload reloads the profile so the new avatar is displayed.
                loadUserInfo();
            }

            @Override
            public void onFailure() {
                dismissLoading();
            }
        });
    }
}
