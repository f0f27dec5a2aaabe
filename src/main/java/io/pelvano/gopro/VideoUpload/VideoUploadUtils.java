/*
 * Finds, builds, uploads, deletes and counts recorded videos. Recordings are read from external
 * storage under welveza/<userId>/ScreenRecord/<pptId>/<name>.mp4, and each scan deletes any file
 * there that is not an .mp4 or whose name starts with its folder's pptId. A video's absolute path
 * is the key passed to RecordVideoDao for status updates and deletes. The count methods subtract
 * VideoUploadTasks' queued count for the current user from RecordVideoDao's count.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.os.Environment;

import com.drarorel.usercenter.UserSystem;
import com.obleren.base.utils.UserCenterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUploadUtils {
	public static final String VIDEO_SOURCE_DEFAULT = "VIDEO_DEFAULT";
	
	/**
	 * Starts the upload first, then sets the stored record's status to 3 by path, but only for
	 * videos whose source differs from VIDEO_SOURCE_DEFAULT.
	 */
	public static void uploadVideo(Context context, File courseFile, VideoModel video, VideoUploadTask.Callback1 callback){
		new VideoUploadTask(context, courseFile, video, callback).uploadVideo();
		
		if(!VIDEO_SOURCE_DEFAULT.equals(video.getSource()))
			new RecordVideoDao(context).updateStatus(video.getUrl(), 3);
		
	}
	
	/**
	 * Models built here get the default source, so passing them to uploadVideo never touches
	 * RecordVideoDao.
	 */
	public static VideoModel createVideoModel(File file, Context context, boolean isTranscode){
		return new VideoModel().setUrl(file.getAbsolutePath())
				.setTitle(file.getName())
				.setCreateTime(file.lastModified())
				.setFileSize(file.length())
				.setSource(VIDEO_SOURCE_DEFAULT)
				.setTranscodeStatus(0)
				.setStatus(3)
				.setUserId(UserCenterUtil.getUserId(context))
				.setTranscode(isTranscode);
	}
	
	/**
	 * The record is removed before the file, and the file is deleted only when it still exists.
	 */
	public static void deleteVideo(Context context, String url){
		new RecordVideoDao(context).delete(url);
		
		File file = new File(url);
		if(file.exists())
			file.delete();
	}
	
	public static void deleteVideo(Context context, File file){
		new RecordVideoDao(context).delete(file.getAbsolutePath());
		
		if(file.exists())
			file.delete();
	}
	
	/**
	 * Returns null when the root folder is absent or cannot be listed; otherwise it returns a list
	 * that may be empty.
	 */
	public static List<VideoModel> getRecordvideo() {
		String url = Environment.getExternalStorageDirectory() + "/welveza/";
		File file = new File(url);
		if (file.exists() && file.isDirectory()) {
			List<VideoModel> videos = new ArrayList<VideoModel>();
			File[] files = file.listFiles();
			if(files == null)
				return null;
			
			for (File userFile : files) {
				String userId = userFile.getName();
				File f = new File(userFile, "ScreenRecord");
				if (f.exists() && f.isDirectory()) {
					File[] mediaFiles = f.listFiles();
					for(File pptFile : mediaFiles){
						String pptId = pptFile.getName();
						if(pptFile.isDirectory()){
							for(File video : pptFile.listFiles()){
								// Rejected files are deleted on disk, not just skipped.
								if(!video.getName().endsWith(".mp4") || video.getName().startsWith(pptId)){
									video.delete();
								}else{
									try {
										VideoModel videoModel = new VideoModel()
										.setUrl(video.getAbsolutePath())
										.setPptId(pptId)
										.setTitle(video.getName().replace(".mp4", ""))
										.setCreateTime(video.lastModified())
										.setFileSize(video.length())
										.setUserId(Integer.parseInt(userId));
										videos.add(videoModel);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
			return videos;
		}
		
		return null;
	}
	
	/** 获取用户上传错误的视频数 */
	public static int getFailecount(Context context, List<String> userId){
		// Example: 5 stored uploads for these user ids with 2 still queued for the current user
		// gives 3.
		int count = new RecordVideoDao(context).getUploadedVideoByUser(userId) - VideoUploadTasks.getInstance().getCurrentUserCount(""+UserCenterUtil.getUserId(context), userId);
		return count;
	}
	
	/** 获取用户录制上传视频数 */
	public static int getVideoRemind(Context context, List<String> userId){
		int count = new RecordVideoDao(context).getUploadedVideoByUser(userId) - VideoUploadTasks.getInstance().getCurrentUserCount(""+UserCenterUtil.getUserId(context), userId);
		return count;
	}
	
	/** 根据PPT获取用户视频数 */
	public static int getVideoRemind(Context context, String pptId, List<String> userId){
		// The stored count is narrowed to pptId, but the subtracted queue count is not.
		int count = new RecordVideoDao(context).getUploadedVideoByUser(pptId, userId) - VideoUploadTasks.getInstance().getCurrentUserCount(""+UserCenterUtil.getUserId(context), userId);
		return count;
	}
	
	/** 根据上下文获取用户视频数 */
	public static int getVideoRemindByContext(Context context, List<String> userId, String contextId, String faceTrimTime, String downTime){
		// Both sides are narrowed to contextId; only the stored count also uses the two time
		// strings.
		int count = new RecordVideoDao(context).getUploadedVideoByContext(userId, contextId, faceTrimTime, downTime) - VideoUploadTasks.getInstance().getCurrentUserContextCount(""+UserCenterUtil.getUserId(context), userId, contextId);
		return count;
	}
	
	/** 用户上传错误提醒 */
	public static void setUploadFaildKnow(){
		
	}
	
	@Deprecated
	public static List<VideoModel> getlocalvideo(Context context, List<String> downPptId, List<VideoModel> videos){
		// Scans only the current user's ScreenRecord folder.
		String url = Environment.getExternalStorageDirectory() + "/welveza/" + UserSystem.getUserId(context) + "/ScreenRecord";
		
		Map<String, List<String>> fileName = getFileName(url, downPptId);
		
		if(videos == null)
			videos = new ArrayList<VideoModel>();
		
		// Adds one model per kept file to the given list, or to a new list when it is null.
		for(String ppt : fileName.keySet()){
			
			for(String fName : fileName.get(ppt)){
				VideoModel videoModel = new VideoModel()
				.setTitle(fName.split("\\.")[0])
				.setPptId(ppt)
				.setUrl(url + File.separator + ppt + File.separator+ fName);
				videos.add(videoModel);
			}
		}
		return videos;
	}

	@Deprecated
	public static Map<String, List<String>> getFileName(String url, List<String> downPptId){
		// Maps pptId folder names to the .mp4 file names kept in them.
		Map<String, List<String>> fileNames = new HashMap<String, List<String>>();
		
		File[] files = new File(url).listFiles();
		if(files != null && files.length > 0){
			for(int i = 0; i < files.length; i++){
				List<String> fileName = new ArrayList<String>();
				// Only folders named in downPptId are read.
				if(files[i].isDirectory() && downPptId.contains(files[i].getName())){
					File[] files2 = new File(url + File.separator + files[i].getName()).listFiles();
					if(files2 != null && files2.length > 0){
						for(int j = 0 ; j < files2.length; j++){
							String name = files2[j].getName();
							if(!name.endsWith(".mp4") || name.startsWith(files[i].getName())){
								if(files2[j].exists())
									files2[j].delete();
							} else {
								// Files that VideoUploadTasks reports as uploading are left out.
								if(!VideoUploadTasks.isVideoUploading(files2[j].getAbsolutePath())){
									fileName.add(name);
								}
							}
						}
					}
					// Folders with no kept files get no map entry.
					if(fileName.size() > 0){
						fileNames.put(files[i].getName(), fileName);
					}
				}
			}
		}
		return fileNames;
	}
	
}
