package com.norvatia.common;

import android.content.Context;

/**
 * An image button that shows highlightPic while active; buttons chained through nextBtn and
 * prevBtn are deactivated when one of them becomes active.
 */
public class RDUIButton extends RDUIImageView {

	public String highlightPic;
	public RDUIButton nextBtn;
	public RDUIButton prevBtn;
	private String pic;

	public RDUIButton(Context context, String pic) {
		super(context, pic);
		this.pic = pic;
	}

	/**
	 * Clears the chain both ways from this button; nextBtn and prevBtn links must not form a
	 * cycle, or a loop never ends.
	 */
	public void setButtonActivity(boolean active) {
		setPic(active ? highlightPic : pic);
		if (active) {
			for (RDUIButton btn = nextBtn; btn != null; btn = btn.nextBtn) {
				btn.setButtonActivity(false);
			}
			for (RDUIButton btn = prevBtn; btn != null; btn = btn.prevBtn) {
				btn.setButtonActivity(false);
			}
		}
	}
}
