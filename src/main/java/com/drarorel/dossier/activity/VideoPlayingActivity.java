package com.drarorel.dossier.activity;

import android.os.Bundle;

import io.pelvano.gopro.activity.VideoActivity;

/**
 * Plays a record's video full screen: the player of VideoActivity, for callers that hand the file
 * as the intent's data instead of its "path" extra.
 */
public class VideoPlayingActivity extends VideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getData() != null && !getIntent().hasExtra("path")) {
            getIntent().putExtra("path", getIntent().getDataString());
        }
        super.onCreate(savedInstanceState);
    }
}
