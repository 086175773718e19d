/*
 * Row model for a video grid with two videos per row. The first setVideo call fills the left slot,
 * and later calls fill the right slot.
 */
package com.torsavel.mobile.bean;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoItem {
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	private SimpleDateFormat format1 = new SimpleDateFormat("mm:ss");;
	private SimpleDateFormat format2 = new SimpleDateFormat("H:mm:ss");

	public final int type;
	public String sectionText;

	public int j;
	public String durationLeft;
	public String durationRight;
	public ImageFolder.Video videoLeft;
	public ImageFolder.Video videoRight;

	public VideoItem(int type, String sectionText) {
		this.type = type;
		this.sectionText = sectionText;

		format1.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		format2.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	public void setVideo(ImageFolder.Video video, int duration, int j) {
		// The slot depends only on whether videoLeft is null, so a third call replaces videoRight.
		if (videoLeft == null) {
			this.videoLeft = video;
			// A zero or negative duration shows as unknown. Otherwise 59000 ms gives 00:59, and
			// 3600000 ms switches to H:mm:ss as 1:00:00.
			if (duration <= 0) {
				this.durationLeft = "unknown";
			} else {
				this.durationLeft = duration < 3600000 ? format1.format(duration) : format2.format(duration);
			}
		} else {
			this.videoRight = video;
			if (duration <= 0) {
				this.durationRight = "unknown";
			} else {
				this.durationRight = duration < 3600000 ? format1.format(duration) : format2.format(duration);
			}
		}

		// Each call overwrites j, so it keeps the value from the latest video.
		this.j = j;
	}
}
