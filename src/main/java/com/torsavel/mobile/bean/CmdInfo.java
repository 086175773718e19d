/*
 * Mutable command record: an id, an index, a target address, a result and a 1024-byte payload
 * whose used part is given by data_start and data_len. init() returns most fields to the
 * constructor's values, so one instance can be reused.
 */
package com.torsavel.mobile.bean;

public final class CmdInfo {

	/**
	 * The same 0x0A value that the stop_type comment describes.
	 */
	public static final int stop_type_mirror_10s_timeout = 10;


	public short             cmdId;
	public short             cmdIndex;

	public int               movieType = 0;

	public int				dst_port;
	/**
	 * Held as a StringBuilder, which init() empties in place and keeps as the same object.
	 */
	public StringBuilder     dst_ip;
	public byte              result;

	public int 		stop_type;			//0x0A-延时10S

	public int 		stop_tag;
	public int 				data_start;
	public int 		data_len;
	public int             pack_len;
	public byte[]    data;
	public byte reserve;

	public int obj_id;

	public CmdInfo() {
		dst_ip = new StringBuilder();
		data_start = 13;
		data_len = 0;
		pack_len = 0;
		data = new byte[1024];
		obj_id = -1;
		stop_type = 0;
		stop_tag = 0;
	}


	/**
	 * Resets the counters, ids, address and stop fields, and sets data_start back to 13. The data
	 * array, its bytes, obj_id and reserve stay as they are.
	 */
	public void init() {
		cmdId = 0;
		cmdIndex = 0;
		movieType = 0;
		data_len = 0;
		data_start = 13;

		dst_ip.delete(0, dst_ip.length());
		dst_port = 0;
		result = 0;

		stop_type = 0;
		stop_tag = 0;

		pack_len = 0;
	}

	@Override
	public String toString() {
		return "CmdInfo{" +
				"cmdId=" + cmdId +
				", cmdIndex=" + cmdIndex +
				", movieType=" + movieType +
				", dst_port=" + dst_port +
				", dst_ip='" + dst_ip.toString() + '\'' +
				", result=" + result +
				", stop_type=" + stop_type +
				", stop_tag=" + stop_tag +
				", data_start=" + data_start +
				", data_len=" + data_len +
				", pack_len=" + pack_len +
				'}';
	}
}
