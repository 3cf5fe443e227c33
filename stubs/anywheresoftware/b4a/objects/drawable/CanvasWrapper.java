// Stand-in for the B4A runtime's Canvas: drawing on a view's background bitmap or on a bitmap, with its Bitmap and Rect wrappers.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CanvasWrapper {
	/** The canvas drawn on (read by reflection too). */
	public Canvas canvas;
	private View view;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final PorterDuffXfermode REPLACE = new PorterDuffXfermode(PorterDuff.Mode.SRC);

	public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
		/** Loads a bitmap from a folder, the assets (File.getDirAssets) or a content URI. */
		public void Initialize(String dir, String fileName) throws IOException {
			InputStream in = File.openStream(dir, fileName);
			try {
				Bitmap b = BitmapFactory.decodeStream(in);
				if (b == null)
					throw new IOException("Not a bitmap: " + fileName);
				setObject(b);
			} finally {
				in.close();
			}
		}

		public void InitializeMutable(int width, int height) {
			setObject(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}

		public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) {
			getObject().compress(format, quality, out);
		}

		public int getWidth() {
			return getObject().getWidth();
		}

		public int getHeight() {
			return getObject().getHeight();
		}
	}

	public static class RectWrapper extends AbsObjectWrapper<Rect> {
		public void Initialize(int left, int top, int right, int bottom) {
			setObject(new Rect(left, top, right, bottom));
		}
	}

	/**
	 * Draws on the view: a mutable bitmap of the view's size (its layout size when it is not laid
	 * out yet) becomes its background.
	 */
	public void Initialize(View view) {
		int w = view.getWidth(), h = view.getHeight();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (w <= 0 && lp != null)
			w = lp.width;
		if (h <= 0 && lp != null)
			h = lp.height;
		Bitmap b = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		view.setBackground(new BitmapDrawable(view.getResources(), b));
		canvas = new Canvas(b);
		this.view = view;
	}

	/** Draws on the bitmap. */
	public void Initialize2(Bitmap bitmap) {
		canvas = new Canvas(bitmap);
		view = null;
	}

	/** Sets the paint's colour; a fully transparent colour replaces the pixels (erases). */
	private Paint paint(int color, Paint.Style style, float strokeWidth) {
		paint.setColor(color);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		paint.setXfermode(Color.alpha(color) == 0 ? REPLACE : null);
		return paint;
	}

	private void drawn() {
		if (view != null)
			view.invalidate();
	}

	public void DrawLine(float x1, float y1, float x2, float y2, int color, float strokeWidth) {
		canvas.drawLine(x1, y1, x2, y2, paint(color, Paint.Style.STROKE, strokeWidth));
		drawn();
	}

	public void DrawRect(Rect rect, int color, boolean filled, float strokeWidth) {
		canvas.drawRect(rect, paint(color, filled ? Paint.Style.FILL : Paint.Style.STROKE, strokeWidth));
		drawn();
	}

	/** Draws text at (x, y) (the baseline); the size is scaled like a label's text size. */
	public void DrawText(BA ba, String text, float x, float y, Typeface typeface, float textSize, int color,
			Paint.Align align) {
		Paint p = paint(color, Paint.Style.FILL, 0);
		p.setTypeface(typeface);
		p.setTextSize(textSize * BALayout.getDeviceScale());
		p.setTextAlign(align);
		canvas.drawText(text, x, y, p);
		drawn();
	}
}
