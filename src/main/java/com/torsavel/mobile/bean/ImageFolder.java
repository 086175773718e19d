/*
 * Groups the media under one folder: its path, its name and a count given by the caller, plus
 * separate lists of Image, Video and Audio entries. The lists start empty and are filled from
 * outside. count is stored as given and nothing here keeps it in step with the lists.
 */
package com.torsavel.mobile.bean;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {

	/**
	 * 图片的文件夹路径
	 */
	public String folderPath;

	/**
	 * 图片文件夹的名字，可以是相册的名字
	 */
	public String folder_name;

	/**
	 * 文件夹中图片的数量
	 */
	public int count;

	/**
	 * Each list is created in the constructor, so none is null after construction.
	 */
	public List<Image> images;
	public List<Video> videos;
	public List<Audio> audios;

	public ImageFolder(String folderPath, String folder_name, int count) {
		images = new ArrayList<Image>();
		videos = new ArrayList<Video>();
		audios = new ArrayList<Audio>();

		this.folderPath = folderPath;
		this.folder_name = folder_name;
		this.count = count;
	}


	public static class Image {
		public String thumb_path;

		public String path;
		public String display_name;
		public int size;

		public long datetaken;

		/**
		 * The parameter order differs from the field order: datetaken comes before size.
		 */
		public Image(String thumb_path, String path, String display_name, long datetaken, int size) {
			this.thumb_path = thumb_path;
			this.path = path;
			this.display_name = display_name;
			this.datetaken = datetaken;
			this.size = size;
		}
	}

	public static class Video {
		public String thumb_path;

		public String path;
		public String display_name;
		public String title;
		public int duration;

		public long datetaken;
		/**
		 * The constructor does not set this, so it starts at 0.
		 */
		public int position;

		public Video(String thumb_path, String path, String display_name, String title, int duration, long datetaken) {
			this.thumb_path = thumb_path;
			this.path = path;
			this.display_name = display_name;
			this.title = title;
			this.duration = duration;

			this.datetaken = datetaken;
		}
	}


	public static class Audio {
		public String path;
		public String title;
		public String artist;
		public String album;
		public String display_name;
		public int duration;

		/**
		 * A null artist or album becomes an empty string. path, title and display_name are kept as
		 * given, even when null.
		 */
		public Audio(String path, String display_name, String title, String artist, String album, int duration) {
			this.path = path;
			this.display_name = display_name;
			this.title  = title;
			this.artist = artist==null ? "" : artist;
			this.album  = album==null ? "" : album;
			this.duration = duration;
		}
	}

}
