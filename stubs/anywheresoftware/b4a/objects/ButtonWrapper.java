// Stand-in for the B4A runtime's ButtonWrapper: wraps an android.widget.Button.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.widget.Button;

public class ButtonWrapper extends TextViewWrapper<Button> {
	@Override
	protected Button createView(Context context) {
		Button b = new Button(context);
		b.setAllCaps(false);
		// No elevation: views are stacked in the order they are added or brought to front.
		b.setStateListAnimator(null);
		// Small padding and no minimum size, so that a caption fits the size the layout gives.
		int pad = Math.round(4 * context.getResources().getDisplayMetrics().density);
		b.setPadding(pad, 0, pad, 0);
		b.setMinWidth(0);
		b.setMinimumWidth(0);
		b.setMinHeight(0);
		b.setMinimumHeight(0);
		return b;
	}
}
