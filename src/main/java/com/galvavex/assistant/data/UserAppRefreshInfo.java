/*
 * Keeps one process-wide set of boolean refresh flags, shared through getInstance. One part of the
 * app raises a flag with its setter and another part checks it with its is-getter. The class never
 * clears a flag by itself, so a reader must set it back to false after acting, or later checks
 * keep seeing true. Every flag starts false.
 */
package com.galvavex.assistant.data;

public class UserAppRefreshInfo {



    /**
     * Reading does not reset the flag; it stays true until setDataChangerPatientBasic(false) is
     * called.
     */
    public boolean isDataChangerPatientBasic() {
        return isDataChangerPatientBasic;
    }

    /**
     * The setter name drops the is prefix of the field, as all setters in this class do.
     */
    public void setDataChangerPatientBasic(boolean dataChangerPatientBasic) {
        isDataChangerPatientBasic = dataChangerPatientBasic;
    }

    /**
     * 变化的数据类型
     */

    // 基本信息
    private boolean isDataChangerPatientBasic;

    // 病例信息
    private boolean isRefreshPatientInfo;

    // 聊天列表
    private boolean isRefreshChatList;

    // 删除病例
    private boolean isRefreshDeleteCaseDB;

    // 删除病例
    private boolean isRefreshDeleteCaseList;

    // 处理完成变化
    private boolean isRefreshDealMark;

    /**
     * Like every getter here, this reads without clearing, so two screens checking the same flag
     * both see true until one of them resets it.
     */
    public boolean isRefreshPatientInfo() {
        return isRefreshPatientInfo;
    }

    public void setRefreshPatientInfo(boolean refreshPatientInfo) {
        isRefreshPatientInfo = refreshPatientInfo;
    }

    public boolean isRefreshChatList() {
        return isRefreshChatList;
    }

    public void setRefreshChatList(boolean refreshChatList) {
        isRefreshChatList = refreshChatList;
    }

    /**
     * The two delete-case flags are separate fields. Setting this one leaves
     * isRefreshDeleteCaseList unchanged, so a caller needing both set both.
     */
    public boolean isRefreshDeleteCaseDB() {
        return isRefreshDeleteCaseDB;
    }

    public void setRefreshDeleteCaseDB(boolean refreshDeleteCaseDB) {
        isRefreshDeleteCaseDB = refreshDeleteCaseDB;
    }

    /**
     * Independent of isRefreshDeleteCaseDB; clearing this one does not clear that one.
     */
    public boolean isRefreshDeleteCaseList() {
        return isRefreshDeleteCaseList;
    }

    public void setRefreshDeleteCaseList(boolean refreshDeleteCaseList) {
        isRefreshDeleteCaseList = refreshDeleteCaseList;
    }

    public boolean isRefreshDealMark() {
        return isRefreshDealMark;
    }

    public void setRefreshDealMark(boolean refreshDealMark) {
        isRefreshDealMark = refreshDealMark;
    }

    /**
     * Null until the first getInstance call. As static state it is lost when the process ends, and
     * all flags then read false again.
     */
    private static UserAppRefreshInfo instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller in the process reads and writes the same flags.
     */
    public static UserAppRefreshInfo getInstance() {
        if(instance == null){
            instance = new UserAppRefreshInfo();
        }
        return instance;
    }

    /**
     * A field of its own, separate from isRefreshFollowUpPatientFrag and
     * isRefreshFollowUpPatientAttention; setting one does not touch the others.
     */
    private boolean isRefreshFollowUpFrag;

    public boolean isRefreshFollowUpFrag() {
        return isRefreshFollowUpFrag;
    }

    public void setRefreshFollowUpFrag(boolean refreshFollowUpFrag) {
        isRefreshFollowUpFrag = refreshFollowUpFrag;
    }

    // 部门事务变化
    private boolean isRefreshDepartAffair;

    public boolean isRefreshDepartAffair() {
        return isRefreshDepartAffair;
    }

    public void setRefreshDepartAffair(boolean refreshDepartAffair) {
        isRefreshDepartAffair = refreshDepartAffair;
    }

    // 患者事务变化
    private boolean isRefreshPatientAffair;

    public boolean isRefreshPatientAffair() {
        return isRefreshPatientAffair;
    }

    public void setRefreshPatientAffair(boolean refreshPatientAffair) {
        isRefreshPatientAffair = refreshPatientAffair;
    }

    // 事务详情变化
    private boolean isRefreshAffairDetail;

    public boolean isRefreshAffairDetail() {
        return isRefreshAffairDetail;
    }

    public void setRefreshAffairDetail(boolean refreshAffairDetail) {
        isRefreshAffairDetail = refreshAffairDetail;
    }

    // 患者关注事务

    private boolean isRefreshSpecialAttention;

    public boolean isRefreshSpecialAttention() {
        return isRefreshSpecialAttention;
    }

    public void setRefreshSpecialAttention(boolean refreshSpecialAttention) {
        isRefreshSpecialAttention = refreshSpecialAttention;
    }

    // 随访关注事务
    private boolean isRefreshFollowUpPatientAttention;

    public boolean isRefreshFollowUpPatientAttention() {
        return isRefreshFollowUpPatientAttention;
    }

    public void setRefreshFollowUpPatientAttention(boolean refreshFollowUpPatientAttention) {
        isRefreshFollowUpPatientAttention = refreshFollowUpPatientAttention;
    }

    // 随访部门事务
    private boolean isRefreshFollowDepart;

    public boolean isRefreshFollowDepart() {
        return isRefreshFollowDepart;
    }

    public void setRefreshFollowDepart(boolean refreshFollowDepart) {
        isRefreshFollowDepart = refreshFollowDepart;
    }

    /**
     * Like the other flags, false until set and not reset by reading.
     */
    private boolean isRefreshCasePhoto;

    public boolean isRefreshCasePhoto() {
        return isRefreshCasePhoto;
    }

    public void setRefreshCasePhoto(boolean refreshCasePhoto) {
        isRefreshCasePhoto = refreshCasePhoto;
    }

    /**
     * Starts false and keeps its last set value for the life of the instance.
     */
    private boolean isRefreshMine;

    public boolean isRefreshMine() {
        return isRefreshMine;
    }

    public void setRefreshMine(boolean refreshMine) {
        isRefreshMine = refreshMine;
    }

    /**
     * Independent of isRefreshFollowUpFrag; a caller that needs both refreshed sets both.
     */
    private boolean isRefreshFollowUpPatientFrag;

    public boolean isRefreshFollowUpPatientFrag() {
        return isRefreshFollowUpPatientFrag;
    }

    public void setRefreshFollowUpPatientFrag(boolean refreshFollowUpPatientFrag) {
        isRefreshFollowUpPatientFrag = refreshFollowUpPatientFrag;
    }

    /**
     * Read and cleared the same way as the other flags; nothing here resets it.
     */
    private boolean isRefreshLabelList;

    public boolean isRefreshLabelList() {
        return isRefreshLabelList;
    }

    public void setRefreshLabelList(boolean refreshLabelList) {
        isRefreshLabelList = refreshLabelList;
    }

    /**
     * The field and its accessors share this exact spelling, which callers must match.
     */
    private boolean isRefreshAnaysis;

    public boolean isRefreshAnaysis() {
        return isRefreshAnaysis;
    }

    public void setRefreshAnaysis(boolean refreshAnaysis) {
        isRefreshAnaysis = refreshAnaysis;
    }
}
