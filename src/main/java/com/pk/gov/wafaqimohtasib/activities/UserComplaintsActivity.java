/*
 * Looks up a complaint's status by tracking number. Tapping the track button checks for a network
 * and a non-empty tracking id, then starts LoadStatusTask. The task fades in a loading overlay
 * over the form and calls the GetComplaintStatus SOAP method off the main thread with
 * SplashActivity's endpoint and credentials. It then parses the raw response for the result
 * element, fades the overlay out, and either opens StatusActivity with the id and status or shows
 * an error toast. The fields trackingId, responseDump and statusResult carry data between these
 * steps and are overwritten on each lookup.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pk.gov.wafaqimohtasib.R;
import utils.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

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

public class UserComplaintsActivity extends AppCompatActivity {
    /**
     * The animations are rebuilt for each lookup, fadeIn in onPreExecute and fadeOut in
     * onPostExecute, both lasting 200 ms.
     */
    AlphaAnimation fadeIn;
    AlphaAnimation fadeOut;
    FrameLayout loadingOverlay;
    LinearLayout contentLayout;
    EditText trackingInput;
    Button trackButton;
    /**
     * Set from the input on each tap and read by the background fetch and by the intent to
     * StatusActivity.
     */
    public String trackingId;
    /**
     * Text of the last GetComplaintStatusResult element, or null when the lookup or parsing
     * failed; onPostExecute branches on it.
     */
    public String statusResult;
    private String soapMethod = "GetComplaintStatus";
    public String responseDump;
    /**
     * Computed when the activity is created from SplashActivity.nameSpace, so it uses the
     * namespace applied before this screen opened.
     */
    private String soapAction = SplashActivity.nameSpace + soapMethod;
    public String statusValue;

    /**
     * Runs on the task's background thread and only writes fields. statusValue holds the first
     * property of the reply body, while parsing uses the raw dump.
     */
    public void fetchStatusFromServer() {
        // A failed call leaves no dump, so an earlier lookup's answer is not read again.
        this.responseDump = null;
        try {
            SoapObject request = new SoapObject(SplashActivity.nameSpace, soapMethod);
            request.addProperty("login", SplashActivity.username);
            request.addProperty("password", SplashActivity.password);
            request.addProperty("complaintNo", this.trackingId);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Adding request to envelope is the last step
            envelope.setOutputSoapObject(request);
            // The second argument is a 50-second timeout in milliseconds.
            HttpTransportSE httpTransportSE = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
            try {
                // Without debug, ksoap2 leaves responseDump unset and parseStatus would find
                // nothing.
                httpTransportSE.debug = true;
                httpTransportSE.call(soapAction, envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;
                this.statusValue = response.getProperty(0).toString();
                this.responseDump = httpTransportSE.responseDump;
            } catch (IOException | XmlPullParserException e) {
            }
        } catch (Exception e) {
        }
    }

    public void parseStatus() {
        // Reset first, so a thrown parse error, a null dump or a reply without the result element
        // all leave null, which onPostExecute reports as failure.
        statusResult = null;
        try {
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            final SAXParser saxParser = saxPF.newSAXParser();
            InputStream resStream = new ByteArrayInputStream(this.responseDump.getBytes("UTF-8"));

            DefaultHandler defaultHandler = new DefaultHandler() {
                 String currentText=null;

                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // External entities are never loaded
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    this.currentText = "";
                }

                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                    // The chunks of the element's text are joined from its start tag on, so its
                    // value is the whole text before its end tag.
                    this.currentText += new String(ch, start, length);
                }
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    // In practice an exact tag-name test, since the name has no regular-expression
                    // characters; if the element repeats, the last one wins.
                    if (qName.matches("GetComplaintStatusResult")) {
                        statusResult = this.currentText;
                    }
                }
            };
            saxParser.parse(resStream, defaultHandler);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_complaints);
        try {
            this.loadingOverlay = (FrameLayout) findViewById(R.id.overlay);
            this.contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            this.trackButton = (Button) findViewById(R.id.btn_track);
            this.trackingInput = (EditText) findViewById(R.id.et_trackingId);
            this.trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is not trimmed, so an input of only spaces counts as non-empty and
                    // is sent.
                    trackingId = trackingInput.getText().toString();
                    Toast toast;
                    if (NetworkUtil.isNetworkAvailable(UserComplaintsActivity.this)) {
                        // Only a non-empty id starts the task. An empty one sets an error on the
                        // field and shows a short toast, and no network shows a long one.
                        if (!trackingId.isEmpty()) {
                            new LoadStatusTask().execute();
                            return;
                        }
                        trackingInput.setError("Please enter tracking ID");
                        toast = Toast.makeText(getApplicationContext(), "Please enter tracking ID", Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(getApplicationContext(), "No Internet, Please turn ON your Internet", Toast.LENGTH_LONG);
                    }
                    toast.show();
                }
            });
        } catch (Exception e) {
        }
    }

    class LoadStatusTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                fetchStatusFromServer();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                parseStatus();
                fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(200L);
                // The overlay is hidden and the form shown again before branching, so both
                // outcomes return to the form.
                loadingOverlay.setAnimation(fadeOut);
                loadingOverlay.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // A failed lookup leaves no status: it is told, and no status screen opens.
                if (statusResult == null) {
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(UserComplaintsActivity.this, StatusActivity.class);
                // StatusActivity reads these two extras under the same keys.
                intent.putExtra("compid", trackingId);
                intent.putExtra("status", statusResult);
                startActivity(intent);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // onPreExecute runs on the main thread before the fetch, so the form stays hidden
                // while the request is in flight.
                fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(200L);
                loadingOverlay.setAnimation(fadeIn);
                loadingOverlay.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
