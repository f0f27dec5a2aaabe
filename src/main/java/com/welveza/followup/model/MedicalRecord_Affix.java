/*
 * Holds one attachment of a medical record as a serializable bean. All its fields are strings
 * except id and ocrType, and string codes track upload, edit, OCR and live/deleted state.
 * createDefaultMedicalRecord_Affix builds a new, live, not-yet-uploaded record with a fresh UID
 * and the current user. setChanged later resets the same upload flags and stamps the edit state
 * and update time, so an edited attachment reads as needing upload again. The predicates read
 * those codes and the file path, getFilesToDownload checks the disk for the file and its "c_"
 * thumbnail, and clone copies field by field through the setters.
 */
package com.welveza.followup.model;

import android.text.TextUtils;

import com.welveza.followup.utils.SystemUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.utils.UserSystemUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>该类讲述了病历对应的附件信息的实体类
 */
public class MedicalRecord_Affix implements Serializable, Cloneable {
    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 2257732668430510790L;
    /**
     * Codes for attachmentuploadstatus: "1" uploaded, "0" not uploaded; needToUpload and
     * isAttachmentUnUploaded test against the "0" code.
     */
    public static final String ATTACHMENT_UPLOADED = "1";
    public static final String ATTACHMENT_UN_UPLOAD = "0";
    /**
     * Initial value of isocr; no method in this class changes isocr after construction, and clone
     * leaves the copy at this value too.
     */
    public static final String IS_OCR_DEFAULT_VALUE = "1";
    /**
     * Codes for editstatus: "12" edited (set by setChanged, tested by isEdited), "11" not edited.
     */
    public static final String STATUS_EDITED = "12";
    public static final String STATUS_UN_EDITED = "11";
    /**
     * Codes for uploadstatus; STATUS_UN_UPLOAD holds the same "0" as ATTACHMENT_UN_UPLOAD, and
     * isUnUploaded tests it.
     */
    public static final String STATUS_UPLOADED = "21";
    public static final String STATUS_UN_UPLOAD = "0";
    /**
     * File type of a form; needToUpload and isForm compare with the same literal "form", so a form
     * attachment never counts as needing upload.
     */
    public static final String FILE_TYPE_FORM = "form";
    /**
     * Codes for ocrType; the default factory starts a record at OCR_SET_OFF (0).
     */
    public static final int OCR_SET_ON = 1;
    public static final int OCR_SET_OFF = 0;

    /**
     * ID
     */
    private int id;
    /**
     * 附件的UID
     */
    private String uid;
    /**
     * Written only through setNewUID and copied by clone; no getter in this class reads it.
     */
    private String newUID;
    /**
     * 用户ID
     */
    private String userid;
    /**
     * 医疗档案的UID
     */
    private String medicalrecorduid;
    /**
     * 文件的体积
     */
    private String filesize;
    /**
     * 文件的类型
     */
    private String filetype;
    /**
     * 文件的路径
     */
    private String filepath;
    /**
     * 文件的时间标签
     */
    private String timetag;
    /**
     * 文件的标题
     */
    private String filetitle;
    /**
     * 文件的描述
     */
    private String filedescription;
    /**
     * 文件的编号顺序
     */
    private String filenumorder;
    /**
     * 文件的时长，如果是视频就是视频的时长
     */
    private String timelength;
    /**
     * 文件的分辨率，大小
     */
    private String resolutionsize;
    /**
     * 附件的创建时间
     */
    private String createtime;
    /**
     * 附件的更新时间
     */
    private String updatetime;
    /**
     * 附件的tag标签
     */
    private String attachtag;
    /**
     * 附件的类型标记
     */
    private String attachtype;
    /**
     * 附件的状态，对于附件是否编辑的信息<br>
     * 如果editstaus为11，表示未编辑<br>
     * 如果editstaus为12，表示已编辑<br>
     */
    private String editstatus;
    /**
     * 附件的上传状态，"0"表示未上传
     */
    private String uploadstatus;
    /**
     * 数据库是否可用,1为可用，0为不可用
     */
    private String status;
    /**
     * 是否进行过ocr的识别，默认为1
     */
    private String isocr = IS_OCR_DEFAULT_VALUE;
    /**
     * 该文件图片ocr识别的状态，默认为1
     */
    private String ocrstatus = "1";
    /**
     * 该文件图片ocr识别失败的原因
     */
    private String ocrreason;
    /**
     * 该文件是否图片ocr识别成功的状态的时间
     */
    private String ocrstatusreadtime;
    /**
     * 该文件是否进行过ocr解析
     * 0 没进行过
     */
    private int ocrType;
    /**
     * 该附件的附件上传状态，默认是“0”
     * 0 未上传
     * 1 已上传
     * 关联字段Uploadstatus
     */
    private String attachmentuploadstatus;
    /**
     * 所属时间线记录的UID
     */
    private String chartTimelineUid;
    /**
     * Set to "" by the default factory and copied by clone; nothing else in this class reads it.
     */
    private String originalUid;

