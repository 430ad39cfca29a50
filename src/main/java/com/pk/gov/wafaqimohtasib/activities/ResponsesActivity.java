/*
 * Lists the responses recorded for one complaint. onCreate reads the complaint id from the "comid"
 * extra and starts LoadResponsesTask. The task shows a progress dialog, then calls the
 * GetComplaintReponses SOAP method off the main thread with the endpoint and credentials that
 * SplashActivity stored. Back on the main thread it parses the raw response XML into five lists,
 * one per tag, and builds each row from the same index of every list. Tapping a row shows its
 * contents in a Snackbar.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapters.ReleaseDateAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.pk.gov.wafaqimohtasib.R;
import models.ReleaseItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class ResponsesActivity extends AppCompatActivity {
    /**
     * Static field; it is set to a new adapter over items once the rows are built.
     */
    private static ReleaseDateAdapter responseAdapter;
    /**
     * Holds the ReleaseItem rows given to the adapter; the click listener looks rows up here by
     * position.
     */
    ArrayList items;
    /**
     * Raw XML of the whole HTTP response, kept by ksoap2 because debug is on; parseResponses reads
     * this, not responseBody.
     */
    public String responseDump;
    public String responseBody;
    /**
     * Parallel lists filled by parseResponses, one entry per matching element in document order;
     * row i uses index i of each.
     */
    List contents = new ArrayList();
    List responseBy = new ArrayList();
    List responseStatus = new ArrayList();
    List responseDates = new ArrayList();
    List complaintIds = new ArrayList();
    ImageView emptyImage;
    TextView emptyText;
    ListView listView;
    String complaintNo, complaintId;
    private String soapMethod = "GetComplaintReponses";
    /**
     * Built when the activity is created, from the namespace SplashActivity applied; a namespace
     * ns/ gives ns/GetComplaintReponses.
     */
    private String soapAction = SplashActivity.nameSpace + soapMethod;
    ProgressDialog progressDialog;

    /**
     * Runs on the background thread of LoadResponsesTask and only stores results in fields, which
     * onPostExecute reads after the task ends. Any failure is swallowed, leaving responseDump
     * null.
     */
    public void fetchResponsesFromServer() {
        try {
            SoapObject request = new SoapObject(SplashActivity.nameSpace, soapMethod);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            request.addProperty("login", SplashActivity.username);
            request.addProperty("password", SplashActivity.password);
            request.addProperty("complaintId", complaintId);
            envelope.dotNet = true;
            //Adding request to envelope is the last step
            envelope.setOutputSoapObject(request);
            // The second argument is the timeout in milliseconds, here 50 seconds.
            HttpTransportSE httpTransportSE = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
            try {
                // With debug on, ksoap2 keeps the raw response text in responseDump, which parsing
                // depends on.
                httpTransportSE.debug = true;
                httpTransportSE.call(soapAction, envelope);
                SoapObject soapObject = (SoapObject) envelope.bodyIn;
                responseBody = soapObject.getProperty(0).toString();
                responseDump = httpTransportSE.responseDump;
            } catch (IOException | XmlPullParserException e) {
            }
        } catch (Exception e) {
        }
    }

    public void parseResponses() {
        try {
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            final SAXParser saxParser = saxPF.newSAXParser();
            // If the fetch failed, responseDump is null and this line throws. The catch shows the
            // error toast, the lists stay empty, and so the empty view is shown.
            InputStream resStream = new ByteArrayInputStream(responseDump.getBytes("UTF-8"));

            DefaultHandler defaultHandler = new DefaultHandler() {
                String currentText=null;

                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // External entities are never loaded
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    currentText = "";
                }

                // The chunks of an element's text are joined from its start tag on, so its value is
                // the whole text before its end tag.
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                    currentText += new String(ch, start, length);
                }
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);

                    // matches takes a regular expression, but these tag names have no special
                    // characters, so each test is an exact match on the whole name. Ends of other
                    // elements, such as the SOAP envelope tags, add nothing.
                    if (qName.matches("ComplaintId")) {
                        complaintIds.add(currentText);
                    }
                    if (qName.matches("Contents")) {
                        contents.add(currentText);
                    }
                    if (qName.matches("ResponseBy")) {
                        responseBy.add(currentText);
                    }
                    if (qName.matches("ResponseDate")) {
                        responseDates.add(currentText);
                    }
                    if (qName.matches("ResponseStatus")) {
                        responseStatus.add(currentText);
                    }

                }
            };
            saxParser.parse(resStream, defaultHandler);
        } catch (Exception e) {
            Toast.makeText(ResponsesActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_listview);
        try {
            Intent intent = getIntent();
            complaintId = intent.getStringExtra("comid");
            complaintNo = intent.getStringExtra("comno");
            // Starting the task before the views are looked up works: onPreExecute runs now, but
            // onPostExecute runs on the main thread only after onCreate has returned.
            new LoadResponsesTask().execute();
            listView = findViewById(R.id.aList);
            emptyImage = findViewById(R.id.imgEmptylist);
            emptyText = findViewById(R.id.txtEmpty);
            items = new ArrayList();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes items, which holds the rows in the adapter's order; the
                    // Snackbar action has no listener.
                    Snackbar.make(view, ((ReleaseItem) (items.get(i))).getContents(), Snackbar.LENGTH_LONG).setAction("No action", null).show();
                }
            });
        } catch (Exception e) {
        }
    }

    class LoadResponsesTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                fetchResponsesFromServer();
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                parseResponses();
                // Dismissed before the rows are built, so a row that fails to build does not leave
                // the screen blocked.
                progressDialog.dismiss();
                // The number of ComplaintId elements sets the row count; each row also reads index
                // i of the other four lists.
                int count = complaintIds.size();
                // With no responses, or after a failed fetch, the empty image and text are shown,
                // and an empty adapter is still set.
                if (count == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < count; i++) {
                    String complaintId = (String) (complaintIds.get(i));
                    String content = (String) (contents.get(i));
                    String responseby = (String) (responseBy.get(i));
                    String status = (String) (responseStatus.get(i));
                    String releaseDate = (String) (responseDates.get(i));
                    items.add(new ReleaseItem(complaintId, content, responseby, status, releaseDate));
                }
                responseAdapter = new ReleaseDateAdapter(items, getApplicationContext());
                listView.setAdapter(responseAdapter);

            } catch (Exception e) {
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is indeterminate and opens before the fetch starts; onPostExecute
                // dismisses it once parsing is done.
                progressDialog = ProgressDialog.show(ResponsesActivity.this, "", "Loading, Please wait...", true);

            } catch (Exception e) {
            }

        }
    }
}
