/*
 * Shows a complainant's home screen. On creation it reads the "phone" extra and, if a network is
 * connected, starts a background task that calls the ComplaintList SOAP method and keeps the raw
 * response XML. Back on the UI thread it counts IntStatus elements whose value is 1 or 2 and fills
 * in the under-process, resolved and total figures. The tiles open the new-complaint, FAQ,
 * tracking and listing screens; the two status panels pass "1" or "2" under the "mytestvar" extra.
 * Logout wipes stored preferences and ends the process. Each resume checks location permission
 * and, through LocationChecker, prompts for location settings when it reports them disabled.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pk.gov.wafaqimohtasib.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import models.ComplaintSummary;
import models.OfficeLocation;
import storage.PreferenceStore;
import gps.LocationChecker;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class DashboardActivity extends AppCompatActivity {

    /**
     * The SOAP action is the SplashActivity namespace followed by the method name, so renaming
     * complaintListMethod changes both together.
     */
    private String complaintListMethod = "ComplaintList", complaintListAction = SplashActivity.nameSpace + complaintListMethod;
    public TextView welcomeText, resolvedCountView, underProcessCountView, totalCountView,
            logoutView, totalLabelView;
    /**
     * lastStatus keeps the last IntStatus value that was counted, either 1 or 2; loginResult holds
     * the first property of the SOAP response body.
     */
    public String lastStatus, loginResult;
    /**
     * Refers to the same static list object as complaints, so it sees the single summary entry
     * that the load task adds.
     */
    public ArrayList complaintList = complaints;
    public String complainantCell;
    /**
     * Raw response XML recorded by the transport in fetchComplaintList. It stays null when the
     * call fails or returns a fault, and parseStatusCounts treats null as an error.
     */
    public String responseDump;
    public LinearLayout newComplaintButton, complaintListButton, underProcessButton, resolvedButton, resolvedSection;
    private PreferenceStore preferences;
    FrameLayout loadingOverlay;
    AlphaAnimation fadeInAnimation, fadeOutAnimation;
    ScrollView scrollContainer;
    /**
     * Static lists shared with other screens: loadOffices appends to offices on every onCreate,
     * and complaints is cleared and refilled after each load.
     */
    public static ArrayList offices = new ArrayList(), complaints = new ArrayList();
    /**
     * Running totals that the SAX handler increments; the total shown on screen is their sum.
     */
    public int underProcessCount = 0, resolvedCount = 0;

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo means no network and yields false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Runs the SOAP fetch off the UI thread and the parsing and view updates on it. onPreExecute
     * shows the overlay first, so the loading state covers the whole call.
     */
    class ComplaintLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                fetchComplaintList();
            } catch (Exception exc) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Parsing happens here on the UI thread, because parseStatusCounts may show a
                // Toast when responseDump is null.
                parseStatusCounts();
                fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(200);
                loadingOverlay.setAnimation(fadeOutAnimation);
                loadingOverlay.setVisibility(View.GONE);
                // The shared list is emptied first so that it holds exactly one summary for the
                // current number.
                complaints.clear();
                // For example, three IntStatus 1 entries and two IntStatus 2 entries give 5, shown
                // as "Resolved (2)", "Under Process (3)" and "Total Complaints: 5".
                int totalCount = underProcessCount + resolvedCount;
                complaints.add(new ComplaintSummary(complainantCell,totalCount));
                totalCountView.setText(String.valueOf(totalCount));
                resolvedCountView.setText("Resolved (" + resolvedCount + ")");
                underProcessCountView.setText("Under Process (" + underProcessCount + ")");
                totalLabelView.setText("Total Complaints: "+String.valueOf(totalCount));
            }catch (Exception exc){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A 200 ms fade-in of the overlay that covers the screen while the request runs.
                fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setDuration(200);
                loadingOverlay.setAnimation(fadeInAnimation);
                loadingOverlay.setVisibility(View.VISIBLE);
            }catch (Exception exc){}
        }
    }

    /**
     * When the navigation drawer at the start edge is open, Back only closes it; otherwise normal
     * back handling applies.
     */
    public void onBackPressed() {
        try {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.dl_root);
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }catch (Exception exc){}
    }

    /**
     * Walks responseDump with a SAX parser. Only IntStatus element text of "1" or "2" changes any
     * state; all other values and elements are ignored.
     */
    public void parseStatusCounts() {
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            if (responseDump != null) {
                parser.parse(new ByteArrayInputStream(responseDump.getBytes("UTF-8")),
                        new DefaultHandler() {
                            String currentText;

                            // Keeps only the latest character chunk, so an element's text is
                            // whatever piece the parser delivered last before the end tag.
                            public void characters(char[] ch, int start, int length) throws SAXException {
                                super.characters(ch, start, length);
                                currentText = new String(ch, start, length);
                            }

                            public void endElement(String uri, String localName, String qName) throws SAXException {
                                super.endElement(uri, localName, qName);
                                try {
                                    // matches with a plain literal pattern acts as an exact
                                    // comparison of the element name.
                                    if (qName.matches("IntStatus")) {
                                        // If no text has been seen yet, currentText is null and
                                        // the resulting exception is caught below, so that element
                                        // is skipped.
                                        if (currentText.equals("1")) {
                                            underProcessCount++;
                                            lastStatus = currentText;
                                        }
                                        if (currentText.matches("2")) {
                                            resolvedCount++;
                                            lastStatus = currentText;
                                        }
                                    }
                                    if (qName.matches("NewDataSet")) {

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
            } else {
                // Without a captured response the counters stay as they were and the user is asked
                // to retry.
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
            }
        }catch (Exception exc){}
    }

    /**
     * Sends a ComplaintList SOAP 1.1 request with the shared login, password and this screen's
     * complainant number. On success it stores the first body property in loginResult and the raw
     * XML in responseDump. On a fault or an exception, both fields stay unchanged.
     */
    public void fetchComplaintList() {
        SoapObject response;
        try {
            SoapObject request = new SoapObject(SplashActivity.nameSpace, complaintListMethod);
            request.addProperty("login", SplashActivity.username);
            request.addProperty("password", SplashActivity.password);
            request.addProperty("complainantCell", complainantCell);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the style that .NET ASMX services expect.
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(request);
            // Sets a 50000 ms timeout for the HTTP call.
            HttpTransportSE httpTransportSE = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
            try {
                // debug must be on for the transport to record responseDump, which the parser
                // reads later.
                httpTransportSE.debug = true;
                httpTransportSE.call(complaintListAction, soapSerializationEnvelope);
                Object obj = soapSerializationEnvelope.bodyIn;
                // A SOAP fault body is not a SoapObject, so it is treated as no response instead
                // of being cast.
                if (obj instanceof SoapFault) {
                    response = null;
                } else {
                    response = (SoapObject) obj;
                }
                if (response != null) {
                    loginResult = response.getProperty(0).toString();
                    responseDump = httpTransportSE.responseDump;
                }
            } catch (IOException | XmlPullParserException e) {
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Appends fixed office entries, each with two coordinates and a label, to the static offices
     * list; calling it again adds duplicates.
     */
    public void loadOffices() {
        offices.add(new OfficeLocation(73.047882, 33.684422, "H.O. Islamabad"));
        offices.add(new OfficeLocation(73.199501, 34.149502, "R.O. Abbotabad"));
        offices.add(new OfficeLocation(71.691063, 29.354349, "R.O. Bahawalpur"));
        offices.add(new OfficeLocation(70.9018710, 31.862572, "R.O. D I Khan"));
        offices.add(new OfficeLocation(73.1349640, 31.450365, "R.O. Faisalabad"));
        offices.add(new OfficeLocation(74.194450, 32.187691, "R.O. Gujranwala"));
        offices.add(new OfficeLocation(68.3577730, 25.395969, "R.O. Hyderabad"));
        offices.add(new OfficeLocation(67.001137, 24.860735, "R.O. Karachi"));
        offices.add(new OfficeLocation(74.3587490, 31.520370, "R.O. Lahore"));
        offices.add(new OfficeLocation(71.5249180, 30.157457, "R.O. Multan"));
        offices.add(new OfficeLocation(71.5249180, 34.015137, "R.O. Peshawar"));
        offices.add(new OfficeLocation(66.974976, 30.179840, "R.O. Quetta"));
        offices.add(new OfficeLocation(68.8461, 27.7029, "R.O. Sukkur"));
        offices.add(new OfficeLocation(73.1703624, 33.7278522, "R.O. Kharan"));
    }

    /**
     * Binds the views, starts the complaint load and wires up every tile. An exception part way
     * through stops the rest of setup, including loadOffices at the end.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(R.layout.activity_main);
            preferences = new PreferenceStore();
            welcomeText = (TextView) findViewById(R.id.welcome_text_view);
            // Newlines in the welcome string become br tags so that Html.fromHtml keeps the line
            // breaks.
            String welcome = getResources().getString(R.string.welcome_string).replace("\n", "<br>");
            welcomeText.setText(Html.fromHtml(welcome));
            setTitle("Home");
            setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
            loadingOverlay = (FrameLayout) findViewById(R.id.loading_overlay);
            scrollContainer = (ScrollView) findViewById(R.id.scroll_container);
            // The number arrives from LoginActivity with a leading plus sign and becomes the
            // complainantCell request parameter.
            complainantCell = getIntent().getStringExtra("phone");
            if (isNetworkAvailable()) {
                // The task starts before the count views below are looked up. This works because
                // onPostExecute is posted to the UI thread and so cannot run until onCreate
                // returns.
                new ComplaintLoadTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
            totalCountView = (TextView) findViewById(R.id.total_views_text_view);
            resolvedCountView = (TextView) findViewById(R.id.resolved_text_view);
            underProcessCountView = (TextView) findViewById(R.id.under_process_text_view);
            totalLabelView = (TextView) findViewById(R.id.total_complaints_label);
            // Left blank until the load finishes and fills in the total.
            totalLabelView.setText("");
            // Shared by both dialog buttons. Only the positive button acts, so No just dismisses
            // the dialog.
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Clears the package-named SharedPreferences file, then asks
                        // PreferenceStore to clear its own data.
                        SharedPreferences.Editor edit = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).edit();
                        edit.clear().commit();
                        edit.apply();
                        preferences.clearAll(DashboardActivity.this);
                        // finishAffinity closes this task's activities before System.exit ends the
                        // process.
                        finishAffinity();
                        System.exit(0);
                    }
                }
            };
            logoutView = (TextView) findViewById(R.id.log_out_dashboard_view);
            logoutView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new AlertDialog.Builder(DashboardActivity.this).setMessage("Are you sure, you want to logout?")
                            .setPositiveButton("Yes", onClickListener).setNegativeButton("No", onClickListener).show();
                }
            });
            newComplaintButton = (LinearLayout) findViewById(R.id.new_complaint_button);
            newComplaintButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(DashboardActivity.this,NewComplaintActivity.class);
                    startActivity(intent);
                }
            });
            ((LinearLayout) findViewById(R.id.faqs_button)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(DashboardActivity.this,FaqActivity.class);
                    startActivity(intent);
                }
            });
            ((LinearLayout) findViewById(R.id.track_complaint_button)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startActivity(new Intent(DashboardActivity.this, UserComplaintsActivity.class));
                }
            });
            resolvedSection = (LinearLayout) findViewById(R.id.resolved_panel);
            // Disabled here; resolvedButton below carries the click that opens the resolved list.
            resolvedSection.setEnabled(false);
            complaintListButton = (LinearLayout) findViewById(R.id.total_complaints_container);
            complaintListButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(DashboardActivity.this, ComplaintListingActivity.class);
                    startActivity(intent);
                }
            });

            underProcessButton = (LinearLayout) findViewById(R.id.under_process_panel);
            underProcessButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(DashboardActivity.this, ComplaintListingActivity.class);
                    // "1" matches the IntStatus value counted as under process.
                    intent.putExtra("mytestvar","1");
                    startActivity(intent);
                }
            });

            resolvedButton = (LinearLayout) findViewById(R.id.resolved_button);
            resolvedButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(DashboardActivity.this, ComplaintListingActivity.class);
                    // "2" matches the IntStatus value counted as resolved.
                    intent.putExtra("mytestvar","2");
                    startActivity(intent);
                }
            });
            loadOffices();
        }catch (Exception exc){}
    }

    /**
     * On Android 6.0 and later, if neither fine nor coarse location is granted, it requests fine
     * location with request code 1 and stops. Otherwise it builds a LocationChecker and shows its
     * settings prompt only when location is reported disabled.
     */
    protected void onResume() {
        super.onResume();
        try {
            LocationChecker locationChecker;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    // Returning here defers the settings prompt to a later resume, after the user
                    // answers the permission dialog.
                    return;
                }
                locationChecker = new LocationChecker(this);
                if (locationChecker.enabled) {
                    return;
                }
            } else {
                // Before Android 6.0, permissions are granted at install time, so only the enabled
                // check is needed.
                locationChecker = new LocationChecker(this);
                if (locationChecker.enabled) {
                    return;
                }
            }
            locationChecker.showSettingsPrompt();
        } catch (Exception exc) {
        }
    }
}
