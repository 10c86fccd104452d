/*
 * The three categories a video can belong to, in a fixed order.
 */
package com.norvatia.bbxbase;

public enum VideoType {
	VideoTypeErge, VideoTypeGushi, VideoTypeGuoxue
}
