/*
 * Playback request fields for title text, path, start and end positions and media tags; init()
 * clears them all to null, 0 or false for reuse.
 */
package com.torsavel.mobile.bean;

public class PlayAVEntity {

	public CharSequence topbar_title;
	public String display_name;
	public String path;
	public int pos;
	public int posend;
	public boolean grab;

	public int tips_resId;
	public int movieType;

	public String title;
	public String artist;
	public String album;


	public void init() {
		topbar_title = null;
		display_name = null;
		path = null;
		pos = 0;
		posend = 0;
		grab = false;

		tips_resId = 0;
		movieType = 0;

		title = null;
		artist = null;
		album = null;
	}
}
