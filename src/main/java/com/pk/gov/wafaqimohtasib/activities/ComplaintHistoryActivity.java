/*
 * Shows the activity history of one complaint, identified by the "comid" and "comno" extras that
 * ComplaintListingActivity puts on its intent. LoadHistoryTask shows a progress dialog and calls
 * fetchHistory in the background, which posts a ComplaintActivities SOAP request and keeps the raw
 * response. Back on the main thread it calls parseHistory, which appends element texts to one list
 * per element name. onPostExecute then pairs those lists by index into ComplaintHistoryItem rows.
 * Tapping a row shows that row's description in a snackbar.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import com.pk.gov.wafaqimohtasib.R;

import adapters.SimpleListAdapter;
import models.ComplaintHistoryItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class ComplaintHistoryActivity extends AppCompatActivity
{

	public String complaintId;


	/**
	 * Static, so one adapter reference is shared by every instance of this activity, and each
	 * finished load replaces it.
	 */
	private static SimpleListAdapter historyAdapter;

	public String result;
	/**
	 * Raw response dump that parseHistory reads; result holds only the first body property as
	 * text.
	 */
	public String responseXml;
	ArrayList historyItems;
	List activityDates;
	List activityDescriptions;
	List dueDates;
	List completionDates;
	List closeStatusDescriptions;
	List statuses;
	List complaintNos;
	List receivingDates;
	ListView listView;
	ProgressDialog progressDialog;
	private String soapMethod = "ComplaintActivities";
	/**
	 * Depends on soapMethod being initialised first, as field initialisers run in textual order.
	 */
	private String soapAction = SplashActivity.nameSpace + soapMethod;


	public ComplaintHistoryActivity(){

		activityDates = new ArrayList();

		activityDescriptions = new ArrayList();

		dueDates = new ArrayList();

		completionDates = new ArrayList();

		closeStatusDescriptions = new ArrayList();

		statuses = new ArrayList();

		complaintNos = new ArrayList();

		receivingDates = new ArrayList();
	}

	/**
	 * Runs on the background thread. complaintId must already be set from the intent in onCreate,
	 * which happens before execute. On failure the empty catches leave result and responseXml
	 * unchanged.
	 */
	public void fetchHistory(){
		final SoapObject request;
		final SoapSerializationEnvelope envelope;
		final HttpTransportSE androidHttpTransport;

		try {
			request = new SoapObject(SplashActivity.nameSpace, soapMethod);
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			request.addProperty("login", SplashActivity.username);
			request.addProperty("password", SplashActivity.password);
			request.addProperty("complaintId", complaintId);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(SplashActivity.serviceUrl, 50000);

			try {
				// responseDump is filled by ksoap2 only with debug on, and parseHistory needs it.
				androidHttpTransport.debug = true;
				androidHttpTransport.call(soapAction, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				result = response.getProperty(0).toString();

				responseXml =  androidHttpTransport.responseDump;

			}
				catch(final IOException | XmlPullParserException e){}
		}
				catch(final Exception e){}



	}

	/**
	 * Called on the main thread, so the catch can show a toast. A null responseXml after a failed
	 * fetch makes getBytes throw into that catch, and every list stays empty.
	 */
	public void parseHistory(){
		try{

			final SAXParserFactory spf = SAXParserFactory.newInstance();
			final SAXParser sp;
			sp = spf.newSAXParser();
			final DefaultHandler handler;
			handler = new DefaultHandler(){

        String currentText;

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
        {
            // Cleared at each start tag, so an end tag sees only the text since the most recent
            // start tag.
            currentText = "";
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException
        {
            super.characters(ch, start, length);
            currentText += new String(ch, start, length);
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);
						// matches treats its argument as a regular expression; for these plain
						// names it gives the same result as the equals used for ComplaintNo.
						if(qName.matches("ActivityDate"))
						{
							activityDates.add(currentText);
						}



					if(qName.matches("ComplActivityDesc")){
							activityDescriptions.add(currentText);
						}

						if(qName.matches("DueDate")){
							dueDates.add(currentText);
						}

						if(qName.matches("CompletionDate")){
							completionDates.add(currentText);
						}

						if(qName.matches("ActivityCloseStatusDesc")){
							closeStatusDescriptions.add(currentText);
						}

						if(qName.matches("Status")){
							statuses.add(currentText);
						}

						if(qName.equals("ComplaintNo")){
							complaintNos.add(currentText);

						}

						if(qName.matches("IOReceivingDate")){
							receivingDates.add(currentText);
						}

						if(qName.matches("NewDataSet")){

						}

					}
		};

			// Parses the full response envelope; elements other than those tested above are passed
			// over.
			sp.parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")) ,handler);
		}
        catch(final Exception e)
        {
            Toast.makeText(ComplaintHistoryActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
		try{
				setContentView(R.layout.activity_complaint_history);

				final Intent intent = getIntent();

				complaintId = intent.getStringExtra("comid");
				// Used only in the title. A missing extra concatenates as "null", giving Complaint
				// History: 'null'.
				final String complaintNo = intent.getStringExtra("comno");

				final TextView titleView = (TextView) findViewById(R.id.history_title) ;

				final String text = "Complaint History: \'" + complaintNo + "\'";
				titleView.setText(text);

			// The task starts before listView and historyItems are assigned below. This still
			// works because onPostExecute is posted to the main thread and cannot run until
			// onCreate returns.
			final LoadHistoryTask task = new LoadHistoryTask();
			task.execute(new Object[0]);

			listView = findViewById(R.id.history_list);


			historyItems = new ArrayList();


			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
                {
					// position indexes historyItems directly, which matches the rows because the
					// adapter is built over this same list.
					final ComplaintHistoryItem item = (ComplaintHistoryItem)historyItems.get(position);
					Snackbar.make(view, item.getDescription(), Snackbar.LENGTH_LONG).setAction("No action", null).show();
                }

            });
        }
        catch(Exception ex)
        {

        }
    }

    class LoadHistoryTask extends AsyncTask<Object, Object, Object>
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            // No try is needed here since fetchHistory catches Exception itself.
            fetchHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            super.onPostExecute(obj);
			try{
				parseHistory();
				// Dismissed before the rows are built, so a row that fails to build does not leave
				// the screen blocked.
				ComplaintHistoryActivity.this.progressDialog.dismiss();

				// The row count comes from activityDates. activityDescriptions, statuses and
				// complaintNos are read at the same index, and a shorter one makes get throw into
				// the catch, so no adapter is set.
				final int count = ComplaintHistoryActivity.this.activityDates.size();

				ComplaintHistoryActivity.this.completionDates.add(" ");
				ComplaintHistoryActivity.this.dueDates.add(" ");
				for(int i = 0; i < count; i++)
        {
					final String activityDate, description;
					activityDate = (String) ComplaintHistoryActivity.this.activityDates.get(i);

					description = (String) ComplaintHistoryActivity.this.activityDescriptions.get(i);

					final String status = (String) ComplaintHistoryActivity.this.statuses.get(i);
					final String complaintNo = (String) ComplaintHistoryActivity.this.complaintNos.get(i);

					// activityDate, description, status and complaintNo come from the parsed
					// lists; the other four constructor arguments are the literal "Dummy".
					ComplaintHistoryActivity.this.historyItems.add(
														new ComplaintHistoryItem(activityDate, description, "Dummy", "Dummy", "Dummy", status, complaintNo, "Dummy"));
				}

				final ComplaintHistoryActivity activity = ComplaintHistoryActivity.this;
				// Built over historyItems, the list the click listener indexes into.
				historyAdapter = new SimpleListAdapter(activity.historyItems, activity.getApplicationContext());

				ComplaintHistoryActivity.this.listView.setAdapter(historyAdapter);
			}
			catch(final Exception e)
            {

            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
			try{
				// Indeterminate progress dialog, dismissed in onPostExecute once parsing is done.
				ComplaintHistoryActivity.this.progressDialog = ProgressDialog.show(ComplaintHistoryActivity.this, "",
																								"Loading, Please wait...", true);
					}
					catch(final Exception e)
            {

            }
		}

		}

}
