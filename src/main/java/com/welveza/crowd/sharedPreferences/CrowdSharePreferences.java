/*
 * Persists per-user list-sorting choices, a sort field and a sort direction, in the private
 * preferences file named by FILE_NAME. Every key is built from a prefix, the id UserSystem returns
 * for the context and, optionally, an underscore plus a caller-given type, so each user, and each
 * type within a user, keeps its own pair. Getters fall back to "UPDATE_TIME" and "DESC" when
 * nothing is stored. Setters write through apply(), so a getter called right after sees the new
 * value while the disk write finishes later.
 */
package com.welveza.crowd.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.UserSystem;

public class CrowdSharePreferences {

    private static final String FILE_NAME = "crowd";
    private static final String ORDER_FIELD = "order_field_";
    private static final String ORDER_SORT = "order_sort_";

    //排序字段
    public static String getOrderField(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // Reads the untyped key, e.g. "order_field_7" for user id 7, which is separate from every
        // typed key such as "order_field_7_x".
        return sharedPreferences.getString(ORDER_FIELD+UserSystem.getUserId(context),"UPDATE_TIME");
    }

    //排序字段
    public static String getOrderField(Context context, String type){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // A null type concatenates as "null", giving a key like "order_field_7_null", and an empty
        // type gives "order_field_7_", which is also distinct from the untyped key.
        return sharedPreferences.getString(ORDER_FIELD+UserSystem.getUserId(context)+"_"+type,"UPDATE_TIME");
    }

    //排序方式
    public static String getOrderSort(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getString(ORDER_SORT+UserSystem.getUserId(context),"DESC");
    }

    //排序方式
    public static String getOrderSort(Context context,String type){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // The type must match the one used when saving, or the default "DESC" comes back.
        return sharedPreferences.getString(ORDER_SORT+UserSystem.getUserId(context)+ "_"+type,"DESC");
    }

    //排序字段
    public static void setOrderField(Context context,String orderField){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites only the untyped key; typed entries saved through the three-argument overload
        // stay as they are.
        editor.putString(ORDER_FIELD+UserSystem.getUserId(context), orderField);
        editor.apply();
    }

    //排序字段
    public static void setOrderField(Context context,String type,String orderField){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORDER_FIELD+UserSystem.getUserId(context)+"_"+type, orderField);
        editor.apply();
    }

    //排序方式
    public static void setOrderSort(Context context,String orderSort){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORDER_SORT+UserSystem.getUserId(context), orderSort);
        editor.apply();
    }

    //排序方式
    public static void setOrderSort(Context context,String type,String orderSort){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORDER_SORT+UserSystem.getUserId(context)+"_"+type, orderSort);
        editor.apply();
    }


}
