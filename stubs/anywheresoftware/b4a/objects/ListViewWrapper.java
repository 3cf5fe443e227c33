// Stand-in for the B4A runtime's ListViewWrapper: an android.widget.ListView of single-line rows,
// raising ItemClick(position, value) and ItemLongClick(position, value).
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.util.ArrayList;

public class ListViewWrapper extends ViewWrapper<ListView> {
	/** The look of the rows added with AddSingleLine. */
	public static class SingleLineLayout {
		private int itemHeight = Common.DipToCurrent(50);
		public final LabelWrapper Label = new LabelWrapper();

		public void setItemHeight(int height) {
			itemHeight = height;
		}

		public int getItemHeight() {
			return itemHeight;
		}
	}

	private static class Adapter extends BaseAdapter {
		final ArrayList<CharSequence> texts = new ArrayList<CharSequence>();
		final ArrayList<Object> values = new ArrayList<Object>();
		final SingleLineLayout layout = new SingleLineLayout();

		public int getCount() {
			return texts.size();
		}

		public Object getItem(int position) {
			return values.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			TextView proto = layout.Label.getObject();
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, proto.getTextSize());
			t.setTextColor(proto.getTextColors());
			t.setGravity(proto.getGravity());
			t.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layout.itemHeight));
			t.setText(texts.get(position));
			return t;
		}
	}

	private Adapter adapter;

	@Override
	protected ListView createView(Context context) {
		return new ListView(context);
	}

	@Override
	public void innerInitialize(final BA ba, final String eventName) {
		super.innerInitialize(ba, eventName);
		ListView lv = getObject();
		adapter = new Adapter();
		TextView proto = new TextView(lv.getContext());
		proto.setTextSize(18);
		proto.setGravity(android.view.Gravity.CENTER_VERTICAL);
		adapter.layout.Label.setObject(proto);
		lv.setAdapter(adapter);
		if (ba.subExists(eventName + "_itemclick"))
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ba.raiseEvent(getObject(), eventName + "_itemclick", position, adapter.values.get(position));
				}
			});
		if (ba.subExists(eventName + "_itemlongclick"))
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					ba.raiseEvent(getObject(), eventName + "_itemlongclick", position, adapter.values.get(position));
					return true;
				}
			});
	}

	public SingleLineLayout getSingleLineLayout() {
		return adapter.layout;
	}

	public void AddSingleLine(CharSequence text) {
		AddSingleLine2(text, text.toString());
	}

	public void AddSingleLine2(CharSequence text, Object value) {
		adapter.texts.add(text);
		adapter.values.add(value);
		adapter.notifyDataSetChanged();
	}

	public Object GetItem(int index) {
		return adapter.values.get(index);
	}

	public void Clear() {
		adapter.texts.clear();
		adapter.values.clear();
		adapter.notifyDataSetChanged();
	}

	public int getSize() {
		return adapter.texts.size();
	}

	public void SetSelection(int position) {
		getObject().setSelection(Math.min(position, Math.max(0, adapter.texts.size() - 1)));
	}

	public void setFastScrollEnabled(boolean enabled) {
		getObject().setFastScrollEnabled(enabled);
	}
}
