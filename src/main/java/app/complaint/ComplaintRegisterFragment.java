/*
 * Runs the last step of the complaint form. When the affidavit box is ticked and a network is up,
 * it copies the form values from ComplaintData into its own fields, sends them as one SOAP
 * RegisterComplaint call on a background AsyncTask, and shows the text the server returns. Control
 * runs onCompleteClicked → startSubmission → SubmitComplaintTask.doInBackground → submitComplaint,
 * then onPostExecute → parseResponse back on the main thread. The request fields and the response
 * fields are shared between the two threads, and submissionState stops a second send while a
 * request is running or after one has succeeded.
 */
package app.complaint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import models.AppConstants;
import data.ComplaintData;
import steps.StepViewModel;

import com.pk.gov.wafaqimohtasib.R;
import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.SplashActivity;
import com.stepstone.stepper.StepperLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

/**
 * Last step of the complaint form: asks the user to confirm the affidavit and registers the complaint through the SOAP service.
 */
@SuppressWarnings("ConstantConditions")
public class ComplaintRegisterFragment extends Fragment
    implements com.stepstone.stepper.BlockingStep
{

    /**
     * Request values: startSubmission writes them on the main thread before the task starts, and
     * submitComplaint reads them on the worker thread. Each value goes out as one SOAP property.
     */
    public String complaintType;
    public String mohtasibCode;
    public String mohtasibName;
    public String nearestMohtasibStationCode;
    public String complaintNo;
    public String complainantName;
    public String complainantAddress;
    public String complainantNIC;
    public String complainantCell;
    public String complainantPhoneNo;
    public String complainantFax;
    public String complainantEmail;
    public String idCity;
    public String idAgencyOffice;
    public String idAgencySubOffice;
    public String agencyReferenceNo;
    public String description;
    public String subject;
    public String contents;
    public String attachmentName;
    public String attachmentData;
    public String attachmentName1;
    public String attachmentData1;
    public String attachmentName2;
    public String attachmentData2;
    public String attachmentName3;
    public String attachmentData3;
    public String attachmentName4;
    public String attachmentData4;
    public LinearLayout resultLayout;
    public TextView resultText;
    ProgressDialog progressDialog;
    public CheckBox affidavitCheckBox;
    /**
     * Holds the text of the RegisterComplaintResult element found by parseResponse. It is shown to
     * the user only when it is not blank.
     */
    public String complaintResult;
    public TextView dashboardLink;
    /**
     * Declared before soapAction because that initializer reads it, and field initializers run in
     * the order they are written.
     */
    private String soapMethodName = "RegisterComplaint";
    private String soapAction = SplashActivity.nameSpace + soapMethodName;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask makes writes from
     * doInBackground visible there. parseResponse reads responseXml, not soapResult.
     */
    public String soapResult;
    public String responseXml;
    /**
     * 0 means nothing has been sent yet and 1 means a request has started. startSubmission refuses
     * to send while this is 1. It drops back to 0 when the affidavit is unchecked, the dashboard
     * link is clicked or the submission fails.
     */
    public int submissionState = 0;
    int submissionStarted = 0;




    public ComplaintRegisterFragment() {

    }

    /**
     * Returns false when there is no active network at all (null) and true while one is connected
     * or connecting. It needs the fragment to be attached, because it calls getActivity().
     */
    private Boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }



    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Called from SubmitComplaintTask.doInBackground, so the blocking call below never runs on the
     * main thread. On success it sets soapResult and responseXml. If anything throws, responseXml
     * stays null, so an earlier result is not shown again: parseResponse fails on it and shows its
     * generic error toast.
     */
    public void submitComplaint(){
        responseXml = null;
        try{
            SoapObject request = new SoapObject(SplashActivity.nameSpace, soapMethodName);
            // Builds a SOAP 1.1 envelope for the request.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.addProperty("login", SplashActivity.username);
            request.addProperty("password", SplashActivity.password);
            request.addProperty("complaintType", complaintType);
            request.addProperty("mohtasibCode", mohtasibCode);
            request.addProperty("mohtasibName",mohtasibName);
            request.addProperty("nearestMohtasibStationCode",nearestMohtasibStationCode);
            request.addProperty("complaintNo", complaintNo);
            request.addProperty("complainantName", complainantName);
            request.addProperty("complainantAddress", complainantAddress);
            request.addProperty("complainantNIC", complainantNIC);
            request.addProperty("complainantCell", complainantCell);
            // The property names are the service's parameter names and go out exactly as spelled
            // here, for example complainantPhNo and agencyRefrenceNo. Renaming a key changes the
            // request the server receives.
            request.addProperty("complainantPhNo", complainantPhoneNo);
            request.addProperty("complainantFax", complainantFax);
            request.addProperty("complainantEmail", complainantEmail);
            request.addProperty("idCity", idCity);
            request.addProperty("idAgencyOffice", idAgencyOffice);
            request.addProperty("idAgencySubOffice", idAgencySubOffice);
            request.addProperty("agencyRefrenceNo", agencyReferenceNo);
            request.addProperty("description", description);
            request.addProperty("subject", subject);
            request.addProperty("contents", contents);
            request.addProperty("attachmentName", attachmentName);
            // Each attachment slot sends a name/data pair: attachmentName with bytData, then
            // attachmentName1 with bytData1, and so on up to slot 4.
            request.addProperty("bytData", attachmentData);
            request.addProperty("attachmentName1", attachmentName1);
            request.addProperty("bytData1", attachmentData1);
            request.addProperty("attachmentName2", attachmentName2);
            request.addProperty("bytData2", attachmentData2);
            request.addProperty("attachmentName3", attachmentName3);
            request.addProperty("bytData3", attachmentData3);
            request.addProperty("attachmentName4", attachmentName4);
            request.addProperty("bytData4", attachmentData4);
            // dotNet = true makes ksoap2 write the child elements in the namespace-qualified form
            // that .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            // The timeout is 50 * 1000 = 50000 ms, so the HTTP call waits up to 50 seconds.
            HttpTransportSE transport = new HttpTransportSE(SplashActivity.serviceUrl,50 * 1000);
            try {
                // With debug on, the transport keeps the raw response text in responseDump.
                // Without it, responseDump would not hold the reply, and parseResponse would have
                // nothing to parse.
                transport.debug = true;
                transport.call(soapAction, soapEnvelope);
                // If the body is not a SoapObject, the cast throws. The outer catch swallows it,
                // and responseXml stays null.
                SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                soapResult = result.getProperty(0).toString();
                responseXml = transport.responseDump;
            } catch (IOException exc) {

            } catch (XmlPullParserException exc) {

            }

        }
        catch (Exception e){

        }


    }

    /**
     * An inner, non-static class so it can reach the fragment's fields. doInBackground runs on a
     * worker thread. onPostExecute runs on the main thread, which lets parseResponse touch views
     * and show toasts.
     */
    class SubmitComplaintTask extends AsyncTask<Object, Void, Object> {



        @Override
        protected Object doInBackground(Object... objects) {
            try {
                submitComplaint();
            } catch (Exception e) {

            }
            // The outcome travels through the fragment's fields, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            parseResponse();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }


    }

    /**
     * The null check covers calls made before onCreateView has built the dialog. The isShowing
     * check skips dismissing a dialog that is already closed.
     */
    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Parses the raw SOAP reply with SAX, encoded as UTF-8. If responseXml is null, getBytes
     * throws a NullPointerException, and control goes to the catch below.
     */
    public void parseResponse(){
        try{
            dismissProgress();
            SAXParserFactory factory = SAXParserFactory
                    .newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")), new DefaultHandler() {
                // A buffer for text. It is cleared at every start tag and added to in characters,
                // because SAX may deliver one text node in several chunks. At an end tag it holds
                // the text since the last start tag, which for a leaf element is its full text.
                String character;

                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                        throws IOException, SAXException {
                    // External entities in the response are never loaded
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) {
                    character = "";
                }

                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {
                    super.characters(ch, start, length);
                    character += new String(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName,
                                       String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    // matches treats its argument as a regex. This one has no special characters,
                    // so it matches only the exact qualified name RegisterComplaintResult.
                    if (qName.matches("RegisterComplaintResult")) {
                        complaintResult = character;
                        // Empty or whitespace-only text counts as a failure. For example, a result
                        // element holding "  " trims to "", so submissionState goes back to 0, a
                        // resend is allowed and the server-error toast appears. Any other text is
                        // shown in the result layout, and the state stays 1.
                        if(complaintResult.trim().isEmpty()){
                            submissionState = 0;
                            Toast.makeText(getActivity(),"Server error, please try again later",Toast.LENGTH_LONG).show();

                        }
                        else{
                            resultText.setText(complaintResult);
                            resultLayout.setVisibility(View.VISIBLE);

                        }


                    }
                    if (qName.matches("NewDataSet")) {


                    }
                }
            });

        }
        catch (Exception e){
            // Reached on a parser error or a null response. Resetting the state to 0 lets the user
            // try again.
            submissionState = 0;
            Toast.makeText(getActivity(),"Something went wrong, please try again later",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Shows the dialog only if it exists and is not already visible, mirroring dismissProgress.
     */
    void showProgress() {
        if(progressDialog!=null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }


    /**
     * Copies the form values from ComplaintData into the fields now, so later edits to
     * ComplaintData are not sent. Type, code, name and description are fixed values. Cell, phone
     * and fax all take the cell the form stored.
     */
    void startSubmission(){
        // Only state 0 lets a request go out. Both a running request and a finished success keep
        // the state at 1.
        if(submissionState  == 0){
            complaintType = "General";
            mohtasibCode = "WMS";
            mohtasibName = "WAFAQI MOHTASIB  (OMBUDSMAN)'S  SECRETARIAT   \u0648\u0641\u0627\u0642\u06cc \u0645\u062d\u062a\u0633\u0628 \u0633\u06cc\u06a9\u0631\u0679\u0631\u06cc\u0679";
            nearestMohtasibStationCode = ComplaintData.cityCode;
            complaintNo = "12345";
            complainantName = ComplaintData.complainantName;
            complainantAddress =ComplaintData.address;
            complainantNIC = ComplaintData.complainantNic;
            complainantCell=ComplaintData.cell;
            complainantPhoneNo=ComplaintData.cell;
            complainantFax=ComplaintData.cell;
            complainantEmail=ComplaintData.email;
            idCity=ComplaintData.cityId;
            idAgencyOffice=ComplaintData.officeId;
            idAgencySubOffice=ComplaintData.subOfficeId;
            agencyReferenceNo=ComplaintData.agencyReferenceNo;
            description="Online Complaint From Mobile Application";
            subject=ComplaintData.subject;
            // Joins details and points with a newline: details "A" and points "B" give "A\nB".
            // Java string concatenation turns a null part into the text "null".
            contents=ComplaintData.details + "\n" + ComplaintData.points;
            attachmentName=ComplaintData.attachment1Name;
            attachmentData=ComplaintData.attachment1Data;
            attachmentName1=ComplaintData.attachment2Name;
            attachmentData1=ComplaintData.attachment2Data;
            attachmentName2=ComplaintData.attachment3Name;
            attachmentData2=ComplaintData.attachment3Data;
            attachmentName3=ComplaintData.attachment4Name;
            attachmentData3=ComplaintData.attachment4Data;
            attachmentName4=ComplaintData.attachment5Name;
            attachmentData4=ComplaintData.attachment5Data;



            // A new task is built on every submission because an AsyncTask instance can run only
            // once.
            SubmitComplaintTask task = new SubmitComplaintTask();
            // Setting the state before execute means a second tap during the request lands in the
            // else branch below.
            submissionState = 1;
            // The message is set before showProgress so the dialog opens with this text.
            progressDialog.setMessage("Registering Your Complaint, Please wait...");
            showProgress();
            task.execute();
        }
        else{
            // Shown both while a request is running and after a successful one, until the
            // dashboard link or an unticked box resets the state.
            Toast.makeText(getActivity(),"Complaint is already submitted",Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public StepViewModel verifyStep() {
        return null;
    }

    @Override
    public void onSelected() {

    }

    /**
     * The callback is not used. The outcome appears in this fragment's result layout.
     */
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        try {
            // Hides the soft keyboard first so the toast and the result are not covered. It relies
            // on getActivity() and getView() being non-null; any exception is swallowed.
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            if (affidavitCheckBox.isChecked()) {
                affidavitCheckBox.setError(null);
                boolean conn = isNetworkAvailable();
                if (conn) {
                    startSubmission();

                } else {
                    Toast.makeText(getActivity(), "No Internet Connection, Please turn ON your internet", Toast.LENGTH_LONG).show();
                }
            } else {
                // Unticking the affidavit resets the state, so a later tap with the box ticked can
                // send again.
                submissionState = 0;
                if (!affidavitCheckBox.isChecked()) {
                    affidavitCheckBox.setError("Please read and confirm the affidavit");
                    affidavitCheckBox.requestFocus();
                } else {
                    affidavitCheckBox.setError(null);
                }
                Toast.makeText(getActivity(), "Please read and confirm the affidavit", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
       // An exception from the stepper is swallowed, so a failed move leaves the user on this
       // step.
       try {
           callback.goToNextStep();
       }
       catch (Exception e){

       }
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        try {
            // As with onNextClicked, a failure to go back is swallowed.
            callback.goToPrevStep();
        }
        catch (Exception e){

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_affidavit, container, false);
        try {

            affidavitCheckBox = (CheckBox) view.findViewById(R.id.read_affidavit_checkbox);

            // The dialog cannot be cancelled by the user. Only parseResponse or onDestroy closes it.
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setCancelable(false);
            resultLayout = (LinearLayout) view.findViewById(R.id.complaint_result_layout);
            resultText = (TextView) view.findViewById(R.id.complaint_result_textview);
            dashboardLink = (TextView) view.findViewById(R.id.dashboard_link);
            // Resets the state and hides the result, then finishes the host activity and opens
            // DashboardActivity with the phone number. getActivity() still works after finish()
            // because the fragment is not yet detached, so the Intent can still be built.
            dashboardLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submissionState = 0;
                    resultLayout.setVisibility(View.GONE);
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    intent.putExtra("phone", AppConstants.phoneNumber);
                    startActivity(intent);



                }
            });
        }
        catch (Exception e){

        }


        return view;
    }







    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog so it does not outlive the fragment and leak its window.
        dismissProgress();

    }
}
