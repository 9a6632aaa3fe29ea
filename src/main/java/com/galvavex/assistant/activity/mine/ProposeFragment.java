/*
 * Collects feedback text, a contact email or phone number and picked images, then posts them as
 * one multipart form and closes the host activity when the server accepts it. Image paths flow
 * from the picker activity back through onActivityResult into selectedImages, which both the
 * horizontal image adapter and submit read. The adapter calls back into onAddClick to open the
 * picker with the current selection, and into onImageClick to open the gallery view. Upload
 * progress from the request drives the loading dialog.
 */
package com.galvavex.assistant.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.BaseFragment;
import com.galvavex.assistant.activity.mine.adapter.ProposeImageAdapter;
import com.galvavex.assistant.activity.photo.GalleryActivity;
import com.galvavex.assistant.activity.photo.ImageSelectedActivity;
import com.galvavex.assistant.data.Constant;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.utils.FileHelper;
import com.galvavex.assistant.utils.ValidateUtils;
import com.galvavex.assistant.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 意见建议
 */
public class ProposeFragment extends BaseFragment implements ProposeImageAdapter.OnImageClickListener{
    /**
     * Passed to the picker as its maximum selection count.
     */
    public static final int MAX_PHOTO_COUNT=9;

    @ViewInject(R.id.et_propose)
    private EditText contentInput;

    @ViewInject(R.id.et_phone)
    private EditText phoneInput;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.tv_commit)
    private TextView commitButton;

    /**
     * Starts empty in onCreateView and is replaced as a whole by each picker result; submit
     * iterates it to attach the files.
     */
    private ArrayList<String> selectedImages;

    private ProposeImageAdapter imageAdapter;

    @Event(type = View.OnClickListener.class,value = R.id.tv_commit)
    private void onClick_btnCommit(View view){
        submit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_propose, null);
        x.view().inject(this,view);

        // Created before the adapter is wired, so submit and the picker intents have a list before
        // any result arrives.
        selectedImages = new ArrayList<>();

        recyclerView.hasFixedSize();
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The horizontal orientation lays the thumbnails out in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        //创建适配器,并且设置
        imageAdapter = new ProposeImageAdapter(getActivity());
        imageAdapter.setOnImageClickListener(this);
        recyclerView.setAdapter(imageAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK ){
            // The returned list replaces the previous selection rather than adding to it, and the
            // same list is handed to the adapter.
            selectedImages = data.getStringArrayListExtra("select_result");
            imageAdapter.setImages(selectedImages);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageClick(View view, int position) {
        Intent intent = new Intent(getActivity(),GalleryActivity.class);
        // The gallery gets the current selection; it is started without a result, so
        // onActivityResult is not called when it closes.
        intent.putStringArrayListExtra("default_list",selectedImages);
        getActivity().startActivity(intent);
    }

    @Override
    public void onAddClick(View view) {
        Intent intent = new Intent(getActivity(), ImageSelectedActivity.class);
        intent.putExtra("select_event_mode",Constant.EVENT_SELECTED_IMG);
        intent.putExtra("max_select_count",MAX_PHOTO_COUNT);
        // Passing the current list gives the picker the earlier choices; its result then replaces
        // the whole selection.
        intent.putExtra("default_list",selectedImages);
        intent.putExtra("jumpFromPropse",true);
        // Any RESULT_OK is treated as a picker result, because the request code is not checked in
        // onActivityResult.
        startActivityForResult(intent, Constant.REQUEST_ALUM);
    }

    private void submit(){
        String content=contentInput.getEditableText().toString();
        String phone=phoneInput.getEditableText().toString();

        // Checks run in order: empty feedback, then empty contact, then a contact that is neither
        // an email nor a phone number; a request is sent only when all three pass.
        if(TextUtils.isEmpty(content))
            ToastUtils.show(getContext(),"请填写你的意见和建议！");
        else if(TextUtils.isEmpty(phone))
            ToastUtils.show(getContext(),"为了方便与您联系，请留下您的联系方式！");
        else{
            boolean isEmail=ValidateUtils.isEmail(phone);
            boolean isPhone=ValidateUtils.isPhone(phone);
            if(isEmail||isPhone){
                showLoading(getString(R.string.uploading));
                PostFormBuilder builder=HttpRequests.getInstance().postRequest("https://api.health-helper.example/Proposal/Proposal")
                    .addParams("phone", phone)
                    .addParams("content", content);
                for(int i=0;i<selectedImages.size();i++){
                    String photoUrl=selectedImages.get(i);
                    // Parts are numbered from one, so the first selected image is sent as img1 and
                    // the third as img3; each is compressed from its URI before it is attached.
                    builder.addFile("img"+(i+1), FileHelper.getFileName(photoUrl), FileHelper.compressLargeImage(Uri.parse(photoUrl)));
                }
                builder.build().execute(new BaseResponseParser() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        dismissLoading();
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The activity can be gone by the time the response arrives, so it is
                            // checked before finishing.
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                    }

                    @Override
                    public void inProgress(float progress) {
                        super.inProgress(progress);

                        // Progress is a fraction: 0.42 becomes 42 and updates the bar, 0.03
                        // becomes 3 and is ignored, and 1.0 becomes 100 and switches to the
                        // finished message.
                        int percentage=(int)(100*progress);
                        if(percentage==100){
                            setLoadingMessage(getString(R.string.upload_finish));
                        }else if(percentage>5){
                            setLoadingProgress(percentage);
                        }
                    }
                });
            }else{
                ToastUtils.show(getContext(),"请正确输入您的邮箱或者手机号码！");
            }
        }
    }
}
