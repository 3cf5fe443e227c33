// Stand-in for the third-party Dialogs library's InputDialog: a modal dialog with a text field.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;

public class InputDialog {
	private String input = "", hint = "";
	private Integer hintColor, inputType;

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setHintColor(int color) {
		hintColor = color;
	}

	public void setInputType(int type) {
		inputType = type;
	}

	/**
	 * Shows the dialog (an empty button text means no button) and returns once it is answered,
	 * with the answer (a DialogResponse value); getInput then holds the text entered.
	 */
	public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
		Activity c = Msgbox.activity(ba);
		if (c == null)
			return Common.DialogResponse.CANCEL;
		final EditText et = new EditText(c);
		if (inputType != null)
			et.setInputType(inputType);
		et.setText(input);
		et.setHint(hint);
		if (hintColor != null)
			et.setHintTextColor(hintColor);
		final Msgbox.Answer a = new Msgbox.Answer();
		AlertDialog.Builder b = Msgbox.buttons(new AlertDialog.Builder(c).setTitle(title).setMessage(message).setView(et),
				a, positive, cancel, negative);
		if (icon != null)
			b.setIcon(new BitmapDrawable(c.getResources(), icon));
		a.onClose = new Runnable() {
			public void run() {
				input = et.getText().toString();
			}
		};
		Msgbox.show(b, a);
		Msgbox.waitFor(a);
		return a.result;
	}
}
