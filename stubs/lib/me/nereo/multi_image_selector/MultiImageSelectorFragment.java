// Small replacement for the MultiImageSelector library: a grid of the device's images, newest
// first, with an optional camera cell, single or multiple pick and a folder filter.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.FileUtils;

/**
 * Reads its options from the fragment arguments in onCreateView, so arguments must be set and the
 * hosting activity must implement Callback, or the read or the cast throws.
 */
public class MultiImageSelectorFragment extends Fragment {

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 100;

    private Callback callback;
    private int maxCount;
    private boolean multiMode;
    private boolean showCamera;
    private boolean savePhoto;
    private final ArrayList<String> resultList = new ArrayList<>();

    private final List<String> allImages = new ArrayList<>();
    private final Map<String, List<String>> folders = new LinkedHashMap<>();
    private final List<String> shownImages = new ArrayList<>();
    private ImageGridAdapter adapter;
    private File tmpFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callback = (Callback) getActivity();
        Bundle args = getArguments();
        maxCount = args.getInt("max_select_count", 9);
        // Any select_count_mode other than 0 means multiple pick, and default_result is kept only
        // in that mode.
        multiMode = args.getInt("select_count_mode", 1) != MODE_SINGLE;
        showCamera = args.getBoolean("show_camera", true);
        savePhoto = args.getBoolean("save_photo", false);
        ArrayList<String> defaults = args.getStringArrayList("default_result");
        resultList.clear();
        if (multiMode && defaults != null) {
            resultList.addAll(defaults);
        }

        int spacing = dp(2);
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setBackgroundColor(Color.BLACK);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, position 0 is the camera and image i sits at
                // position i+1, which getItem undoes.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    selectImage(adapter.getItem(position));
                }
            }
        });

        loadImages();
        return gridView;
    }

    private void loadImages() {
        allImages.clear();
        folders.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            // Queries the media store on the calling thread, newest DATE_ADDED first; paths whose
            // file no longer exists are skipped, and each kept path is also filed under its parent
            // folder.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    allImages.add(path);
                    String folder = new File(path).getParent();
                    List<String> images = folders.get(folder);
                    if (images == null) {
                        images = new ArrayList<>();
                        folders.put(folder, images);
                    }
                    images.add(path);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        showImages(allImages);
    }

    private void showImages(List<String> images) {
        shownImages.clear();
        shownImages.addAll(images);
        adapter.notifyDataSetChanged();
    }

    private void selectImage(String path) {
        if (!multiMode) {
            if (callback != null) {
                callback.onSingleImageSelected(path);
            }
        } else if (resultList.contains(path)) {
            resultList.remove(path);
            adapter.notifyDataSetChanged();
            if (callback != null) {
                callback.onImageUnselected(path);
            }
        } else if (resultList.size() >= maxCount) {
            Toast.makeText(getActivity(), "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            resultList.add(path);
            adapter.notifyDataSetChanged();
            if (callback != null) {
                callback.onImageSelected(path);
            }
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            tmpFile = FileUtils.createTmpFile(getActivity());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", tmpFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(getActivity(), "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // tmpFile is cleared before use so a repeated result cannot report the same shot twice; a
        // cancelled shot deletes its file.
        if (requestCode != REQUEST_CAMERA || tmpFile == null) {
            return;
        }
        File file = tmpFile;
        tmpFile = null;
        if (resultCode != Activity.RESULT_OK) {
            file.delete();
            return;
        }
        if (savePhoto) {
            try {
                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onCameraShot(file);
        }
    }

    public void showFolderPopuWindow() {
        if (getView() == null) {
            return;
        }
        final List<String> keys = new ArrayList<>(folders.keySet());
        List<String> names = new ArrayList<>();
        names.add("所有图片 (" + allImages.size() + ")");
        for (String folder : keys) {
            names.add(new File(folder).getName() + " (" + folders.get(folder).size() + ")");
        }
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        final PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                getView().getHeight() * 2 / 3, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImages(position == 0 ? allImages : folders.get(keys.get(position - 1)));
                popup.dismiss();
            }
        });
        popup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownImages.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            return showCamera ? (position == 0 ? null : shownImages.get(position - 1)) : shownImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = ((GridView) parent).getColumnWidth();
            if (getItemViewType(position) == 0) {
                TextView cameraView = convertView != null ? (TextView) convertView : new TextView(getActivity());
                cameraView.setText("拍摄照片");
                cameraView.setTextColor(Color.WHITE);
                cameraView.setGravity(Gravity.CENTER);
                cameraView.setBackgroundColor(0xFF555555);
                cameraView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
                return cameraView;
            }
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(getActivity());
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView checkView = new TextView(getActivity());
                checkView.setGravity(Gravity.CENTER);
                checkView.setTextColor(Color.WHITE);
                int mark = dp(24);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.END);
                params.setMargins(0, dp(4), dp(4), 0);
                cell.addView(checkView, params);
            }
            cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
            String path = getItem(position);
            ImageView imageView = (ImageView) cell.getChildAt(0);
            TextView checkView = (TextView) cell.getChildAt(1);
            Glide.with(MultiImageSelectorFragment.this).load(new File(path)).centerCrop().into(imageView);
            if (multiMode) {
                boolean checked = resultList.contains(path);
                checkView.setVisibility(View.VISIBLE);
                checkView.setText(checked ? "✓" : "");
                checkView.setBackgroundColor(checked ? 0xFF2D8CF0 : 0x80000000);
                imageView.setColorFilter(checked ? 0x66000000 : Color.TRANSPARENT);
            } else {
                checkView.setVisibility(View.GONE);
            }
            return cell;
        }
    }
}
