/*
 * Fetches, adds and deletes the user's shortcut configuration over HTTP, reporting each outcome
 * through its own callback interface. A fetch needs a logged-in user. On success the response is
 * parsed into either one SectionsItems or a list of Sections, persisted to preferences and list
 * storage, and passed to the DirectTrainResult listener. On failure local state is reset to
 * defaults. Add and delete call their listeners without a null check, so the matching setter must
 * be called before those requests.
 */
package com.drarorel.dossier.throughTrain.util;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.ListDataSave;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.throughTrain.model.Sections;
import com.drarorel.dossier.throughTrain.model.SectionsItems;
import com.drarorel.dossier.throughTrain.model.ThroughTrainResult;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

public class DirectTrainRequest {

    private static final String TAG = "DirectTrainRequest";

    // 专科项目跳转
    public static final String PROJECT_URL     = "welveza-medchart-inner://home/project?id=";
    /**
     * Fetch listener; it may be null, and then results are only persisted.
     */
    private DirectTrainResult trainResult;
    private SetDirectTrainResult setDirectTrainResult;
    private CancelDirectTrainResult cancelDirectTrainResult;

    public DirectTrainRequest(){

    }
    public DirectTrainRequest(DirectTrainResult trainResult) {
        this.trainResult = trainResult;
    }

    //添加便捷车返回
    public void setSetDirectTrainResult(SetDirectTrainResult setDirectTrainResult){
        this.setDirectTrainResult = setDirectTrainResult;
    }

    //删除便捷车返回
    public void setCancelDirectTrainResult(CancelDirectTrainResult cancelDirectTrainResult){
        this.cancelDirectTrainResult = cancelDirectTrainResult;
    }

    //获取便捷车结果返回
    public interface DirectTrainResult {
        void getDirectTrainSuccess(ThroughTrainResult result);

        void getDirectTrainFail(Throwable e);
    }

    //添加便捷车返回
    public interface  SetDirectTrainResult{
        void setDirectTrainSuccess();
        void setDirectTrainFail(Throwable e);
    }

    //删除便捷车返回
    public interface  CancelDirectTrainResult{

        void cancelDirectTrainSuccess();

        void cancelDirectTrainFail(Throwable e);
    }

    public void getDirectTrain() {
        // Without a login no request is sent, and local storage is left as it is; the listener
        // gets a bare Throwable with no message.
        if (!UserSystemUtil.hasUserLogin()) {
            if (trainResult != null) {
                trainResult.getDirectTrainFail(new Throwable());
            }
            return;
        }

        // The response operator yields a ThroughTrainResult. Success goes to saveDirectTrainData,
        // while any error first resets local storage and then notifies the listener.
        HttpClient.getConfigService().getTrainConfigList()
                .lift(new HttpResponseListOperator<ThroughTrainResult>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> saveDirectTrainData(result), e -> {
                    LogUtil.d(TAG, "获取用户直通车配置列表失败");
                    resetDirectTrainData();
                    if (trainResult != null) {
                        trainResult.getDirectTrainFail(e);
                    }
                });
    }

    // 还原直通车设置
    public static void resetDirectTrainData() {
        // Defaults are shortcut active and project id "home", and the stored section list is
        // cleared by writing null under the key saveDirectTrainData uses. The method is static, so
        // it can be called without an instance.
        MySharedPreferences.setTrainActive(true);
        MySharedPreferences.setTrainProjectId("home");
        ListDataSave.getInstance(XSLApplicationLike.getInstance(), "mycasessp_directlist").setDataList("directlist_sections", null);
    }

    /**
     * 获取用户直通车配置列表成功
     */
    private void saveDirectTrainData(ThroughTrainResult result) {
        // 存储是否启用直通车
        MySharedPreferences.setTrainActive(result.isActive());

        // Uses the same storage name and key as resetDirectTrainData, so a later reset clears what
        // is written here.
        ListDataSave instance = ListDataSave.getInstance(XSLApplicationLike.getInstance(), "mycasessp_directlist");
        Gson gson = new Gson();
        if (result.isActive()) {// 单个便捷车
            List<SectionsItems> list = new ArrayList<>();
            // Only the first raw section is parsed in the active case, so an empty sections list
            // throws IndexOutOfBoundsException here.
            SectionsItems items = gson.fromJson(result.getSections().get(0), SectionsItems.class);
            list.add(items);
            result.setSectionsItems(list);
            // 存储当前直通车专科id
            MySharedPreferences.setTrainProjectId(items.getExtra().getProjectId());
            instance.setDataList("directlist_sections", list);
        } else {// 多个便捷车
            List<Sections> list = new ArrayList<>();
            List<JsonObject> sections = result.getSections();
            // Each raw JSON object becomes one Sections in server order, and that order is kept in
            // what gets stored.
            for (int i = 0; i < sections.size(); i++) {
                Sections parse = gson.fromJson(sections.get(i), Sections.class);
                list.add(parse);
            }
            result.setSectionsList(list);
            instance.setDataList("directlist_sections", list);
            for (Sections sections1 : list) {
                List<SectionsItems> items = sections1.getItems();
                for (SectionsItems sectionsItems : items) {
                    // Null items are skipped. The break leaves only the inner loop, so each
                    // group's first selected item overwrites the project id. If groups A and B
                    // both have a selected item, B's id is the one kept.
                    if (sectionsItems != null && sectionsItems.isSelected()) {
                        // 存储当前直通车专科id
                        MySharedPreferences.setTrainProjectId(! sectionsItems.getUrl().contains("project") ? "home" : sectionsItems.getExtra().getProjectId());
                        break;
                    }
                }

            }
        }
        // The listener gets the same result object, now holding sectionsItems or sectionsList.
        if (trainResult != null) {
            trainResult.getDirectTrainSuccess(result);
        }
    }

    /**
     * 添加便捷车
     */
    public void setDirectTrain(String url) {
        // The request body is a single url field. The response content is ignored, and only
        // success or failure reaches setDirectTrainResult.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url",url);
        HttpClient.getSetConfigService()
                .setTrainConfig(jsonObject)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> setDirectTrainResult.setDirectTrainSuccess(), e -> {
                    LogUtil.d(TAG, "配置用户直通车失败");
                    setDirectTrainResult.setDirectTrainFail(e);
                });
    }

    /**
     * 删除便捷车
     */
    public void cancelDirectTrain(String url) {
        // Mirrors setDirectTrain with the delete endpoint; the outcome goes to
        // cancelDirectTrainResult, which must already be set.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url",url);
        HttpClient.getSetConfigService()
                .deleteTrainConfig(jsonObject)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(result -> cancelDirectTrainResult.cancelDirectTrainSuccess(), e -> {
                    LogUtil.d(TAG, "获取用户直通车配置列表失败");
                    cancelDirectTrainResult.cancelDirectTrainFail(e);
                });
    }
}
