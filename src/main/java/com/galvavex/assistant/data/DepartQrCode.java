/*
 * Plain holder for four string values named hospital, sid, qrcode_src and pic, each with a getter
 * and setter that read and write the field directly with no checks, so unset fields stay null.
 */
package com.galvavex.assistant.data;

public class DepartQrCode {

    private String hospital;
    private String sid;
    private String qrcode_src;
    private String pic;

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getQrcode_src() {
        return qrcode_src;
    }

    public void setQrcode_src(String qrcode_src) {
        this.qrcode_src = qrcode_src;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
