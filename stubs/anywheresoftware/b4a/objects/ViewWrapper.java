// Stand-in for the B4A runtime's ViewWrapper: the base of the view wrappers. Geometry is in pixels
// and lives in the view's layout params; tag, text and state live on the Android view itself.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	public static int lastId;

	/** Creates the view; each wrapper type makes its own kind. */
	protected T createView(Context context) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be initialized");
	}

	public void Initialize(BA ba, String eventName) {
		setObject(createView(ba.activity != null ? ba.activity : ba.uiContext()));
		innerInitialize(ba, eventName.toLowerCase(BA.cul));
	}

	/** Wires the view's events to the subs "<eventName>_<event>" that exist. */
	public void innerInitialize(final BA ba, final String eventName) {
		final T v = getObject();
		v.setId(++lastId);
		if (ba.subExists(eventName + "_click"))
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ba.raiseEvent(view, eventName + "_click");
				}
			});
		if (ba.subExists(eventName + "_longclick"))
			v.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					ba.raiseEvent(view, eventName + "_longclick");
					return true;
				}
			});
	}

	private BALayout.LayoutParams params() {
		View v = getObject();
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp instanceof BALayout.LayoutParams)
			return (BALayout.LayoutParams) lp;
		BALayout.LayoutParams p = new BALayout.LayoutParams(0, 0, lp == null ? v.getWidth() : lp.width,
				lp == null ? v.getHeight() : lp.height);
		v.setLayoutParams(p);
		return p;
	}

	private void relayout(BALayout.LayoutParams p) {
		getObject().setLayoutParams(p);
	}

	public void setLeft(int left) {
		BALayout.LayoutParams p = params();
		p.left = left;
		relayout(p);
	}

	public int getLeft() {
		return params().left;
	}

	public void setTop(int top) {
		BALayout.LayoutParams p = params();
		p.top = top;
		relayout(p);
	}

	public int getTop() {
		return params().top;
	}

	public void setWidth(int width) {
		BALayout.LayoutParams p = params();
		p.width = width;
		relayout(p);
	}

	public int getWidth() {
		ViewGroup.LayoutParams lp = getObject().getLayoutParams();
		return lp == null || lp.width < 0 ? getObject().getWidth() : lp.width;
	}

	public void setHeight(int height) {
		BALayout.LayoutParams p = params();
		p.height = height;
		relayout(p);
	}

	public int getHeight() {
		ViewGroup.LayoutParams lp = getObject().getLayoutParams();
		return lp == null || lp.height < 0 ? getObject().getHeight() : lp.height;
	}

	public void setVisible(boolean visible) {
		getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getVisible() {
		return getObject().getVisibility() == View.VISIBLE;
	}

	public void setEnabled(boolean enabled) {
		getObject().setEnabled(enabled);
	}

	public boolean getEnabled() {
		return getObject().isEnabled();
	}

	public void setTag(Object tag) {
		getObject().setTag(tag);
	}

	public Object getTag() {
		return getObject().getTag();
	}

	public void setColor(int color) {
		getObject().setBackgroundColor(color);
	}

	public void setBackground(Drawable drawable) {
		getObject().setBackground(drawable);
	}

	public void SetBackgroundImageNew(Bitmap bitmap) {
		getObject().setBackground(bitmap == null ? null : new BitmapDrawable(getObject().getResources(), bitmap));
	}

	public void BringToFront() {
		getObject().bringToFront();
		if (getObject().getParent() instanceof View)
			((View) getObject().getParent()).invalidate();
	}

	public void Invalidate() {
		getObject().invalidate();
	}

	public void RemoveView() {
		if (getObject().getParent() instanceof ViewGroup)
			((ViewGroup) getObject().getParent()).removeView(getObject());
	}
}
