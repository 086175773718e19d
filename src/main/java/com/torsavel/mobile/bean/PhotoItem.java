/*
 * Row model for a sectioned photo list: SECTION rows carry sectionText, and ITEM rows get an
 * image, a size and j through setImage.
 */
package com.torsavel.mobile.bean;

public class PhotoItem {
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	public ImageFolder.Image image;
	public final int type;
	public int index;
	public int size;
	public int j;
	public String sectionText;

	public PhotoItem(int type, String sectionText) {
		this.type = type;
		this.sectionText = sectionText;
	}

	public void setImage(ImageFolder.Image image, int size, int j) {
		this.image = image;
		this.size = size;
		this.j = j;
	}
}
