/*
 * Shows the downloadable attachments of one complaint, whose id arrives in the "comid" intent
 * extra. onCreate starts LoadAttachmentsTask, whose onPreExecute shows a progress dialog and whose
 * doInBackground calls fetchAttachments to send a GetComplaintDownloads SOAP request and keep the
 * raw response. onPostExecute then runs parseAttachments on the main thread, dismisses the dialog
 * and turns the parsed lists into AttachmentItem rows for the list view. The parser fills one list
 * per element name, and the i-th entry of each list is read as belonging to the i-th attachment.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pk.gov.wafaqimohtasib.R;

import adapters.CaseListAdapter;
import models.AttachmentItem;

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

public class AttachmentsActivity extends AppCompatActivity
{


	public String result;
	/**
	 * Raw SOAP response text captured by fetchAttachments; parseAttachments reads this field, not
	 * result.
	 */
	public String responseXml;
	public String complaintId;
	List attachmentNames;
	List descriptions;
	List downloadLinks;
	List unusedList;
	
	/**
	 * Receives both UploadDate and UploadedBy texts in document order, so its indices do not line
	 * up with the other lists.
	 */
	List uploadInfo;
	List createDates;
	ArrayList attachmentItems;
	CaseListAdapter adapter;
	ListView listView;
	TextView emptyText;
	ImageView emptyImage;
	ProgressDialog progressDialog;
	private String soapMethod = "GetComplaintDownloads";
	/**
	 * Relies on soapMethod being declared above, because field initialisers run in textual order;
	 * in reverse order this would concatenate null.
	 */
	private String soapAction = SplashActivity.nameSpace + soapMethod;


	public AttachmentsActivity()
	{
		attachmentNames = new ArrayList();
		descriptions = new ArrayList();
		downloadLinks = new ArrayList();
		unusedList = new ArrayList();
		uploadInfo = new ArrayList();
		createDates = new ArrayList();
	}

	/**
	 * Called from doInBackground, so it blocks a background thread on the network. If anything
	 * throws, both catches are empty and result and responseXml keep their previous values.
	 */
	public void fetchAttachments()
	{
		final SoapObject request;
		final SoapSerializationEnvelope envelope;
		final HttpTransportSE androidHttpTransport;
		try
		{
			request = new SoapObject(SplashActivity.nameSpace, soapMethod);
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			request.addProperty("login", SplashActivity.username);
			request.addProperty("password", SplashActivity.password);
			request.addProperty("complaintId", complaintId);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// The second argument is the timeout in milliseconds, here 50 seconds.
			androidHttpTransport = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
			try
			{
				// ksoap2 fills responseDump only when debug is on, and parsing depends on that
				// dump.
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
	 * Runs on the main thread from onPostExecute, so the toast in its catch can be shown. A failed
	 * fetch leaves responseXml null, getBytes then throws, and the lists stay as they were.
	 */
	public void parseAttachments()
	{
		try
		{
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			sp = spf.newSAXParser();

			final DefaultHandler handler;
			handler = new DefaultHandler()
			{
				String currentText;

				@Override
				public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
				{
					// Reset at every start tag, so at an end tag currentText holds the text since
					// the latest start tag; for leaf elements that is the element's own text.
					currentText = "";
				}

				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException
				{
					super.characters(ch, start, length);
					// The parser may hand an element's text over in several chunks; they are joined
					// from its start tag on, and endElement files the whole text under its name.
					currentText += new String(ch, start, length);
				}

				@Override
				public void endElement(final String uri, final String localName, final String qName) throws SAXException
				{
					super.endElement(uri, localName, qName);

					// matches takes a regular expression, but these names hold no special
					// characters, so each test is an exact match on the whole qualified name.
					if(qName.matches("AttachmentName"))
					{
						attachmentNames.add(currentText);
					}

					if(qName.matches("Description"))
					{
						descriptions.add(currentText);
					}

					if(qName.matches("DLink"))
					{
						downloadLinks.add(currentText);
					}

					if(qName.matches("UploadDate"))
					{
						uploadInfo.add(currentText);
					}

					if(qName.matches("UploadedBy"))
					{
						uploadInfo.add(currentText);
					}

					if(qName.matches("CreateDate"))
					{
						createDates.add(currentText);
					}

					if(qName.matches("NewDataSet"))
					{

					}

				}

			};

			// The whole SOAP envelope is parsed from UTF-8 bytes; only the element names tested
			// above add anything to the lists.
			sp.parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")), handler);
		}
		catch(final Exception e)
		{
			Toast.makeText(AttachmentsActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_attachments);
			listView = (ListView) findViewById(R.id.attachments_list);
			emptyText = (TextView) findViewById(R.id.attachments_empty_text);
			emptyImage = (ImageView) findViewById(R.id.attachments_empty_image);
			final Intent intent = getIntent();
			complaintId = intent.getStringExtra("comid");
			// Rows collect here; it is created before execute so onPostExecute finds it.
			attachmentItems = new ArrayList();

			final LoadAttachmentsTask task;
			task = new LoadAttachmentsTask();
			// An empty argument array; the task ignores its parameters.
			task.execute(new Object[0]);
		}
		catch(final Exception ex)
		{

		}
	}

	class LoadAttachmentsTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected Object doInBackground(final Object[] objects)
		{
			try
			{
				fetchAttachments();
			}
			catch(final Exception ex)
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
				parseAttachments();
				// Dismissed before the rows are built, so a row that fails to build does not leave
				// the screen blocked.
				progressDialog.dismiss();

				final int size = attachmentNames.size();
				// The empty views show only when no AttachmentName element was parsed.
				if(size == 0)
				{
					emptyText.setVisibility(View.VISIBLE);
					emptyImage.setVisibility(View.VISIBLE);
				}

				// Every list is read at index i alongside attachmentNames; if one is shorter, get
				// throws IndexOutOfBoundsException and the catch below leaves the list view
				// without an adapter.
				for(int i = 0; i < size; i++)
				{
					final String name;
					name = (String)attachmentNames.get(i);

					final String description;
					description = (String)descriptions.get(i);

					final String downloadLink;
					downloadLink = (String)downloadLinks.get(i);

					final String createDate = (String)createDates.get(i);

					attachmentItems.add(new AttachmentItem(name, description, downloadLink, "Dummy", "Dummy", createDate));
				}

				// The adapter is built over attachmentItems itself.
				adapter = new CaseListAdapter(attachmentItems, getApplicationContext());

				listView.setAdapter(adapter);
			}
			catch(final Exception e)
			{

			}
			
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// Indeterminate dialog, shown on the main thread before doInBackground starts.
				progressDialog = ProgressDialog.show(
						AttachmentsActivity.this,
						"",
						"Loading, Please wait...",
						true);
			}
			catch(final Exception ex)
			{

			}
		}
	}

}
