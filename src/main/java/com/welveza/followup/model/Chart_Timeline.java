/*
 * Serializable record for one timeline entry, linked to a medical record by medicalrecorduid and
 * carrying title, content, tag, type, order and date strings plus template field values. The two
 * factories build an entry with empty strings and call setChanged, which stamps date, creator,
 * timestamps and the three status flags. setChanged can be called again on edit: it keeps the
 * first createtime and refreshes updatetime. isDeleted compares status with the shared delete
 * constant.
 */
package com.welveza.followup.model;

import android.text.TextUtils;

import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.welveza.followup.utils.ConstantData;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Chart_Timeline implements Serializable {

    /**
     * Fixed so instances serialized earlier still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -5998466550946224986L;
    private int id;
    private String uid;
    private String medicalrecorduid;
    private String eventcode;
    private String actioncode;
    private String itemtitle;
    private String itemcontent;
    private String itemtag;
    private String itemtype;
    private String itemnumorder;
    private String itemdate;
    private String creator;
    private String createtime;
    private String updatetime;
    private String editstatus;
    private String uploadstatus;
    private String status;
    private ArrayList<UserTemplateFieldValue> fields;
    public static final String STATUS_UPLOADED = "1";

    /**
     * setChanged runs before the order is set to "0"; fields not touched here, such as eventcode,
     * actioncode, itemtitle, fields and newUID, stay null and id stays 0.
     */
    public static Chart_Timeline createChart_Timeline() {
        Chart_Timeline item = new Chart_Timeline();
        item.setUid("");
        item.setMedicalrecorduid("");
        item.setItemcontent("");
        item.setItemtype("");
        item.setItemtag("");
        item.setChanged();
        item.setDefaultItemnumorder();
        return item;
    }


    /**
     * Calls setChanged a second time; because the factory already stamped createtime it is kept
     * and only updatetime is refreshed. itemdate must be assigned after setChanged, which would
     * otherwise replace the given date with today's.
     */
    public static Chart_Timeline getChart_timeline(String uid,String medicalrecorduid,String itemcontent,
                                                   String itemtype, String itemdate){
        Chart_Timeline chart =createChart_Timeline();
        chart.setChanged();
        chart.setUid(uid);
        chart.setMedicalrecorduid(medicalrecorduid);
        chart.setItemcontent(itemcontent);
        chart.setItemtype(itemtype);
        chart.setItemdate(itemdate);
       return chart;
    }

    /**
     * A second identifier next to uid; nothing in this class reads or sets it.
     */
    private String newUID;

    public String getNewUID() {
        return newUID;
    }

    public void setNewUID(String newUID) {
        this.newUID = newUID;
    }

    public int getId() {

        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMedicalrecorduid() {
        return medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getEventcode() {
        return eventcode;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }

    public String getActioncode() {
        return actioncode;
    }

    public void setActioncode(String actioncode) {
        this.actioncode = actioncode;
    }

    public String getItemtitle() {
        return itemtitle;
    }

    public void setItemtitle(String itemtitle) {
        this.itemtitle = itemtitle;
    }

    public String getItemcontent() {
        return itemcontent;
    }

    public void setItemcontent(String itemcontent) {
        this.itemcontent = itemcontent;
    }

    public String getItemtag() {
        return itemtag;
    }

    public void setItemtag(String itemtag) {
        this.itemtag = itemtag;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public String getItemnumorder() {
        return itemnumorder;
    }

    public void setItemnumorder(String itemnumorder) {
        this.itemnumorder = itemnumorder;
    }

    /**
     * Stored as the string "0", like the other numeric-looking fields.
     */
    public void setDefaultItemnumorder() {
        this.itemnumorder = "0";
    }

    public String getItemdate() {
        return itemdate;
    }

    public void setItemdate(String itemdate) {
        this.itemdate = itemdate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getEditstatus() {
        return editstatus;
    }

    public void setEditstatus(String editstatus) {
        this.editstatus = editstatus;
    }

    public String getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Worked case: on a new entry createtime is empty, so createtime and updatetime both get the
     * current time; a later call sees createtime set, keeps it and moves only updatetime. Each
     * call also resets itemdate to today, creator to the current user, editstatus and uploadstatus
     * to "0" and status to "1".
     */
    public void setChanged() {
        setItemdate(TimeUtil.getTimeYMD());
        setCreator(UserSystemUtil.getCurrentUserId());
        setCreatetime(TextUtils.isEmpty(createtime) ? TimeUtil.gettimeYMDkkms() : createtime);
        setUpdatetime(TimeUtil.gettimeYMDkkms());
        setEditstatus("0");
        setUploadstatus("0");
        setStatus("1");
    }

    public ArrayList<UserTemplateFieldValue> getFields() {
        return fields;
    }

    public void setFields(ArrayList<UserTemplateFieldValue> fields) {
        this.fields = fields;
    }

    /**
     * 是否为删除状态
     */
    public boolean isDeleted() {
        // status must be set, for example by setChanged, before this is called, since equals is
        // invoked on it; with a null status the call throws NullPointerException.
        return getStatus().equals(ConstantData.CONSTANTS_OF_DATA_STATUS_DELETE);
    }
}
