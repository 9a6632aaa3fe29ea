/*
 * Shows a list of photo-upload records for a case, one row per upload, each with a status line, a
 * date line and a grid of thumbnails. Each row's numeric status decides its look and actions.
 * Status 0 and 1 rows show server images from small/big URL maps; any other status shows local
 * file paths. The hosting screen feeds in progress through addUpload, updateUploadState and
 * setCurrentState, and the list redraws after each. Row buttons let the user confirm a delete sent
 * to the server, or restart a failed upload through UploadIntentService and the stored upload list
 * that PhotoUploadStore keeps per pid.
 */
package com.galvavex.assistant.activity.cases.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.cases.PhotoListActivity;
import com.galvavex.assistant.activity.photo.GalleryActivity;
import com.galvavex.assistant.common.InputDialog;
import com.galvavex.assistant.data.PhotoHistory;
import com.galvavex.assistant.data.PhotoHistoryTitle;
import com.galvavex.assistant.data.PhotoUploadBean;
import com.galvavex.assistant.data.UserAppRefreshInfo;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.http.parser.BaseResponseParser;
import com.galvavex.assistant.service.UploadIntentService;
import com.galvavex.assistant.utils.DateUtils;
import com.galvavex.assistant.utils.DensityUtils;
import com.galvavex.assistant.utils.ImageLoader;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.galvavex.assistant.view.ExtraGridView;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter for upload records. Its methods assume the Context is a PhotoListActivity, because
 * an emptied list is reported back to that activity by a cast.
 */
public class PhotoHistoryAdapter extends BaseAdapter {

    /**
     * Backing list, newest first after addUpload; setHistories replaces it with the caller's own
     * list rather than a copy.
     */
    private List<PhotoHistory> histories = new ArrayList<>();
    private Context context;
    /**
     * Signed-in user, read once at construction, used to decide whether a row's delete icon may
     * appear.
     */
    private UserInfo userInfo;
    private InputDialog confirmDialog;
    /**
     * Which delete button opened the confirm dialog: 0 for the row's delete icon, 1 for the delete
     * text inside the failed-upload panel.
     */
    private int pendingAction;
    /**
     * Last upload bean passed to addUpload or updateUploadState.
     */
    private PhotoUploadBean pendingUpload;
    /**
     * Numeric status of the row bound most recently, or the value last given to updateUploadState
     * or setCurrentState; each getView call overwrites it.
     */
    private int currentState;


    public PhotoHistoryAdapter(Context context) {
        this.context = context;
        userInfo = GalvaVexApp.getInstance().getUserInfo();
    }

    public void setHistories(List<PhotoHistory> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list passed to setHistories counts as empty, so the ListView never calls getView
        // against it.
        return histories == null ? 0 : histories.size();
    }

