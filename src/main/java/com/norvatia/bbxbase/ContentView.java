/*
 * Back-key and lifecycle callbacks that a full-screen content view handles, named after the
 * Activity methods.
 */
package com.norvatia.bbxbase;

public interface ContentView {
	public void onBackPressed();

	public void onResume();

	public void onPause();

	public void onDestroy();
}
