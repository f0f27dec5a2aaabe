// Stand-in for omoshiroilib's camera recording screen (a device + GL renderer, not rebuilt).
// Plain: it records nothing, returns RESULT_CANCELED to its caller and, as the recorder tells the
// web page's video plugin when it closes, broadcasts "com.obleren.ps.new_video" with cancel set.
package com.martin.ads.omoshiroilib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TakeVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obleren.ps.new_video").putExtra("cancel", true));
        finish();
    }
}
