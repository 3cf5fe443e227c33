// Stand-in for the B4A runtime's IME library: shows and hides the soft keyboard.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import anywheresoftware.b4a.BA;

public class IME {
	private String eventName;

	public void Initialize(String eventName) {
		this.eventName = eventName;
	}

	public void ShowKeyboard(View view) {
		view.requestFocus();
		imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void HideKeyboard(BA ba) {
		Context c = ba.uiContext();
		if (!(c instanceof Activity))
			return;
		Activity a = (Activity) c;
		View v = a.getCurrentFocus() != null ? a.getCurrentFocus() : a.getWindow().getDecorView();
		imm(a).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private static InputMethodManager imm(Context c) {
		return (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
