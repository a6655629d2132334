/*
 * Contract for a view showing a labeled time span, with an out-of-bounds flag and copy setters.
 */
package com.fennonor.app.datetimedialog;

public interface TimeView {
	public long getStartTime();
	public long getEndTime();
	public String getTimeText();
	public boolean isOutOfBounds();
	public void setOutOfBounds(boolean oob);
	public void setVals(TimeObject to);
	public void setVals(TimeView tv);
}
