package com.welveza.medchart.patientstatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A patient status of the user (a column of the patient board): its id, name, status code,
 * place in the order and how many patients are in it. The static calls load, create, rename or
 * reorder, and delete statuses on the patient service; results arrive on the main thread.
 */
public class StatusModel implements Parcelable {
    private int id;
    private String name;
    private int status;
    private int order;
    private int count;

    public static Observable<List<StatusModel>> loadStatus() {
        return HttpClient.getPatientService().getPatientStatus()
                .subscribeOn(Schedulers.io())
                .lift(new HttpResponseListOperator<List<StatusModel>>())
                .map(list -> (List<StatusModel>) (list == null ? new ArrayList<StatusModel>() : new ArrayList<>(list)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Creates a status from {"name": ...}. */
    public static Observable<JSONObject> newStatus(JSONObject data) {
        return HttpClient.getPatientService().newPatientStatus(data)
                .subscribeOn(Schedulers.io())
                .lift(new HttpResponseListOperator<JSONObject>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Saves names and order from {"patientStatus": [{name, status, order, id}, ...]}. */
    public static Observable<JSONObject> editStatus(JSONObject data) {
        return HttpClient.getPatientService().editPatientStatus(data)
                .subscribeOn(Schedulers.io())
                .lift(new HttpResponseListOperator<JSONObject>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<JSONObject> deleteStatus(int status) {
        return HttpClient.getPatientService().deleteStatus(status)
                .subscribeOn(Schedulers.io())
                .lift(new HttpResponseListOperator<JSONObject>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    /** For Gson. */
    StatusModel() {
    }

    protected StatusModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        status = in.readInt();
        order = in.readInt();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(order);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatusModel> CREATOR = new Creator<StatusModel>() {
        @Override
        public StatusModel createFromParcel(Parcel in) {
            return new StatusModel(in);
        }

        @Override
        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };
}
