package com.welveza.discussioncircle.domain;

import com.google.gson.Gson;
import com.welveza.cloud.domain.UploadPacker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON the circle page's onFinish(...) receives when a native action it started ends:
 * {"type":"image"|"audio"|"share", "success":bool, ...}.
 */
public class FinishResult {

    public static String toJSONStringByImage(UploadPacker packer) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "image");
        map.put("success", packer.isSuccess());
        map.put("title", packer.getTitle());
        List<String> paths = packer.getImageLocalPaths();
        map.put("count", paths == null ? 0 : paths.size());
        return new Gson().toJson(map);
    }

    public static String toJSONStringByAudio(UploadPacker packer) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "audio");
        map.put("success", packer.isSuccess());
        map.put("title", packer.getTitle());
        map.put("length", packer.getAudioLength());
        return new Gson().toJson(map);
    }

    public static String toJSONStringByShare(boolean isComplete) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "share");
        map.put("success", isComplete);
        return new Gson().toJson(map);
    }
}
