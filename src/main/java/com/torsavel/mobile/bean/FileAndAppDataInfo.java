/*
 * One entry in a list that mixes photos, music, video, documents and apps. type, one of the TYPE_
 * constants, tells which fields are filled.
 */
package com.torsavel.mobile.bean;

import android.graphics.Bitmap;

public class FileAndAppDataInfo {
	
	public static final int TYPE_NONE        = 0;
	public static final int TYPE_PHOTO       = 1;
	public static final int TYPE_MUSIC       = 2;
	public static final int TYPE_VIDEO       = 3;
	public static final int TYPE_DOCUMENT    = 4;
	public static final int TYPE_APP         = 5;
	
	public int    type;
	public int    doc_type;
	public String disPlayName;
	public String title;
	public String artist;
	public String album;
	public int    duration;
	public Bitmap image;
	public String thumbUrl;
	public String path;
	public long   size;
	public long   modifiedDate;
	public String pkgName;
	
	public byte[] iconBytes;

	/**
	 * Starts as TYPE_NONE with empty disPlayName and pkgName. title, artist, album and duration
	 * keep their Java defaults of null and 0.
	 */
	public FileAndAppDataInfo() {
		type         = TYPE_NONE;
		doc_type     = 0;
		disPlayName  = "";
		image        = null;
		thumbUrl     = null;
		path         = null;
		size         = 0;
		modifiedDate = 0;
		pkgName      = "";

		iconBytes    = null;
	}
}
