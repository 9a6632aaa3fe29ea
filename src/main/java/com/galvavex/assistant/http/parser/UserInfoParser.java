/*
 * Parses a reply into a UserInfoResponse whose UserInfo holds account fields, timestamps in both
 * raw and formatted form, per-entry out-time flags, a sorted doctor-title map and a list of DB
 * summaries. parseBody is the callback's parse hook and hands the object to parseUserInfo.
 * UserInfo is built only when data is an object; the out_time, doctor_title_dict and dbs arrays
 * are then each walked in order.
 */
package com.galvavex.assistant.http.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvavex.assistant.data.UserInfo;
import com.galvavex.assistant.data.response.UserInfoResponse;
import com.galvavex.assistant.utils.DateUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UserInfoParser extends BaseCallback<UserInfoResponse> {
    @Override // com.galvavex.assistant.http.parser.BaseCallback
    public UserInfoResponse parseBody(JSONObject jsonObject) throws Exception {
        return parseUserInfo(jsonObject);
    }

    public UserInfoResponse parseUserInfo(JSONObject jsonObject) throws Exception {
        UserInfoResponse userInfoResponse = new UserInfoResponse();
        userInfoResponse.setCode(jsonObject.optInt("code"));
        userInfoResponse.setMessage(jsonObject.optString("message"));
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            UserInfo userInfo = new UserInfo();
            // word_form is a string holding a JSON array, which fastjson parses into a List of
            // String. Any parse failure is caught and printed, so word_form stays unset while the
            // remaining fields are still filled.
            try {
                userInfo.setWord_form(JSON.parseArray(dataObject.optString("word_form"), String.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            userInfo.setToken(dataObject.optString("token"));
            userInfo.setUserid(dataObject.optString("userid"));
            userInfo.setUsername(dataObject.optString("username"));
            userInfo.setPassword(dataObject.optString("password"));
            userInfo.setAvatar(dataObject.optString("avatar"));
            userInfo.setNickname(dataObject.optString("nickname"));
            userInfo.setEmail(dataObject.optString("email"));
            userInfo.setPhone(dataObject.optString("phone"));
            userInfo.setGroup_id(dataObject.optString("group_id"));
            userInfo.setGroup(dataObject.optString("group"));
            userInfo.setG_id(dataObject.optString("g_id"));
            userInfo.setIntro(dataObject.optString("intro"));
            userInfo.setTitle(dataObject.optString("title"));
            userInfo.setEncrypt(dataObject.optString("encrypt"));
            userInfo.setAdd_time(dataObject.optString("add_time"));
            // Each timestamp is kept twice: once as the raw string and once as a
            // DateUtils.formatTime rendering of the same key read as a long, which is 0 when the
            // key is missing.
            userInfo.setAdd_time_str(DateUtils.formatTime(dataObject.optLong("add_time")));
            // islock, and isupdates below, become true only for the integer 1; 0, 2 or a missing
            // key give false.
            userInfo.setIslock(dataObject.optInt("islock") == 1);
            userInfo.setLast_login_time(dataObject.optString("last_login_time"));
            userInfo.setLast_login_time_str(DateUtils.formatTime(dataObject.optLong("last_login_time")));
            userInfo.setLast_login_ip(dataObject.optString("last_login_ip"));
            userInfo.setIsupdates(dataObject.optInt("isupdates") == 1);
            userInfo.setUpdate_time(dataObject.optString("update_time"));
            userInfo.setUpdate_time_str(DateUtils.formatTime(dataObject.optLong("update_time")));
            userInfo.setGender(dataObject.optString("gender"));
            userInfo.setHid(dataObject.optString("hid"));
            userInfo.setSid(dataObject.optString("sid"));
            userInfo.setOuttimeformat(dataObject.optString("outtimeformat"));
            JSONArray outTimeArray = dataObject.optJSONArray("out_time");
            ArrayList arrayList = new ArrayList();
            // One OutTime is built for each element, and the entries keep their array order.
            for (int i = 0; i < outTimeArray.length(); i++) {
                JSONObject outTimeObject = outTimeArray.getJSONObject(i);
                UserInfo.OutTime outTime = UserInfo.OutTime.build();
                // key "1" flags the morning, key "2" the afternoon
                outTime.setIsAMOut(TextUtils.equals("Y", outTimeObject.optString("1")));
                outTime.setIsPMOut(TextUtils.equals("Y", outTimeObject.optString("2")));
                arrayList.add(outTime);
            }
            userInfo.setOutTimes(arrayList);
            JSONArray titleArray = dataObject.optJSONArray("doctor_title_dict");
            // The TreeMap sorts titles by key as strings, so the key 10 comes before 2, and a
            // repeated key keeps the last title read.
            TreeMap treeMap = new TreeMap();
            for (int i2 = 0; i2 < titleArray.length(); i2++) {
                JSONObject titleObject = titleArray.getJSONObject(i2);
                treeMap.put(titleObject.optString("key"), titleObject.optString("title"));
            }
            userInfo.setDoctorTitles(treeMap);
            JSONArray dbArray = dataObject.optJSONArray("dbs");
            ArrayList arrayList2 = new ArrayList();
            // Each DB keeps dbname, disease_word and total as strings, one DB per array element in
            // order.
            for (int i3 = 0; i3 < dbArray.length(); i3++) {
                JSONObject dbObject = dbArray.optJSONObject(i3);
                UserInfo.DB db = UserInfo.DB.build();
                db.setDbName(dbObject.optString("dbname"));
                db.setDisease_word(dbObject.optString("disease_word"));
                db.setTotal(dbObject.optString("total"));
                arrayList2.add(db);
            }
            userInfo.setDbList(arrayList2);
            userInfoResponse.setUserInfo(userInfo);
        }
        return userInfoResponse;
    }
}
