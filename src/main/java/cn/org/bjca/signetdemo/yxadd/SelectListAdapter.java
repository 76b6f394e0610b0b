/*
 * Shows each string of the list in a one-line platform row. A row view passed in for reuse is kept
 * and only its text is replaced.
 */
package cn.org.bjca.signetdemo.yxadd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行一个字符串的列表适配器
 */
public class SelectListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to the list appear only after the adapter is
	 * notified.
	 */
	private List<String> list;
	private Context context;

	public SelectListAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works because every row this adapter creates is a simple_list_item_1, whose
		// root is a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		tv.setText(list.get(position));
		return tv;
	}
}
