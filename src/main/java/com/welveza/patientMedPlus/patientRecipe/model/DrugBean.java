/*
 * Holds sixteen drug attributes, fourteen strings and two ints, and carries them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor write and read the fields
 * in one fixed order. CREATOR lets Intents and Bundles rebuild instances from that stream. The
 * getters and setters do no checking, so any string may be null.
 */
package com.welveza.patientMedPlus.patientRecipe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DrugBean implements Parcelable {

    private String drugNo;
    private String proprietaryName;
    private String popularName;
    private String drugStandard;
    private String drugUsage;
    private String dosageTimes;
    /**
     * dosageCount and drugCount default to 0 when never set, so an unset value looks the same as
     * zero.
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

    /**
     * This constructor must be declared, because adding the Parcel constructor removes Java's
     * implicit no-argument constructor. It leaves strings null and counts at 0.
     */
    public DrugBean(){

    }
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.drugNo);
        dest.writeString(this.proprietaryName);
        dest.writeString(this.popularName);
        dest.writeString(this.drugStandard);
        dest.writeString(this.drugUsage);
        dest.writeString(this.dosageTimes);
        dest.writeInt(this.dosageCount);
        dest.writeString(this.dosageUnit);
        dest.writeInt(this.drugCount);
        dest.writeString(this.drugUnit);
        dest.writeString(this.productName);
        dest.writeString(this.productType);
        dest.writeString(this.chemicalName);
        dest.writeString(this.drugImage);
        dest.writeString(this.drugCategory);
        dest.writeString(this.drugManufacturer);
    }

    /**
     * Protected, so outside this package and its subclasses only CREATOR builds instances from a
     * Parcel. The reads mirror writeToParcel one for one.
     */
    protected DrugBean(Parcel in) {
        this.drugNo = in.readString();
        this.proprietaryName = in.readString();
        this.popularName = in.readString();
        this.drugStandard = in.readString();
        this.drugUsage = in.readString();
        this.dosageTimes = in.readString();
        this.dosageCount = in.readInt();
        this.dosageUnit = in.readString();
        this.drugCount = in.readInt();
        this.drugUnit = in.readString();
        this.productName = in.readString();
        this.productType = in.readString();
        this.chemicalName = in.readString();
        this.drugImage = in.readString();
        this.drugCategory = in.readString();
        this.drugManufacturer = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up a static field with exactly this name, for example
     * when reading a DrugBean extra from an Intent.
     */
    public static final Parcelable.Creator<DrugBean> CREATOR = new Parcelable.Creator<DrugBean>() {
        @Override
        public DrugBean createFromParcel(Parcel source) {return new DrugBean(source);
        }

        @Override
        public DrugBean[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which the parcel then
            // fills when reading arrays.
            return new DrugBean[size];
        }
    };
}
