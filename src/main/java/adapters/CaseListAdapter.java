/*
 * Shows each AttachmentItem as a row with its name, creation date, description and link. getView
 * builds the row and stores the item's position in the title's tag. onClick reads that tag back,
 * fetches the same item through getItem and launches an ACTION_VIEW intent through the stored
 * context.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pk.gov.wafaqimohtasib.R;

import java.util.ArrayList;

import models.AttachmentItem;

/**
 * Lists AttachmentItem rows. Tapping the title passes the item's link to Uri.parse and opens
 * it with ACTION_VIEW.
 */
public class CaseListAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Used by onClick to start the viewer activity; getView inflates with getContext() instead.
     */
    private Context context;

    public CaseListAdapter(ArrayList data, Context context) {
        super(context, R.layout.case_item, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Always inflates a new row for this position
        View row = LayoutInflater.from(getContext()).inflate(R.layout.case_item, parent, false);
        // The list passed to the constructor must hold only AttachmentItem objects, or this cast
        // throws ClassCastException, which getView does not catch.
        AttachmentItem dataModel = (AttachmentItem) getItem(position);
        // The holder is filled but never stored on the row, so it only groups the four lookups for
        // this one call.
        ItemViewHolder application_holder;
        application_holder = new ItemViewHolder();
        application_holder.titleView = row.findViewById(R.id.application_id);
        application_holder.dateView = row.findViewById(R.id.hearing_date);
        application_holder.statusView = row.findViewById(R.id.status);
        application_holder.detailView = row.findViewById(R.id.application_url);

        application_holder.titleView.setText(dataModel.getName());
        application_holder.dateView.setText(dataModel.getCreateDate());
        application_holder.statusView.setText(dataModel.getDescription());
        application_holder.detailView.setText(dataModel.getLink());

        application_holder.titleView.setOnClickListener(this);
        // The position tag is how onClick finds the item again; with a new row per call it always
        // matches the item just bound.
        application_holder.titleView.setTag(position);

        return row;
    }


    private static class ItemViewHolder {
        TextView titleView;
        TextView dateView;
        TextView statusView;
        TextView detailView;
    }

    @Override
    public void onClick(View v) {

        try {
            // Only views tagged with an Integer position get past this cast. Anything else throws,
            // and the catch tells the user.
            int position = (Integer) v.getTag();
            AttachmentItem dataModel = (AttachmentItem) getItem(position);

            // Only the title gets this adapter as listener, so application_id is the single id
            // handled here.
            switch (v.getId()) {

                case R.id.application_id:
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(dataModel.getLink()));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
                    // not an Activity, such as an application context.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;

            }

        } catch (Exception e) {
            // Reached when the tag is not an Integer, the link is null so Uri.parse throws, or no
            // installed app handles the URI.
            Toast.makeText(context, "The attachment could not be opened", Toast.LENGTH_SHORT).show();
        }
    }
}
