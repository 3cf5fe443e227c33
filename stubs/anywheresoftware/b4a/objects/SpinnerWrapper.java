// Stand-in for the B4A runtime's SpinnerWrapper: an android.widget.Spinner of strings, raising
// ItemClick(position, value) when the user picks an item.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class SpinnerWrapper extends ViewWrapper<Spinner> {
	private final ArrayList<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/** The selection the code knows of; only a different pick by the user raises ItemClick. */
	private int known = -1;

	@Override
	protected Spinner createView(Context context) {
		return new Spinner(context, Spinner.MODE_DROPDOWN);
	}

	@Override
	public void innerInitialize(final BA ba, final String eventName) {
		super.innerInitialize(ba, eventName);
		adapter = new ArrayAdapter<String>(getObject().getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getObject().setAdapter(adapter);
		getObject().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == known)
					return;
				known = position;
				ba.raiseEvent(getObject(), eventName + "_itemclick", position, items.get(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void Add(String item) {
		items.add(item);
		adapter.notifyDataSetChanged();
		if (known < 0) {
			known = 0;
			getObject().setSelection(0);
		}
	}

	public void Clear() {
		items.clear();
		adapter.notifyDataSetChanged();
		known = -1;
	}

	public int getSize() {
		return items.size();
	}

	public Object GetItem(int index) {
		return items.get(index);
	}

	public int getSelectedIndex() {
		return items.isEmpty() ? -1 : getObject().getSelectedItemPosition();
	}

	public void setSelectedIndex(int index) {
		if (index >= items.size())
			throw new IndexOutOfBoundsException("Index " + index + ", size " + items.size());
		known = index;
		getObject().setSelection(index);
	}

	public String getSelectedItem() {
		int i = getSelectedIndex();
		return i < 0 ? null : items.get(i);
	}
}
