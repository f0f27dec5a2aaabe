package com.welveza.discussioncircle.domain;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Images the circle page hands over for viewing and editing, {"imageUrls":[...],"index":n}, and
 * the one to show first.
 */
public class EditImage implements Serializable {
    private ArrayList<String> imageUrls;
    private int index;

    /**
     * The page's JSON; empty for JSON that cannot be read.
     */
    public static EditImage parse(String json) {
        EditImage editImage = null;
        try {
            editImage = new Gson().fromJson(json, EditImage.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (editImage == null) {
            editImage = new EditImage();
        }
        if (editImage.imageUrls == null) {
            editImage.imageUrls = new ArrayList<>();
        }
        return editImage;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public int getIndex() {
        return index;
    }
}
