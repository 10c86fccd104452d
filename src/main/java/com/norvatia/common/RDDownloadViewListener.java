/*
 * Told when the cancel button on RDDownloadingView is pressed.
 */
package com.norvatia.common;

public interface RDDownloadViewListener {
	public void onDownloadCancel();
}
