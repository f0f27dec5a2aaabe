package com.welveza.cloud.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * An upload asked for by a web page: its title and the local images or the recorded audio, and
 * whether it succeeded. The page sends {"title":..,"images":[local paths]} for images and
 * {"title":..} for audio.
 */
public class UploadPacker {
    private int userId;
    private String title;
    private ArrayList<String> imageLocalPaths = new ArrayList<>();
    private String audioLocalPath;
    private int audioLength;
    private boolean success;

    private static UploadPacker parse(String json, int userId) {
        UploadPacker packer = new UploadPacker();
        packer.userId = userId;
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        JsonElement title = object.get("title");
        packer.title = title == null || title.isJsonNull() ? null : title.getAsString();
        return packer;
    }

    public static UploadPacker parseByImages(String json, int userId) {
        UploadPacker packer = parse(json, userId);
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        if (object.has("images") && object.get("images").isJsonArray()) {
            JsonArray images = object.getAsJsonArray("images");
            for (JsonElement image : images) {
                packer.imageLocalPaths.add(image.getAsString());
            }
        }
        return packer;
    }

    public static UploadPacker parseByAudio(String json, int userId) {
        return parse(json, userId);
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getImageLocalPaths() {
        return imageLocalPaths;
    }

    public String getAudioLocalPath() {
        return audioLocalPath;
    }

    public void setAudioLocalPath(String audioLocalPath) {
        this.audioLocalPath = audioLocalPath;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
