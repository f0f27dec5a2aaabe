/*
 * Holds one drug entry as plain mutable fields with getters and setters, and lets it travel
 * between Android components through Parcelable, as the "drug" extra read by the detail activity
 * does. Serialization is purely positional: writeToParcel writes the eighteen fields in a fixed
 * sequence and the Parcel constructor reads them back in that same sequence. The two must
 * therefore be edited together whenever a field is added, removed, retyped or reordered, or every
 * later field is misread.
 */
package com.welveza.followup.prescriptionPlus.module;

import android.os.Parcel;
import android.os.Parcelable;

public class Drug implements Parcelable {

    private String drugNo;
    private String proprietaryName;
    private String popularName;
    private String drugStandard;
    private String drugUsage;
    private String dosageTimes;
    /**
     * Counts and price are primitive ints, so an unset value reads as 0 rather than null, and a 0
     * that was never set cannot be told apart from one set on purpose.
     */
    private int dosageCount;
    private String dosageUnit;
    private int drugCount;
    private String drugUnit;
    private String productName;
    private String productType;
    private String chemicalName;
    private String drugImage;
    private String drugCategory;
    private String drugManufacturer;
    private String drugRemark;
    private int drugPrice;

    public String getDrugNo() {
        return drugNo;
    }

    public void setDrugNo(String drugNo) {
        this.drugNo = drugNo;
    }

    public String getProprietaryName() {
        return proprietaryName;
    }

    public void setProprietaryName(String proprietaryName) {
        this.proprietaryName = proprietaryName;
    }

    public String getPopularName() {
        return popularName;
    }

    public void setPopularName(String popularName) {
        this.popularName = popularName;
    }

    public String getDrugStandard() {
        return drugStandard;
    }

    public void setDrugStandard(String drugStandard) {
        this.drugStandard = drugStandard;
    }

    public String getDrugUsage() {
        return drugUsage;
    }

    public void setDrugUsage(String drugUsage) {
        this.drugUsage = drugUsage;
    }

    public String getDosageTimes() {
        return dosageTimes;
    }

    public void setDosageTimes(String dosageTimes) {
        this.dosageTimes = dosageTimes;
    }

    public int getDosageCount() {
        return dosageCount;
    }

    public void setDosageCount(int dosageCount) {
        this.dosageCount = dosageCount;
    }

    public String getDosageUnit() {
        return dosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.dosageUnit = dosageUnit;
    }

    public int getDrugCount() {
        return drugCount;
    }

    public void setDrugCount(int drugCount) {
        this.drugCount = drugCount;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getChemicalName() {
        return chemicalName;
    }

    public void setChemicalName(String chemicalName) {
        this.chemicalName = chemicalName;
    }

    public String getDrugImage() {
        return drugImage;
    }

    public void setDrugImage(String drugImage) {
        this.drugImage = drugImage;
    }

    public String getDrugCategory() {
        return drugCategory;
    }

    public void setDrugCategory(String drugCategory) {
        this.drugCategory = drugCategory;
    }

    public String getDrugManufacturer() {
        return drugManufacturer;
    }

    public void setDrugManufacturer(String drugManufacturer) {
        this.drugManufacturer = drugManufacturer;
    }

    public String getDrugRemark() {
        return drugRemark;
    }

    public void setDrugRemark(String drugRemark) {
        this.drugRemark = drugRemark;
    }

    public int getDrugPrice() {
        return drugPrice;
    }

    public void setDrugPrice(int drugPrice) {
        this.drugPrice = drugPrice;
    }

    /**
     * No-argument constructor for building an entry through the setters; every String field starts
     * as null and every int field as 0.
     */
    public Drug() {
    }

    /**
     * Used only by CREATOR to rebuild an instance. Each read must match the write at the same
     * position in writeToParcel: swapping the readInt for dosageCount with the readString for
     * dosageUnit would misread the stream and shift every field after it. A null String written by
     * writeString reads back as null.
     */
    protected Drug(Parcel in) {
        drugNo = in.readString();
        proprietaryName = in.readString();
        popularName = in.readString();
        drugStandard = in.readString();
        drugUsage = in.readString();
        dosageTimes = in.readString();
        dosageCount = in.readInt();
        dosageUnit = in.readString();
        drugCount = in.readInt();
        drugUnit = in.readString();
        productName = in.readString();
        productType = in.readString();
        chemicalName = in.readString();
        drugImage = in.readString();
        drugCategory = in.readString();
        drugManufacturer = in.readString();
        drugRemark = in.readString();
        drugPrice = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract with the Parcel constructor; flags is never consulted,
     * since every field is a String or an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(drugNo);
        dest.writeString(proprietaryName);
        dest.writeString(popularName);
        dest.writeString(drugStandard);
        dest.writeString(drugUsage);
        dest.writeString(dosageTimes);
        dest.writeInt(dosageCount);
        dest.writeString(dosageUnit);
        dest.writeInt(drugCount);
        dest.writeString(drugUnit);
        dest.writeString(productName);
        dest.writeString(productType);
        dest.writeString(chemicalName);
        dest.writeString(drugImage);
        dest.writeString(drugCategory);
        dest.writeString(drugManufacturer);
        dest.writeString(drugRemark);
        dest.writeInt(drugPrice);
    }

    /**
     * Android finds this field by the exact name CREATOR when unparcelling, so it must stay
     * public, static and final under that name.
     */
    public static final Parcelable.Creator<Drug> CREATOR = new Parcelable.Creator<Drug>() {
        @Override
        public Drug createFromParcel(Parcel source) {
            return new Drug(source);
        }

        @Override
        public Drug[] newArray(int size) {
            return new Drug[size];
        }
    };
}
