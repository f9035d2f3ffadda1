/*
 * Response wrapper whose rt VideoInfo carries a video's id, name, image, int duration, URL and
 * conversion details. leTvStatus is a String, so the codes in its comment must be compared as
 * strings such as "6", not as ints.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class VideoAddressResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public String status;
	public String msg;
	public VideoInfo rt;

	public class VideoInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int videoId;
		public String videoName;
		public String videoImg;
		public int videoDuration;
		public String videoUrl;
		public String letvUnique;
		/**
		 * leTvStatus 乐视云视频转码状态:
		 *2:转码失败 
		 *3:音频转码中 
		 *4:音频转码完成 
		 *5:视频转码中 
		 *6:视频转码完成，此时乐视状态生效
		 *10: convertUrl转码后的M3U8地址；
		 */
		public String leTvStatus;
		/**
		 * Read together with leTvStatus, whose documented codes describe the conversion state.
		 */
		public String convertUrl;
	}
}
