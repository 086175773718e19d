/*
 * Reusable holder for one screen frame in a 524288-byte buffer. init() resets the counters and
 * tags but not the buffer.
 */
package com.torsavel.mobile.bean;

import java.nio.ByteBuffer;

public class ScreenPicDataInfo {

	public ByteBuffer 		 screenPicData;
	public int 				 data_start;
	public int				 data_len;

	public int				stop_tag;
	public int exit_tag;

	public ScreenPicDataInfo() {
		screenPicData = ByteBuffer.allocate(512 * 1024);
		init();
	}

	public void init() {
		data_start = 0;
		data_len = 0;

		stop_tag = 0;
		exit_tag = 0;
	}
}
