/*
 * Collects the complainant's details for one step of a stepper flow. When the view is created, a
 * background task calls the LoadDistricts SOAP operation. It parses the raw response XML into
 * parallel lists of city names and city IDs, then wires up a searchable dialog that lists the
 * names. Tapping a city writes its name into the city view and records its index in the full list,
 * which onNextClicked uses to pick the matching ID. Next checks the fields in a fixed order; on
 * success it writes them and the city ID into static fields of ComplaintData and advances.
 */
package app.complaint;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.pk.gov.wafaqimohtasib.R;
import com.pk.gov.wafaqimohtasib.activities.SplashActivity;
import com.stepstone.stepper.StepperLayout;

import models.AppConstants;
import data.ComplaintData;
import steps.StepViewModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class ComplaintFormFragment extends Fragment implements com.stepstone.stepper.BlockingStep {
  /**
   * Raw SOAP response text, set by fetchDistricts on the worker thread and read by parseCities on
   * the main thread; it stays null when the call fails.
   */
  public String citiesXml;
  ArrayList unusedCityList;
  /**
   * Created by showCityDialog over cityNames; the search box's text watcher filters through it.
   */
  CityListAdapter cityAdapter;
  int cityCount;
  /**
   * Parallel to cityNames: parseCities fills both in document order, and selectedCityIndex indexes
   * into this list.
   */
  List cityIds;
  public EditText addressInput;
  /**
   * The adapter keeps this same list object as its full list, so the names it shows are the ones
   * parseCities added here.
   */
  List cityNames;
  public EditText cellInput;
  /**
   * Created in onCreateView and configured in showCityDialog; row clicks in the adapter dismiss
   * it.
   */
  Dialog cityDialog;
  TextView cityView;
  public EditText emailInput;
  public EditText fatherNameInput;
  int idCount;
  public EditText nameInput;
  String phonePattern;
  ProgressDialog progressDialog;
  View rootView;

  /**
   * Returns the name of the last device account whose name is an email address, or an empty string
   * when none matches or the account lookup throws; onCreateView uses it to prefill the email
   * field.
   */
  private String getAccountEmail() {
    String email = "";

    try {
      Account[] accountsByType = AccountManager.get(requireContext()).getAccounts();
      Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;

      for (Account account : accountsByType) {
        // Later matches overwrite earlier ones, so with two email accounts the one later in the
        // returned array wins.
        if (emailPattern.matcher(account.name).matches()) {
          email = account.name;
        }
      }
    } catch (Exception ex) {
    }

    return email;
  }

  public String soapResult;
  private String soapMethodName;
  private String soapActionUrl;

  /**
   * Index into the full city list, not the filtered one; it starts at 0 and changes only when a
   * dialog row is tapped.
   */
  int selectedCityIndex;

  /**
   * The SOAP action is the service namespace with the operation name appended. The lists are
   * created here, so parseCities, the adapter and onNextClicked all work on the same objects for
   * the fragment's life.
   */
  public ComplaintFormFragment() {
    soapMethodName = "LoadDistricts";
    soapActionUrl = SplashActivity.nameSpace + soapMethodName;

    cityNames = new ArrayList();
    cityIds = new ArrayList();
    phonePattern = "[0-9+]+";
    idCount = 0;
    cityCount = 0;
  }

  private boolean isValidEmail(String email) {
    Pattern p = Pattern.compile(
        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
    Matcher m = p.matcher(email);
    return m.matches();
  }

  /**
   * Runs on the worker thread. On failure citiesXml stays null, parseCities throws inside its own
   * catch, which tells the user, and both city lists stay empty.
   */
  public void fetchDistricts() {
    try {
      SoapObject request =
              new SoapObject(SplashActivity.nameSpace, soapMethodName);
      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
              SoapEnvelope.VER11);

      /* Set the flag to dotnet */
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request);

      // The second argument is the timeout in milliseconds, so the call waits up to 50 seconds.
      HttpTransportSE htst = new HttpTransportSE(SplashActivity.serviceUrl, 50000);

      try {
        // debug must be on before call, because ksoap2 keeps the raw response in responseDump only
        // in debug mode, and parseCities reads that text.
        htst.debug = true;

        htst.call(soapActionUrl, envelope);
        //Get the response
        SoapObject response = (SoapObject) envelope.bodyIn;

        //Assign it to a string
        soapResult = response.getProperty(0).toString();

        // The whole envelope text is stored, and parseCities picks the ID and CityName elements
        // out of it.
        citiesXml = htst.responseDump;

      } catch (IOException | XmlPullParserException e) {
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Builds the city picker after the cities are loaded: it sets the dialog content, wraps
   * cityNames in a new adapter, makes the city view open the dialog and hooks the search box to
   * the filter. requestWindowFeature must come before setContentView, or Android throws.
   */
  void showCityDialog() {
    try {
      cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      cityDialog.setCancelable(true);
      cityDialog.setContentView(R.layout.list_dialog);

      unusedCityList = new ArrayList();

      EditText searchInput = cityDialog.findViewById(R.id.searchInput);
      searchInput.setHint("Enter city name to search");

      TextView headingText = cityDialog.findViewById(R.id.dialogTitleLabel);
      headingText.setText("Cities");

      cityAdapter = new CityListAdapter(requireContext(), cityNames, cityDialog);

      ListView listView =
          cityDialog.findViewById(R.id.itemsList);

      listView.setAdapter(cityAdapter);

      // The listener is attached only here, so until the load finishes a tap on the city view does
      // not open the dialog.
      cityView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          cityDialog.show();
        }
      });

      searchInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Each keystroke refilters. The Filter does the matching off the main thread, and
          // publishResults swaps in the visible list.
          cityAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
      });
    } catch (Exception ex) {
    }
  }

  /**
   * cityIds[i] pairs with cityNames[i] only when every record has both ID and CityName. Each call
   * refills both lists.
   */
  public void parseCities() {
    try {
      // Clearing first makes a repeat call replace the lists rather than append to them.
      cityNames.clear();
      cityIds.clear();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser parser = factory.newSAXParser();

      parser.parse(
              new ByteArrayInputStream(citiesXml.getBytes("UTF-8")),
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
                  // Text is reset at every opening tag. At a closing tag, currentText then holds
                  // only the text since the latest start, which for a leaf such as ID is exactly
                  // its content.
                  currentText = "";
                }

                @Override
                public void characters(
                        char[] ch, int start, int length) throws SAXException {
                  super.characters(ch, start, length);
                  // SAX may deliver one element's text in several chunks, so the chunks are
                  // appended rather than assigned.
                  currentText += new String(ch, start, length);
                }

                public void endElement(
                        String uri, String localName, String qName)
                        throws SAXException {
                  super.endElement(uri, localName, qName);

                  // matches with a pattern that has no special characters is an exact whole-name
                  // test, so ID is counted but a tag like CityID is not.
                  if (qName.matches("ID")) {
                    cityIds.add(currentText);
                    idCount++;
                  }

                  if (qName.matches("CityName")) {
                    cityNames.add(currentText);
                    cityCount++;
                  }

                }
              }
      );
    } catch (Exception ex) {
      // Any failure ends here, including a null citiesXml from a failed fetch; the lists keep
      // whatever the handler added before the error.
      Toast.makeText(requireContext(), "Something went wrong, please try again later",
                     Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Each failing check calls this first, so after a Next press at most one field shows an error.
   */
  void clearErrors() {
    nameInput.setError(null);
    cityView.setError(null);
    cellInput.setError(null);
    emailInput.setError(null);
    addressInput.setError(null);
  }

  @Override
  public StepViewModel verifyStep() {
    // Returns no error model; the checks run in onNextClicked instead.
    return null;
  }

  @Override
  public void onSelected() {
  }

  @Override
  public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

  }

  /**
   * Checks run in order: name, city, cell, address, then email only when entered. Father name is
   * optional. The first failure returns without calling callback.goToNextStep().
   */
  @Override
  public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    try {
      // Read before validation; with no cities loaded it is "", and the city check below stops the
      // step. The index defaults to 0 until a city is tapped.
      String cityId = cityIds.isEmpty() ? "" : (String) cityIds.get(selectedCityIndex);

      String name = nameInput.getText().toString(),
          fatherName = fatherNameInput.getText().toString(),
          cell = cellInput.getText().toString(),
          email = emailInput.getText().toString(),
          address = addressInput.getText().toString();

      if (nameInput.getText().toString().isEmpty()) {
        clearErrors();

        nameInput.setError("Please enter Name");

        nameInput.requestFocus();

        Toast.makeText(requireContext(), "Please enter complainant name", Toast.LENGTH_LONG)
            .show();

        return;
      } else if (cityView.getText().toString().matches("Click to select city")) {
        clearErrors();

        cityView.setError("Please select City");

        cityView.requestFocus();

        Toast.makeText(requireContext(), "Please select city", Toast.LENGTH_LONG).show();

        return;
      } else if (cellInput.getText().toString().isEmpty()) {
        clearErrors();

        cellInput.setError("Please enter Cell");
        cellInput.requestFocus();

        Toast.makeText(requireContext(), "Please enter cell number",
                         Toast.LENGTH_LONG).show();

        return;
      } else if (addressInput.getText().toString().isEmpty()) {
        clearErrors();

        addressInput.setError("Please enter Address");

        addressInput.requestFocus();

        Toast.makeText(requireContext(), "Please enter address",
                         Toast.LENGTH_LONG).show();

        return;
      } else {
        clearErrors();

        // An empty email is allowed and stored as an empty string; a non-empty one must pass
        // isValidEmail.
        if (emailInput.getText().toString().isEmpty()) {
          ComplaintData.fatherName = fatherName;
          ComplaintData.email = "";
          ComplaintData.cell = cell;
          ComplaintData.complainantName = name;
          ComplaintData.address = address;
        } else {
          // An invalid email only marks the field and returns; unlike the other checks, it shows
          // no toast.
          if (!isValidEmail(email)) {
            emailInput.setError("Invalid Email");
            emailInput.requestFocus();
            return;
          } else {
            ComplaintData.fatherName = fatherName;
            ComplaintData.email = email;
            ComplaintData.cell = cell;
            ComplaintData.complainantName = name;
            ComplaintData.address = address;
          }
        }

        // Set only on the success path, together with the other ComplaintData fields, just before
        // advancing.
        ComplaintData.cityId = cityId;

        callback.goToNextStep();
      }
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    try {
      // Binds the fields and prefills them, then starts the district load. cityDialog must exist
      // before the task finishes, because onPostExecute calls showCityDialog, which configures it.
      rootView = inflater.inflate(R.layout.fragment_complaint_form, container, false);

      nameInput = rootView.findViewById(R.id.nameInput);
      fatherNameInput = rootView.findViewById(R.id.fatherNameInput);
      cellInput = rootView.findViewById(R.id.cellInput);
      // The cell field is disabled, so the number it shows comes only from
      // AppConstants.phoneNumber.
      cellInput.setEnabled(false);
      emailInput = rootView.findViewById(R.id.emailInput);
      addressInput = rootView.findViewById(R.id.addressInput);
      cityView = rootView.findViewById(R.id.cityInput);

      cityDialog = new Dialog(requireContext());

      cellInput.setText(AppConstants.phoneNumber);
      emailInput.setText(getAccountEmail());

      // Each new view starts a fresh load, so recreating the view refetches and reparses the
      // districts.
      LoadCitiesTask task = new LoadCitiesTask();

      task.execute();
    } catch (Exception ex) {
    }

    return rootView;
  }

  /**
   * Runs fetchDistricts off the main thread. onPostExecute then runs on the main thread, where the
   * Toast in parseCities and the dialog calls are allowed.
   */
  class LoadCitiesTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
      try {
        fetchDistricts();
      } catch (Exception ex) {

      }

      return null;
    }

    @Override
    protected void onPostExecute(Object o) {
      super.onPostExecute(o);

      try {
        // Order matters: parseCities fills cityNames before showCityDialog builds the adapter over
        // it.
        parseCities();

        progressDialog.dismiss();

        showCityDialog();
      } catch (Exception ex) {
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      try {
        // The indeterminate dialog stays up until onPostExecute has parsed the response.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading, Please wait...", true);
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Lists city names in the dialog. allCities and filteredCities start as the same list object as
   * cityNames; a non-empty query replaces filteredCities with a new list, and an empty query
   * restores allCities.
   */
  class CityListAdapter extends BaseAdapter implements Filterable {
    List allCities;
    List filteredCities;
    Filter filter;
    Context context;
    Dialog cityDialog;

    public CityListAdapter(Context context, List items, Dialog dialog) {
      super();

      this.context = context;
      this.allCities = items;
      this.filteredCities = items;
      this.cityDialog = dialog;
    }

    @Override
    public int getCount() {
      return filteredCities.size();
    }

    public Filter getFilter() {
      // One filter for the adapter, so a new query cancels the one still pending.
      if (filter == null) filter = new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence,
                                      FilterResults filterResults) {

          filteredCities = (List) filterResults.values;
          notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
          FilterResults filterResults = new FilterResults();
          ArrayList FilteredArrList = new ArrayList();

          if (allCities == null) {
            allCities = new ArrayList(filteredCities);
          }

          // A null or empty query returns the full list, which undoes any earlier filter.
          if (charSequence == null || charSequence.length() == 0) {
            filterResults.count = allCities.size();
            filterResults.values = allCities;
          } else {
            // Matching is a case-insensitive substring test: the query "OR" keeps "Port Town"
            // because both sides are lowercased.
            charSequence = charSequence.toString().toLowerCase();

            for (int i = 0; i < allCities.size(); i++) {
              String data = (String) allCities.get(i);

              if (data.toLowerCase().contains(charSequence.toString())) {
                FilteredArrList.add((String) allCities.get(i));
              }
            }
            filterResults.count = FilteredArrList.size();
            filterResults.values = FilteredArrList;
          }
          return filterResults;
        }
      };
      return filter;
    }

    @Override
    public Object getItem(int position) {
      return filteredCities.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    /**
     * Inflates a new row on every call and binds it to filteredCities at this position. The row's
     * click handler sets the city text, closes the dialog and maps the name back to its index in
     * allCities.
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
      CityViewHolder holder = new CityViewHolder();

      LayoutInflater mInflater = LayoutInflater.from(context);
      convertView = mInflater.inflate(R.layout.city_item, parent,
                                      false);

      holder.nameView = convertView.findViewById(R.id.itemNameLabel);
      holder.nameView.setText((CharSequence) filteredCities.get(position));

      holder.cardView = convertView.findViewById(R.id.cardLayout);

      holder.cardView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Object pos = filteredCities.get(position);
          cityView.setText((CharSequence) pos);

          cityDialog.dismiss();

          try {
            // The position is relative to the filtered list, so the index is found by name in the
            // full list. With allCities [A, B, C] and a filter showing only [C], tapping row 0
            // sets selectedCityIndex to 2; with duplicate names, the last equal entry wins.
            for (int index = 0; index < allCities.size(); index++) {
              if (((String) filteredCities.get(position)).equals((String) allCities.get(index)))
                selectedCityIndex = index;
            }
          } catch (Exception ex) {
          }
        }
      });

      return convertView;
    }
  }

  /**
   * Holds a row's label and card views; getView makes a new holder for each row it builds.
   */
  class CityViewHolder {
    TextView nameView;
    CardView cardView;
  }
}
