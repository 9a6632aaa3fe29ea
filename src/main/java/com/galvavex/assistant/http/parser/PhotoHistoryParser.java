/*
 * Parses photo upload history into a PhotoHistoryResponse. Each "data" entry is split into a
 * PhotoHistoryTitle, which holds the time, the uploader and the input state, and a list of image
 * maps. Both parts are joined in one PhotoHistory per entry.
 */
package com.galvavex.assistant.http.parser;

import com.galvavex.assistant.data.PhotoHistory;
import com.galvavex.assistant.data.PhotoHistoryTitle;
import com.galvavex.assistant.data.response.PhotoHistoryResponse;
import com.galvavex.assistant.http.BaseCallback;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PhotoHistoryParser extends BaseCallback<PhotoHistoryResponse> {
    @Override
    public PhotoHistoryResponse parseJson(JSONObject object) throws Exception {
        return parsePhotoHistory(object);
    }

    public PhotoHistoryResponse parsePhotoHistory(JSONObject object) throws Exception {
        PhotoHistoryResponse response = new PhotoHistoryResponse();
        response.setCode(object.optInt("code"));
        response.setMessage(object.optString("message"));
        JSONArray data = object.optJSONArray("data");
        if(data != null && data.length() != 0){
            List<PhotoHistory> photoHistories = new ArrayList<PhotoHistory>();
            for(int i = 0; i < data.length(); i++){
                PhotoHistory photoHistory = new PhotoHistory();
                // getJSONObject throws a JSONException on a non-object entry, which ends the whole
                // parse.
                JSONObject temp =data.getJSONObject(i);
                PhotoHistoryTitle photoHistoryTitle = new PhotoHistoryTitle();
                photoHistoryTitle.setAddtime(temp.optLong("addtime"));
                // The long "addtime" is kept and passed to DateUtils.formatHistoryTime for its
                // label; a missing key gives 0.
                photoHistoryTitle.setAddtimeStr(DateUtils.formatHistoryTime(temp.optLong("addtime")));
                photoHistoryTitle.setIs_input(temp.optString("is_input"));
                photoHistoryTitle.setId(temp.optString("id"));
                photoHistoryTitle.setUserid(temp.optString("userid"));
                photoHistoryTitle.setNickName(temp.optString("nickname"));
                // The "timestamp" key is kept as a string in the time mark, separate from the
                // numeric addtime.
                photoHistoryTitle.setTimeMark(temp.optString("timestamp"));
                photoHistory.setTitle(photoHistoryTitle);
                // Images map "smImg" and "bigImg" to their strings, the same layout
                // PatientUploadListParser builds; a missing "img_url" leaves an empty list.
                ArrayList<Map<String, String>> smImgs=new ArrayList<Map<String, String>>();
                JSONArray smImg=temp.optJSONArray("img_url");
                if(smImg != null && smImg.length() > 0){
                    for(int j = 0;j < smImg.length();j++){
                        JSONObject item=smImg.optJSONObject(j);
                        Map<String, String> imglist = new HashMap<String, String >();
                        imglist.put("smImg",item.optString("smImg"));
                        imglist.put("bigImg",item.optString("bigImg"));
                        smImgs.add(imglist);
                    }
                }
                photoHistory.setImg_url(smImgs);
                photoHistories.add(photoHistory);
            }
            response.setPhotoHistories(photoHistories);
        }
        return response;
    }
}
