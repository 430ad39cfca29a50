/*
 * Binds ComplaintItem rows showing number, registration date, status, id and status description,
 * and routes taps on the id and on the three row buttons. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, then rewrites the text and the position tags on every call so
 * a reused row points at its new item. onClick reads the position tag back, looks the item up with
 * getItem and, per view id, shows a Snackbar and, for the buttons, starts AttachmentsActivity,
 * ResponsesActivity or GiveFeedbackActivity. Exceptions in either method are caught and dropped
 * without any message.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.pk.gov.wafaqimohtasib.R;
import com.pk.gov.wafaqimohtasib.activities.AttachmentsActivity;
import com.pk.gov.wafaqimohtasib.activities.GiveFeedbackActivity;
import com.pk.gov.wafaqimohtasib.activities.ResponsesActivity;

import java.util.ArrayList;

import models.ComplaintItem;

public class ComplaintListAdapter extends ArrayAdapter implements View.OnClickListener {

    private ArrayList items;
    /**
     * Context used to build and start the intents in onClick.
     */
    Context context;
    private int selectedPosition = -1;

    public ComplaintListAdapter(ArrayList data, Context context) {
        super(context, R.layout.complaint_item, data);
        this.items = data;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this adapter inflated earlier, so its tag already holds
        // a ViewHolder.
        View row = convertView;
        try {
            ComplaintItem itemModel = (ComplaintItem) getItem(position);

            ViewHolder holder;
            if(row == null) {
                holder = new ViewHolder();
                row = LayoutInflater.from(getContext()).inflate(R.layout.complaint_item, parent, false);
                holder.titleView = row.findViewById(R.id.c_title);
                holder.dateView = row.findViewById(R.id.c_date);
                holder.referenceView = row.findViewById(R.id.c_ref);
                holder.commentView = row.findViewById(R.id.c_comment);
                holder.detailView = row.findViewById(R.id.c_detail);
                holder.responsesButton = row.findViewById(R.id.c_response);
                holder.feedbackButton = row.findViewById(R.id.c_feedback);
                holder.attachmentsButton = row.findViewById(R.id.c_attached);
                // The holder goes in the row's own tag while each clickable child's tag holds the
                // position; the tags sit on different views and do not clash.
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Text is reset on every call, new row or reused, or a recycled row would still show
            // the item it last displayed.
            holder.titleView.setText(itemModel.getComplaintNo());
            holder.dateView.setText(itemModel.getRegDate());
            holder.commentView.setText(itemModel.getIntStatus());
            holder.referenceView.setText(itemModel.getComplaintId());
            holder.detailView.setText(itemModel.getStatusDescription());
            // Listeners and tags are set on each bind, not once at inflation, because a recycled
            // row changes position; e.g. a row first drawn for position 0 and reused for position
            // 12 must tag its id and buttons with 12.
            holder.referenceView.setOnClickListener(this);
            holder.referenceView.setTag(position);
            holder.feedbackButton.setTag(position);
            holder.feedbackButton.setOnClickListener(this);
            holder.responsesButton.setTag(position);
            holder.responsesButton.setOnClickListener(this);
            holder.attachmentsButton.setTag(position);
            holder.attachmentsButton.setOnClickListener(this);

        } catch (Exception e) {
        }
        // If anything in the try block throws, row goes back as it stood at that point, possibly
        // unbound or still the unchanged convertView.
        return row;
    }


    private static class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView commentView;
        TextView referenceView;
        TextView detailView;
        Button attachmentsButton;
        Button feedbackButton;
        Button responsesButton;
    }

    @Override
    public void onClick(View v) {

        try {
            // The tag was set in getView; a view without an Integer tag throws here and the catch
            // ends the tap silently.
            int position = (Integer) v.getTag();

            Object object = getItem(position);

            ComplaintItem dataModel = (ComplaintItem) object;

            Intent intent;
            switch (v.getId()) {

                // Tapping the id only shows a Snackbar and starts no activity.
                case R.id.c_ref:
                    Snackbar.make(v, "Release date " + dataModel.getComplaintId(), Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    break;

                case R.id.c_attached:
                    // The Snackbar is shown on the tapped view before the new activity is
                    // launched.
                    Snackbar.make(v, "test " + dataModel.getComplaintId(), Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    // Each target activity receives the complaint's id as "comid" and its number as
                    // "comno".
                    intent = new Intent(context, AttachmentsActivity.class);
                    intent.putExtra("comid", dataModel.getComplaintId());
                    intent.putExtra("comno", dataModel.getComplaintNo());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

                case R.id.c_response:
                    Snackbar.make(v, "test " + dataModel.getComplaintId(), Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    intent = new Intent(context, ResponsesActivity.class);
                    intent.putExtra("comid", dataModel.getComplaintId());
                    intent.putExtra("comno", dataModel.getComplaintNo());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

                case R.id.c_feedback:
                    Snackbar.make(v, "test " + dataModel.getComplaintId(), Snackbar.LENGTH_LONG)
                            .setAction("No action", null).show();
                    intent = new Intent(context, GiveFeedbackActivity.class);
                    intent.putExtra("comid", dataModel.getComplaintId());
                    intent.putExtra("comno", dataModel.getComplaintNo());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

            }

        } catch (Exception e) {
        }

    }
}
