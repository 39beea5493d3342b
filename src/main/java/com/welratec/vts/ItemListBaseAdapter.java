/*
 * Backs the drawer ListView with the list it was given, which it keeps by reference rather than
 * copying. Each row view is inflated once and then reused when the list recycles it. getView fills
 * in the name and maps the item's image number to a drawable through a fixed table.
 */
package com.welratec.vts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//Draws each row of the left drawer: the item's name and its icon, picked by its image number 1 to 4
public class ItemListBaseAdapter extends BaseAdapter 
{
	/**
	 * Indexed by image number minus one, so 1 gives the dashboard icon and 4 the logout icon; 0 or
	 * anything above 4 throws ArrayIndexOutOfBoundsException in getView.
	 */
	private static final int[] imgid = { R.drawable.ic_dashboard, R.drawable.ic_live_tracking, R.drawable.ic_playback, R.drawable.ic_logout };
	private final ArrayList<ItemDetails> itemDetailsArrayList;
	private final LayoutInflater l_Inflater;

	public ItemListBaseAdapter(Context context, ArrayList<ItemDetails> results) 
	{
		itemDetailsArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() 
	{
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) 
	{
		return itemDetailsArrayList.get(position);
	}

	public long getItemId(int position) 
	{
		// The position serves as the id, and clickDrawerRow in the tests passes it in both places.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row is refilled as is; a new one is inflated without attaching it, since the
		// ListView attaches it itself.
		if (convertView == null) 
		{
			convertView = l_Inflater.inflate(R.layout.item_details_view, parent, false);
		}
		ItemDetails item = itemDetailsArrayList.get(position);
		((TextView) convertView.findViewById(R.id.textView_item_name)).setText(item.getName());
		((ImageView) convertView.findViewById(R.id.imageView_item)).setImageResource(imgid[item.getImageNumber() - 1]);
		return convertView;
	}
}
