/*
 * Holds one block of audio bytes in a buffer of fixed capacity, with sender and timing fields;
 * init() lets an instance be reused.
 */
package com.torsavel.mobile.bean;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioDataInfo {
	public ByteBuffer  audioData;
	public int         senderId;
	public String      senderName;
	public int         data_start;
	public int         data_len;
	public long        pts;
	public int 	       tag_player_paused;
	public String      senderIp;

	public AudioDataInfo(int data_len) {
		audioData = ByteBuffer.allocate(data_len);
	}


	/**
	 * Clearing resets the position and limit but keeps the bytes and the capacity; senderIp keeps
	 * its value.
	 */
	public void init() {
		((Buffer) audioData).clear();
		senderId = 0;
		senderName = "";
		data_start = 0;
		data_len = 0;
		pts = 0;
		tag_player_paused = 0;
	}
}
