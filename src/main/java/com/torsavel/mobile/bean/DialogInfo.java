/*
 * Dialog request holding an index, an optional title and a show flag. flag, obj and castType are
 * set after construction.
 */
package com.torsavel.mobile.bean;

public final class DialogInfo {
	public int		index;
	public String	title;
	public int		needShow;

	public int flag;

	public Object obj;
	public int castType;


	public DialogInfo(int index) {
		this.index = index;
	}

	public DialogInfo(int index, String title) {
		this.index = index;
		this.title = title;
	}

	public DialogInfo(int index, String title, int needShow) {
		this.index = index;
		this.title = title;
		this.needShow = needShow;
	}

	@Override
	public String toString() {
		// Leaves out flag, obj and castType.
		return "DialogInfo{" +
				"index=" + index +
				", title='" + title + '\'' +
				", needShow=" + needShow +
				'}';
	}
}
