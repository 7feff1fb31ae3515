/*
 * Decodes, downsamples, rotates, crops, recolors, blurs, composites and saves bitmaps. Most
 * decoders use two passes: a bounds-only decode fills outWidth and outHeight, a helper turns those
 * into an inSampleSize, and a second decode produces the pixels. The sample-size helpers differ:
 * computeSampleSize, a memory-budget loop in computeSampleSizeForArea, and power-of-two or
 * multiple-of-eight rounding in computePowerOfTwoSampleSize. The save helpers write into
 * directories from AppConstants, and saveJpeg shows a toast unless it is writing to the boot image
 * directory.
 */
package com.misavik.nianhua.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.misavik.base.ui.TemplateBaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * The returned options still have inJustDecodeBounds set, so a caller must clear it before
	 * reusing them for a real decode.
	 */
	public static BitmapFactory.Options readBounds(File src) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), options);
		return options;
	}
	
	/**
	 * Because isOversized returns false, computeSampleSize yields 1 here and the file decodes at
	 * full size.
	 */
	public static Bitmap decodeSampledFile(File src, int reqWidth, int reqHeight) throws Exception {
	    BitmapFactory.Options options = readBounds(src);
	    int sampleSize = computeSampleSize(options, reqWidth, reqHeight);
	    options.inSampleSize = sampleSize;
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(src.getPath(), options);
	}
	
	/**
	 * The sample size is the smaller of the two integer ratios, at least 1: a 4000x3000 file asked
	 * for 1000x1000 gives min(4, 3) = 3. A width or height of 0 throws ArithmeticException from
	 * the integer division.
	 */
	public static Bitmap decodeScaledFile(File src, int width, int height) throws FileNotFoundException, OutOfMemoryError {
		BitmapFactory.Options options = new BitmapFactory.Options();
		//如果设置true的话，decode的时候返回空，但是能获得很多图片的信息
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), options);
		//设置图片的大约尺寸
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(src.getPath(), options);
	}
	
	/**
	 * Decodes the same byte array twice, first for bounds and then for pixels, with a square
	 * target of size by size.
	 */
	public static Bitmap decodeSampledBytes(Context ctx, byte[] data, int size) throws OutOfMemoryError {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = computeSampleSize(options, size, size);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * The ratio of the longer side, rounded up, is used only when isOversized is true; otherwise
	 * the result stays 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	       // 源图片的高度和宽度
	       int height = options.outHeight;
	       int width = options.outWidth;
	       int inSampleSize = 1;

	       if (height > reqHeight || width > reqWidth) {
	          if (isOversized(width, height)) {
	               if (width > height) {
	                   inSampleSize = (int) Math.ceil(width / (float) reqWidth);
	               } else {
	                   inSampleSize = (int) Math.ceil(height / (float) reqHeight);
	               }
	           }
	       }
	       return inSampleSize;
	}
	
	/**
	 * A zero maxDimensionSq returns true before either division runs; otherwise the pixel count is
	 * compared by integer division against ASPECT_RATIO_LIMIT and by float division against
	 * SIZE_TOLERANCE.
	 */
	private static boolean shouldSkipSampling(long pixels, long maxDimensionSq, long maxSize) {
		return maxDimensionSq == 0L || !(pixels / maxDimensionSq > ASPECT_RATIO_LIMIT) || pixels / (maxDimensionSq * 1f) > SIZE_TOLERANCE;
	}
	
	/**
	 * Decodes as RGB_565 without density scaling. It returns null after any exception, and after
	 * an OutOfMemoryError it also pauses the calling thread for 200 ms.
	 */
	@SuppressLint("FloatMath")
	public static Bitmap loadScaledBitmap(String src, int dstWidth, int dstHeight) {
		Bitmap bitmapLoaded;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inScaled = false;
			o.inPreferredConfig = Config.RGB_565;
			o.inDither = false;
			o.inJustDecodeBounds = true;

			// Strip the file:// prefix from the image path
			if (src.startsWith("file://")) {
				// replace removes every occurrence of the prefix in the string, not only the
				// leading one.
				src = src.replace("file://", "");
			}

			// This pass returns no pixels; only outWidth and outHeight are read afterwards.
			bitmapLoaded = BitmapFactory.decodeFile(src, o);
			int actualWidth = o.outWidth;
			int actualHeight = o.outHeight;

			// Determine how much to scale down the image
			int scaleFactor;

			// The integer division means the height must be at least four times the width:
			// 1000x4000 takes this branch, 1000x3999 does not. The width check keeps the division
			// from running on a zero or negative width.
			if (actualWidth > 0 && (actualHeight / actualWidth > 3)) {
				scaleFactor = computeSampleSizeForArea(actualWidth, actualHeight, 1024, false);
			} else {
				// Targets are capped at 1024, and the smaller of the two rounded-up ratios wins.
				// For 3000x2000 the ratios are 3 and 2, so it decodes at 1500x1000 and the long
				// side can still exceed the target.
				if (dstHeight > 1024)
					dstHeight = 1024;
				if (dstWidth > 1024)
					dstWidth = 1024;
				scaleFactor = Math.min(
						actualWidth > dstWidth ? (int) Math.ceil((float) actualWidth / dstWidth) : 1,
						actualHeight > dstHeight ? (int) Math.ceil((float) actualHeight / dstHeight) : 1);
			}

			o.inDither = false;
			o.inJustDecodeBounds = false;
			o.inSampleSize = scaleFactor;
			bitmapLoaded = BitmapFactory.decodeFile(src, o);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmapLoaded = null;
			sleepQuietly();
		} catch (Exception e) {
			e.printStackTrace();
			bitmapLoaded = null;
		}
		
		return bitmapLoaded;
	}
	
	/**
	 * Returns null when the EXIF orientation is normal or missing, not the original image, and when
	 * the photo cannot be loaded. A rotated result is first downscaled toward 1024x1024.
	 */
	public static Bitmap readRotatedBitmap(File bitmapFile) throws IOException {
		Bitmap rotateBitmap = null;
		ExifInterface exif = new ExifInterface(bitmapFile.getPath());
		//获取翻转方向
		int degree = 0;
		// A missing tag gives -1, and only the three plain rotation values set a degree; any other
		// orientation value leaves it at 0.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degree = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degree = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degree = 270;
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			Bitmap bmp = loadScaledBitmap(bitmapFile.getPath(), 1024, 1024);
			if (bmp == null) return null;
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			m.setRotate(degree);
			// Bitmap.createBitmap computes the bounds of the rotated image, so width and height
			// swap for 90 and 270 degrees.
			rotateBitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
		}
		
		return rotateBitmap;
	}
	
	
	/**
	 * An interrupt ends the pause early and is only printed.
	 */
	public static void sleepQuietly() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only when computeSampleSizeForArea is called with fillOutOfBounds set.
	 */
	private static final int MAX_SAMPLED_HEIGHT = 2048;

	/**
	 * MAX_CACHE_BYTES is declared below, but as a compile-time constant it is already set here.
	 * The budget is min(10 MiB, heap/5): a 64 MiB heap gives 12.8 MiB, so 10485760 is used.
	 */
	private static final int MEMORY_CACHE_SIZE = (int) Math.min(BitmapUtil.MAX_CACHE_BYTES, Runtime.getRuntime().maxMemory() / 5L);
			
	private static final int MAX_CACHE_BYTES = 10 << 20;
	private static final float ASPECT_RATIO_LIMIT = 5f;
	private static final float SIZE_TOLERANCE = 1.5f;
	
	/**
	 * Starts at ceil(width / safeLimit), then increments until a 4-byte-per-pixel estimate falls
	 * below 80% of MEMORY_CACHE_SIZE. With 1000x4500 and a budget of 8388608, step 1 estimates
	 * 18000000 bytes and step 2 estimates 4500000, so it returns 2.
	 */
	private static int computeSampleSizeForArea(int width, int height, int safeLimit, boolean fillOutOfBounds) {
		int sampleSize = 1;
		if (width > safeLimit) {
			sampleSize = (int) Math.ceil(((float) width / (float) safeLimit));
		}

		// Grow the sample size until the decoded ARGB bitmap fits in 80% of the memory budget
		while (!((float) height / sampleSize * ((float) width / sampleSize) * 4.0F < MEMORY_CACHE_SIZE * 0.8)) {
			sampleSize++;
		}

		// The sample keeps growing until the sampled height is under 2048, then rounds up. For a
		// height of 9000, a sample of 5 gives 1800 and becomes 8.
		if (fillOutOfBounds) {
			while (true) {
				if (((float) height / (float) sampleSize) < MAX_SAMPLED_HEIGHT) {
					// Once the sampled height is under the limit, round up to a power of two
					sampleSize = roundUpPowerOfTwo(sampleSize);
					break;
				}
				sampleSize++;
			}
		}

		return sampleSize;
	}
	
	/**
	 * Copies the highest set bit of n-1 into every lower bit, then adds one: 5 becomes 4, then 7,
	 * then 8. An exact power such as 8 stays 8, and 0 gives 0.
	 */
	private static int roundUpPowerOfTwo(int n) {
		n--;
		n |= n >>> 16;
		n |= n >>> 8;
		n |= n >>> 4;
		n |= n >>> 2;
		n |= n >>> 1;
		n++;
		return n;
	}
	
	// 裁剪一个图像为最大的正方形
	public static Bitmap cropToSquare(Bitmap src) {
		if (src.getWidth() >= src.getHeight()) {
			return Bitmap.createBitmap(src, src.getWidth() / 2 - src.getHeight() / 2, 0, src.getHeight(), src.getHeight());
		} else {
			return Bitmap.createBitmap(src, 0, src.getHeight() / 2 - src.getWidth() / 2, src.getWidth(), src.getWidth());
		}
	}
	
	// 取得图像圆圈
	public static Bitmap toCircularBitmap(Bitmap src) {
		
		src = cropToSquare(src);
		
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2,
				src.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);

		return output;
	}
	
	// 转化为灰度图像
	public static Bitmap toGrayscale(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		
		// 读取全部像素
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		int alpha = 0xFF << 24; 
		for(int i = 0; i < height; i++) {
			for(int j = 0; j < width; j++) {
				int grey = pixels[width * i + j];
				 int red = ((grey  & 0x00FF0000 ) >> 16);   
		    	 int green = ((grey & 0x0000FF00) >> 8);   
		    	 int blue = (grey & 0x000000FF);
		    	 
		    	 grey = (int)((float)green * 0.59 + (float) red * 0.3 + (float)blue * 0.11); 
				 grey = alpha | (grey << 16) | (grey << 8) | grey; 
				 pixels[width * i + j] = grey;
			}
		}
		
		// 新建位图，写入处理后的像素
		Bitmap result = Bitmap.createBitmap(width, height, Config.RGB_565);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return result;
	}
	
	/**
	 * A null background returns null, as does running out of memory for the result. The foreground is drawn unscaled at (10,10) and clipped to
	 * the background's size.
	 */
	public static Bitmap overlayBitmaps(Bitmap background, Bitmap foreground) {
		// The foreground must be non-null, because its size is read before the result is
		// allocated.
		Bitmap result = null;
		if (background != null) {
			int bgWidth = background.getWidth();
			int bgHeight = background.getHeight();
			int fgWidth = foreground.getWidth();
			int fgHeight = foreground.getHeight();
			//create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
			try {
				result = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				if (result != null && !result.isRecycled()) {
					result.recycle();
					System.gc();
					result = Bitmap.createBitmap(bgWidth, bgHeight, Config.ARGB_8888);
				} else {
					return null;
				}
			}
			
			Canvas cv = new Canvas(result);
			//draw src into
			cv.drawBitmap(background, 0, 0, null);//在 0，0坐标开始画入src
			//draw watermark into
			cv.drawBitmap(foreground, 10, 10, null);//在(10,10)坐标处画入水印
			//save all clip
			cv.save(Canvas.ALL_SAVE_FLAG);//保存
			//store
			cv.restore();//存储
		}
		
		return result;
	}
	
	// 压缩大小
	public static Bitmap compressToSize(Bitmap src, int targetSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，以75的质量把压缩后的数据存放到baos中
		src.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		// 如果压缩后图片大于targetSize kb，按比例降低质量重新压缩
		if (baos.toByteArray().length / 1024 > targetSize) {
			targetSize = 1024 * targetSize * 100 / baos.toByteArray().length;
			baos.reset();
			src.compress(Bitmap.CompressFormat.JPEG, targetSize, baos);
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}
	
	/**
	 * 缩放图片大小
	 * 
	 */
	public static Bitmap scaleBitmap(Bitmap input, int width, int height) {
		int w = input.getWidth();
		int h = input.getHeight();
		float scaleW = (float) width / w;
		float scaleH = (float) height / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);
	}
	
	/**
	 * Returns false for every size, which keeps computeSampleSize at 1.
	 */
	public static boolean isOversized(int width, int height) {
		return false;
	}
	
	//replace background image 高斯模糊算法
	@TargetApi(17)
	public static void blurBackground(Bitmap bitmap, Context ctx, Window window) {
		RenderScript rs = RenderScript.create(ctx);
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, input.getElement());
		blurScript.setInput(input);
		blurScript.setRadius(25);
		blurScript.forEach(input);
		input.copyTo(bitmap);
		window.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), bitmap));
		rs.destroy();
	}
	
	
	/**
	 * Crops the status bar off the decor view's drawing cache, using the top of the visible frame
	 * as its height. The crop width and height come from the default display, so the decor view
	 * must be at least that large, or createBitmap throws.
	 */
	public static Bitmap captureScreen(Activity ctx) {
		
		View cv = ctx.getWindow().getDecorView();
		// 打开图像缓存
		cv.setDrawingCacheEnabled(true);
		// 必须调用此方法，否则getDrawingCache获得为null
		cv.buildDrawingCache();
		// 获取图像缓存
		Bitmap bmp = cv.getDrawingCache();

		// 获取状态栏高度
		Rect rect = new Rect();
		ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;

		Bitmap capture = Bitmap.createBitmap(bmp, 0,
				statusBarHeight,
				ctx.getWindowManager().getDefaultDisplay()
						.getWidth(),
				ctx.getWindowManager().getDefaultDisplay()
						.getHeight()
						- statusBarHeight);
		// 关闭图像缓存
		cv.destroyDrawingCache();
		return capture;
	}
	
	// Save the bitmap to file as png format
	public static void saveAsPng(Bitmap bmp, String filepath) {
		File localFile = new File(filepath);
		if (localFile.exists()) {
			localFile.delete();
		}

	    FileOutputStream out = null;
	    try {
	      out = new FileOutputStream(localFile);   
	      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
	      out.flush();   
	      out.close();
	      
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * Sizes the bitmap from the drawable's intrinsic size, so a drawable that reports -1 makes
	 * createBitmap throw. Opaque drawables get RGB_565 and all others ARGB_8888.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888: Config.RGB_565
				);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
		
	/**
	 * When the shortest edge is 2000 or more, the sample becomes round(edge / 400), which need not
	 * be a power of two: for 3000x4000 it is 7.5, rounded to 8, giving 375x500. Between 1000 and
	 * 2000 the same helper value is recomputed, so it is unchanged.
	 */
	public static Bitmap decodeLargeImage(String imgPath) {
		    BitmapFactory.Options options = new BitmapFactory.Options();
	
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(imgPath, options);
	        // Calculate inSampleSize
	
	        int outHeight = options.outHeight;
	        int outWidth = options.outWidth;
	
	        int inSampleSize = computePowerOfTwoSampleSize(options, 1000, 1024 * 1024);
	
	        int smallEdge = Math.min(outHeight, outWidth);
	        if (smallEdge >= 2000) {
	            inSampleSize = Math.round(smallEdge / (float) 400);
	        } else if (smallEdge > 1000 && smallEdge < 2000) {
	            inSampleSize = computePowerOfTwoSampleSize(options, 1000, 1024 * 1024);
	        }
	
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = inSampleSize;
	
	        return BitmapFactory.decodeFile(imgPath, options);
	}
		
	/**
	 * Rounds up to a power of two up to 8, and to a multiple of 8 beyond that: 5 becomes 8, 11
	 * becomes 16 and 17 becomes 24.
	 */
	private static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}
	
	/**
	 * lowerBound keeps the pixel count under maxNumOfPixels, and upperBound keeps the shorter side
	 * at least minSideLength; -1 turns either limit off. For 1500x1200 the lower bound is
	 * ceil(1.31) = 2 and the upper bound is 1, so the conflict returns 2.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * A null bitmap does nothing. The toast is skipped only when path is string-equal to
	 * BOOT_IMAGE_DIR, so the same directory written without its trailing slash still shows it. The
	 * toast appears only after flush and close both succeed.
	 */
	public static void saveJpeg(Bitmap bm, String path, String fileName) {
		if (bm != null) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File myCaptureFile = new File(path, fileName);
			try {
				myCaptureFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			FileOutputStream bos = null;
			try {
				bos = new FileOutputStream(myCaptureFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (bos != null) {
				try {
					bos.flush();
					bos.close();
					if (!TextUtils.equals(AppConstants.BOOT_IMAGE_DIR, path)) {
						TemplateBaseActivity.showToast("图片下载成功，保存在"+path);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is missing, cannot be read or does not decode.
	 */
	public static Bitmap loadBitmapIfExists(String photoPath) {
		Bitmap bitmap = null;
		try {
			File file = new File(photoPath);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(photoPath);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public static Bitmap loadGuideImage() {
		return loadBitmapIfExists(AppConstants.BOOT_IMAGE_DIR + AppConstants.GUIDE_IMAGE_NAME);
	}
	
	/**
	 * Passing the BOOT_IMAGE_DIR constant itself makes saveJpeg skip its toast.
	 */
	public static void saveGuideImage(Bitmap bm) {
		saveJpeg(bm, AppConstants.BOOT_IMAGE_DIR, AppConstants.GUIDE_IMAGE_NAME);
	}
	
	public static void saveWallpaper(Bitmap bm) {
		// Unlike the path constants in AppConstants, this timestamp is read on every call, so each
		// save gets a new name.
		saveJpeg(bm, AppConstants.WALLPAPER_IMAGE_DIR, "wallpaper_"+ System.currentTimeMillis() + ".jpeg");
	}
}
