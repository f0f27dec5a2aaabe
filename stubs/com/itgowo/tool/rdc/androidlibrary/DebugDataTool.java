// Stand-in for itgowo's remote data-debug tool (it lets a desktop browse the app's databases and files;
// not rebuilt). Plain: its settings screen does not exist, so it only says so.
package com.itgowo.tool.rdc.androidlibrary;

import android.content.Context;
import android.widget.Toast;

public class DebugDataTool {
    public static void goConfigActivity(Context context) {
        Toast.makeText(context, "调试工具不可用", Toast.LENGTH_SHORT).show();
    }
}
