/*
 * Draws a string in gray, 32-pixel default-typeface text onto a new bitmap just large enough to
 * hold it.
 */
package dalnorix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class CText {

	public static Bitmap createStrImage(String text){
		int fontsize = 32;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface tf = Typeface.DEFAULT;
		paint.setTypeface(tf);
		paint.setTextSize(fontsize);
		paint.setColor(Color.GRAY);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// An empty string measures 0 wide, which createBitmap rejects.
		int width = (int)paint.measureText(text);
		// top lies above the baseline and is negative, so this height spans top to bottom, and
		// drawing at y = -top keeps every glyph inside.
		int height = (int)(-fontMetrics.top + fontMetrics.bottom);

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		canvas.drawText(text, 0, -fontMetrics.top, paint);

		return bmp;
	}
}
