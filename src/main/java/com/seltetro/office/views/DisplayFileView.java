/*
 * Wraps a TbsReaderView that fills this frame and opens a local file in it. displayFile makes sure
 * a TbsReaderTemp folder exists under the app's base file directory, takes the type from the last
 * extension in the file name, and opens the file only when preOpen accepts that type; otherwise it
 * clears the WebView cache. show passes this view to a listener set through
 * setOnGetFilePathListener, and onStopDisplay stops the reader.
 */
package com.seltetro.office.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.IOUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class DisplayFileView extends FrameLayout implements TbsReaderView.ReaderCallback {
    private OnGetFilePathListener mOnGetFilePathListener;

    private TbsReaderView mTbsReaderView;
    private Context context;

    public DisplayFileView(Context context) {
        this(context, null);
    }

    public DisplayFileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The reader is created in the constructor, and the context is kept so getTbsReaderView
        // can build a new one if the field is ever null.
        mTbsReaderView = new TbsReaderView(context, this);
        addView(mTbsReaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.context=context;
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.mOnGetFilePathListener = listener;
    }

    private TbsReaderView getTbsReaderView(Context context) {
        return new TbsReaderView(context, this);
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    public void displayFile(File mFile) {
        // A null file or an empty path does nothing.
        if (null != mFile && !TextUtils.isEmpty(mFile.toString())) {
            String bsReaderTemp = IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()) + "/TbsReaderTemp";
            File bsReaderTempFile = new File(bsReaderTemp);

            if (!bsReaderTempFile.exists()) {
                bsReaderTempFile.mkdir();
            }

            Bundle localBundle = new Bundle();
            localBundle.putString("filePath", mFile.toString());
            localBundle.putString("tempPath", IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()) + "/TbsReaderTemp");
            if (null == mTbsReaderView) {
                mTbsReaderView=getTbsReaderView(context);
            }

            // For example, "/data/report.pdf" gives the type "pdf", and a name with no dot gives
            // "".
            boolean canOpen = mTbsReaderView.preOpen(getFileType(mFile.toString()), false);

            if (canOpen) {
                mTbsReaderView.openFile(localBundle);
            } else {
                // 清除webView的缓存数据
                QbSdk.clearAllWebViewCache(context, true);
            }
        }
    }

    /**
     * Uses the last dot, so "a.tar.gz" yields "gz"; an empty path or a path with no dot yields "".
     */
    private String getFileType(String filePath) {
        String str = "";

        if (TextUtils.isEmpty(filePath)) {
            return str;
        }

        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex <= -1) {
            return str;
        }

        str = filePath.substring(dotIndex + 1);
        return str;
    }

    /**
     * show opens nothing itself; it only hands this view to the registered listener, if there is
     * one.
     */
    public void show() {
        if (null != mOnGetFilePathListener) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    /**
     * Forwards the stop to the reader when it exists.
     */
    public void onStopDisplay() {
        if (null != mTbsReaderView) {
            mTbsReaderView.onStop();
        }
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(DisplayFileView mTbsReaderView);
    }
}
