package com.torsavel.mobile.bean;

import java.nio.ByteBuffer;

public class PicDataInfo {
	public ByteBuffer picData;
	public int nal_unit_type;
	public int data_start;
	public int data_len;

	public int     decoder_id;
	public int     tag_exit;
	public long 		pts;
	public StringBuilder ipAddr;
	public int socketchannel_id;

	/**
	 * nlen fixes picData capacity; decoder_id starts at -1.
	 */
	public PicDataInfo(int nlen) {

		decoder_id = -1;
		tag_exit = 0;
		pts = 0;
		ipAddr = new StringBuilder();
		socketchannel_id = 0;

		picData = ByteBuffer.allocate(nlen);
		nal_unit_type = 0;
		data_start = 0;
		data_len = 0;
		pts = 0;
	}


	/**
	 * Leaves picData and decoder_id untouched; an exit marker comes back from the pool as a frame.
	 */
	public void init() {
		ipAddr.delete(0, ipAddr.length());
		socketchannel_id = 0;
		nal_unit_type = 0;
		data_start = 0;
		data_len = 0;
		pts = 0;
		tag_exit = 0;
	}
}
