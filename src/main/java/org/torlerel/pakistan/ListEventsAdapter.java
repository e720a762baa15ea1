/*
 * Fills a list of rows from the CandidateDTO list it is given, showing the serial number, name,
 * party and vote count in fields that cannot be edited. The list given to the constructor is also
 * handed to ArrayAdapter, so getList, getCount, getItem and the superclass's add and remove all
 * work on that one list.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ListEventsAdapter extends ArrayAdapter<CandidateDTO> {
	private Context context;
	private ArrayList<CandidateDTO> list;

	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.ENGLISH);
	HashMap<Integer, String> savedData = new HashMap<Integer, String>();

	public ArrayList<CandidateDTO> getList() {
		return list;
	}

	public ListEventsAdapter(final Context context,
			ArrayList<CandidateDTO> arrayList) {
		super(context, R.layout.event_list_item, arrayList);
		this.context = context;
		this.list = arrayList;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CandidateDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row view is inflated only when there is none to reuse. Its widget lookups are
		// saved in the tag, so a recycled view skips findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.event_list_item,
					null);
			holder = new ViewHolder();
			holder.txtSerial = (TextView) convertView
					.findViewById(R.id.serial_value);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.name_value);
			holder.txtparty = (TextView) convertView
					.findViewById(R.id.party);
			holder.etCount = (EditText) convertView.findViewById(R.id.vote_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CandidateDTO event = getItem(position);
		holder.txtSerial.setText(Integer.toString(event.getSerial_number()));
		holder.txtName.setText(event.getCandidateName());
		holder.txtparty.setText(event.party);
		// Every field is rewritten on each bind, because a recycled row still shows the values of
		// the row it last displayed. Disabling the EditText makes the count read-only.
		holder.etCount.setEnabled(false);
		// The count is converted to text first, because setText with a plain int would be taken as
		// a string resource id.
		holder.etCount.setText(Integer.toString(event.getVote_count()));

		return convertView;
	}

	private class ViewHolder {
		TextView txtSerial;
		TextView txtName;
		TextView txtparty;
		EditText etCount;

	}

	/**
	 * add item to the Collection
	 * 
	 * @param tag
	 *            item to be added
	 * */
	@Override
	public void add(CandidateDTO tag) {
		// the superclass adds to the same list this adapter was built with
		notifyDataSetChanged();
		super.add(tag);
	}

	/**
	 * remove item from the Collection
	 * 
	 * @param tag
	 *            item to be removed
	 * */
	@Override
	public void remove(CandidateDTO tag) {
		// the superclass removes from the same list this adapter was built with
		notifyDataSetChanged();
		super.remove(tag);
	}

}
