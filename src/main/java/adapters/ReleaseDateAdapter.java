/*
 * Binds ReleaseItem fields into hearing_item rows. getView inflates a fresh row on each call,
 * ignoring convertView, fills four text views and tags the title with its position so onClick can
 * fetch the same item through getItem.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.pk.gov.wafaqimohtasib.R;

import java.util.ArrayList;

import models.ReleaseItem;

/**
 * Lists ReleaseItem rows. Tapping the title shows a Snackbar with the item's complaint id.
 */
public class ReleaseDateAdapter extends ArrayAdapter implements View.OnClickListener {

    private ArrayList items;
    Context context;

    public ReleaseDateAdapter(ArrayList data, Context context) {
        super(context, R.layout.hearing_item, data);
        this.items = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ReleaseItem dataModel = (ReleaseItem) getItem(position);
        ReleaseViewHolder holder;
        holder = new ReleaseViewHolder();
        View row = LayoutInflater.from(getContext()).inflate(R.layout.hearing_item, parent, false);
        holder.titleView = row.findViewById(R.id.release_title);
        holder.subtitleView = row.findViewById(R.id.release_reference);
        holder.dateView = row.findViewById(R.id.release_date);
        holder.statusView = row.findViewById(R.id.release_status);
        holder.titleView.setText(dataModel.getContents());
        holder.subtitleView.setText(dataModel.getResponseBy());
        holder.statusView.setText(dataModel.getStatus());
        holder.dateView.setText(dataModel.getDate());
        // Only the title has a listener, so release_title is the one id onClick acts on.
        holder.titleView.setOnClickListener(this);
        holder.titleView.setTag(position);

        return row;
    }

    private static class ReleaseViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView dateView;
    }

    @Override
    public void onClick(View v) {

        try {
            // A missing or non-Integer tag throws here; the catch ends the tap with nothing shown.
            int position = (Integer) v.getTag();

            Object object = getItem(position);

            ReleaseItem dataModel = (ReleaseItem) object;

            switch (v.getId()) {

                case R.id.release_title:
                    Snackbar.make(v, "Release date " + dataModel.getComplaintId(), Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    break;
            }

        } catch (Exception e) {
        }
    }
}
