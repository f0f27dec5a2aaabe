/*
 * Holds one contact's patient name, name spelling, id and mobile, plus a checked flag for
 * selection, and supports filtering, sorting and letter grouping. matchString does a
 * case-insensitive substring search over mobile, name and spelling. compareTo puts spellings that
 * start with a letter first, in case-insensitive order, and getFirstLetter gives the matching
 * section key. Only patientName and mobile carry Gson's @Expose marker.
 */
package com.drarorel.dossier.followup.domain;

import com.drarorel.dossier.util.StringUtils;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Contacts implements Comparable<Contacts>, Serializable {
    @Expose
    private String patientName;
    private String nameSpell;
    private String id;

    /**
     * Flips the flag through setIsChecked, so any change to the setter also applies here.
     */
    public void toggle() {
        setIsChecked(!isChecked);
    }

    @Expose
    private String mobile;

    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Checks mobile, then patient name, then spelling, and returns true on the first non-blank
     * field that contains con, ignoring case; e.g. con "138" matches mobile "13800001111". con
     * must be non-null whenever any field is non-blank.
     */
    public boolean matchString(String con) {
        if (StringUtils.isNotBlank(this.mobile) && this.mobile.toLowerCase().contains(con.toLowerCase())) {
            return true;
        } else if (StringUtils.isNotBlank(this.patientName) && this.patientName.toLowerCase().contains(con.toLowerCase())) {
            return true;
        } else if (StringUtils.isNotBlank(nameSpell) && nameSpell.toLowerCase().contains(con.toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Only a contact with a mobile compares by value, and then both mobile and patient name
        // must match; otherwise identity equality applies, which agrees with hashCode.
        if (obj != null && obj instanceof Contacts && getMobile() != null) {
            return getMobile().equals(((Contacts) obj).getMobile()) && getPatientName().equals(((Contacts) obj).getPatientName());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Equal contacts share the same mobile; without a mobile only the same instance is equal.
        return getMobile() != null ? getMobile().hashCode() : super.hashCode();
    }

    @Override
    public int compareTo(Contacts another) {
        // Two non-letter spellings compare equal, so their relative order is left to the sort.
        // E.g. "Li" sorts before "zhang" because "LI" < "ZHANG", and "Li" sorts before "3x".
        boolean isFirstLetter = StringUtils.isLetterStart(getNameSpell());
        boolean isSecondLetter = StringUtils.isLetterStart(another.getNameSpell());

        if(!isFirstLetter&& !isSecondLetter){
            return 0;
        }else if (isFirstLetter && !isSecondLetter) {
            return -1;
        } else if (!isFirstLetter && isSecondLetter) {
            return 1;
        } else {
            return getNameSpell().toUpperCase().compareTo(another.getNameSpell().toUpperCase());
        }
    }
    public String getFirstLetter(){
        // Returns "" for a blank spelling, the upper-cased first character when it is a letter
        // (e.g. "wang" gives "W"), and "#" otherwise (e.g. "3abc").
        String letter = "";
        if(StringUtils.isNotBlank(getNameSpell())){
            if(StringUtils.isLetterStart(getNameSpell().substring(0,1).toUpperCase())){
                letter = getNameSpell().substring(0, 1).toUpperCase();
            }else{
                letter = "#";
            }
        }
        return letter;
    }
}
