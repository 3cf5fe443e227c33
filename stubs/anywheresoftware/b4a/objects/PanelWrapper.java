// Stand-in for the B4A runtime's PanelWrapper: a BALayout holding views at absolute positions,
// raising Touch(action, x, y).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class PanelWrapper extends ViewWrapper<BALayout> {
	public final int TOUCH_ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public final int TOUCH_ACTION_UP = MotionEvent.ACTION_UP;
	public final int TOUCH_ACTION_MOVE = MotionEvent.ACTION_MOVE;

	@Override
	protected BALayout createView(Context context) {
		return new BALayout(context);
	}

	@Override
	public void innerInitialize(final BA ba, final String eventName) {
		super.innerInitialize(ba, eventName);
		if (ba.subExists(eventName + "_touch"))
			getObject().setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Object r = ba.raiseEvent(v, eventName + "_touch", event.getAction(), event.getX(), event.getY());
					// Only a sub that returns False lets the touch go on to the views below.
					return !(r instanceof Boolean) || (Boolean) r;
				}
			});
	}

	public void AddView(View view, int left, int top, int width, int height) {
		getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
	}
}
