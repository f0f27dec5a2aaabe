// Stand-in for omoshiroilib's camera recording screen (a device + GL renderer, not rebuilt).
// Plain: it records nothing and returns RESULT_CANCELED to its caller.
package com.martin.ads.omoshiroilib.ui;

import android.app.Activity;
import android.os.Bundle;

public class TakeVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
