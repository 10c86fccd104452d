/*
 * Checks how BBXData builds its video lists from the files passed to AppHelper.start, and that
 * removing a video with no file on disk records its id in deleteInline.conf.
 */
package com.norvatia.bbxbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvatia.babaxiong.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BBXDataTest {

	@Test
	public void loadsNewestFirstByCategory() throws Exception {
		AppHelper.start("a_gushi.mp4", "b.mp4", "c_guoxue.mp4", "d_gushi.mp4", "notes.txt");
		BBXData data = BBXData.sharedData();
		// The files are listed in the reverse of the order given, and notes.txt is left out, with
		// names shown without their .mp4 extension.
		assertEquals("[d_gushi, c_guoxue, b, a_gushi]", data.videos.toString());
		assertEquals("[d_gushi, a_gushi]", data.gushiVideos.toString());
		assertEquals("[c_guoxue]", data.guoxueVideos.toString());
		assertEquals("[b]", data.ergeVideos.toString());
		// Index 3 is a_gushi, so the list for its category is gushiVideos.
		assertEquals(data.gushiVideos, data.videosOfVideo(data.videos.get(3)));
		assertTrue(data.getVideoPath("b").endsWith("/b.mp4"));
		assertNull(data.getVideoPath("zz"));
	}

	@Test
	public void removingBundledVideoRemembersItsId() throws Exception {
		AppHelper.start();
		BBXData.sharedData().removeVideo(new BBXVideo("song_guoxue.mp4"));
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				BBXUtils.getDocFilePath(BBXData.context, "deleteInline.conf")));
		// The stored key is the id with .mp4 stripped.
		assertTrue(((HashMap<?, ?>) in.readObject()).containsKey("song_guoxue"));
		in.close();
	}
}
