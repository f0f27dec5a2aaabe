/*
 * Describes one entry in the follow-up chat's extra-actions menu: its title, an int image value,
 * an int type, a template type string, an image URL and a target URL. The constants are fixed id
 * strings for the menu entries, each with its meaning noted beside it.
 */
package com.welveza.followup.domain;

public class FollowupChatMoreItem {
    public static final String FOLLOWUP_CHAT_ID_ITEM_MEDICAL_ADVICE = "webview";
    public static final String FOLLOWUP_CHAT_ID_ITEM_FORMS = "forms";//        表单填写、查看
    public static final String FOLLOWUP_CHAT_ID_ITEM_PHOTOS = "choosephotos";//      选择照片
    /**
     * The PHONE entry's id is takephotos, for taking a photo, next to the choosephotos entry for
     * picking existing ones.
     */
    public static final String FOLLOWUP_CHAT_ID_ITEM_PHONE = "takephotos"; //         拍照
    public static final String FOLLOWUP_CHAT_ID_ITEM_FOLLOWUPLANS = "followupplans";//计划任务
    public static final String FOLLOWUP_CHAT_ID_ITEM_DIAGNOSIS = "diagnosis";//         添加诊断
    public static final String FOLLOWUP_CHAT_ID_ITEM_PRESCRIPTION = "prescription";//       处方开立
    public static final String FOLLOWUP_CHAT_ID_ITEM_ORDER ="order";//        医学检查
    public static final String FOLLOWUP_CHAT_ID_ITEM_CONSULT = "consult";//         会诊专家
    public static final String FOLLOWUP_CHAT_ID_ITEM_REFERRAL = "referral";//         转诊
    public static final String FOLLOWUP_CHAT_ID_ITEM_PATIENT_EDUCATION="patienteducation";//      患者教育
    public static final String FOLLOWUP_CHAT_ID_ITEM_VISITTIME="visittime";//         预约复诊
    public static final String FOLLOWUP_CHAT_ID_ITEM_QUICKLY_REPLY="quicklyreply";//          快捷回复
    public static final String FOLLOWUP_CHAT_ID_ITEM_PATIENTFILE="patientfile";//          档案
    private String itemTitle;
    /**
     * itemImage holds an int value and itemImageUrl a string; the class keeps both and does not
     * choose between them.
     */
    private int itemImage;
    private int itemType;
    private String itemTemplateType;
    private String itemImageUrl;
    private String itemUrl;

    public int getItemImage() {
        return itemImage;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    /**
     * Returns this so the title can be chained after construction; the other setters return
     * nothing, so a chain stops after them.
     */
    public FollowupChatMoreItem setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
        return this;
    }

    public void setItemImage(int itemImage) {
        this.itemImage = itemImage;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemTemplateType() {
        return itemTemplateType;
    }

    public void setItemTemplateType(String itemTemplateType) {
        this.itemTemplateType = itemTemplateType;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getItemUrl() {

        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }
}
