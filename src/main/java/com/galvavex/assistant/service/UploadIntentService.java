/*
 * Runs each upload request on the IntentService worker thread. It first stores a pending record
 * (state "3") under the patient id in PhotoUploadStore and broadcasts state 3. It then posts the
 * images as a multipart form. The asynchronous callback updates the stored list, marking the
 * record "2" on failure or removing it on success, and broadcasts the result together with the
 * record. Instance fields hold the current intent's data, so the callback works from local copies
 * taken before the request starts.
 */
package com.galvavex.assistant.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvavex.assistant.data.PhotoUploadBean;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.http.BaseResponse;
import com.galvavex.assistant.http.HttpRequests;
import com.galvavex.assistant.utils.FileHelper;
import com.galvavex.assistant.utils.PhotoUploadStore;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 病历照片上传
 */
public class UploadIntentService extends IntentService {

    /**
     * Replaced by each intent's list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<PhotoUploadBean> uploadRecords;
    private PhotoUploadBean currentRecord;
    private String timeMark;
    private int uploadState = 0;// 上传状态广播值：0上传成功，1上传失败，3上传中

    /**
     * Rebuilt in each callback and attached to the result broadcast.
     */
    private Bundle resultBundle;

    public UploadIntentService() {
        super("UploadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if ("intentservice.action.UPLOAD_IMAGE".equals(action)) {
                imagePaths = intent.getStringArrayListExtra("default_list");
                String pid = intent.getStringExtra("pid");
                String sign = intent.getStringExtra("sign");
                timeMark = intent.getStringExtra("timemark");
                // State "3" marks the record as uploading.
                currentRecord = new PhotoUploadBean(pid, sign, timeMark, imagePaths, "3");

                uploadRecords = PhotoUploadStore.loadRecords(pid);
                if (uploadRecords == null) uploadRecords = new ArrayList<>();

                // Records are matched by time mark; if the same batch is sent again, the stored
                // entry is kept as it was (including an earlier state "2") and the list does not
                // grow.
                boolean isContain = false;
                for (int i = 0; i < uploadRecords.size(); i++) {
                    if (uploadRecords.get(i).getTimeMark().equals(currentRecord.getTimeMark())) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) uploadRecords.add(currentRecord);
                PhotoUploadStore.saveRecords(uploadRecords, pid);

                // The package restriction keeps the broadcast inside this app.
                Intent intentstart = new Intent("intentservice.UPLOAD_RESULT");
                intentstart.setPackage(getPackageName());
                intentstart.putExtra("id", pid);
                intentstart.putExtra("intentservice.extra.UPLOAD_STATE", 3);
                sendBroadcast(intentstart);

                uploadImages(pid, sign);
            }
        }
    }

    /**
     * 照片上传
     */
    public void uploadImages(final String pid, final String sign) {
        // sign and pid go as form fields; each image becomes part "img" + (index + 1), so the path
        // at index 0 is sent as "img1".
        PostFormBuilder builder = HttpRequests.getInstance().postRequest("https://api.upload.example/caseimgs/RecordUpload")
                .addParams("sign", sign)
                .addParams("pid", pid);

        for (int i = 0; i < imagePaths.size(); i++) {
            final String filePath = imagePaths.get(i);
            final String fileName = FileHelper.getFileName(filePath);
            final File file = FileHelper.getFile(Uri.parse(filePath));
            builder.addFile("img" + (i + 1), fileName, file);
        }

        // Captured because the callback arrives later, when a following intent may already have
        // reassigned currentRecord, timeMark and imagePaths.
        final PhotoUploadBean record = currentRecord;
        final String mark = timeMark;
        final ArrayList<String> paths = imagePaths;

        builder.build().execute(new BaseCallback() {
            @Override
            public Object parseJson(JSONObject jsonObject) throws Exception {
                // Missing keys fall back to 0 and "" through optInt/optString.
                BaseResponse response = new BaseResponse();
                response.setCode(jsonObject.optInt("code"));
                response.setMessage(jsonObject.optString("message"));

                return response;
            }

            @Override
            public void onFailure() {
                // Reloads the store instead of reusing uploadRecords, so entries written since the
                // upload started are kept; if no entry matches the time mark, the list is saved
                // unchanged.
                ArrayList<PhotoUploadBean> records = PhotoUploadStore.loadRecords(pid);
                if (records == null) records = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getTimeMark().equals(record.getTimeMark())) {
                        records.get(i).setState("2");
                        break;
                    }
                }
                PhotoUploadStore.saveRecords(records, pid);

                resultBundle = new Bundle();
                resultBundle.putSerializable("photouploadbena", record);
                // 1 is the failure value sent to receivers.
                uploadState = 1;

                Intent intent = new Intent("intentservice.UPLOAD_RESULT");
                intent.setPackage(getPackageName());
                intent.putExtra("intentservice.extra.UPLOAD_STATE", uploadState);
                intent.putExtra("id", pid);
                intent.putExtras(resultBundle);
                sendBroadcast(intent);
            }

            @Override
            public void onSuccess(Object object) {
                // Builds a new record with state "0" for the broadcast; the stored entry is not
                // edited but removed.
                PhotoUploadBean doneRecord = new PhotoUploadBean(pid, sign, mark, paths, "0");
                resultBundle = new Bundle();
                resultBundle.putSerializable("photouploadbena", doneRecord);

                ArrayList<PhotoUploadBean> tempTemplate = PhotoUploadStore.loadRecords(pid);
                if (tempTemplate != null) {
                    // Scans from the end and removes only the first match, so after success the
                    // store holds only pending or failed batches.
                    for (int i = tempTemplate.size() - 1; i >= 0; i--) {
                        if (tempTemplate.get(i).getTimeMark().equals(doneRecord.getTimeMark())) {
                            tempTemplate.remove(i);
                            break;
                        }
                    }
                }
                PhotoUploadStore.saveRecords(tempTemplate, pid);

                uploadState = 0;

                Intent intent = new Intent("intentservice.UPLOAD_RESULT");
                intent.setPackage(getPackageName());
                intent.putExtra("intentservice.extra.UPLOAD_STATE", uploadState);
                intent.putExtra("id", pid);
                intent.putExtras(resultBundle);
                sendBroadcast(intent);
            }
        });
    }
}
