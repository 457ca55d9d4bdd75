/*
 * Adapter that fills the drawer_list_item layout with each item's icon and title.
 */
package ixneren.qbio.presentacion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each DrawerItem as its icon and title.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

	public DrawerListAdapter(Context context, List<DrawerItem> items) {
		// Resource 0 is passed because getView inflates its own layout rather than letting
		// ArrayAdapter do it.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only refilled. attachToRoot is false because the list
		// attaches the row itself.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
		DrawerItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		return convertView;
	}
}
