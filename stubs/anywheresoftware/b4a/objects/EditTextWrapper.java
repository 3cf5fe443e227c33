// Stand-in for the B4A runtime's EditTextWrapper: wraps an android.widget.EditText and raises
// EnterPressed and FocusChanged.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

public class EditTextWrapper extends TextViewWrapper<EditText> {
	@Override
	protected EditText createView(Context context) {
		EditText e = new EditText(context);
		e.setSingleLine(true);
		return e;
	}

	@Override
	public void innerInitialize(final BA ba, final String eventName) {
		super.innerInitialize(ba, eventName);
		final EditText e = getObject();
		if (ba.subExists(eventName + "_enterpressed"))
			e.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
						return true;
					ba.raiseEvent(v, eventName + "_enterpressed");
					return false;
				}
			});
		if (ba.subExists(eventName + "_focuschanged"))
			e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					ba.raiseEvent(v, eventName + "_focuschanged", hasFocus);
				}
			});
	}

	public void setForceDoneButton(boolean force) {
		getObject().setImeOptions(force ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_UNSPECIFIED);
	}

	public void setInputType(int type) {
		getObject().setInputType(type);
	}

	public void setSelectionStart(int start) {
		getObject().setSelection(start);
	}
}
