/*
 * Binds a list of PendingResultsDTO items to rows of list_pending_results_item, reusing each row's
 * three TextViews through a ViewHolder kept in the row's tag.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists polling stations: each row's number, the station's name and its polling station number.
 */
public class ListPendingResultsAdapter extends ArrayAdapter<PendingResultsDTO> {

    /**
     * Used only to reach the layout inflater in getView.
     */
    private Context context;

    public ListPendingResultsAdapter(Context context, ArrayList<PendingResultsDTO> objects) {
        super(context, R.layout.list_pending_results_item, objects);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row brings its holder
        // back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutinflater.inflate(R.layout.list_pending_results_item, null);

            holder = new ViewHolder();
            holder.txtSerial = (TextView) convertView.findViewById(R.id.txt_serial_ps);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_station_name_ps);
            holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_station_no_ps);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PendingResultsDTO d = getItem(position);
        // The serial column shows the item's id, not its position in the list. The numbers go
        // through String.valueOf because setText with an int would be read as a resource id.
        holder.txtSerial.setText(String.valueOf(d.getId()));
        holder.txtName.setText(d.getName());
        holder.txtNumber.setText(String.valueOf(d.getPollingStationNo()));
        return convertView;
    }

    private class ViewHolder {
        TextView txtSerial, txtName, txtNumber;
    }
}
