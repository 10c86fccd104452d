/*
 * Play-mode codes 0 to 2; VideoPlayTypeMax is the count of modes, one past the last.
 */
package com.norvatia.bbxbase;

public class VideoPlayType {
	public static final int VideoPlayTypeLoop = 0; //单曲循环
	public static final int VideoPlayTypeContinue = 1; //顺序播放
	public static final int VideoPlayTypeRandomType = 2; //随机播放
	public static final int VideoPlayTypeMax = 3;
}
