/*
 * Maps a file name's extension to one of eight background drawables, and formats byte counts as B,
 * KB, M or G strings.
 */
package com.ralnoto.wisdomtree.utils;

import android.annotation.SuppressLint;
import android.view.View;

import com.ralnoto.wisdomtree.R;

/**
 * Description: 用户显示不同类型的文件
 */
public class FileIcon {

	@SuppressLint("DefaultLocale")
	public static void setImageByFileType(View view, String fileName) {
		// Lowercasing and trimming before the extension is taken lets names like " Slides.PPTX"
		// match the lowercase names below. A null fileName throws NullPointerException here.
		String expandName = OpenNetFileTool.getExtension(fileName.toLowerCase().trim(), "");

		if ("txt".equals(expandName) || "rtf".equals(expandName)) {
			view.setBackgroundResource(R.drawable.lib_text_icon);
		} else if ("doc".equals(expandName) || "docx".equals(expandName) || "odp".equals(expandName) || "odt".equals(expandName)
				|| "ods".equals(expandName)) {
			view.setBackgroundResource(R.drawable.lib_word_icon);
		} else if ("xls".equals(expandName) || "xlsx".equals(expandName)) {
			view.setBackgroundResource(R.drawable.lib_excel_icon);
		} else if ("pdf".equals(expandName)) {
			view.setBackgroundResource(R.drawable.lib_pdf_icon);
		} else if ("ppt".equals(expandName) || "pptx".equals(expandName)) {
			view.setBackgroundResource(R.drawable.lib_ppt_icon);
		} else if ("avi".equals(expandName) || "mkv".equals(expandName) || "mov".equals(expandName) || "wmv".equals(expandName)
				|| "wma".equals(expandName) || "mp3".equals(expandName) || "mp4".equals(expandName)) {
			// The audio extensions wma and mp3 share this icon with the video formats.
			view.setBackgroundResource(R.drawable.lib_video_icon);
		} else if ("jpeg".equals(expandName) || "jpg".equals(expandName) || "gif".equals(expandName) || "png".equals(expandName)
				|| "bmp".equals(expandName)) {
			view.setBackgroundResource(R.drawable.lib_picture_icon);
		} else {
			// Any other extension, or none, falls back to the generic document icon.
			view.setBackgroundResource(R.drawable.lib_document_icon);
		}

	}

	/**
	 * 转换文件大小
	 *
	 * @return
	 */
	public static String parseFileSize(int fileSize) {
		// All four strings are built up front with integer division, which truncates: 1536 gives
		// "1KB" and 5,000,000 gives "4M".
		String fileSizeBit = fileSize + "B";
		String fileSizeKB = fileSize / 1024 + "KB";
		String fileSizeM = fileSize / 1024 / 1024 + "M";
		String fileSizeG = fileSize / 1024 / 1024 / 1024 + "G";
		String fileSizeString = "";
		// Each branch picks the largest unit whose value stays under 1024. For 2,000,000 bytes,
		// /1024 is 1953, which is not under 1024, and /1024/1024 is 1, so the result is "1M". A
		// negative size takes this first branch, giving "-5B" for -5.
		if (fileSize < 1024) {
			fileSizeString = fileSizeBit;
		} else if (fileSize / 1024 < 1024) {
			fileSizeString = fileSizeKB;
		} else if (fileSize / 1024 / 1024 < 1024) {
			fileSizeString = fileSizeM;
		} else {
			// An int stays below about 2 GiB, so this branch yields at most "1G".
			fileSizeString = fileSizeG;
		}
		return fileSizeString;
	}

	/**
	 * 转换视频大小
	 *
	 * @return
	 */
	public static String parseVideoSize(long videoSize) {
		// Same thresholds and suffixes as parseFileSize, but a long input, with a "B" suffix
		// for sizes under 1024.
		String fileSizeBit = videoSize + "B";
		// A long allows sizes past the int range: 5,368,709,120 divides to 5120 M, which is not
		// under 1024, so the result is "5G".
		String fileSizeKB = videoSize / 1024 + "KB";
		String fileSizeM = videoSize / 1024 / 1024 + "M";
		String fileSizeG = videoSize / 1024 / 1024 / 1024 + "G";
		String fileSizeString = "";
		if (videoSize < 1024) {
			fileSizeString = fileSizeBit;
		} else if (videoSize / 1024 < 1024) {
			fileSizeString = fileSizeKB;
		} else if (videoSize / 1024 / 1024 < 1024) {
			fileSizeString = fileSizeM;
		} else {
			fileSizeString = fileSizeG;
		}
		return fileSizeString;
	}

}
