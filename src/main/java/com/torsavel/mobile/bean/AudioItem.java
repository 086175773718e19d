/*
 * Row model for a sectioned audio list: a row is either a section header with text, or an item
 * with an audio entry and its duration as text.
 */
package com.torsavel.mobile.bean;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioItem {
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	private SimpleDateFormat format1 = new SimpleDateFormat("mm:ss");;
	private SimpleDateFormat format2 = new SimpleDateFormat("H:mm:ss");

	public final int type;
	public String sectionText;

	public ImageFolder.Audio audio;
	public String duration;

	public int listPosition;
	public int sectionPosition;

	public AudioItem(int type, String sectionText) {
		this.type = type;
		this.sectionText = sectionText;

		// A zero-offset zone makes the formatter read the milliseconds as elapsed time.
		format1.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		format2.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}

	public void setAudio(ImageFolder.Audio audio, int duration) {

		this.audio = audio;
		// For example, 125000 ms gives 02:05, and 3700000 ms gives 1:01:40.
		this.duration = duration < 3600000 ? format1.format(duration) : format2.format(duration);
	}


	@Override
	public String toString() {
		return sectionText;
	}

}
