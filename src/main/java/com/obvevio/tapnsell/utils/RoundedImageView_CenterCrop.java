package com.obvevio.tapnsell.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class RoundedImageView_CenterCrop {

	/**
	 * Scales source so it covers a size x size square, crops the overflow evenly on both sides,
	 * and cuts the result to a circle unless square is true.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int size, boolean square) {
		float scale = Math.max((float) size / source.getWidth(), (float) size / source.getHeight());
		float width = scale * source.getWidth();
		float height = scale * source.getHeight();
		float left = (size - width) / 2;
		float top = (size - height) / 2;

		Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (!square) {
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(source, null, new RectF(left, top, left + width, top + height), paint);
		return dest;
	}
}
