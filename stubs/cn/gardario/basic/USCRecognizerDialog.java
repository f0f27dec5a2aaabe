// Stand-in for the USC speech-recognition dialog (cn.gardario.basic), a cloud speech engine that
// cannot run here. Plain: the dialog says that no recogniser is available, recognises nothing,
// and reports onEnd with an error when it is closed.
package cn.gardario.basic;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.gardario.common.USCError;

public class USCRecognizerDialog extends Dialog {

    public static final int ERROR_NO_ENGINE = -1;

    private USCRecognizerDialogListener listener;
    private String engine;
    private int sampleRate;

    public USCRecognizerDialog(Context context, String appKey) {
        super(context);
        TextView text = new TextView(context);
        text.setText("语音识别不可用");
        text.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        setContentView(text);
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.onEnd(new USCError(ERROR_NO_ENGINE, "no speech recogniser"));
            }
        });
    }

    public void setListener(USCRecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setVADTimeout(int frontTimeout, int backTimeout) {
    }
}
