/*
 * Pairs a PhotoHistoryTitle with two image lists that are set separately. The constructor fills
 * only title and list, so img_url stays null until setImg_url is called.
 */
package com.galvavex.assistant.data;

import java.util.ArrayList;
import java.util.Map;

public class PhotoHistoryLocal {

    private PhotoHistoryTitle title;
    private ArrayList<Map<String,String>> img_url;// 网络图片网址
    private ArrayList<String> list; // 本地图片网址

    /**
     * Keeps the given list reference rather than a copy, so edits the caller makes to it
     * afterwards are seen here.
     */
    public PhotoHistoryLocal(PhotoHistoryTitle title,
                        ArrayList<String> list){
        this.list = list;
        this.title = title;
    }

    public PhotoHistoryLocal(){}

    public PhotoHistoryTitle getTitle() {
        return title;
    }

    public void setTitle(PhotoHistoryTitle title) {
        this.title = title;
    }

    public ArrayList<Map<String, String>> getImg_url() {
        return img_url;
    }

    public void setImg_url(ArrayList<Map<String, String>> img_url) {
        this.img_url = img_url;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
