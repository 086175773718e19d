/*
 * Describes one document by id, name, MIME type, path, size and modification time, with doc_type
 * meant to be one of the FILE_TYPE_ constants.
 */
package com.torsavel.mobile.bean;

public class DocumentFile {
	public static final int FILE_TYPE_NONE  = 0;
	public static final int FILE_TYPE_DOC   = 1;
	public static final int FILE_TYPE_XLS   = 2;
	public static final int FILE_TYPE_PPT   = 3;
	public static final int FILE_TYPE_PDF   = 4;
	public static final int FILE_TYPE_TXT   = 5;

	public int    id;
	public String  displayName;
	public String  mimeType;
	public String  path;
	public long    size;
	public long    modified_date;
	public int     doc_type;

	/**
	 * Stores every argument as given without checks, so null strings and a doc_type outside the
	 * constants are accepted.
	 */
	public DocumentFile(int id, String displayName, String mimeType,
			String path, long size, long modified_date, int doc_type) {
		this.id = id;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.modified_date = modified_date;
		this.doc_type = doc_type;
	}
}
