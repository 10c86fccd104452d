/*
 * Receives each video as it is added to or removed from BBXData.
 */
package com.norvatia.bbxbase;

public interface BBXDataDelegate {
	public void BBXDataAddVideo(BBXVideo video);

	public void BBXDataRemoveVideo(BBXVideo video);
}
