package com.sj.pay.sdk.app.util;

import android.graphics.Bitmap;

public class ImageUtils {
	/**
	 * Scales the bitmap to the given percentage of its size (at least 1x1).
	 */
	public static Bitmap scale(Bitmap bitmap, int percent) {
		int width = Math.max(1, bitmap.getWidth() * percent / 100);
		int height = Math.max(1, bitmap.getHeight() * percent / 100);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Box blur with the given radius in pixels, horizontally then vertically.
	 */
	public static Bitmap blur(Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[width * height];
		blurPass(pixels, temp, width, height, radius, 1, width);
		blurPass(temp, pixels, height, width, radius, width, 1);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each pixel with its neighbours along one direction: step is the distance between
	 * neighbours, lineStep the distance between lines.
	 */
	private static void blurPass(int[] in, int[] out, int length, int lines, int radius,
			int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				out[base + i * step] = ((a / count) << 24) | ((r / count) << 16)
						| ((g / count) << 8) | (b / count);
			}
		}
	}
}
