/*
 * Runs a download as an AsyncTask. doInBackground fetches the URL into the file, optionally
 * unpacks it, and returns whether it succeeded. The UI-thread hooks forward start, byte progress,
 * finish or error, and cancellation to the listener. setListener must be called before execute,
 * since every hook calls it.
 */
package com.norvatia.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads url into filePath, then with unzip extracts the zip beside it and deletes it; reports
 * to its listener on the UI thread.
 */
public class RDDownloadFile extends AsyncTask<Void, Integer, Boolean> {

	private String url;
	private File file;
	private String title;
	/**
	 * Stays off unless setUnzip(true) is called before execute.
	 */
	private boolean unzip = false;
	private RDDownloadFileListener listener;

	public RDDownloadFile(Context context, String url, String filePath, String title) {
		this.url = url;
		this.file = new File(filePath);
		this.title = title;
	}

	public void setUnzip(boolean unzip) {
		this.unzip = unzip;
	}

	public void setListener(RDDownloadFileListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onDownloadStart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 reply fails before any file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the server sends no length, which turns progress reports
			// off.
			copy(conn.getInputStream(), file, conn.getContentLength());
			if (unzip && !isCancelled()) {
				unzip();
			}
			// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so this result
			// is never delivered.
			return !isCancelled();
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}

	private void unzip() throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
		try {
			ZipEntry entry = zis.getNextEntry();
			// An empty or non-zip file has no first entry; throwing here makes the task report an
			// error.
			if (entry == null) {
				throw new IOException("not a zip: " + file);
			}
			for (; entry != null; entry = zis.getNextEntry()) {
				// Each entry is written beside the zip under its own name, with no progress
				// reports.
				copy(zis, new File(file.getParent(), entry.getName()), -1);
			}
		} finally {
			zis.close();
			// The zip is removed whether extraction succeeded or not.
			file.delete();
		}
	}

	// Copies in into out, reporting progress when filesize is known; a broken copy is deleted.
	private void copy(InputStream in, File out, int filesize) throws IOException {
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int done = 0;
			for (int n = in.read(buffer); n > 0 && !isCancelled(); n = in.read(buffer)) {
				os.write(buffer, 0, n);
				done += n;
				if (filesize > 0) {
					// One report per read of up to 8192 bytes, carrying the running total and the
					// full size.
					publishProgress(done, filesize);
				}
			}
		} catch (IOException e) {
			out.delete();
			throw e;
		} finally {
			os.close();
		}
		// A cancelled copy leaves no partial file behind.
		if (isCancelled()) {
			out.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.onDownloadProgress(values[0], values[1]);
	}

	@Override
	protected void onPostExecute(Boolean finished) {
		if (finished) {
			listener.onDownloadFinished(title);
		} else {
			listener.onDownloadError();
		}
	}

	@Override
	protected void onCancelled() {
		listener.onDownloadCancel();
	}
}
