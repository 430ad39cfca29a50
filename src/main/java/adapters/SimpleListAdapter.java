/*
 * Displays ComplaintHistoryItem entries as rows of description, activity date and status, reusing
 * recycled rows through a SimpleViewHolder kept in each row's tag. getView registers no click
 * listener and sets no position tags on the row's views.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pk.gov.wafaqimohtasib.R;

import java.util.ArrayList;

import models.ComplaintHistoryItem;

public class SimpleListAdapter extends ArrayAdapter implements View.OnClickListener{

    private ArrayList items;
    Context context;

    private int selectedPosition=-1;

    public SimpleListAdapter(ArrayList data, Context context) {
        super(context, R.layout.simple_item, data);
        this.items = data;
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        View row = convertView;
        try{
            ComplaintHistoryItem itemModel = (ComplaintHistoryItem) getItem(position);

            SimpleViewHolder holder;
            if(row == null) {
                holder = new SimpleViewHolder();
                row = LayoutInflater.from(getContext()).inflate(R.layout.simple_item, parent, false);
                holder.titleView = row.findViewById(R.id.simple_title);
                holder.dateView = row.findViewById(R.id.simple_date);
                holder.detailView = row.findViewById(R.id.simple_detail);
                // Storing the holder lets later binds of this row skip the three findViewById
                // lookups.
                row.setTag(holder);
            } else {
                holder = (SimpleViewHolder) row.getTag();
            }

            // All three texts are rewritten on every bind so a recycled row drops the previous
            // item's values.
            holder.titleView.setText(itemModel.getDescription());
            holder.dateView.setText(itemModel.getActivityDate());
            holder.detailView.setText(itemModel.getStatus());

        } catch (Exception e) {
        }
        // If the item lookup or cast throws, the exception is dropped and row returns as it stood,
        // possibly the unbound convertView.
        return row;
    }


    private static class SimpleViewHolder {
        TextView titleView;
        TextView dateView;
        TextView detailView;
    }

    @Override
    public void onClick(View v) {

        try {
            int position = (Integer) v.getTag();
            ComplaintHistoryItem dataModel = (ComplaintHistoryItem) getItem(position);


        } catch (Exception e) {
        }
    }
}