    /**
     * Gives the path, type and text fields empty strings so the string predicates can compare
     * them. Create and update time both come from TimeUtil.gettimeYMDkkms, the UID from
     * SystemUtils.generateUUID, and the user from the current user ID. Status "1" marks the record
     * live, and both upload flags are "0". filetitle, filenumorder, resolutionsize, editstatus and
     * chartTimelineUid stay null. With filetype "" and attachmentuploadstatus "0", needToUpload
     * returns true for the result.
     */
    public static MedicalRecord_Affix createDefaultMedicalRecord_Affix() {
        MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
        medicalRecord_Affix.setTimetag("");
        medicalRecord_Affix.setAttachtype("");
        medicalRecord_Affix.setAttachtag("");
        medicalRecord_Affix.setFiledescription("");
        medicalRecord_Affix.setFilesize("");
        medicalRecord_Affix.setFilepath("");
        medicalRecord_Affix.setFiletype("");
        medicalRecord_Affix.setTimelength("");
        medicalRecord_Affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_Affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalRecord_Affix.setUploadstatus(ATTACHMENT_UN_UPLOAD);
        medicalRecord_Affix.setOcrType(MedicalRecord_Affix.OCR_SET_OFF);
        medicalRecord_Affix.setOcrstatusreadtime("");
        medicalRecord_Affix.setStatus("1");
        medicalRecord_Affix.setMedicalrecorduid("");
        medicalRecord_Affix.setUid(SystemUtils.generateUUID());
        medicalRecord_Affix.setUserid(UserSystemUtil.getCurrentUserId());
        medicalRecord_Affix.setAttachmentuploadstatus(ATTACHMENT_UN_UPLOAD);
        medicalRecord_Affix.setUploadstatus(STATUS_UN_UPLOAD);
        medicalRecord_Affix.setOriginalUid("");
        return medicalRecord_Affix;
    }

    public String getAttachmentuploadstatus() {
        return attachmentuploadstatus;
    }

