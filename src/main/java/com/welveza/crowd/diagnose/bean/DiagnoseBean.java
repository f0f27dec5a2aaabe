/*
 * Holds one diagnosis as a code and a display name, and can be passed in an Intent through
 * Parcelable.
 */
package com.welveza.crowd.diagnose.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagnoseBean implements Parcelable {

   /**
    * Code used by the selected-list adapter to detect duplicates.
    */
   private String pathemaCode;

   private String pathemaName;

   public DiagnoseBean() {

   }

   /**
    * Reads fields in the same order writeToParcel writes them; changing one order without the
    * other swaps or corrupts the values.
    */
   protected DiagnoseBean(Parcel in) {
      pathemaCode = in.readString();
      pathemaName = in.readString();
   }

   public String getPathemaCode() {
      return pathemaCode;
   }

   public void setPathemaCode(String pathemaCode) {
      this.pathemaCode = pathemaCode;
   }

   public String getPathemaName() {
      return pathemaName;
   }

   public void setPathemaName(String pathemaName) {
      this.pathemaName = pathemaName;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(pathemaCode);
      dest.writeString(pathemaName);
   }

   /**
    * Required by Parcelable to rebuild beans from a parcel, such as the one returned under
    * INTENT_DIAGNOSE.
    */
   public static final Creator<DiagnoseBean> CREATOR = new Creator<DiagnoseBean>() {
      @Override
      public DiagnoseBean createFromParcel(Parcel in) {
         return new DiagnoseBean(in);
      }

      @Override
      public DiagnoseBean[] newArray(int size) {
         return new DiagnoseBean[size];
      }
   };
}
