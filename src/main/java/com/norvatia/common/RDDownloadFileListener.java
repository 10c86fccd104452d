/*
 * Download callbacks; progress and filesize are byte counts, and onDownloadFinished receives the
 * task's title.
 */
package com.norvatia.common;

public interface RDDownloadFileListener {
	public void onDownloadStart();

	public void onDownloadProgress(int progress, int filesize);

	public void onDownloadFinished(String filename);

	public void onDownloadError();

	public void onDownloadCancel();
}
