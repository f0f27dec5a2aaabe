/*
 * Holds a patient's status and details, such as the validation status, record UID, solution info,
 * register type, unread count, scale recycling figures, form count and contacts. It can be moved
 * between Android components as a Parcelable, and forDemo builds one from bundled asset JSON
 * through HttpJsonResult. writeToParcel and the Parcel constructor must list the same fields in
 * the same order. Nested values use different parcel mechanisms: parcelable for solution info,
 * Java serialization for the scale info, and a list for contacts.
 */
package com.welveza.followup.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.AssertHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者状态及详情信息
 */
public class FollowupPatientDetails implements Parcelable {

    private String validateStatus;
    private String medicalRecordUID;
    private SolutionInfo solutionInfo;
    private int registerType;
    private int unreadMsgCount;
    /**
     * Parcelled with writeSerializable because FollowupPatientScaleRecyclingInfo implements
     * Serializable, not Parcelable.
     */
    private FollowupPatientScaleRecyclingInfo patientScaleRecyclingInfo;
    private int patientFormCount;
    private List<PatientContact> contacts;


    public SolutionInfo getSolutionInfo() {
        return solutionInfo;
    }

    public void setSolutionInfo(SolutionInfo solutionInfo) {
        this.solutionInfo = solutionInfo;
    }

    public FollowupPatientScaleRecyclingInfo getPatientScaleRecyclingInfo() {
        return patientScaleRecyclingInfo;
    }

    public void setPatientScaleRecyclingInfo(FollowupPatientScaleRecyclingInfo patientScaleRecyclingInfo) {
        this.patientScaleRecyclingInfo = patientScaleRecyclingInfo;
    }

    public int getPatientFormCount() {
        return patientFormCount;
    }

    public void setPatientFormCount(int patientFormCount) {
        this.patientFormCount = patientFormCount;
    }

    public List<PatientContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<PatientContact> contacts) {
        this.contacts = contacts;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public String getValidateStatus() {
        return validateStatus;
    }

    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }


    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }


    public static FollowupPatientDetails forDemo() {
        String json = AssertHelper.getStringFromAssert(XSLApplicationLike.getInstance(), "followup_demo_data/patient_details");
        // The trailing braces create an anonymous subclass so HttpJsonResult can read
        // FollowupPatientDetails as T from the generic superclass; without them the abstract class
        // could not be created or resolve T. The result is the parsed obj, or null when the JSON
        // is blank, invalid or has no obj.
        return new HttpJsonResult<FollowupPatientDetails>(json){}.getObj();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract with the Parcel constructor: strings, then the parcelable,
     * two ints, the serializable, an int, then the list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(validateStatus);
        dest.writeString(medicalRecordUID);
        dest.writeParcelable(solutionInfo, flags);
        dest.writeInt(registerType);
        dest.writeInt(unreadMsgCount);
        dest.writeSerializable(patientScaleRecyclingInfo);
        dest.writeInt(patientFormCount);
        dest.writeList(contacts);
    }

    public static final Creator<FollowupPatientDetails> CREATOR = new Creator<FollowupPatientDetails>() {
        @Override
        public FollowupPatientDetails createFromParcel(Parcel in) {
            return new FollowupPatientDetails(in);
        }

        @Override
        public FollowupPatientDetails[] newArray(int size) {
            return new FollowupPatientDetails[size];
        }
    };

    public FollowupPatientDetails() {}

    protected FollowupPatientDetails(Parcel in) {
        validateStatus = in.readString();
        medicalRecordUID = in.readString();
        // SolutionInfo's class loader is passed so the nested parcelable can be rebuilt; null is
        // returned if null was written.
        solutionInfo = in.readParcelable(SolutionInfo.class.getClassLoader());
        registerType = in.readInt();
        unreadMsgCount = in.readInt();
        patientScaleRecyclingInfo = (FollowupPatientScaleRecyclingInfo) in.readSerializable();
        patientFormCount = in.readInt();
        // A new ArrayList is always created before readList fills it, so after unparceling
        // contacts refers to that list.
        contacts = new ArrayList<>();
        in.readList(contacts, PatientContact.class.getClassLoader());
    }

}
