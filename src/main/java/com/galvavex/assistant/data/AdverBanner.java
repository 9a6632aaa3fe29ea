/*
 * Pairs an image address with a web address in a plain mutable holder, both null until set.
 */
package com.galvavex.assistant.data;

public class AdverBanner {
    private String img_url;
    private String web_url;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
