/*
 * Binds a list of EventsDTO to rows of events_list_layout, showing each event's label and its
 * arrival time formatted as day, short month, two-digit year and time. Rows are inflated once and
 * then recycled, with a ViewHolder kept in the view's tag to skip repeated lookups.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventsListAdapter extends ArrayAdapter<EventsDTO> {

    private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private Context context;
    private List<EventsDTO> list;

    public EventsListAdapter(Context context, List<EventsDTO> objects) {
        super(context, R.layout.events_list_layout, objects);
        this.context = context;
        this.list = objects;
    }

    /**
     * Count and items come from the list passed to the constructor, which is the same list the
     * superclass changes in add and remove.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EventsDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // stored as the tag; otherwise the tag holds the holder made earlier.
        if (convertView == null) {
            LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutinflater.inflate(R.layout.events_list_layout, null);

            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.event_date);
            holder.txtEvent = (TextView) convertView.findViewById(R.id.events_desc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EventsDTO d = getItem(position);
        holder.txtEvent.setText(d.getLabel());
        // An arrival time that cannot be parsed shows as an empty date.
        String dt = d.getMeterDateTimeFormated("dd MMM, yy HH:mm:ss");
        holder.txtDate.setText(dt);

        return convertView;
    }

    @Override
    public void add(EventsDTO object) {
        // the superclass adds to the same list this adapter was built with
        this.notifyDataSetChanged();
        super.add(object);
    }

    @Override
    public void remove(EventsDTO object) {
        this.notifyDataSetChanged();
        super.remove(object);
    }


    private class ViewHolder {
        TextView txtEvent, txtDate;
    }
}