    public void setAttachmentuploadstatus(String attachmentuploadstatus) {
        this.attachmentuploadstatus = attachmentuploadstatus;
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMedicalrecorduid() {
        return medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }

    public String getFiletitle() {
        return filetitle;
    }

    public void setFiletitle(String filetitle) {
        this.filetitle = filetitle;
    }

    public String getFiledescription() {
        return filedescription;
    }

    public void setFiledescription(String filedescription) {
        this.filedescription = filedescription;
    }

    public String getFilenumorder() {
        return filenumorder;
    }

    public void setFilenumorder(String filenumorder) {
        this.filenumorder = filenumorder;
    }

    public String getTimelength() {
        return timelength;
    }

    public void setTimelength(String timelength) {
        this.timelength = timelength;
    }

    public String getResolutionsize() {
        return resolutionsize;
    }

    public void setResolutionsize(String resolutionsize) {
        this.resolutionsize = resolutionsize;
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

    public String getAttachtag() {
        return attachtag;
    }

    public void setAttachtag(String attachtag) {
        this.attachtag = attachtag;
    }

    public String getAttachtype() {
        return attachtype;
    }

    public void setAttachtype(String attachtype) {
        this.attachtype = attachtype;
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

    public String getOcrstatus() {
        return ocrstatus;
    }

    public void setOcrstatus(String ocrstatus) {
        // Null, empty or "0" are stored as "1", the field's initial value: setOcrstatus("0") and
        // setOcrstatus(null) both leave "1", while "2" is kept as given.
        if (TextUtils.isEmpty(ocrstatus) || "0".equals(ocrstatus)) {
            ocrstatus = "1";
        }
        this.ocrstatus = ocrstatus;
    }

    public String getOcrreason() {
        return ocrreason;
    }

    public void setOcrreason(String ocrreason) {
        this.ocrreason = ocrreason;
    }

    public String getOcrstatusreadtime() {
        return ocrstatusreadtime;
    }

    public void setOcrstatusreadtime(String ocrstatusreadtime) {
        this.ocrstatusreadtime = ocrstatusreadtime;
    }

    public String getIsocr() {
        return isocr;
    }

    public int getOcrType() {
        return ocrType;
    }

    public void setOcrType(int ocrType) {
        this.ocrType = ocrType;
    }

    /**
     * True only when status is exactly "0"; status must be set, as the default factory and
     * setChanged set it to "1".
     */
    public boolean isDeleted() {
        return this.getStatus().equals("0");
    }

    /**
     * Needs upload when attachmentuploadstatus is "0" and filetype is not "form"; both must be
     * non-null. A default record (attachmentuploadstatus "0", filetype "") returns true, and the
     * same record with filetype "form" returns false.
     */
    public boolean needToUpload() {
        return this.getAttachmentuploadstatus().equals(ATTACHMENT_UN_UPLOAD) && !this.getFiletype().equals("form");
    }

    public boolean noNeedToUpload() {
        return !needToUpload();
    }

    /**
     * Matches only the exact literal "vedio"; any other spelling returns false.
     */
    public boolean isVideo() {
        return this.getFiletype().equals("vedio");
    }

    public boolean isForm() {
        return this.getFiletype().equals("form");
    }

    public String getOriginalUid() {
        return originalUid;
    }

    public void setOriginalUid(String originalUid) {
        this.originalUid = originalUid;
    }

    public String getChartTimelineUid() {
        return chartTimelineUid;
    }

    public void setChartTimelineUid(String chartTimelineUid) {
        this.chartTimelineUid = chartTimelineUid;
    }


    /**
     * These three checks call equals on the constant, so a null field yields false instead of
     * throwing.
     */
    public boolean isAttachmentUnUploaded() {
        return ATTACHMENT_UN_UPLOAD.equals(attachmentuploadstatus);
    }

    public boolean isUnUploaded() {
        return STATUS_UN_UPLOAD.equals(uploadstatus);
    }

    public boolean isEdited() {
        return STATUS_EDITED.equals(editstatus);
    }

    /**
     * Marks the attachment as locally modified, so needToUpload and isUnUploaded report it again.
     * Both upload flags go back to "0", status "1" makes it live even if it was deleted, and
     * editstatus becomes "12". createtime is filled only when empty, which keeps the first
     * creation stamp; updatetime is refreshed on every call.
     */
    public void setChanged() {
        this.setAttachmentuploadstatus(ATTACHMENT_UN_UPLOAD);
        this.setUploadstatus(STATUS_UN_UPLOAD);
        this.setStatus("1");
        this.setEditstatus(MedicalRecord_Affix.STATUS_EDITED);
        if (TextUtils.isEmpty(this.getCreatetime())) {
            this.setCreatetime(TimeUtil.gettimeYMDkkms());
        }
        this.setUpdatetime(TimeUtil.gettimeYMDkkms());
    }

    /**
     * Builds the copy with new and the setters rather than Object.clone, copying every field
     * except isocr, which stays "1". Strings are shared, which is harmless since they are
     * immutable. Because the copy goes through setOcrstatus, an ocrstatus of null, "" or "0"
     * becomes "1" in the copy.
     */
    @Override
    public MedicalRecord_Affix clone() throws CloneNotSupportedException {
        MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
        medicalRecord_Affix.setChartTimelineUid(chartTimelineUid);
        medicalRecord_Affix.setAttachmentuploadstatus(attachmentuploadstatus);
        medicalRecord_Affix.setAttachtag(attachtag);
        medicalRecord_Affix.setAttachtype(attachtype);
        medicalRecord_Affix.setCreatetime(createtime);
        medicalRecord_Affix.setEditstatus(editstatus);
        medicalRecord_Affix.setFiledescription(filedescription);
        medicalRecord_Affix.setFilenumorder(filenumorder);
        medicalRecord_Affix.setFilepath(filepath);
        medicalRecord_Affix.setFilesize(filesize);
        medicalRecord_Affix.setFiletitle(filetitle);
        medicalRecord_Affix.setFiletype(filetype);
        medicalRecord_Affix.setId(id);
        medicalRecord_Affix.setOcrType(ocrType);
        medicalRecord_Affix.setMedicalrecorduid(medicalrecorduid);
        medicalRecord_Affix.setNewUID(newUID);
        medicalRecord_Affix.setUserid(userid);
        medicalRecord_Affix.setUploadstatus(uploadstatus);
        medicalRecord_Affix.setUpdatetime(updatetime);
        medicalRecord_Affix.setUid(uid);
        medicalRecord_Affix.setTimetag(timetag);
        medicalRecord_Affix.setTimelength(timelength);
        medicalRecord_Affix.setStatus(status);
        medicalRecord_Affix.setResolutionsize(resolutionsize);
        medicalRecord_Affix.setOriginalUid(originalUid);
        medicalRecord_Affix.setOcrstatusreadtime(ocrstatusreadtime);
        medicalRecord_Affix.setOcrstatus(ocrstatus);
        medicalRecord_Affix.setOcrreason(ocrreason);
        return medicalRecord_Affix;
    }

    /**
     * True when filepath is non-empty and contains the substring "serialNumber" anywhere; the
     * match is case-sensitive.
     */
    public boolean isGoldForm() {
        return !TextUtils.isEmpty(filepath) && filepath.contains("serialNumber");
    }

    /**
     * Local paths of this attachment that are not on disk yet: the file itself and/or its
     * thumbnail ("c_" + file name in the same folder).
     */
    public List<String> getFilesToDownload(boolean withFile, boolean withThumbnail) {
        List<String> files = new ArrayList<>();
        // Without a path nothing can be checked, so the list comes back empty even when both flags
        // are true.
        if (TextUtils.isEmpty(filepath)) {
            return files;
        }
        // The file is listed only when requested and absent from disk; the thumbnail check below
        // does not depend on it.
        if (withFile && !new File(filepath).exists()) {
            files.add(filepath);
        }
        if (withThumbnail) {
            File file = new File(filepath);
            // Example: "/data/a/img.jpg" gives "/data/a/c_img.jpg". For a bare name with no folder
            // the parent is null, and File then resolves "c_img.jpg" on its own.
            File thumbnail = new File(file.getParentFile(), "c_" + file.getName());
            if (!thumbnail.exists()) {
                files.add(thumbnail.getPath());
            }
        }
        return files;
    }

    /**
     * Static accessor for the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
