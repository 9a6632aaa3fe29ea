/*
 * Shows and manages the follow-up department home page. loadDepart fetches the department for the
 * user's group id, fills the header (hospital, section, intro, round avatar) and hands the
 * office-hour, notice and education lists to their adapters. Users whose group is "1" may change
 * the avatar (camera or album, then uploadAvatar, then reload), open the intro, notice and
 * education editors, and long-press to delete notices or educations; deletes remove the item
 * locally after the server agrees. Data is reloaded in onCreate, on every later onResume and when
 * the global follow-department refresh flag is set. The list fields, photoFile and operationType
 * carry state between those loads, the dialogs and activity results.
 */
package com.galvavex.assistant.activity.follow_up;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseActivity;
import com.galvavex.assistant.activity.WebViewActivity;
import com.galvavex.assistant.activity.follow_up.adapter.DepartEducationAdapter;
import com.galvavex.assistant.activity.follow_up.adapter.NoticeAdapter;
import com.galvavex.assistant.activity.follow_up.adapter.OutTimeAdapter;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.common.CommonPhotoDialog;
import com.galvavex.assistant.common.ContextMenuDialog;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.data.DepartInfo;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.DepartInfoResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.http.parser.DepartInfoParser;
import com.galvavex.assistant.utils.CircleCropTransformation;
import com.galvavex.assistant.utils.FileHelper;
import com.galvavex.assistant.utils.ToastUtils;
import com.galvavex.assistant.view.CustomListView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.FileUtils;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：科室主页
 */

