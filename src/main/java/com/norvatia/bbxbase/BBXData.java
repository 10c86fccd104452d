/*
 * Holds the single shared list of videos, built from downloaded .mp4 files and from .mp4 files
 * bundled in assets, and keeps the ids of bundled videos the user removed. The static context must
 * be set before the first sharedData() call, because the constructor loads data through it.
 * loadData reads the persisted deleted-id map, adds downloaded files newest first, then adds asset
 * files that are not in that map. Each video is also filed into one of three type lists by a
 * substring of its id. addVideo and removeVideo keep all lists in step and notify the registered
 * delegates.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class BBXData {

	public static Context context = null;

	private static BBXData shareInstance = null;
	
	public static VideoType getVideoType(BBXVideo video) {
		// "_gushi" is checked before "_guoxue", and any id containing neither is treated as erge.
		if (video.videoId().contains("_gushi")) {
			return VideoType.VideoTypeGushi;
		} else if (video.videoId().contains("_guoxue")) {
			return VideoType.VideoTypeGuoxue;
		} else {
			return VideoType.VideoTypeErge;
		}
	}
	
	/**
	 * Dropping the instance makes the next sharedData() build a new one, which reloads from disk
	 * and starts with no delegates.
	 */
	public static void onDestroy() {
		context = null;
		shareInstance = null;
	}

	public static BBXData sharedData() {
		if (shareInstance == null) {
			shareInstance = new BBXData();
		}
		return shareInstance;
	}

	public ArrayList<BBXVideo> videos;
	public ArrayList<BBXVideo> ergeVideos;
	public ArrayList<BBXVideo> gushiVideos;
	public ArrayList<BBXVideo> guoxueVideos;
	/**
	 * Ids of removed bundled videos, persisted to deleteInline.conf; only the keys matter, and the
	 * value is always 1.0.
	 */
	private HashMap<String, Double> deleteInLine;
	private ArrayList<BBXDataDelegate> delegates;

	public BBXData() {
		loadData();
	}

	private void reloadFromAsset() {
		String[] files = null;
		try {
			files = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String file : files) {
			if (file.endsWith(".mp4")) {
				BBXVideo video = new BBXVideo(file);
				// Bundled assets cannot be deleted, so hiding them through the persisted id map is
				// how a removal survives a restart.
				if (deleteInLine.containsKey(video.videoId())) {
					Log.d("test", "delete in line omit file " + file);
					continue;
				}
				videos.add(video);
				if (getVideoType(video) == VideoType.VideoTypeGushi) {
					gushiVideos.add(video);
				} else if (getVideoType(video) == VideoType.VideoTypeGuoxue) {
					guoxueVideos.add(video);
				} else {
					ergeVideos.add(video);
				}
			}
		}
	}

	private void reloadFromSdDir() {
		File sddir = new File(BBXUtils.getDownloadFilePath(context, ""));
		File[] files = sddir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".mp4");
			}
		});

		// 根据文件最后修改日期排序
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File f1, File f2) {
				// Arguments are compared in reverse for newest first; files modified at 200 and
				// 100 are ordered 200, 100.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});

		for (int i = 0; i < files.length; i++) {
			BBXVideo video = new BBXVideo(files[i].getAbsolutePath());
			videos.add(video);
			if (getVideoType(video) == VideoType.VideoTypeGushi) {
				gushiVideos.add(video);
			} else if (getVideoType(video) == VideoType.VideoTypeGuoxue) {
				guoxueVideos.add(video);
			} else {
				ergeVideos.add(video);
			}
		}
	}

	private void loadData() {
		videos = new ArrayList<BBXVideo>();
		ergeVideos = new ArrayList<BBXVideo>();
		gushiVideos = new ArrayList<BBXVideo>();
		guoxueVideos = new ArrayList<BBXVideo>();
		delegates = new ArrayList<BBXDataDelegate>();
		try (InputStream is = new FileInputStream(new File(BBXUtils
					.getDocFilePath(context, "deleteInline.conf")));
				ObjectInput oi = new ObjectInputStream(is)) {
			// A missing or unreadable file falls through to an empty map, so every bundled video
			// is shown.
			deleteInLine = (HashMap<String, Double>) oi.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			deleteInLine = new HashMap<String, Double>();
		}

		// Exceptions are swallowed, so a missing download directory (listFiles returning null)
		// leaves only asset videos; downloaded videos are listed before bundled ones because they
		// are added first.
		try {
			reloadFromSdDir();
		} catch (Exception e) {
		}
		reloadFromAsset();
	}
	
	public void clear() {
		delegates.clear();
	}

	public void addDataDelegate(BBXDataDelegate delegate) {
		delegates.add(delegate);
	}

	public void removeDataDelegate(BBXDataDelegate delegate) {
		delegates.remove(delegate);
	}

	public boolean hasFile(String filename) {
		boolean ishave = false;
		for (BBXVideo video : videos) {
			if (video.videoId().equals(filename)) {
				ishave = true;
				break;
			}
		}
		return ishave;
	}

	public String getVideoPath(String videoid) {
		// Looks only in the download directory, so bundled asset videos always give null here.
		String path = BBXUtils.getDownloadFilePath(context, videoid + ".mp4");
		File file = new File(path);
		if (!file.exists()) {
			path = null;
		}
		return path;
	}

	public void addToDeleteLine(BBXVideo video) {
		deleteInLine.put(video.videoId(), 1.0);
		// The whole map is written again on each call, replacing the file.
		try (OutputStream os = new FileOutputStream(BBXUtils.getDocFilePath(
					context, "deleteInline.conf"));
				ObjectOutput oo = new ObjectOutputStream(os)) {
			oo.writeObject(deleteInLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<BBXVideo> videosOfType(VideoType videotype) {
		if (videotype == VideoType.VideoTypeGushi) {
			return gushiVideos;
		} else if (videotype == VideoType.VideoTypeErge) {
			return ergeVideos;
		} else if (videotype == VideoType.VideoTypeGuoxue) {
			return guoxueVideos;
		}
		// Any other value, including null, falls back to the erge list.
		return ergeVideos;
	}
	
	public ArrayList<BBXVideo> videosOfVideo(BBXVideo video) {
		return videosOfType(getVideoType(video));
	}

	public void addVideo(String filename) {
		BBXVideo video = new BBXVideo(BBXUtils.getDownloadFilePath(context,
				filename));
		synchronized (this) {
			// New downloads go to index 0, which keeps the newest-first order used at load time.
			videos.add(0, video);
			
			if (getVideoType(video) == VideoType.VideoTypeGushi) {
				gushiVideos.add(0, video);
			} else if (getVideoType(video) == VideoType.VideoTypeGuoxue) {
				guoxueVideos.add(0, video);
			} else {
				ergeVideos.add(0, video);
			}
		}
		// Delegates are called outside the lock, after the lists are updated.
		for (BBXDataDelegate delegate : delegates) {
			delegate.BBXDataAddVideo(video);
		}
	}

	public void removeVideo(BBXVideo video) {
		// Delegates are notified before the video leaves the lists, so they still find it there.
		for (BBXDataDelegate delegate : delegates) {
			delegate.BBXDataRemoveVideo(video);
		}
		synchronized (this) {
			video.remove();
			// When inLine is set the id is recorded, so reloadFromAsset skips the video on later
			// loads.
			if (video.inLine) {
				addToDeleteLine(video);
			}
			videos.remove(video);
			
			if (getVideoType(video) == VideoType.VideoTypeGushi) {
				gushiVideos.remove(video);
			} else if (getVideoType(video) == VideoType.VideoTypeGuoxue) {
				guoxueVideos.remove(video);
			} else {
				ergeVideos.remove(video);
			}
		}
	}
}
