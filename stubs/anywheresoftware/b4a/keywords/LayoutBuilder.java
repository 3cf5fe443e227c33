// Stand-in for the B4A runtime's LayoutBuilder: what the designer scripts call. scaleAll grows the
// views of a 320 x 480 design, and their text, with the screen, by the rate set before it.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.TextViewWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.util.Map;

public class LayoutBuilder {
	private static double scaleRate;
	private static int screenWidth, screenHeight;

	/** A layout view as the designer scripts see it. */
	public static class ViewWrapperAndAnchor {
		public final ViewWrapper<?> vw;

		public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
			this.vw = vw;
		}
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	/** The screen in pixels, set by LoadLayout before the script runs. */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
		float density = BALayout.getDeviceScale();
		double size = (screenWidth + screenHeight) / density / (320.0 + 480.0);
		double factor = size <= 0 ? 1 : 1 + scaleRate * (size - 1);
		if (factor == 1)
			return;
		for (ViewWrapperAndAnchor v : views.values()) {
			ViewWrapper<?> w = v.vw;
			w.setLeft((int) Math.round(w.getLeft() * factor));
			w.setTop((int) Math.round(w.getTop() * factor));
			w.setWidth((int) Math.round(w.getWidth() * factor));
			w.setHeight((int) Math.round(w.getHeight() * factor));
			if (w instanceof TextViewWrapper)
				((TextViewWrapper<?>) w).setTextSize((float) (((TextViewWrapper<?>) w).getTextSize() * factor));
		}
	}
}
