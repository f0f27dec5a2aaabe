/*
 * Mutable holder for one class entry: an int id, a class name, a template title and a checked
 * flag. The single constructor sets all four together, and setters can change them afterwards.
 */
package com.seltetro.patient.model;

public class DocClassTempInfo {
    private String className;
    private String tempTitle;
    private int classId ;
    private boolean isCheck ;


    /**
     * The arguments run id, name, title, flag, which is not the order the fields are declared in.
     * There is no no-arg constructor, so every instance starts with all four values supplied.
     */
    public DocClassTempInfo(int classId,String className,String tempTitle,boolean isCheck){
        this.className = className;
        this.tempTitle = tempTitle;
        this.classId=classId;
       this.isCheck=isCheck;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }



    public String getTempTitle() {
        return tempTitle;
    }

    public void setTempTitle(String tempTitle) {
        this.tempTitle = tempTitle;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public String toString() {
        return "DocClassTempInfo{" +
                "classId='" + classId + '\'' +
                ", className='" + className + '\'' +
                ", tempTitle='" + tempTitle + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }
}
