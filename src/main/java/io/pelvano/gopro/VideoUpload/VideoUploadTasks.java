/*
 * Process-wide registry of upload tasks in progress, keyed by the local video url. Tasks add
 * themselves when created and remove themselves on success or failure. The query methods count or
 * collect tasks by checking whether the url key contains a user id or ppt id text, and one also
 * compares the model's contextId. The map is a plain HashMap, so its methods are not synchronized;
 * only creating the single instance is.
 */
package io.pelvano.gopro.VideoUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/****
 * 所有正在上传的列表
 */
public class VideoUploadTasks {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static volatile VideoUploadTasks instance;

    private VideoUploadTasks() {
        videoUploadTaskMap = new HashMap<>();
    }

    public static synchronized VideoUploadTasks getInstance() {
        if (instance == null) {
            instance = new VideoUploadTasks();
        }
        return instance;
    }

    /**
     * Static shortcuts to the single instance.
     */
    public static void addTask(VideoUploadTask task) {
        VideoUploadTasks.getInstance().add(task);
    }

    public static void deleteTAsk(String url) {
        VideoUploadTasks.getInstance().delete(url);
    }

    public static boolean isVideoUploading(String videoUrl) {
        return VideoUploadTasks.getInstance().isUploading(videoUrl);
    }

    private Map<String, VideoUploadTask> videoUploadTaskMap;

    public void add(VideoUploadTask task) {
        // A later task with the same url replaces the earlier one; VideoUploadTask avoids this by
        // checking isVideoUploading first.
        videoUploadTaskMap.put(task.getVideoModel().getUrl(), task);
    }

    public void delete(String url) {
        videoUploadTaskMap.remove(url);
    }

    /****
     * 返回上传 视频
     */
    public VideoModel getVideoModel(String url) {
        // Only for a registered url; for an absent url get returns null and this throws
        // NullPointerException.
        return videoUploadTaskMap.get(url).getVideoModel();
    }

    /*****
     * 获取任务列表大小
     */
    public int getSize() {
        if (videoUploadTaskMap == null) {
            return 0;
        }
        return videoUploadTaskMap.size();
    }

    /*****
     * 获取正在 上传的次数
     */
    public int getCurrentUserCount(String userId) {
        int count = 0;
        Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Matches by substring, so any key containing the userId text counts.
            if (key.contains(userId)) {
                count++;
            }
        }
        return count;

    }

    /***
     * 获取 当前用户的 pptCount 个数
     */
    public int getCurrentUserCount(String userId, List<String> pptId) {
        int count = 0;
        Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The break counts each key once even when several ppt ids appear in it; for key
            // "a42b7" with userId "42" and ppt ids "7" and "b" the count rises by one.
            if (key.contains(userId)) {
                for (String pptItem : pptId) {
                    if (key.contains(pptItem)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /****
     * 获取当前用户在指定上下文中、属于给定 ppt 的上传任务个数
     */
    public int getCurrentUserContextCount(String userId, List<String> pptIds, String contextId) {
        int count = 0;
        Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.contains(userId)) {
                for (String pptItem : pptIds) {
                    if (key.contains(pptItem)) {
                        // A key also needs its model's contextId to equal the given one, and that
                        // contextId must not be null.
                        if (videoUploadTaskMap.get(key).getVideoModel().getContextId().equals(contextId)) {
                            count++;
                            break;
                        }
                    }
                }
            }
        }
        return count;

    }


    /*****
     * 当前视频 是否正在上传
     */
    public boolean isUploading(String videoUrl) {
        return videoUploadTaskMap.containsKey(videoUrl);
    }

    /*****
     * 获取正在上传的列表
     */
    public List<VideoModel> getVideoList(String userId, List<VideoModel> videoModelList) {
        //如果没有返回
        if (videoUploadTaskMap.size() == 0) {
            // With no tasks the given list comes back as it is, which may be null.
            return videoModelList;
        }
        if (videoModelList == null) {
            videoModelList = new ArrayList<>();
        }
        //正在上传
        Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.contains(userId)) {
                VideoUploadTask videoUploadTask = videoUploadTaskMap.get(key);
                // Appends to the caller's list rather than to a copy.
                videoModelList.add(videoUploadTask.getVideoModel());
            }
        }
        return videoModelList;
    }


    /*****
     * 当前视频 对应的 task
     */
    public VideoUploadTask getVideoUploadTask(String videoUrl) {
        return videoUploadTaskMap.get(videoUrl);
    }


    /****
     * 清空所有视频回调
     */
    public void clearAllCallback() {
        Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Affects only the tasks registered now; tasks created later keep their own listeners.
            videoUploadTaskMap.get(key).clearCallback();
        }
    }

    /**
     * 添加统一回调
     */
    public void addAllCallback(VideoUploadTask.Callback1 callback) {
        Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Adds the same listener to every task registered now, not to tasks created later.
            videoUploadTaskMap.get(key).addCallback(callback);
        }
    }

    /****
     * 是否包含这个 pptId id
     */
    public boolean isIncludeByPPTId(String pptId) {
        if (videoUploadTaskMap != null) {
            Iterator<String> iterator = videoUploadTaskMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Substring match, so this is true when any registered url contains the given
                // text.
                if (key.contains(pptId)) {
                    return true;
                }
            }
        }
        return false;

    }

}
