// Stand-in for the B4A runtime's Msgbox: keeps the open dialogs, closes them when an activity pauses, and waits modally for an answer.
package anywheresoftware.b4a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Msgbox {
	/** True while dismiss() closes the open dialogs; activities reset it when they are laid out. */
	public static boolean isDismissing;
	private static final ArrayList<Answer> open = new ArrayList<Answer>();
	private static Method next, recycle;

	/**
	 * The answer of one dialog: the button pressed (DialogInterface.BUTTON_ values, which equal the
	 * DialogResponse values), or CANCEL when it is closed any other way. onClose runs once, when it
	 * closes.
	 */
	public static class Answer implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		public AlertDialog dialog;
		public int result = DialogInterface.BUTTON_NEUTRAL;
		public boolean closed;
		public Runnable onClose;

		public void onClick(DialogInterface d, int which) {
			result = which;
		}

		public void onDismiss(DialogInterface d) {
			closed();
		}

		void closed() {
			if (closed)
				return;
			closed = true;
			open.remove(this);
			if (onClose != null)
				onClose.run();
		}

		/** Closes the dialog unanswered. */
		public void close() {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				Log.w("B4A", "dialog dismiss", e);
			}
			closed();
		}
	}

	/** The module's current activity to show a dialog on, or null when there is none. */
	public static android.app.Activity activity(BA ba) {
		android.content.Context c = ba.uiContext();
		if (!(c instanceof android.app.Activity) || ((android.app.Activity) c).isFinishing())
			return null;
		return (android.app.Activity) c;
	}

	/** Adds the buttons whose text is not empty: positive, cancel (neutral) and negative. */
	public static AlertDialog.Builder buttons(AlertDialog.Builder b, Answer a, String positive, String cancel,
			String negative) {
		if (positive.length() > 0)
			b.setPositiveButton(positive, a);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, a);
		if (negative.length() > 0)
			b.setNegativeButton(negative, a);
		return b;
	}

	/** Creates the builder's dialog, tracks it until it closes and shows it. */
	public static Answer show(AlertDialog.Builder builder, Answer a) {
		builder.setOnDismissListener(a);
		a.dialog = builder.create();
		open.add(a);
		a.dialog.show();
		return a;
	}

	/** Closes every open dialog unanswered (the activity is pausing). */
	public static void dismiss(boolean closeAll) {
		isDismissing = true;
		for (Answer a : new ArrayList<Answer>(open))
			a.close();
		isDismissing = false;
	}

	/**
	 * Waits until the dialog closes, dispatching the main looper's messages meanwhile (clicks, input,
	 * timers, network events). Returns false when it cannot wait (not on the main thread, or the
	 * looper cannot be driven); the answer then arrives through onClose only.
	 */
	public static boolean waitFor(Answer a) {
		if (Looper.myLooper() != Looper.getMainLooper() || !reflect())
			return false;
		MessageQueue q = Looper.myQueue();
		// A host with no input (the Robolectric test host) can never answer once its queue has run
		// dry, so the dialog is then closed unanswered instead of waiting forever.
		boolean noInput = "robolectric".equals(Build.FINGERPRINT);
		try {
			while (!a.closed) {
				if (noInput && q.isIdle()) {
					a.close();
					break;
				}
				Message m = (Message) next.invoke(q);
				if (m == null) // the looper is quitting
					break;
				m.getTarget().dispatchMessage(m);
				try {
					recycle.invoke(m);
				} catch (Exception ignored) {
				}
			}
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			if (!a.closed)
				a.close();
		}
		return true;
	}

	private static boolean reflect() {
		if (next != null)
			return true;
		try {
			Method n = MessageQueue.class.getDeclaredMethod("next");
			n.setAccessible(true);
			Method r = Message.class.getDeclaredMethod("recycleUnchecked");
			r.setAccessible(true);
			recycle = r;
			next = n;
			return true;
		} catch (Exception e) {
			Log.w("B4A", "modal dialogs are not available", e);
			return false;
		}
	}
}
