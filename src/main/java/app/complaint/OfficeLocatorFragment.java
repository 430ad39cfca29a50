/*
 * Lets the user pick the regional office for a complaint in one step of a stepper flow. A
 * background task calls the LoadStations SOAP operation and parses the raw response into parallel
 * lists of office names and city codes, which fill a spinner. It then tries to get the device
 * location, through the location client on Android O and later or through LocationChecker on older
 * versions. With a location, it preselects the nearest station from DashboardActivity.offices.
 * Next stores the city code at the spinner's position in ComplaintData.cityCode.
 */
package app.complaint;

import location.LocationClient;
import location.LocationClientProvider;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pk.gov.wafaqimohtasib.R;
import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.SplashActivity;
import com.stepstone.stepper.StepperLayout;

import data.ComplaintData;
import models.OfficeLocation;
import gps.LocationChecker;
import steps.StepViewModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

public class OfficeLocatorFragment extends Fragment implements com.stepstone.stepper.BlockingStep {
  /**
   * Refers to the same list as DashboardActivity.offices; updateNearestOffice writes distances
   * onto its records.
   */
  public ArrayList stations;
  ArrayAdapter officeAdapter;
  /**
   * Spinner labels, parallel to cityCodes; the spinner adapter wraps this list.
   */
  List officeNames;
  public Spinner officeSpinner;
  int pendingCount;
  public ProgressDialog progressDialog;
  RadioButton radioOne;
  RadioButton radioTwo;
  int retryCount;
  private String soapMethodName;
  public String soapRequest;
  public String soapResponse;
  public String soapResult;
  private String firstArgument;
  private String secondArgument;
  TextView headingLabel;
  TextView locationLabel;
  TextView titleLabel;
  /**
   * Latest location used by updateNearestOffice; null means none has been received yet.
   */
  Location currentLocation;
  /**
   * Best station so far. It is kept across calls, so a later location is compared against the
   * distance stored by an earlier one.
   */
  OfficeLocation nearestStation;
  /**
   * Converts degrees to radians: 180 becomes π.
   */
  private double toRadians(double input) {
    return (input * Math.PI) / 180;
  }

  // Great-circle distance between two coordinates, in statute miles.
  private double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
    // Spherical law of cosines: this is the cosine of the central angle between the two points.
    double dist = Math.sin(toRadians(lat1))
            * Math.sin(toRadians(lat2))
            + Math.cos(toRadians(lat1))
            * Math.cos(toRadians(lat2))
            * Math.cos(toRadians(lon1 - lon2));
    // acos gives the angle in radians. In degrees, times 60 arc minutes per degree gives nautical
    // miles, and times 1.1515 gives statute miles: two equator points one degree of longitude
    // apart give 60 nautical miles, about 69.09 miles.
    dist = Math.acos(dist);
    dist = toDegrees(dist);
    dist = dist * 60 * 1.1515;

