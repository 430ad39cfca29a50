/*
 * Lists the complaints registered for the phone number in AppConstants.phoneNumber, optionally
 * limited to one IntStatus value passed in the "mytestvar" extra. LoadListingTask shows a progress
 * dialog and calls fetchComplaints in the background to post a ComplaintList SOAP request and keep
 * the raw response. On the main thread it calls parseComplaints, which appends element texts to
 * parallel lists. onPostExecute keeps the indices whose status passes the filter, builds
 * ComplaintItem rows from them and dismisses the dialog on both its success and failure paths.
 * Tapping a row opens ComplaintHistoryActivity for that complaint.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import com.pk.gov.wafaqimohtasib.R;

import adapters.ComplaintListAdapter;
import models.AppConstants;
import models.ComplaintItem;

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

public class ComplaintListingActivity extends AppCompatActivity
{

	Button actionButton;
	List complaintIds;
	public String result;
	public String responseXml;
	/**
	 * IntStatus texts, compared with statusFilter when rows are built.
	 */
	List intStatuses;
	List complaintNos;
	List statusDescriptions;
	/**
	 * Holds only the part of each RegDate before its first 'T'.
	 */
	List regDates;
	ListView listView;
	ProgressDialog progressDialog;

	/**
	 * Static and shared by all instances; each finished load replaces it.
	 */
	private static ComplaintListAdapter listAdapter;

	ArrayList listItems;
	TextView emptyText;
	ImageView emptyImage;
	public String statusFilter;
	private String soapMethod = "ComplaintList";
	/**
	 * Built from soapMethod, which must be declared above because initialisers run in textual
	 * order.
	 */
	private String soapAction = SplashActivity.nameSpace + soapMethod;


	public ComplaintListingActivity()
	{

		complaintIds = new ArrayList();

		intStatuses = new ArrayList();

		complaintNos = new ArrayList();

		statusDescriptions = new ArrayList();

		regDates = new ArrayList();
	}

	/**
	 * Background-thread call. On any exception the empty catches leave result and responseXml as
	 * they were.
	 */
	public void fetchComplaints()
	{
		final SoapObject request;
		final SoapSerializationEnvelope envelope;
		final HttpTransportSE androidHttpTransport;
		
		try
		{
			request = new SoapObject(SplashActivity.nameSpace, soapMethod);
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			request.addProperty("login",
					SplashActivity.username);
			request.addProperty("password",
					SplashActivity.password);
			// Complaints are selected by the complainant's cell number rather than by a complaint
			// id.
			request.addProperty("complainantCell", AppConstants.phoneNumber);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			androidHttpTransport = new HttpTransportSE(SplashActivity.serviceUrl, 50000);

			
			try
			{
				// Required so that ksoap2 records responseDump, the text parsed later.
				androidHttpTransport.debug = true;
				androidHttpTransport.call(soapAction, envelope);
				final SoapObject object = (SoapObject) envelope.bodyIn;
				result = object.getProperty(0).toString();
				responseXml = androidHttpTransport.responseDump;
			}
			catch(final IOException | XmlPullParserException ex)
			{

			}
		}
		catch(final Exception ex)
		{

		}
	}

	/**
	 * Main-thread parse of responseXml. A null dump after a failed fetch makes getBytes throw,
	 * which shows the toast and adds no rows.
	 */
	public void parseComplaints()
	{

		try
		{
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			final DefaultHandler handler;
			handler = new DefaultHandler()
			{
				String currentText;

				@Override
				public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
				{
					currentText = "";
				}

				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException
				{
					super.characters(ch, start, length);
					currentText += new String(ch, start, length);
				}

				@Override
				public void endElement(final String uri, final String localName, final String qName)
						throws SAXException
				{
					super.endElement(uri, localName, qName);

					// These regex matches act as exact tests, since the names contain no special
					// characters.
					if(qName.matches("ComplaintNo"))
					{
						complaintNos.add(currentText);
					}

					if(qName.matches("ComplStatusDescription"))
					{
						statusDescriptions.add(currentText);
					}

					if(qName.matches("ComplaintId"))
					{
						complaintIds.add(currentText);
					}

					if(qName.matches("IntStatus"))
					{
						intStatuses.add(currentText);
					}

					// split returns the text before the first 'T'. Text with no 'T' is kept whole,
					// and empty text gives an empty string.
					if(qName.matches("RegDate"))
					{
						// keep only the date part of the timestamp
						final String dateRegistered = currentText.split("T")[0];
						regDates.add(dateRegistered);
					}

					if(qName.matches("NewDataSet"))
					{

					}
				}
			};

			
			sp.parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")), handler);

		}
		catch(final Exception e)
		{
			Toast.makeText(ComplaintListingActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	protected void onCreate(final Bundle bundle)
	{
		super.onCreate(bundle);
		// Outside the try, so a layout failure is not swallowed by the empty catch below.
		setContentView(R.layout.activity_complaint_listing);

		try
		{
			final Intent intent = getIntent();

			// Each row's IntStatus text is compared with this value by exact string equality. A
			// missing extra leaves it null, and then every row is listed.
			statusFilter = intent.getStringExtra("mytestvar");

			// Started before the views and listItems are assigned. This is still correct because
			// onPostExecute is posted to the main thread and runs only after onCreate returns.
			final LoadListingTask task = new LoadListingTask();

			task.execute(new Object[0]);

			listView = (ListView) findViewById(R.id.listing_list);

			actionButton = (Button) findViewById(R.id.listing_action_button);

			emptyImage = (ImageView) findViewById(R.id.listing_empty_image);

			emptyText = (TextView) findViewById(R.id.listing_empty_text);

			listItems = new ArrayList();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(final AdapterView adapter, final View view, final int position, final long id)
				{
					// position counts filtered rows, and listItems holds exactly those rows in the
					// same order the adapter shows.
					final ComplaintItem item = (ComplaintItem) listItems.get(position);

					Snackbar.make(view, item.getComplaintId(),
							Snackbar.LENGTH_LONG).setAction("No action", null).show();
					// The history screen uses comid for its SOAP request and comno for its title.
					final Intent intent = new Intent(getApplicationContext(), ComplaintHistoryActivity.class);

					intent.putExtra("comid", item.getComplaintId());
					intent.putExtra("comno", item.getComplaintNo());

					startActivity(intent);
				}
			});
		}
		catch(final Exception ex)
		{

		}
	}

	class LoadListingTask extends AsyncTask<Object, Object, Object>
	{
		
		@Override
		protected Object doInBackground(final Object[] objects)
		{
			try
			{
				fetchComplaints();
			}
			catch(final Exception e)
			{

			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Object o)
		{
			super.onPostExecute(o);
			try
			{
				parseComplaints();
				// Candidates are counted from complaintNos, and intStatuses and the other lists
				// are read at the same index.
				final int size = complaintNos.size();

				if(size == 0)
				{
					emptyImage.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
				}
				int matchCount = 0;
				for(int i = 0; i < size; ++i)
				{
					final String s = (String) ComplaintListingActivity.this.intStatuses.get(i);
					// A null filter admits every row; otherwise the match is exact and
					// case-sensitive, so a filter "A" keeps a row with IntStatus "A" but not "a".
					final boolean equals = statusFilter == null || s.equals(statusFilter);
					if(equals)
					{
						++matchCount;
						String complaintNo;
						String statusDescription;
						String complaintId;
						String regDate;
						String intStatus;

						complaintNo = (String) complaintNos.get(i);

						statusDescription = (String) statusDescriptions.get(i);

						complaintId = (String) complaintIds.get(i);

						regDate = (String) regDates.get(i);

						intStatus = (String) intStatuses.get(i);

						listItems.add(new ComplaintItem(complaintId, complaintNo, intStatus, statusDescription, regDate));
					}
				}

				// With a filter, rows can exist yet none match, so this shows the empty views in
				// that case too. When size is 0, both checks set the same visibility.
				if(matchCount == 0)
				{
					emptyImage.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
				}

				final ComplaintListingActivity activity = ComplaintListingActivity.this;
				listAdapter = new ComplaintListAdapter(listItems, activity.getApplicationContext());

				listView.setAdapter(listAdapter);

				// Dismissed here on success and in the catch on failure, so an exception while
				// building rows still clears the dialog.
				progressDialog.dismiss();

			}
			catch(final Exception e)
			{

				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// Indeterminate dialog shown before the background fetch begins.
				ComplaintListingActivity.this.progressDialog = ProgressDialog.show(ComplaintListingActivity.this, "",
																								"Loading, Please wait...",
																								true);
			}
			catch(final Exception e)
			{

			}
		}
	}

}
