/*
 * Lets a user submit feedback text for one complaint, whose id and number arrive as the "comid"
 * and "comno" extras. The submit button checks that the text is non-blank and at least 40
 * characters long, then a background task calls the InsertComplaintReponse SOAP method with the
 * shared credentials. The raw response XML is then parsed on the UI thread, and the form is
 * replaced by a success panel only when the result element reads "Added". The responses link
 * closes this screen and opens ResponsesActivity with the same two extras.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pk.gov.wafaqimohtasib.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class GiveFeedbackActivity extends AppCompatActivity {
    TextView complaintIdView, complaintNoView, feedbackInput, responsesLink;
    LinearLayout formLayout;
    Button submitButton;
    String complaintId, complaintNo;
    /**
     * soapResult is the first body property; responseDump is the raw XML that the parser reads,
     * and it stays null if the call fails.
     */
    public String soapResult, responseDump;
    /**
     * feedbackContents is captured from the input just before the task starts. submitResult is
     * only ever set to "Added" by the parser and otherwise stays null.
     */
    String feedbackContents, submitResult;
    public ProgressDialog progressDialog;
    /**
     * The same method string appears in the response element name InsertComplaintReponseResult, so
     * changing one requires changing the other.
     */
    private String submitMethod = "InsertComplaintReponse", submitAction = SplashActivity.nameSpace + submitMethod;

    class FeedbackSubmitTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] obj) {
            try {
                submitFeedback();
            } catch (Exception exc) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            try {
                // If responseDump is null, parsing throws inside parseSubmitResult and is caught
                // there, leaving submitResult null and leading to the "not submitted" toast.
                parseSubmitResult();
                progressDialog.dismiss();
                // The constant comes first so that a null result counts as a failure without
                // throwing.
                if ("Added".equals(submitResult)) {
                    ((LinearLayout)findViewById(R.id.response_success_panel)).setVisibility(View.VISIBLE);
                    formLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(GiveFeedbackActivity.this, "Feedback not submitted", Toast.LENGTH_LONG).show();
                }
            } catch (Exception exc) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // An indeterminate dialog shown for the length of the call; onPostExecute
                // dismisses it.
                progressDialog = ProgressDialog.show(GiveFeedbackActivity.this, "", "Loading, Please wait...", true);
            }catch (Exception exc){}
        }
    }

    /**
     * Builds a .NET-style SOAP 1.1 request with login, password, complaintId and contents, and
     * waits up to 50000 ms for the reply.
     */
    public void submitFeedback() {
        SoapObject soapObject;
        try {
            soapObject = new SoapObject(SplashActivity.nameSpace, submitMethod);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapObject.addProperty("login", SplashActivity.username);
            soapObject.addProperty("password", SplashActivity.password);
            soapObject.addProperty("complaintId", complaintId);
            soapObject.addProperty("contents", feedbackContents);
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(soapObject);
            HttpTransportSE httpTransportSE = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
            try {
                // debug must be on for the transport to record responseDump.
                httpTransportSE.debug = true;
                httpTransportSE.call(submitAction, soapSerializationEnvelope);
                // A fault body is not a SoapObject, so the cast throws before responseDump is set
                // and the outer catch absorbs it.
                soapResult = ((SoapObject) soapSerializationEnvelope.bodyIn).getProperty(0).toString();
                responseDump = httpTransportSE.responseDump;
            } catch (IOException | XmlPullParserException e) {
            }
        } catch (Exception exc) {
        }
    }

    /**
     * A SAX pass that records "Added" when that is the text of the InsertComplaintReponseResult
     * element; any other text leaves submitResult unchanged.
     */
    public void parseSubmitResult() {
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.parse(new ByteArrayInputStream(responseDump.getBytes("UTF-8")),
                    new DefaultHandler() {
                        String currentText;

                        @Override
                        public void characters(char[] ch, int start, int length) throws SAXException {
                            super.characters(ch, start, length);
                            // Only the last text chunk before an end tag is kept.
                            currentText = new String(ch, start, length);
                        }

                        @Override
                        public void endElement(String uri, String localName, String qName) throws SAXException {
                            super.endElement(uri, localName, qName);
                            if (qName.matches("InsertComplaintReponseResult")) {
                                if (currentText.equals("Added")) {
                                    submitResult = currentText;
                                }
                            }
                            if (qName.matches("NewDataSet")) {

                            }
                        }
                    });
        } catch (Exception exc) {
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.give_feedback_activity);
        try {
            complaintIdView = (TextView) findViewById(R.id.complaint_id_view);
            complaintNoView = (TextView) findViewById(R.id.complaint_no_view);
            feedbackInput = (TextView) findViewById(R.id.feedback_input);
            submitButton = (Button) findViewById(R.id.feedback_submit_button);
            responsesLink = (TextView) findViewById(R.id.responses_view_link);
            formLayout = (LinearLayout) findViewById(R.id.response_form_layout);
            Intent intent = getIntent();
            complaintId = intent.getStringExtra("comid");
            complaintNo = intent.getStringExtra("comno");
            complaintIdView.setText(complaintId);
            complaintNoView.setText(complaintNo);
            submitButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // An empty string or a single space is rejected here; other whitespace-only
                    // input falls through to the length check.
                    if (feedbackInput.getText().toString().matches("") || feedbackInput.getText().toString().matches(" ")) {
                        feedbackInput.setError("Please enter your Feedback");
                        feedbackInput.requestFocus();
                    } else {
                        // For example, 39 characters are refused and 40 are accepted; spaces count
                        // toward the length.
                        if (feedbackInput.getText().toString().length() < 40) {
                            feedbackInput.setError("Feedback is too short, please write up something more, at least one line of feedback is required");
                            feedbackInput.requestFocus();
                        } else {
                            feedbackInput.setError(null);
                            feedbackContents = feedbackInput.getText().toString();
                            new FeedbackSubmitTask().execute();
                        }
                    }
                }
            });

            responsesLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish runs before the new activity starts, so this form is gone from the
                    // back stack once the responses screen opens.
                    finish();
                    Intent intent = new Intent(GiveFeedbackActivity.this, ResponsesActivity.class);
                    intent.putExtra("comid", complaintId);
                    intent.putExtra("comno", complaintNo);
                    startActivity(intent);
                }
            });
        }catch (Exception exc){}
    }
}