    return dist;
  }

  /**
   * Converts radians to degrees: π becomes 180.
   */
  private double toDegrees(double radius) {
    return radius * 180 / Math.PI;
  }

  private String soapActionUrl;
  private LocationClient locationClient;
  List cityCodes;
  public double latitude;
  public double longitude;
  LocationChecker gpsHelper;

  /**
   * Stops the location checker when the fragment pauses, if initLocation has created one.
   */
  @Override
  public void onPause() {
    super.onPause();
    try {
      if (gpsHelper != null) gpsHelper.stop();
    } catch (Exception ex) {
    }
  }

  public OfficeLocatorFragment() {
    stations = DashboardActivity.offices;
    officeNames = new ArrayList();
    cityCodes = new ArrayList();
    soapMethodName = "LoadStations";
    soapActionUrl = SplashActivity.nameSpace + soapMethodName;

    pendingCount = 0;
    retryCount = 0;
    currentLocation = null;
    nearestStation = null;
  }

  /**
   * Runs on the AsyncTask worker thread. If the call fails, soapResponse stays null, parseOffices
   * throws inside its own catch, which tells the user, and the office list stays empty.
   */
  public void fetchStations() {
    try {
      SoapObject request =
          new SoapObject(SplashActivity.nameSpace, soapMethodName);

      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
              SoapEnvelope.VER11);
      // Unlike the district call, this request carries a mohtasibCode property.
      request.addProperty("mohtasibCode", "WMS");
      /* Set the flag to dotnet */
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request);

      // The timeout is in milliseconds, so the call waits up to 50 seconds.
      HttpTransportSE htst = new HttpTransportSE(SplashActivity.serviceUrl, 50000);

      try {
        // ksoap2 fills requestDump and responseDump only when debug is on, and parseOffices reads
        // responseDump.
        htst.debug = true;

        htst.call(soapActionUrl, envelope);
        SoapObject response = (SoapObject) envelope.bodyIn;

        soapResult = response.getProperty(0).toString();

        soapRequest = htst.requestDump;
        // parseOffices parses this raw envelope, not soapResult.
        soapResponse = htst.responseDump;

      } catch (IOException | XmlPullParserException e) {
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Scans every station, keeps the one closest to currentLocation, then selects that office in the
   * spinner by name. With no location, it only hides the progress dialog.
   */
  void updateNearestOffice() {
    if (currentLocation != null) {
      for (int index = 0; index < stations.size(); index++) {
        OfficeLocation record = (OfficeLocation) stations.get(index);

        double dist = distanceMiles(
            currentLocation.getLatitude(),
            currentLocation.getLongitude(),
            record.latitude,
            record.longitude
        );

        // A record becomes the best when none is set yet, or when it has a different name and a
        // shorter distance: A at 5 miles then B at 3 miles leaves B, with distance 3 stored on the
        // record.
        if (nearestStation == null ||
            (!nearestStation.getName().equals(record.name) && nearestStation.getDistance() > dist)) {
          nearestStation = record;

          nearestStation.setDistance(dist);
        }
      }

      // Before Android O, the LocationChecker serves this single lookup, so it is stopped once a
      // result has been processed.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        if (gpsHelper != null) gpsHelper.stop();

      if (nearestStation != null && officeAdapter != null) {
        // getPosition finds the first equal name in officeNames, which the spinner adapter wraps,
        // so the index is a spinner position.
        int pos = officeAdapter.getPosition(nearestStation.name);
        if (officeSpinner.getCount() > 0)
          officeSpinner.setSelection(pos);

      }
    } else {
      hideProgress();
    }
  }

  void requestLocation() {
    try {
      // A non-null last location becomes currentLocation and triggers updateNearestOffice; a null
      // result changes nothing, and a failure shows a toast.
      locationClient.getLastLocation().addSuccessListener(getActivity(), new OnSuccessListener() {
        public void handleLocation(Location location) {
          if (location != null) {
            OfficeLocatorFragment.this.currentLocation = location;

            updateNearestOffice();

          }
        }

        @Override
        public void onSuccess(Object result) {
          // The listener receives an untyped result, so it is cast to Location here.
          handleLocation((Location) result);
        }
      }).addFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          Toast.makeText(getActivity(), "Error while getting your location to find out nearest Regional Office", Toast.LENGTH_LONG).show();
        }
      });
    } catch (Exception ex) {
    }
  }

  public void hideProgress() {
    // Dismisses only when showing, so repeated calls do nothing extra; bindViews must have created
    // the dialog first.
    if (progressDialog.isShowing())
      progressDialog.dismiss();
  }

  void bindViews(View view) {
    try {
      // Created first, because LoadStationsTask.onPreExecute shows it as soon as the load below
      // starts.
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setTitle("Loading");
      progressDialog.setMessage("Please Wait");
      progressDialog.setCancelable(false);

      officeSpinner = view.findViewById(R.id.officesSpinner);
      radioOne = view.findViewById(R.id.radioOne);
      radioTwo = view.findViewById(R.id.radioTwo);

      headingLabel = view.findViewById(R.id.titleLabel1);
      locationLabel = view.findViewById(R.id.titleLabel2);
      titleLabel = view.findViewById(R.id.titleLabel);

      int currentapiVersion = android.os.Build.VERSION.SDK_INT;
      // The load starts if either fine or coarse location is granted. When both are missing, this
      // method does not start the load and only requests the permissions, and only above API 22,
      // since earlier versions grant them at install.
      if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
          && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
          ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
          ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }
      } else {
        new LoadStationsTask().execute();
      }

      // Each click on a radio button or its label leaves one of the pair checked and the other
      // cleared.
      radioOne.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          radioOne.setChecked(true);
          radioTwo.setChecked(false);
        }
      });

      radioTwo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          radioOne.setChecked(false);
          radioTwo.setChecked(true);
        }
      });

      // Tapping a label acts like tapping a radio button: headingLabel picks radioOne and
      // locationLabel picks radioTwo.
      headingLabel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          radioOne.setChecked(true);
          radioTwo.setChecked(false);
        }
      });

      locationLabel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          radioOne.setChecked(false);
          radioTwo.setChecked(true);
        }
      });
    } catch (Exception ex) {
    }
  }

  /**
   * Fills officeNames and cityCodes in document order. Entry i of one list pairs with entry i
   * of the other only when every record has both elements. Each call refills both lists.
   */
  public void parseOffices() {
    try {
      // Clearing first makes a repeat call replace the lists rather than append to them.
      officeNames.clear();
      cityCodes.clear();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser parser = factory.newSAXParser();

      parser.parse(
          new ByteArrayInputStream(soapResponse.getBytes("UTF-8")),
          new DefaultHandler() {
            String currentText;

            // External entities are never loaded.
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
                throws IOException, SAXException {
              return new InputSource(new StringReader(""));
            }

            @Override
            public void startElement(String uri, String localName, String qName,
                                     Attributes attributes) {
              // Resetting at every opening tag leaves, at a closing tag, only the text since the
              // latest start, which for a leaf is its content.
              currentText = "";
            }

            @Override
            public void characters(
                char[] ch, int start, int length) throws SAXException {
              super.characters(ch, start, length);
              // Text may arrive in several chunks, so it is appended.
              currentText += new String(ch, start, length);
            }

            public void endElement(
                String uri, String localName, String qName)
                throws SAXException {
              super.endElement(uri, localName, qName);

              // The patterns have no special characters, so each is an exact tag-name test.
              if (qName.matches("Office"))
                officeNames.add(currentText);

              if (qName.matches("CityCode"))
                cityCodes.add(currentText);

            }
          }
      );
    } catch (Exception ex) {
      // Any failure ends here, including a null soapResponse from a failed fetch; the lists keep
      // whatever the handler added before the error.
      Toast.makeText(getActivity(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Shows the progress dialog, then gets a location one of two ways. On Android O and later,
   * requestLocation answers asynchronously; on older versions, the LocationChecker is read
   * directly, and the office updates only when hasFix is true. If enabled is false, the dialog is
   * hidden and a settings prompt is shown.
   */
  public void initLocation() {
    try {
      showProgress();

      gpsHelper = new LocationChecker(getActivity());

      if (gpsHelper.enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          requestLocation();
        else {
          gpsHelper.getLocation();

          if (gpsHelper.enabled && gpsHelper.hasFix) {
            gpsHelper.getLocation();
            longitude = gpsHelper.getLongitude();
            latitude = gpsHelper.getLatitude();
            this.currentLocation = gpsHelper.getLocation();

            updateNearestOffice();
          }
        }
      } else {
        hideProgress();

        gpsHelper.showSettingsPrompt();
      }
    } catch (Exception ex) {
    }
  }

  public void showProgress() {
    // Shows only when not already showing; bindViews must have created the dialog.
    if (!progressDialog.isShowing())
      progressDialog.show();
  }

  @Override
  public StepViewModel verifyStep() {
    return null;
  }

  @Override
  public void onSelected() {
  }

  @Override
  public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
  }

  @Override
  public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    try {
      // The spinner item id is its position in ArrayAdapter, which indexes cityCodes in parallel
      // with officeNames. With an empty list this throws, and callback.goToNextStep() is skipped.
      String selectedOffice = (String) officeNames.get(0);
      int position = (int) officeSpinner.getSelectedItemId();

      // If the position is past the end of cityCodes, because some record lacked a CityCode, the
      // get throws and the step does not advance.
      ComplaintData.cityCode = (String) cityCodes.get(position);

      callback.goToNextStep();
    } catch (Exception ex) {
    }
  }

  @Override
  public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
    try {
      callback.goToPrevStep();
    } catch (Exception ex) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      // The client is obtained here, before any view work, because requestLocation uses it later.
      locationClient = LocationClientProvider.getClient(getActivity());
      // The arguments are read only when getArguments() is non-null.
      if (getArguments() != null) {
        firstArgument = getArguments().getString("param1");
        secondArgument = getArguments().getString("param2");
      }
    } catch (Exception ex) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_office, container, false);
    // bindViews may start the station load, so it runs before the view is returned.
    bindViews(view);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }


  /**
   * Fetches stations off the main thread. Then, on the main thread, it parses them, fills the
   * spinner with position 0 selected and starts the location lookup.
   */
  class LoadStationsTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
      fetchStations();
      return null;
    }

    @Override
    protected void onPostExecute(Object o) {
      super.onPostExecute(o);
      try {
        parseOffices();

        // The adapter wraps officeNames, so spinner positions line up with cityCodes indexes.
        officeAdapter =
            new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                               officeNames);
        officeSpinner.setAdapter(officeAdapter);
        if (officeSpinner.getCount() > 0)
          officeSpinner.setSelection(0);

        initLocation();

        // This runs right after initLocation, so on Android O and later the dialog closes before
        // the asynchronous location result arrives.
        hideProgress();
      } catch (Exception ex) {
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      showProgress();
    }
  }
}