@ContentView(R.layout.ac_followup_dep)
public class FollowUpDepActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    /**
     * A text button labelled preview that opens the department's public show page in
     * WebViewActivity.
     */
    @ViewInject(R.id.btn_right)
    private TextView rightButton;

    @ViewInject(R.id.lv_outTime)
    private CustomListView outTimeListView;
    /**
     * True only when the logged-in user's group equals "1"; it stays false without user info.
     * onClick, showDeleteMenu and the notice item tap all check it.
     */
    private boolean hasPermission;
    /**
     * Lets onResume skip the reload on the first resume, since onCreate has just started one.
     */
    private boolean firstResume = true;
    /**
     * Never changed; it is passed to EducationDetailActivity so that page hides its send and share
     * buttons.
     */
    private boolean jumpFromFollowDepart = true;
    /**
     * Holds the most recent department request; each loadDepart overwrites it, so onDestroy can
     * cancel only the latest.
     */
    RequestCall requestCall;


    private TextView hospitalText;
    private TextView departText;
    private TextView introText;
    private ImageView departImage;

    @Event(type = View.OnClickListener.class,value = R.id.btn_left)
    private void onClick_btnLeft(View view) {
        finish();
    }

    @Event(type = View.OnClickListener.class,value = R.id.btn_right)
    private void onClick_btnRight(View view) {
        // Preview needs department info; before the first successful load there is nothing to show.
        if (departInfo == null) {
            return;
        }
        String depShowURL = departInfo.getGroup_show_url();

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url_webview", depShowURL);
        intent.putExtra("title_id", "科室主页预览");
        startActivity(intent);


    }

    /**
     * The lists stay null until the first successful load and are replaced wholesale on each load.
     * Item clicks index into them by the adapter position, so they must match what the adapters
     * were given.
     */
    private OutTimeAdapter outTimeAdapter;
    private NoticeAdapter noticeAdapter;
    private DepartEducationAdapter educationAdapter;
    private List<DepartInfo.OutTime> outTimes;
    private List<DepartInfo.DepNotice> notices;
    private List<DepartInfo.PatientEducation> educations;
    private DepartInfo departInfo;

    /**
     * Temp file that openCamera asks the camera to write into; it is a field because it must
     * survive until onActivityResult.
     */
    private File photoFile;

    // 0: notice list, 1: education list
    private int operationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dropping the window background leaves only the layout's own background to be drawn.
        getWindow().setBackgroundDrawable(null);

        rightButton.setText(R.string.tv_preview);

        leftButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.followup_depart));

        UserInfo userInfo = GalvaVexApp.getInstance().getUserInfo();
        if (userInfo != null) {
            // Evaluated once here, so a change in the user's group is not seen by this screen
            // until it is created again.
            hasPermission = TextUtils.equals("1", userInfo.getGroup());
        }

        CustomListView noticeListView = (CustomListView) findViewById(R.id.lv_placard);
        LinearLayout educationLayout = (LinearLayout) findViewById(R.id.ll_patient_education);
        CustomListView educationListView = (CustomListView) findViewById(R.id.listView);

        // Returning true consumes the long press so the item click listener does not also fire.
        noticeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                operationType = 0;
                showDeleteMenu(position, operationType);
                return true;
            }
        });
        // A manager edits a notice (or deletes it there) on the notice screen, which takes its id and text.
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasPermission) {
                    startActivity(new Intent(getBaseContext(), FollowUpNoticeActivity.class)
                            .putExtra("notice_id", notices.get(position).getId()).putExtra("dep_notice", notices.get(position).getNotice()));
                }
            }
        });

        hospitalText = (TextView) findViewById(R.id.tv_hospital);
        departText = (TextView) findViewById(R.id.tv_depart);
        introText = (TextView) findViewById(R.id.tv_intro_desc);
        departImage = (ImageView) findViewById(R.id.iv_depart);

        // All four areas route to onClick, which rejects users without permission before anything
        // else.
        findViewById(R.id.tv_introduction).setOnClickListener(this);
        findViewById(R.id.ll_info).setOnClickListener(this);
        findViewById(R.id.ll_placard).setOnClickListener(this);
        educationLayout.setOnClickListener(this);

        outTimeAdapter = new OutTimeAdapter(this);
        outTimeListView.setAdapter(outTimeAdapter);

        noticeAdapter = new NoticeAdapter(this);
        noticeListView.setAdapter(noticeAdapter);

        educationAdapter = new DepartEducationAdapter(this);
        educationListView.setAdapter(educationAdapter);

        // Opening an education is not permission-gated. The detail page gets the URL, title, id
        // and share text, plus the flag that hides its send and share actions.
        educationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getBaseContext(), EducationDetailActivity.class);


                intent.putExtra("education_url",  educations.get(position).getUrl());
                intent.putExtra("education_title", educations.get(position).getTitle());
                intent.putExtra("education_id", educations.get(position).getId());
                intent.putExtra("shareContent", educations.get(position).getShareContent());


                intent.putExtra("jump_from_followdepart",jumpFromFollowDepart);

                startActivity(intent);

            }
        });

        educationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                operationType = 1;
                showDeleteMenu(position, operationType);
                return true;
            }
        });

        // First load; firstResume keeps the following onResume from repeating it.
        loadDepart();




    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // After the first resume, every return to this screen reloads, so edits made on the
        // notice, intro or education screens appear.
        if (!firstResume) {
            loadDepart();
        }

        firstResume = false;


        // The global flag is read and cleared on every resume; when set it triggers its own
        // loadDepart call independent of the one above.
        if (UserAppRefreshInfo.getInstance().isRefreshFollowDepart()) {
            loadDepart();
            UserAppRefreshInfo.getInstance().setRefreshFollowDepart(false);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View v) {
        // The same permission gate covers every click target this listener handles.
        if (!hasPermission) {
            ToastUtils.showToast(this, getString(R.string.no_permission));
            return;
        }

        switch (v.getId()) {


            case R.id.ll_info:
                showPhotoPicker();
                break;


            case R.id.tv_introduction:
                Intent intent = new Intent(getBaseContext(), FollowUpIntroActivity.class);
                // If the department has not loaded yet, the intro screen opens without the current
                // text.
                if (departInfo != null) {
                    intent.putExtra("dep_intro", departInfo.getIntro());
                }
                startActivity(intent);
                break;
            case R.id.ll_placard:
                // Opens the notice screen with no notice extras, unlike the item-tap path, which
                // passes an id and text.
                startActivity(new Intent(getBaseContext(), FollowUpNoticeActivity.class));
                break;
            case R.id.ll_patient_education:
                // The ids of the current educations are sent so the picker knows which are already
                // attached. For example, two items with ids a and b give "data" = [a, b]. "from"
                // and "data" are added only when the list is non-empty.
                ArrayList<String> educationList = new ArrayList<String>();
                Intent intent2 = new Intent(activity, PatientEducationActivity.class);

                intent2.putExtra("is_double_selected_mode", true);

                if (educations != null && educations.size()!= 0) {
                    for(int i=0; i<educations.size(); i++) {
                        educationList.add(educations.get(i).getId());
                    }
                    intent2.putExtra("from", "FollowUpDepActivity");
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("data", educationList);
                    intent2.putExtras(bundle);
                }

                startActivity(intent2);
                break;
        }
    }

    /**
     * Sends the id as a GET parameter without a loading dialog. On success the captured item is
     * removed and the list is handed back to the adapter; a failure shows nothing.
     */
    private void deleteEducation(final int index) {
        String url = "https://api.followup.example/patientsedu/PatientsEduGroupDel";

        // The item is captured when the menu is shown, so a reload before the reply can't make the
        // removal hit a different one.
        final DepartInfo.PatientEducation education = educations.get(index);
        HttpRequests.getInstance().getRequest(url).addParams("id", education.getId()).build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                return null;
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object o) {
                educations.remove(education);
                educationAdapter.setEducations(educations);
            }
        });
    }

    /**
     * Does nothing before department info exists. The picture is loaded with Glide,
     * circle-cropped, and uses icon_dep both while loading and on error.
     */
    private void bindDepartInfo() {
        if (departInfo == null) {
            return;
        }

        hospitalText.setText(departInfo.getHospital());
        departText.setText(departInfo.getSection());
        introText.setText(departInfo.getIntro());

        Glide.with(this).load(Uri.parse(departInfo.getPic())).transform(new CircleCropTransformation(this)).placeholder(R.mipmap.icon_dep).error(R.mipmap.icon_dep).crossFade().into(departImage);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the last department request if one was made, so a late reply is not delivered to
        // the finished screen.
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

    /**
     * Returns silently with no loading dialog when no user is logged in. Otherwise the dialog
     * shown here is dismissed on both failure and success.
     */
    private void loadDepart() {
        UserInfo userInfo = GalvaVexApp.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        showLoading("请稍候...");

        String url = "https://api.followup.example/Departments/Depart";
        // Loading needs a logged-in user, checked above. The call is kept so onDestroy can cancel it.
        requestCall = HttpRequests.getInstance().getRequest(url).addParams("gid", userInfo.getGroup_id()).build();
        if (requestCall != null) {
            requestCall.execute(new DepartInfoParser() {
                @Override
                public void onFailure() {
                    dismissLoading();
                }

                @Override
                public void onSuccess(DepartInfoResponse response) {
                    dismissLoading();
                    // Success replaces the department and all three lists at once; the adapters
                    // are given the new list objects.
                    departInfo = response.getDepartInfo();
                    bindDepartInfo();

                    outTimes = response.getOutTimeList();
                    outTimeAdapter.setItems(outTimes);

                    notices = response.getNoticeList();
                    noticeAdapter.setNotices(notices);

                    educations = response.getEducationList();

                    // The spacer is shown when there are no educations (null or empty) and hidden
                    // otherwise.
                    if (educations == null || educations.size() == 0) {
                        findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.bottom_space).setVisibility(View.GONE);
                    }

                    educationAdapter.setEducations(educations);
                }
            });
        }
    }

    /**
     * The notice object is captured before the request so the removal on success targets it by
     * identity, not by position. The adapter is then told its data changed.
     */
    private void deleteNotice(final int index, final String noticeId) {
        final DepartInfo.DepNotice notice = notices.get(index);
        showLoading(getString(R.string.please_wait));
        String url = "https://api.followup.example/mgnotice/Notice_del";
        HttpRequests.getInstance().getRequest(url).addParams("notice_id", noticeId).build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();

                notices.remove(notice);
                noticeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera request: on success the temp file the camera wrote is uploaded,
        // otherwise the empty temp file is deleted so it does not pile up.
        if (requestCode == Constant.REQUEST_CAMERA) {
            if (resultCode == FollowUpDepActivity.RESULT_OK) {
                if (photoFile != null) {
                    uploadAvatar(photoFile.getAbsolutePath());
                }
            } else {
                if (photoFile != null && photoFile.exists()) {
                    photoFile.delete();
                }
            }
        } else if (requestCode == Constant.REQUEST_ALUM) {
            if (resultCode == FollowUpDepActivity.RESULT_OK) {
                // An album pick uploads the path returned in "select_result"; a cancelled pick
                // does nothing.
                uploadAvatar(data.getStringExtra("select_result"));
            }
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Runs only when some app can handle image capture, otherwise it shows a toast. The
        // FileProvider authority must match the app's declared provider, and the write grant lets
        // the camera app write into photoFile.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            photoFile = FileUtils.createTmpFile(getBaseContext());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.galvavex.assistant.fileprovider", photoFile));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, Constant.REQUEST_CAMERA);
        } else {
            ToastUtils.showToast(getBaseContext(), getString(R.string.msg_no_camera));
        }
    }

    private void showPhotoPicker() {
        String[] menus = getResources().getStringArray(R.array.pop_photo);
        new CommonPhotoDialog(this, menus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog tags each menu entry with its index: 0 opens the camera, 1 opens the
                // album picker, and any other index is ignored.
                int index = (int) v.getTag();
                switch (index) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        Intent intent = new Intent(getBaseContext(), ImageSelectedActivity.class);
                        intent.putExtra("show_camera", false);
                        intent.putExtra("show_camera", false);
                        // Single selection is asked for here, which is what the
                        // "select_result" string read in onActivityResult expects.
                        intent.putExtra("select_count_mode", Constant.MODE_SINGLE);
                        startActivityForResult(intent, Constant.REQUEST_ALUM);
                        break;
                }
            }
        }).show();
    }

    /**
     * The parameter is a path and shadows the field of the same name. The image is compressed by
     * FileHelper and posted as the multipart field "avatar", and success reloads the page so the
     * new picture shows.
     */
    private void uploadAvatar(String photoFile) {
        showLoading(getString(R.string.uploading));

        String url = "https://api.followup.example/departments/departavatar";
        PostFormBuilder postFormBuilder = HttpRequests.getInstance().postRequest(url);
        postFormBuilder.addFile("avatar", FileHelper.getFileName(photoFile), FileHelper.compressLargeImage(Uri.parse(photoFile)));

        postFormBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void inProgress(float v) {
                super.inProgress(v);
                // Fraction to percent, e.g. 0.42 becomes 42 and is shown as progress; values of 5
                // or less are not shown, and 100 switches the dialog to the upload-finished text.
                // 0.999 truncates to 99.
                int progress = (int) (v * 100);
                if (progress == 100) {
                    updateLoadingText(getString(R.string.upload_finish));
                } else if (progress > 5) {
                    updateLoadingProgress(progress);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();

                loadDepart();
            }
        });
    }

    private void showDeleteMenu(final int position, final int type) {
        // Deleting needs permission. The position and list type are captured when the menu is
        // built and used when "删除" is tapped: 0 deletes a notice, 1 an education.
        if (!hasPermission) {
            ToastUtils.showToast(this, getString(R.string.no_permission));
            return;
        }
        String[] operations = {"删除"};

        ContextMenuDialog contextMenuDialog = new ContextMenuDialog(this, operations, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (type) {
                    case 0:
                        DepartInfo.DepNotice notice = notices.get(position);
                        deleteNotice(position, notice.getId());
                        break;
                    case 1:
                        deleteEducation(position);
                        break;
                    default:
                        break;
                }
            }
        });
        contextMenuDialog.show();
    }
}
