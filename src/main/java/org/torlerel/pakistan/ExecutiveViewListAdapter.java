/*
 * Binds each ExecutiveViewResults to a row showing the constituency, its total polling stations,
 * the declared count and the first three candidates' names and votes. getView inflates
 * pending_results_list_item itself, so the layout id given to the superclass is not what these
 * rows use. Rows are recycled through a ViewHolder stored in each view's tag, and every text field
 * is written on each bind.
 */
package org.torlerel.pakistan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ExecutiveViewListAdapter extends ArrayAdapter<ExecutiveViewResults> {

    private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private Context context;

    private ArrayList<ExecutiveViewResults> list;

    /**
     * Returns the same list object the adapter displays, so changes to it show after
     * notifyDataSetChanged.
     */
    public ArrayList<ExecutiveViewResults> getList() {
        return list;
    }

    public ExecutiveViewListAdapter(Context context, ArrayList<ExecutiveViewResults> objects) {
        super(context, R.layout.ex_view_list_item, objects);
        this.context = context;
        this.list = objects;
    }

    /**
     * Count and items come straight from the constructor's list, which the superclass also holds.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ExecutiveViewResults getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the holder; a recycled row reuses
        // them from its tag.
        if (convertView == null) {
            LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutinflater.inflate(R.layout.pending_results_list_item, null);

            holder = new ViewHolder();

            holder.txtConstituencyName = (TextView) convertView.findViewById(R.id.txt_constituency_ev_value);
            holder.txtCurrentCount = (TextView) convertView.findViewById(R.id.txt_casting_vote);
            holder.txtTotalCount = (TextView) convertView.findViewById(R.id.txt_total_vote);
            holder.txtSr1 = (TextView) convertView.findViewById(R.id.serial_value_1);
            holder.txtSr2 = (TextView) convertView.findViewById(R.id.serial_value_2);
            holder.txtSr3 = (TextView) convertView.findViewById(R.id.serial_value_3);
            holder.txtName1 = (TextView) convertView.findViewById(R.id.name_value_1);
            holder.txtName2 = (TextView) convertView.findViewById(R.id.name_value_2);
            holder.txtName3 = (TextView) convertView.findViewById(R.id.name_value_3);
            holder.imgSymbol1 = (ImageView) convertView.findViewById(R.id.symbol_value_1);
            holder.imgSymbol2 = (ImageView) convertView.findViewById(R.id.symbol_value_2);
            holder.imgSymbol3 = (ImageView) convertView.findViewById(R.id.symbol_value_3);
            holder.txtCount1 = (TextView) convertView.findViewById(R.id.vote_value_1);
            holder.txtCount2 = (TextView) convertView.findViewById(R.id.vote_value_2);
            holder.txtCount3 = (TextView) convertView.findViewById(R.id.vote_value_3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExecutiveViewResults d = getItem(position);
        holder.txtConstituencyName.setText(d.getConstituencyDTO().getConstituencyId());
        // The total comes from the constituency, while the current count on the next line comes
        // from the first candidate entry, so the two numbers are read from different objects.
        holder.txtTotalCount.setText(String.valueOf(d.getConstituencyDTO().getPollingStations()));

        // Rows after the third are never shown; places with no row are left blank.
        ArrayList<ExecutiveViewDTO> results = d.getViewResults();

        // Each field gets a value even when empty, because a recycled row would otherwise keep the
        // previous constituency's text; with two results, for instance, name3 and count3 are set
        // to empty strings.
        holder.txtCurrentCount.setText(results.size() > 0 ? String.valueOf(results.get(0).getDeclared_Polling_Station()) : "");

        // Results are shown in the order the server sent them; no sorting by VoteCount is done
        // here.
        holder.txtName1.setText(results.size() > 0 ? results.get(0).getCandidateName() : "");
        holder.txtCount1.setText(results.size() > 0 ? String.valueOf(results.get(0).getVoteCount()) : "");

        holder.txtName2.setText(results.size() > 1 ? results.get(1).getCandidateName() : "");
        holder.txtCount2.setText(results.size() > 1 ? String.valueOf(results.get(1).getVoteCount()) : "");

        holder.txtName3.setText(results.size() > 2 ? results.get(2).getCandidateName() : "");
        holder.txtCount3.setText(results.size() > 2 ? String.valueOf(results.get(2).getVoteCount()) : "");




        return convertView;
    }

    @Override
    public void add(ExecutiveViewResults object) {
        // the superclass adds to the same list this adapter was built with
        this.notifyDataSetChanged();
        super.add(object);
    }

    @Override
    public void remove(ExecutiveViewResults object) {
        // Removal likewise goes through the superclass, which removes from the list shared with
        // getList.
        this.notifyDataSetChanged();
        super.remove(object);
    }


    /**
     * Caches the views looked up once per inflated row, so later binds skip findViewById.
     */
    private class ViewHolder {

        TextView txtConstituencyName,
                txtCurrentCount,
                txtTotalCount,
                txtSr1,
                txtSr2,
                txtSr3,
                txtName1,
                txtName2,
                txtName3,
                txtCount1,
                txtCount2,
                txtCount3;

        ImageView imgSymbol1,
                imgSymbol2,
                imgSymbol3;

    }
}
