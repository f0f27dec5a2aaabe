/*
 * Handles JavaScript calls from the web page by method name and turns them into native actions.
 * These are starting a course recording screen, reporting how many uploads failed for given course
 * ids, and opening the video library. exec is the single entry point and forwards each known name
 * to one handler, ignoring unknown names. Only uploadFailedCount answers the page, through the
 * callback id it receives.
 */
package io.pelvano.gopro.webview;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import io.pelvano.gopro.CourseActivity;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.videoUtil.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程录制插件
 * 处理JS调用courseRecord、uploadFailedCount、toIndexPage
 */
public class XSLCourseRecorderPlugin extends XSLWebViewPlugin {

    private static final String COURSE_RECORD = "courseRecord";
    private static final String UPLOAD_FAIL_COUNT = "uploadFailedCount";
    private static final String TO_INDEX_PAGE = "toIndexPage";

    public XSLCourseRecorderPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    @Override
    public void exec(String callbackId, String method, String params) {
        switch (method) {
            case COURSE_RECORD:
                courseRecord(params);
                break;
            case UPLOAD_FAIL_COUNT:
                uploadFailedCount(callbackId, params);
                break;
            case TO_INDEX_PAGE:
                toIndexPage(params);
                break;
            default:
                break;
        }
    }

    /**
     * Reads six required fields from the params JSON. Any missing or wrongly typed field throws,
     * the error is logged, and no screen opens.
     */
    public void courseRecord(String params) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject o = parser.parse(params).getAsJsonObject();

            String pptUid = o.get("pptUid").getAsString();
            int minSeconds = o.get("minSeconds").getAsInt();
            // The images array is passed on as JSON text; for example, ["a.png","b.png"] arrives
            // as that same string.
            String pptImages = o.get("pptImages").getAsJsonArray().toString();

            String pptName = o.get("pptName").getAsString();
            boolean firstPageLimit = o.get("firstPageLimit").getAsBoolean();

            int cameraLocation = o.get("cameraLocation").getAsInt();

            CourseActivity.start(engine.getActivity(),
                    pptUid,
                    pptName,
                    pptImages,
                    minSeconds,
                    cameraLocation,
                    firstPageLimit,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the id list from "pptUidList", counts the failed uploads for those ids and replies
     * with success.
     */
    public void uploadFailedCount(final String callbackId, String params) {
        try {
            List<String> pptUidList = new ArrayList<>();

            JsonParser parser = new JsonParser();
            JsonObject paramsObject = parser.parse(params).getAsJsonObject();
            JsonArray array = paramsObject.get("pptUidList").getAsJsonArray();
            for (int i = 0; i < array.size(); i++){
                pptUidList.add(array.get(i).getAsString());
            }
            int failedCount = VideoUploadUtils.getVideoRemind(engine.getActivity(),pptUidList);
            // The count is sent as a quoted string; for example, 3 gives {"failedCount": "3"}.
            engine.invokeJsCallback(callbackId, true, "{\"failedCount\": "+"\""+failedCount+"\"}");
        } catch (Exception e) {
            // On any parse failure the callback is never invoked, so the page gets no answer.
            e.printStackTrace();
        }
    }

    public void toIndexPage(String params) {
        // The raw params text is passed on without parsing.
        VideoUtils.goVideoLibrary(engine.getActivity(), params);
    }

    @Override
    public String getPluginName() {
        return "XSLCourseRecorderPlugin";
    }
}
