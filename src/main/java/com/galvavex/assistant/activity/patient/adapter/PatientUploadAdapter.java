/*
 * Binds a list of patient uploads to rows that show the checklist type, the exam date, an optional
 * comment with a bold label, a record action that depends on status, and a grid of image
 * thumbnails. Selection is kept as a list of upload ids that survives data and edit-mode changes.
 * Row checkboxes and applySelectionAction change that list and report the count and an
 * all-selected flag to the listener, while clearSelection empties it silently. Record-case taps
 * are passed to the hosting PatientUploadActivity, which is held weakly, and thumbnail taps open
 * GalleryActivity with the upload's full-size URLs.
 */
package com.galvavex.assistant.activity.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavex.assistant.R;
import com.galvavex.assistant.activity.patient.PatientUploadActivity;
import com.galvavex.assistant.activity.photo.GalleryActivity;
import com.galvavex.assistant.data.PatientInfo;
import com.galvavex.assistant.data.PatientUpload;
import com.galvavex.assistant.utils.PreferenceUtils;
import com.galvavex.assistant.utils.ScreenUtils;
import com.galvavex.assistant.view.ExtraGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatientUploadAdapter extends BaseAdapter {
    private OnSelectionChangedListener listener;
    private Context context;
    private List<PatientUpload> uploads;
    /**
     * Ids of the selected uploads, kept free of duplicates because every add checks contains
     * first; setUploads and setEditMode leave it untouched.
     */
    private List<String> selectedIds;
    /**
     * Holds the "structure_window" preference, re-read on each record tap; 0 means the structure
     * dialog has not been shown yet, 1 means it has.
     */
    private int structureWindowState = 0;  //0:未显示 1：显示
    /**
     * When true, each row shows its checkbox instead of the factor layout.
     */
    private boolean editMode;
    /**
     * Codes accepted by applySelectionAction; any other value changes nothing but still notifies
     * the listener and redraws.
     */
    public static final int SELECT_ALL_ACTION = 0x1001;
    public static final int CLEAR_ALL_ACTION = 0x1002;
    WeakReference<PatientUploadActivity> activityRef;

    public interface OnSelectionChangedListener{
        void onSelectionChanged(int count, boolean isAll);
    }

    /**
     * The context is cast to PatientUploadActivity for the weak reference, so it must be that
     * activity.
     */
    public PatientUploadAdapter(Context context, OnSelectionChangedListener listener, TextView txt_right) {
        this.activityRef = new WeakReference<>((PatientUploadActivity) context);
        this.context = context;
        this.listener = listener;
        selectedIds = new ArrayList<>();
    }

    public void setUploads(List<PatientUpload> uploads) {
        this.uploads = uploads;
        notifyDataSetChanged();
    }

    public void setUploadsWithEditMode(List<PatientUpload> uploads, boolean editMode) {
        this.editMode = editMode;
        this.uploads = uploads;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    /**
     * SELECT_ALL_ACTION adds the id of every current upload not already present, so earlier
     * selections stay, and CLEAR_ALL_ACTION empties the list. The listener then gets the size and
     * whether it equals getCount, e.g. 3 ids with 3 rows gives (3, true), and the redraw makes the
     * checkboxes follow.
     */
    public void applySelectionAction(int actionId) {
        switch (actionId) {
            case SELECT_ALL_ACTION:
                for (PatientUpload upload : uploads) {
                    if (!selectedIds.contains(upload.getId())) {
                        selectedIds.add(upload.getId());
                    }
                }
                break;
            case CLEAR_ALL_ACTION:
                for (PatientUpload upload : uploads) {
                    selectedIds.clear();
                }
                break;
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size(), selectedIds.size() == getCount());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setUploads is
        // called.
        return uploads == null ? 0 : uploads.size();
    }

    public PatientUpload getUpload(int position) {
        return uploads.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getUpload(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UploadItemHolder holder;
        // Holder pattern: views are looked up once per inflated row and reused through the tag
        // when the row is recycled.
        if (view == null) {
            holder = new UploadItemHolder();
            view = View.inflate(context, R.layout.item_patient_upload_list, null);
            holder.checklistName = (TextView) view.findViewById(R.id.tv_checklistname);
            holder.date = (TextView) view.findViewById(R.id.tv_date);
            holder.descView = (TextView) view.findViewById(R.id.tv_desc);
            holder.recordCaseView = (TextView) view.findViewById(R.id.tv_recordCase);  //记录病历
            holder.recordingView = (TextView) view.findViewById(R.id.tv_recording); //录入病历中
            holder.recordFinishView = (TextView) view.findViewById(R.id.tv_recordFinish);
            holder.selectBox = (CheckBox) view.findViewById(R.id.cb_select);
            holder.factorLayout = (FrameLayout) view.findViewById(R.id.fl_RecordFactor);
            holder.dividerLine = view.findViewById(R.id.listView_line);
            holder.imageGrid = (ExtraGridView) view.findViewById(R.id.gridview);
            view.setTag(holder);
        } else {
            holder = (UploadItemHolder) view.getTag();
        }
        // The old listener is detached before setChecked further down; otherwise restoring a
        // recycled row's state would fire the previous row's listener and add or remove the wrong
        // upload id.
        holder.selectBox.setOnCheckedChangeListener(null);
        final PatientUpload upload = getUpload(position);
        holder.checklistName.setText(upload.getCase_list_type());
        holder.date.setText("检查日期：" + upload.getCase_time_str());
        // When the comment is empty the text is cleared, so a recycled row never keeps the
        // description of the row it last showed.
        if (!TextUtils.isEmpty(upload.getCase_comment())) {
            String paStr = "患者备注：" + upload.getCase_comment();
            SpannableString spanString = new SpannableString(paStr);
            // The label prefix is five characters. Bold covers the first four (0 to 4), and normal
            // starts at 5, after the colon, for the comment's length. For example, a 3-character
            // comment gives an 8-character string with spans [0,4) and [5,8).
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.NORMAL), 5, 5 + upload.getCase_comment().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.descView.setText(spanString);
        } else {
            holder.descView.setText("");
        }
        // Statuses 1, 2 and 3 each make exactly one of the three record views visible; only status
        // 1 gets a click handler.
        if (upload.getStatus() == 1) {
            //待录入
            holder.recordFinishView.setVisibility(View.GONE);
            holder.recordingView.setVisibility(View.GONE);
            holder.recordCaseView.setVisibility(View.VISIBLE);
            holder.recordCaseView.setText("录入病历");
            holder.recordCaseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PatientUploadActivity activity = activityRef.get();
                    PatientInfo patient = activity.getPatientInfo();
                    // A tap needs a linked patient; an empty pid or "0" opens the associate dialog
                    // instead.
                    if (!TextUtils.isEmpty(patient.getPid()) && !TextUtils.equals("0", patient.getPid())) {
                        structureWindowState = PreferenceUtils.getInt(context, "structure_window", 0);
                        // The first tap ever shows the structure dialog and saves 1, so every
                        // later tap goes straight to inputCase with 1 as its second argument.
                        if (structureWindowState == 0) {
                            activity.showStructureDialog(upload.getId());
                            structureWindowState = 1;
                            PreferenceUtils.putInt(context, "structure_window", 1);
                        } else {
                             activity.inputCase(upload.getId(), 1);
                        }
                    } else {        //未关联
                        activity.showAssociateDialog();
                    }
                }
            });
        } else if (upload.getStatus() == 2) {
            //录入中
            holder.recordCaseView.setVisibility(View.GONE);
            holder.recordFinishView.setVisibility(View.GONE);
            holder.recordingView.setVisibility(View.VISIBLE);
            holder.recordingView.setText("录入病历中");
        } else if (upload.getStatus() == 3) {
            //录入完成
            holder.recordCaseView.setVisibility(View.GONE);
            holder.recordingView.setVisibility(View.GONE);
            holder.recordFinishView.setVisibility(View.VISIBLE);
            holder.recordFinishView.setText("完成录入");
        }
        // Edit mode shows the checkbox and hides the factor layout; outside edit mode it is the
        // other way round.
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.factorLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // The checked state comes from selectedIds, not from the recycled view, so it matches the
        // upload now bound to this row.
        holder.selectBox.setChecked(selectedIds.contains(upload.getId()));
        // A fresh thumbnail adapter is built on every bind, so the grid always matches this row's
        // upload.
        holder.imageGrid.setAdapter(new ThumbnailAdapter(upload.getImg_url()));
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the id once and unchecking removes it. The listener then gets the
                // new count and whether every row is selected.
                if (isChecked) {
                    if (!selectedIds.contains(upload.getId())) {
                        selectedIds.add(upload.getId());
                    }
                } else {
                    selectedIds.remove(upload.getId());
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedIds.size(), selectedIds.size() == getCount());
                }
            }
        });
        // The last row uses INVISIBLE rather than GONE, so its divider keeps its space but is not
        // drawn.
        if (position == getCount() - 1) { //去除底部下划线
            holder.dividerLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);   //有下划线
        }
        return view;
    }
    /**
     * 图片信息
     */
    class ThumbnailAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> imageData;
        private int itemSize;
        private ArrayList<String> thumbnailUrls;
        private ArrayList<String> fullImageUrls;
        /**
         * Each image map is split by its "smImg" and "bigImg" keys into two parallel lists, so
         * index i in both lists refers to the same image. A null list gives zero thumbnails.
         */
        public ThumbnailAdapter(ArrayList<Map<String,String>> imageData) {
            this.imageData = imageData;
            itemSize = computeItemSize();
            thumbnailUrls = new ArrayList<>();
            fullImageUrls = new ArrayList<>();
            if (imageData != null) {
                for (Map<String, String> item : imageData) {
                    String thumbnailUrl = item.get("smImg");
                    String fullImgUrl = item.get("bigImg");
                    thumbnailUrls.add(thumbnailUrl);
                    fullImageUrls.add(fullImgUrl);
                }
            }
        }
        /**
         * Splits the usable width into three equal square cells: the screen width minus the left
         * margin, twice the padding and twice the line size. For example, 1080 − 30 − 2×20 − 2×2 =
         * 1006, and 1006 / 3 = 335 px.
         */
        private int computeItemSize() {
            int width = ScreenUtils.getScreenWidth(context);
            return (int) ((width - context.getResources().getDimensionPixelOffset(R.dimen.upload_item_margin_left) - context.getResources().getDimensionPixelOffset(R.dimen.item_padding)*2) -context.getResources().getDimensionPixelOffset(R.dimen.line_hight)*2) / 3;
        }

        @Override
        public int getCount() {
            return thumbnailUrls == null ? 0 : thumbnailUrls.size();
        }
        public String getThumbnailUrl(int position) {
            return thumbnailUrls.get(position);
        }
        @Override
        public Object getItem(int position) {
            return getThumbnailUrl(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_list, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumb);
                // The square size is applied only when a cell is inflated, since recycled cells
                // already carry it.
                holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            // Glide loads the thumbnail again on every bind, so a recycled cell gets this
            // position's image.
            Glide.with(context).load(Uri.parse(getThumbnailUrl(position))).centerCrop().crossFade().into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery receives every full-size URL of this upload under
                    // "default_list", the extra it reads as its page list.
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putStringArrayListExtra("default_list", fullImageUrls);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /**
     * holder
     */
    class UploadItemHolder {
        TextView checklistName;
        TextView date;
        TextView recordCaseView;
        TextView recordingView;
        TextView recordFinishView;
        TextView descView;
        ExtraGridView imageGrid;
        CheckBox selectBox;
        FrameLayout factorLayout;
        View dividerLine;
    }
    class ImageViewHolder{
        private ImageView thumbnail;
    }
    /**
     * Joins the selected ids with commas and drops the trailing comma; for example ["a","b"] gives
     * "a,b", and an empty selection gives "".
     */
    public String getSelectedIdsString(){
        StringBuilder idBuilder = new StringBuilder();
        for (String id : selectedIds) {
            idBuilder.append(id).append(",");
        }
        if (idBuilder.length() > 0) idBuilder.deleteCharAt(idBuilder.length()-1);
        return idBuilder.toString();
    }
}
