// Stand-in for Tencent's TEduBoard whiteboard engine controller (a web-based renderer, not rebuilt).
// Plain: it keeps the list of files and boards the caller adds, switches between them and reports the
// switches through TEduBoardCallback; its render view is an empty View and nothing is drawn or synced.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TEduBoardController {

    private static final String DEFAULT_FILE = "#DEFAULT";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TEduBoardCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, TEduBoardFileInfo> files = new LinkedHashMap<>();
    private View renderView;
    private String currentFile = DEFAULT_FILE;
    private int toolType;
    private long startTime;
    private int fileCount;

    public TEduBoardController(Context context) {
        this.context = context;
        files.put(DEFAULT_FILE, new TEduBoardFileInfo(DEFAULT_FILE, "", 1));
    }

    public static String getWebVersion() {
        return "2.6.4";
    }

    public void addCallback(TEduBoardCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(TEduBoardCallback callback) {
        callbacks.remove(callback);
    }

    public void init(TEduBoardAuthParam authParam, int classId, TEduBoardInitParam initParam) {
        startTime = System.currentTimeMillis();
        handler.post(() -> {
            for (TEduBoardCallback callback : callbacks) {
                callback.onTEBInit();
                callback.onTEBHistroyDataSyncCompleted();
            }
        });
    }

    public void uninit() {
        callbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        files.keySet().retainAll(java.util.Collections.singleton(DEFAULT_FILE));
        currentFile = DEFAULT_FILE;
        files.get(DEFAULT_FILE).pageIndex = 0;
    }

    public View getBoardRenderView() {
        if (renderView == null) {
            renderView = new View(context);
        }
        return renderView;
    }

    public void addBoardViewToContainer(FrameLayout container, View boardView, FrameLayout.LayoutParams params) {
        if (boardView.getParent() == null) {
            container.addView(boardView, params);
        }
    }

    public long getSyncTime() {
        return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }

    public String addTranscodeFile(TEduBoardTranscodeFileResult result, boolean needSwitch) {
        if (result == null || result.url == null || result.url.isEmpty()) {
            return "";
        }
        String fileId = addFile(result.title, Math.max(1, result.pages));
        for (TEduBoardCallback callback : callbacks) {
            callback.onTEBAddTranscodeFile(fileId);
        }
        if (needSwitch) {
            switchFile(fileId);
        }
        return fileId;
    }

    public String addVideoFile(String url, String title, boolean needSwitch) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        String fileId = addFile(title, 1);
        if (needSwitch) {
            switchFile(fileId);
        }
        return fileId;
    }

    private String addFile(String title, int pages) {
        String fileId = "file" + (++fileCount);
        files.put(fileId, new TEduBoardFileInfo(fileId, title, pages));
        return fileId;
    }

    public void switchFile(String fileId) {
        if (!files.containsKey(fileId)) {
            return;
        }
        currentFile = fileId;
        for (TEduBoardCallback callback : callbacks) {
            callback.onTEBSwitchFile(fileId);
            callback.onTEBGotoBoard(getCurrentBoard(), fileId);
        }
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public String getCurrentBoard() {
        TEduBoardFileInfo info = files.get(currentFile);
        return currentFile + "#" + info.pageIndex;
    }

    public TEduBoardFileInfo getFileInfo(String fileId) {
        return files.get(fileId);
    }

    public List<String> getFileBoardList(String fileId) {
        List<String> boards = new ArrayList<>();
        TEduBoardFileInfo info = files.get(fileId);
        for (int i = 0; info != null && i < info.pageCount; i++) {
            boards.add(fileId + "#" + i);
        }
        return boards;
    }

    public void prevBoard() {
        gotoPage(files.get(currentFile).pageIndex - 1);
    }

    public void nextStep() {
        gotoPage(files.get(currentFile).pageIndex + 1);
    }

    private void gotoPage(int page) {
        TEduBoardFileInfo info = files.get(currentFile);
        if (page < 0 || page >= info.pageCount) {
            return;
        }
        info.pageIndex = page;
        for (TEduBoardCallback callback : callbacks) {
            callback.onTEBGotoBoard(getCurrentBoard(), currentFile);
        }
    }

    public void setToolType(int type) {
        toolType = type;
    }

    public int getToolType() {
        return toolType;
    }

    public void undo() {
    }

    public void clearFileDraws(String fileId) {
    }

    public void setDrawEnable(boolean enable) {
    }

    public void showVideoControl(boolean show) {
    }

    public void setSyncVideoStatusEnable(boolean enable) {
    }

    public void setTextSize(int size) {
    }

    public void setDataSyncEnable(boolean enable) {
    }

    public void setPenAutoFittingMode(String mode) {
    }

    public void setTextColor(TEduBoardColor color) {
    }

    public void setBackgroundColor(TEduBoardColor color) {
        if (renderView != null) {
            renderView.setBackgroundColor(color.toInt());
        }
    }

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardInitParam {
        public boolean timSync = true;
        public MouseToolBehavior mouseToolBehavior = new MouseToolBehavior();
    }

    public static class MouseToolBehavior {
        public boolean whiteBoard = true;
        public boolean h5PPT = true;
        public boolean imgFile = true;
        public boolean imgPPT = true;
    }

    public static class TEduBoardColor {
        public int red, green, blue, alpha;

        public TEduBoardColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        public TEduBoardColor(int color) {
            this(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
        }

        int toInt() {
            return Color.argb(alpha, red, green, blue);
        }
    }

    public static class TEduBoardTranscodeFileResult {
        public String title;
        public String url;
        public int pages;
        public String resolution;

        public TEduBoardTranscodeFileResult(String title, String url, int pages, String resolution) {
            this.title = title;
            this.url = url;
            this.pages = pages;
            this.resolution = resolution;
        }
    }

    public static class TEduBoardFileInfo {
        public String fileId;
        public String title;
        public int pageIndex;
        public int pageCount;

        TEduBoardFileInfo(String fileId, String title, int pageCount) {
            this.fileId = fileId;
            this.title = title;
            this.pageCount = pageCount;
        }
    }

    public static class ElementItem {
        public String fileId;
        public String boardId;
        public String elementId;
    }

    public interface TEduBoardCallback {
        void onTEBError(int code, String msg);
        void onTEBWarning(int code, String msg);
        void onTEBInit();
        void onTEBHistroyDataSyncCompleted();
        void onTEBAddBoard(List<String> boardIds, String fileId);
        void onTEBDeleteBoard(List<String> boardIds, String fileId);
        void onTEBGotoBoard(String boardId, String fileId);
        void onTEBAddElement(String fileId, int boardId, String elementId);
        void onTEBDeleteElement(List<String> elementIds);
        void onTEBScrollChanged(String fileId, int boardId, double offsetX, double offsetY, double scale);
        void onTEBSelectElement(List<ElementItem> elementIds);
        void onTEBGotoStep(int currentStep, int totalStep);
        void onTEBUndoStatusChanged(boolean isUndoable);
        void onTEBRedoStatusChanged(boolean isRedoable);
        void onTEBSwitchFile(String fileId);
        void onTEBAddTranscodeFile(String fileId);
        void onTEBDeleteFile(String fileId);
        void onTEBAddImagesFile(String fileId);
        void onTEBFileUploadProgress(String fileId, int totalBytes, int uploadedBytes, int currentSpeed, float percent);
        void onTEBFileUploadStatus(String fileId, int status, int errorCode, String errorMsg);
        void onTEBFileTranscodeProgress(String fileId, String elementId, String title, TEduBoardTranscodeFileResult data);
        void onTEBImageStatusChanged(String fileId, String path, int loadResult);
        void onTEBVideoStatusChanged(String fileId, int status, float currentTime, float duration);
        void onTEBAudioStatusChanged(String fileId, int status, float currentTime, float duration);
        void onTEBH5FileStatusChanged(String fileId, int status);
        void onTEBSnapshot(String fileId, int boardId, String filePath);
        void onTEBTextElementStatusChange(String fileId, String boardId, String elementId, int type, int status);
        void onTEBImageElementStatusChanged(int status, String fileId, String boardId, String path);
        void onTEBTextElementWarning(String fileId, String boardId);
        void onTEBSetBackgroundImage(String path);
        void onTEBAddImageElement(String path);
        void onTEBH5PPTStatusChanged(int status, String fileId, String h5Url);
        void onTEBBackgroundH5StatusChanged(String url, String fileId, int status);
        void onTEBSyncData(String data);
        void onTEBMathGraphEvent(int status, String fileId, String data, String error);
        void onTEBZoomDragStatus(String fileId, int boardId, int status, int scale);
        void onTEBClassGroupStatusChanged(boolean onClassGroup, String extraInfo, int status, String timSize);
        void onTEBRectSelected();
        void onTEBRefresh();
        void onTEBOfflineWarning(int error);
    }
}
