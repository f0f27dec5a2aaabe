// Stand-in for the listener of the USC speech-recognition dialog (cn.gardario.basic). Plain.
package cn.gardario.basic;

import cn.gardario.common.USCError;

public interface USCRecognizerDialogListener {
    void onResult(String result, boolean isLast);

    void onEnd(USCError error);
}