    public PhotoHistory getHistory(int i) {
        return histories.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getHistory(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Binds one upload record, reusing the recycled row's ItemHolder. The click listeners are set
     * again on every bind so they capture this call's position and holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_list_title, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.msgText = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.gridView = (ExtraGridView) convertView.findViewById(R.id.gridview);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
            holder.failLayout = (LinearLayout) convertView.findViewById(R.id.ll_upload_fail);
            holder.reuploadText = (TextView) convertView.findViewById(R.id.tv_reupload);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Status 0 to 4 come from the title's is_input string: 0 being entered, 1 entry complete,
        // 2 upload failed, 3 uploading, 4 upload succeeded.
        PhotoHistory history = getHistory(position);
        PhotoHistoryTitle title = history.getTitle();
        // Default date line built from the server's add time; local rows replace it below.
        holder.dateText.setText(title.getAddtimeStr() + "  哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈上传");

        // currentState is one field shared by every row, so it holds whatever the last bound row
        // set. An is_input that is empty or not numeric is shown as a failed upload.
        try {
            currentState = Integer.parseInt(title.getIs_input());
        } catch (NumberFormatException e) {
            currentState = 2;
        }
        updateStatusView(holder.msgText, currentState, holder.failLayout, holder.deleteIcon);

        // Uses the raw string rather than the parsed state, so a value such as "01" parses to
        // state 1 yet still takes the local-image branch.
        if (TextUtils.equals(title.getIs_input(), "0") || TextUtils.equals(title.getIs_input(), "1")) {
            holder.gridView.setAdapter(new RemoteImageAdapter(history.getImg_url()));
        } else {
            holder.gridView.setAdapter(new LocalImageAdapter(history.getList()));
            // Local rows use the timeMark in milliseconds divided down to seconds, plus the
            // uploader's nickname. For example, a timeMark of "5000" is formatted as 5 seconds.
            holder.dateText.setText(DateUtils.formatDateTime(Long.parseLong(title.getTimeMark()) / 1000) + "  " + title.getNickName() + "上传");
        }

        // 删除按钮：仅本人上传、非失败状态且上传十分钟内显示
        long now = System.currentTimeMillis() / 1000;
        // This runs after updateStatusView, which makes the icon visible for every state except 2,
        // so the ownership and age test has the final say. With now minus addtime at 600 the icon
        // shows; at 601 it is hidden.
        if (TextUtils.equals(userInfo.getUserid(), title.getUserid()) && currentState != 2) {
            holder.deleteIcon.setVisibility(now - title.getAddtime() <= 600 ? View.VISIBLE : View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // The row's own delete icon goes to deleteCase through the confirm dialog.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 0;
                showDeleteConfirm(position, pendingAction);
            }
        });
        // The delete text in the failed-upload panel goes to deleteHistory, which also clears the
        // stored upload entry.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 1;
                showDeleteConfirm(position, pendingAction);
            }
        });
        // Retries a failed upload. Nothing happens unless both pid and sign are present, since the
        // upload service is given both.
        holder.reuploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoHistory history = histories.get(position);
                String pid = history.getPid();
                String sign = history.getSign();
                String timeMark = history.getTitle().getTimeMark();
                if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(sign)) {
                    return;
                }
                Intent intent = new Intent(context, UploadIntentService.class);
                intent.setAction("intentservice.action.UPLOAD_IMAGE");
                intent.putStringArrayListExtra("default_list", history.getList());
                intent.putExtra("pid", pid);
                intent.putExtra("sign", sign);
                intent.putExtra("timemark", timeMark);
                context.startService(intent);

                // The row is switched to uploading (3) in memory straight away, so a rebind before
                // the service reports back still shows it as uploading.
                holder.failLayout.setVisibility(View.GONE);
                history.getTitle().setIs_input("3");
                updateStatusView(holder.msgText, 3, holder.failLayout, holder.deleteIcon);

                // Broadcasts state 3 keyed by pid, so receivers of upload results see the retry
                // start.
                Intent uploadResultReceiver = new Intent("intentservice.UPLOAD_RESULT");
                uploadResultReceiver.putExtra("id", pid);
                uploadResultReceiver.putExtra("intentservice.extra.UPLOAD_STATE", 3);
                context.sendBroadcast(uploadResultReceiver);

                // Marks only the first stored entry whose timeMark matches this row as state "3".
                // A missing list is saved back as an empty one.
                ArrayList<PhotoUploadBean> uploadList = PhotoUploadStore.getUploadList(pid);
                if (uploadList == null) {
                    uploadList = new ArrayList<>();
                }
                for (int i = 0; i < uploadList.size(); i++) {
                    if (uploadList.get(i).getTimeMark().equals(history.getTitle().getTimeMark())) {
                        uploadList.get(i).setState("3");
                        break;
                    }
                }
                PhotoUploadStore.saveUploadList(uploadList, pid);
            }
        });
        return convertView;
    }

    /**
     * Resets the fail panel to hidden and the delete icon to visible, then styles the status text
     * for the given state. Each state gets its own text, color and 15dp left icon; an unknown
     * state leaves the text as it was. State 2 shows the retry/delete panel and hides the icon.
     */
    private void updateStatusView(TextView msgText, int state, LinearLayout failLayout, ImageView deleteIcon) {
        failLayout.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        if (state == 0) {
            msgText.setText("正在录入中...");
            msgText.setTextColor(context.getResources().getColor(R.color.image_recording_text));
            Drawable drawable = context.getResources().getDrawable(R.drawable.case_uplpad_inputing);
            assert drawable != null;
            drawable.setBounds(0, 0, DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(15.0F));
            msgText.setCompoundDrawables(drawable, null, null, null);
        } else if (state == 1) {
            msgText.setText("完成录入");
            msgText.setTextColor(context.getResources().getColor(R.color.image_finish_text));
            Drawable drawable = context.getResources().getDrawable(R.drawable.case_uplpad_success);
            assert drawable != null;
            drawable.setBounds(0, 0, DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(15.0F));
            msgText.setCompoundDrawables(drawable, null, null, null);
        } else if (state == 2 || TextUtils.equals("" + state, "")) {
            msgText.setText("图片上传失败");
            msgText.setTextColor(context.getResources().getColor(R.color.image_fail_text));
            Drawable drawable = context.getResources().getDrawable(R.drawable.case_uplpad_error);
            assert drawable != null;
            drawable.setBounds(0, 0, DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(15.0F));
            msgText.setCompoundDrawables(drawable, null, null, null);
            failLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        } else if (state == 3) {
            msgText.setText("图片上传中...");
            msgText.setTextColor(context.getResources().getColor(R.color.image_uploading_text));
            Drawable drawable = context.getResources().getDrawable(R.drawable.case_uplpad_medium);
            assert drawable != null;
            drawable.setBounds(0, 0, DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(15.0F));
            msgText.setCompoundDrawables(drawable, null, null, null);
        } else if (state == 4) {
            msgText.setText("图片上传成功！");
            msgText.setTextColor(context.getResources().getColor(R.color.image_sucess_text));
            Drawable drawable = context.getResources().getDrawable(R.drawable.case_uplpad_success);
            assert drawable != null;
            drawable.setBounds(0, 0, DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(15.0F));
            msgText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Called with upload progress. The state is written as a string onto the first title whose
     * timeMark matches the bean, and the redraw then parses it back in getView. A null bean is
     * ignored; if no title matches, only the redraw happens.
     */
    public void updateUploadState(int state, PhotoUploadBean uploadBean) {
        if (uploadBean == null) {
            return;
        }
        currentState = state;
        pendingUpload = uploadBean;
        for (int i = 0; i < histories.size(); i++) {
            PhotoHistoryTitle title = histories.get(i).getTitle();
            if (TextUtils.equals(uploadBean.getTimeMark(), title.getTimeMark())) {
                title.setIs_input("" + state);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts a new record at the top with status "3" (uploading), built from the bean's timeMark,
     * name, result paths, pid and sign. It goes through setHistories so the list redraws.
     */
    public void addUpload(PhotoUploadBean uploadBean) {
        pendingUpload = uploadBean;
        ArrayList<String> paths = uploadBean.getResultList();
        PhotoHistoryTitle title = new PhotoHistoryTitle(uploadBean.getTimeMark(), "3", uploadBean.getName());
        PhotoHistory photoHistory = new PhotoHistory(title, paths, uploadBean.getPid(), uploadBean.getSign());
        histories.add(0, photoHistory);
        setHistories(histories);
    }

    /**
     * Sets the shared state and redraws. Each redrawn row then parses its own state again, so this
     * value does not outlive the next bind.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        notifyDataSetChanged();
    }

    /**
     * Server delete for the failed-upload panel. From showDeleteConfirm it arrives with type 1, so
     * the request carries type "2"; type 0 would send "1".
     */
    private void deleteHistory(final int position, final int type) {
        final PhotoHistory history = histories.get(position);
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.casehub.example/caseImgs/CaseImgDel");
        getBuilder.addParams("c_id", history.getTitle().getId());
        if (type == 0) {
            getBuilder.addParams("type", "1");
        } else {
            getBuilder.addParams("type", "2");
        }
        getBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Removes by the position captured when the dialog opened, after the request
                // succeeds.
                histories.remove(position);
                if (type == 1) {
                    ArrayList<PhotoUploadBean> uploadResult = PhotoUploadStore.getUploadList(history.getPid());
                    // Walks backwards so removing an entry does not shift the indexes still to be
                    // checked; every stored entry with this row's timeMark is removed.
                    for (int i = uploadResult.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(uploadResult.get(i).getTimeMark(), history.getTitle().getTimeMark())) {
                            uploadResult.remove(i);
                        }
                    }
                    PhotoUploadStore.saveUploadList(uploadResult, history.getPid());
                    // Flags other screens to reload patient info and the deal mark after a stored
                    // upload is dropped.
                    UserAppRefreshInfo.getInstance().setRefreshPatientInfo(true);
                    UserAppRefreshInfo.getInstance().setRefreshDealMark(true);
                }
                // When the last row is gone the hosting PhotoListActivity re-registers its update
                // receiver; the cast fails for any other Context.
                if (getCount() == 0) {
                    ((PhotoListActivity) context).registerUpdateReceiver();
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Server delete for the row's delete icon, always sent with type "1". On success it drops the
     * row and flags the case database for refresh.
     */
    private void deleteCase(final int position, int type) {
        final PhotoHistory history = histories.get(position);
        GetBuilder getBuilder = HttpRequests.getInstance().getRequest("https://api.casehub.example/caseImgs/CaseImgDel");
        getBuilder.addParams("c_id", history.getTitle().getId());
        getBuilder.addParams("type", "1");
        getBuilder.build().execute(new BaseResponseParser() {
            @Override
            public void onSuccess(BaseResponse response) {
                histories.remove(position);
                if (getCount() == 0) {
                    ((PhotoListActivity) context).registerUpdateReceiver();
                }
                UserAppRefreshInfo.getInstance().setRefreshDeleteCaseDB(true);
                notifyDataSetChanged();

            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Builds a fresh confirm dialog each time, stored in a field so the button listeners can
     * dismiss it. OK sends type 0 to deleteCase and any other type to deleteHistory; cancel only
     * dismisses.
     */
    private void showDeleteConfirm(final int position, final int type) {
        confirmDialog = new InputDialog(context, "", context.getString(R.string.delete_tip));
        confirmDialog.show();
        Button okBtn = (Button) confirmDialog.findViewById(R.id.btn_ok);
        okBtn.setText(context.getString(R.string.btn_delete));
        View cancelBtn = confirmDialog.findViewById(R.id.btn_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                if (type == 0) {
                    deleteCase(position, type);
                } else {
                    deleteHistory(position, type);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Grid adapter for server-side images. Each map supplies a thumbnail URL under "smImg" and a
     * full-size URL under "bigImg", kept in two parallel lists by index.
     */
    class RemoteImageAdapter extends BaseAdapter {

        private ArrayList<Map<String, String>> remoteMaps;
        private int thumbSize;

        private ArrayList<String> smallUrls;
        private ArrayList<String> bigUrls;

        public RemoteImageAdapter(ArrayList<Map<String, String>> remoteMaps) {
            this.remoteMaps = remoteMaps;
            // Computed once per adapter, so every thumbnail in the grid shares one size.
            thumbSize = computeThumbSize();

            smallUrls = new ArrayList<>();
            bigUrls = new ArrayList<>();
            // A null map list leaves both URL lists empty, giving a grid with no cells.
            if (remoteMaps == null) {
                return;
            }
            for (Map<String, String> map : remoteMaps) {
                String small = map.get("smImg");
                String big = map.get("bigImg");
                smallUrls.add(small);
                bigUrls.add(big);
            }
        }

        /**
         * Fits four square thumbnails with three gaps between them across the screen, after
         * padding on both sides. Example: width 1080, padding 30 and gap 10 give (1080 - 60 - 30)
         * / 4 = 247, the remainder being dropped.
         */
        private int computeThumbSize() {
            int totalPadding = context.getResources().getDimensionPixelOffset(R.dimen.item_padding) * 2;
            int imageSpace = context.getResources().getDimensionPixelOffset(R.dimen.line_hight) * 3;
            return (DensityUtils.getScreenWidth(context) - totalPadding - imageSpace) / 4;
        }

        @Override
        public int getCount() {
            return smallUrls == null ? 0 : smallUrls.size();
        }

        public String getSmallUrl(int i) {
            return smallUrls.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getSmallUrl(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RemoteThumbHolder holder;
            if (convertView == null) {
                holder = new RemoteThumbHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_list, null);
                holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
                // Fixed square size is set only when the cell is first inflated; recycled cells
                // keep it.
                holder.thumb.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                convertView.setTag(holder);
            } else {
                holder = (RemoteThumbHolder) convertView.getTag();
            }
            // Loads the small URL center-cropped with a cross-fade; the full-size URLs are used
            // only by the gallery.
            Glide.with(context)
                    .load(Uri.parse(getSmallUrl(position)))
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumb);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到大图界面
                    Intent intent = new Intent(context, GalleryActivity.class);
                    // Passes every full-size URL of this record, not only the tapped one.
                    intent.putStringArrayListExtra("default_list", bigUrls);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class RemoteThumbHolder {
        private ImageView thumb;
    }

    /**
     * Grid adapter for records not yet confirmed by the server, showing images from local paths
     * with the same four-across sizing.
     */
    public class LocalImageAdapter extends BaseAdapter {

        private ArrayList<String> localPaths;
        private int thumbSize;

        public LocalImageAdapter(ArrayList<String> localPaths) {
            this.localPaths = localPaths;
            thumbSize = computeThumbSize();
        }

        private int computeThumbSize() {
            int totalPadding = context.getResources().getDimensionPixelOffset(R.dimen.item_padding) * 2;
            int imageSpace = context.getResources().getDimensionPixelOffset(R.dimen.line_hight) * 3;
            return (DensityUtils.getScreenWidth(context) - totalPadding - imageSpace) / 4;
        }


        @Override
        public int getCount() {
            return localPaths == null ? 0 : localPaths.size();
        }

        public String getPath(int i) {
            return localPaths.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getPath(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            LocalThumbHolder holder;
            if (convertView == null) {
                holder = new LocalThumbHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_list_local, null);
                holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.thumb.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                convertView.setTag(holder);
            } else {
                holder = (LocalThumbHolder) convertView.getTag();
            }
            String path = getPath(position);
            // The launcher icon stands in until the local image is loaded.
            ImageLoader.loadImagePlaceholder(context, path, holder.thumb, R.drawable.ic_launcher);

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转到大图界面
                    Intent intent = new Intent(context, GalleryActivity.class);
                    // The gallery gets every local path of this record, in grid order.
                    intent.putStringArrayListExtra("default_list", localPaths);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    class LocalThumbHolder {
        private ImageView thumb;
    }

    /**
     * View references for one record row, cached in the row's tag so recycled rows skip
     * findViewById.
     */
    static class ItemHolder {
        TextView dateText;
        LinearLayout failLayout;
        ImageView deleteIcon;
        TextView reuploadText;
        TextView deleteText;
        TextView msgText;
        ExtraGridView gridView;
    }

}
