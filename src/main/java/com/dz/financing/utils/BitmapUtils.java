/*
 * Shrinks bitmaps by JPEG re-encoding and saves them under a fixed folder on external storage.
 * save runs compressBitmap first, then writes the result as a JPEG named by timestamp and returns
 * its path.
 */
package com.dz.financing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {
	/**
	 * Target folder under the external storage root; save creates it the first time it is missing.
	 */
	static String path = Environment.getExternalStorageDirectory()
			.toString() + File.separator + "dong/image/";

	/**
	 * 根据大小和质量压缩图片
	 */
	public static Bitmap compressBitmap(Bitmap img) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division makes the real limit just under 101 KB: 102400 bytes gives 100 and
		// stops, while 103424 gives 101 and continues. Quality goes 100, 90, down to 0, so there
		// are at most eleven passes, and the first pass repeats quality 100.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			img.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
	
	public static String save(Bitmap bitmap) {
		try {
			String name = new SimpleDateFormat("yyyyMMddhhmmss")
					.format(new Date());
			String path1 = path + name + ".jpg";
			File myCaptureFile = new File(path1);
			if (!myCaptureFile.getParentFile().exists())
				myCaptureFile.getParentFile().mkdirs();

			bitmap = BitmapUtils.compressBitmap(bitmap);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// The already-shrunk bitmap is re-encoded at full quality, so the file size need not
			// match the small buffer that compressBitmap produced.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
			return path1;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, so callers must handle a null path.
		return null;
	}
}
