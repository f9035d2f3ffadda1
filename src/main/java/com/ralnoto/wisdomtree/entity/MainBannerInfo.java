/*
 * Models the home banner response: status, msg and rt, a list of banners, each with a title,
 * image, course ids, price and page link.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MainBannerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public String msg;
	public ArrayList<BannerInfo> rt;

	public class BannerInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String img;
		public String courseId;
		public String recruitId;
		public int type; // 0 根据recruitId打开课程 1 根据courseId打开课程 2 推荐打开网页 3
							// 其他功能
		public String courseName;
		public String reportType;
		public String price;
		public String htmlFive;
	}
}
