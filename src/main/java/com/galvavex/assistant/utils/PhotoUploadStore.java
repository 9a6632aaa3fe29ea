/*
 * Stores each pid's upload list as a Java-serialized, Base64-encoded string under "photo_upload_"
 * plus the pid in the app preferences. Reads and writes are synchronized on the class, so a save
 * and a load never interleave, and writes use commit, so the data is written when the save
 * returns. A failed read looks the same as no record, because both return null.
 */
package com.galvavex.assistant.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import com.galvavex.assistant.GalvaVexApp;
import com.galvavex.assistant.data.PhotoUploadBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 每个病历（pid）本地保存的照片上传记录，状态 "3" 上传中、"2" 上传失败；
 * 记录序列化后存在应用的偏好设置中。读取与保存各有几个同义的名字
 */
public class PhotoUploadStore {

    private static final String KEY_PREFIX = "photo_upload_";

    /** 没有记录时返回 null */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<PhotoUploadBean> getUploadList(String pid) {
        String value = GalvaVexApp.getInstance().getPreferences().getString(KEY_PREFIX + pid, null);
        if (value == null) {
            return null;
        }
        try {
            // Reverses saveUploadList: Base64 text back to bytes, then readObject rebuilds the
            // list.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            try {
                return (ArrayList<PhotoUploadBean>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.logError("PhotoUploadStore", "读取上传记录失败: " + e.getMessage());
            return null;
        }
    }

    /** list 为 null 时删除该病历的记录 */
    public static synchronized void saveUploadList(ArrayList<PhotoUploadBean> list, String pid) {
        SharedPreferences.Editor editor = GalvaVexApp.getInstance().getPreferences().edit();
        if (list == null) {
            // Removing the key makes the next read return null.
            editor.remove(KEY_PREFIX + pid).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            // Closing flushes the object stream so the byte array holds the complete serialized
            // list before it is encoded.
            out.close();
            editor.putString(KEY_PREFIX + pid, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            LogUtils.logError("PhotoUploadStore", "保存上传记录失败: " + e.getMessage());
        }
    }

    public static ArrayList<PhotoUploadBean> getUploads(String pid) {
        return getUploadList(pid);
    }

    public static ArrayList<PhotoUploadBean> getUploadBeans(String pid) {
        return getUploadList(pid);
    }

    public static ArrayList<PhotoUploadBean> loadRecords(String pid) {
        return getUploadList(pid);
    }

    public static void saveRecords(ArrayList<PhotoUploadBean> list, String pid) {
        saveUploadList(list, pid);
    }
}
