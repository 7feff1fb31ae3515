/*
 * Holds the shared keys, menu and platform codes, storage paths and two brightness color filters
 * used across the app. All path constants are built by plain string concatenation on the storage
 * path when the class is first initialized. They then stay fixed for the rest of the process,
 * including the two names that embed a timestamp.
 */
package com.misavik.nianhua.util;

import android.graphics.ColorMatrixColorFilter;

public class AppConstants {
	public static final String QQ_KEY = "qq";
	public static final String WEIXIN_KEY = "weixin";
	public static final int PAGE_SIZE = 15;
	
	public final static String USER_INFO_KEY = "user_info";
	public final static String BARCODE_SCAN_RESULT_KEY = "barcode_scan_result";
	
	//菜单码
	public final static int TYPE_HOME_CODE = 1;
	public final static int TYPE_ARTICLE_CODE = 2;
	public final static int TYPE_WALLPAPER_CODE = 3;
	public final static int TYPE_MINE_CODE = 4;
	
	
	// 客户端平台
	public static final String PLATFORM_ANDROID = "android";
	public static final String PLATFORM_IOS = "ios";
	public static final int PLATFORM_TYPE = 1;
	
	// 图片质量
	public static final int IMAGE_QUALITY = 80;
	
	public static final String GUIDE_IMAGE_NAME = "guide.jpeg";
	
	public static final String HOME_TYPE = "home";
	public static final String ARTICLE_TYPE = "article";
	public static final String WALLPAPER_TYPE = "wallpaper";
	
	/**
	 * Adds 45 to each of red, green and blue on the 0 to 255 scale and leaves alpha alone, so red
	 * 200 becomes 245 and red 230 clamps at 255.
	 */
	private final static float[] LIGHTEN_MATRIX = {
	      1, 0, 0, 0, 45,  
	      0, 1, 0, 0, 45,   
	      0, 0, 1, 0, 45,   
	      0, 0, 0, 1, 0,  
	   };
	
	public static final String WALLPAPER_ID_KEY = "wallpaperId";
	public static final String MESSAGE_KEY = "message";
	public static final String WALLPAPER_KEY = "wallpaper";
	public static final String FROM_SOURCE_KEY = "fromSource";
	public static final String APPRAISE_LIST_KEY = "appraise_list";
	public static final String IMG_STREAM_KEY = "img_stream";
	public static final String BITMAP_KEY = "bitmap";
	public static final String IMG_PATH_KEY = "img_path";
	public static final String KNOWLEDGE_KEY = "knowledge";
	public static final String APPRAISE_ID_KEY = "appraise_id";
	//文章id
	public static final String ARTICLE_ID_KEY = "article_id";
	
	public static final String WALLPAPER_LIST_KEY = "wallpaper_list";
	public static final String POSITION_KEY = "position";
	public static final String ACTIVE_ID_KEY = "active_id";
	
	/**
	 * Subtracts 45 from each color channel and leaves alpha unchanged, so a channel of 30 clamps
	 * to 0 and 100 becomes 55.
	 */
	private final static float[] DARKEN_MATRIX = {
	      1, 0, 0, 0, -45,  
	      0, 1, 0, 0, -45,   
	      0, 0, 1, 0, -45,   
	      0, 0, 0, 1, 0,  
	   };
	/**
	 * These filters must stay below both matrix declarations: static fields initialize in textual
	 * order, and a matrix declared later would still be null here.
	 */
	public final static ColorMatrixColorFilter LIGHTEN_FILTER = new ColorMatrixColorFilter(LIGHTEN_MATRIX);
	public final static ColorMatrixColorFilter DARKEN_FILTER = new ColorMatrixColorFilter(DARKEN_MATRIX);
	
	/**
	 * Not final, so any code can reassign it at runtime, unlike the other platform values above.
	 */
	public static String DEVICE_PLATFORM = "Android";
	
	
	/**
	 * No separator is added between the storage path and the suffix, so the result depends on
	 * exactly what the storage path string ends with.
	 */
	public static final String APPRAISE_IMAGE_DIR = StorageUtil.getExternalStoragePath() + "nianhua/image/appraise/";
	/**
	 * The timestamp is read once at class initialization, so every use within one process yields
	 * the same file name.
	 */
	public static final String APPRAISE_IMAGE_PATH = APPRAISE_IMAGE_DIR + "appraise_"+ System.currentTimeMillis() + ".jpeg";
	public final static String BOOT_IMAGE_DIR = StorageUtil.getExternalStoragePath() + "nianhua/image/boot/";
	/**
	 * Unlike the other directories this one has no trailing slash, so callers must add a separator
	 * before a file name.
	 */
	public final static String LOG_DIR = StorageUtil.getExternalStoragePath() + "nianhua/log";
	public static final String WALLPAPER_IMAGE_DIR = StorageUtil.getExternalStoragePath() + "nianhua/image/wallpaper/";
	public static final String APK_DIR = StorageUtil.getExternalStoragePath() + "nianhua/apk/";
	/**
	 * Fixed at class initialization like the appraise path, so repeated downloads in one process
	 * share this name.
	 */
	public static final String APK_NAME = System.currentTimeMillis() + ".apk";
	
	
	public final static String MINE_SOURCE = "mine";
	public final static String APPRAISE_SOURCE = "appraise";
}
