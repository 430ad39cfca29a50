/*
 * Collects the second step of a complaint: subject, details, points, an agency office with its
 * sub-office, and up to five attachments. When the view is created, a background task fetches the
 * office list over SOAP. It parses the raw response with SAX into parallel name and id lists and
 * fills a searchable dialog. Picking a row starts a second task that loads that office's
 * sub-offices into the spinner. Gallery, camera and PDF picks return through onActivityResult, are
 * Base64-encoded and stored in the next free ComplaintData slot, counted by attachmentIndex.
 * Moving on validates the fields and writes them to ComplaintData as well.
 */
package app.complaint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pk.gov.wafaqimohtasib.R;
import com.pk.gov.wafaqimohtasib.activities.SplashActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.BlockingStep;

import data.ComplaintData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import steps.StepViewModel;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

import util.StreamUtil;

/**
 * As a blocking step, the stepper moves on only when onNextClicked calls its callback. That is why
 * validation and the ComplaintData writes live there and not in verifyStep.
 */
public class ComplaintFormFragment2 extends Fragment implements BlockingStep {

    /**
     * The Result fields hold the first property of each SOAP body. The Xml fields hold the raw
     * response text, and only the Xml fields are parsed.
     */
    public String officesResult;
    public String subOfficesResult;
    public String officesXml;
    public String subOfficesXml;
    /**
     * Each SOAP action is the service namespace followed by the method name, and it is sent with
     * the matching call in loadOfficesFromServer or loadSubOfficesFromServer.
     */
    private String officeMethodName = "LoadAgencyOffice";
    private String officeSoapAction = SplashActivity.nameSpace + officeMethodName;
    private String subOfficeMethodName = "LoadAgencySubOffices";
    private String subOfficeSoapAction = SplashActivity.nameSpace + subOfficeMethodName;
    /**
     * The lists are parallel: index i of officeIds belongs to index i of officeNames, and the same
     * holds for the sub-office pair. Both follow the order in which the parser met the elements.
     */
    List officeNames = new ArrayList();
    List officeIds = new ArrayList();
    List subOfficeNames = new ArrayList();
    List subOfficeIds = new ArrayList();
    /**
     * These count the id and name elements read and only ever grow. Clearing the lists does not
     * reset them.
     */
    int officeIdCount = 0;
    int officeNameCount = 0;
    int subOfficeIdCount = 0;
    int subOfficeNameCount = 0;
    /**
     * Index into officeIds for the chosen office, set by the office row click and read in
     * onNextClicked. It is 0 until a row is picked.
     */
    int selectedOfficeIndex;
    /**
     * Id of the picked office, sent as idAgencyOffice when sub-offices are loaded.
     */
    public String selectedAgencyId;
    /**
     * Static, so the office adapter and every instance of this fragment share the view bound most
     * recently in onCreateView.
     */
    public static TextView agencyTextView;
    /**
     * Created empty in onCreateView and given its layout and list only by populateOfficeDialog,
     * after the offices arrive.
     */
    Dialog officeDialog;
    ArrayList officeList;
    OfficeAdapter officeAdapter;
    public Spinner subOfficeSpinner;
    /**
     * The camera uses 0, the gallery uses the literal 1 and the PDF picker uses 2.
     * onActivityResult routes on these same values.
     */
    private static final int CAMERA_REQUEST_CODE = 0;

    /**
     * The two codes tell the media-images request (Android 13 and up) apart from the older storage
     * request in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    private static final int LEGACY_PERMISSION_REQUEST_CODE = 111;
    public TextView attachmentLabel1;
    public TextView attachmentLabel2;
    public TextView attachmentLabel3;
    public TextView attachmentLabel4;
    public TextView attachmentLabel5;
    public FloatingActionButton addAttachmentButton;
    /**
     * Shared by both loading tasks. Each onPreExecute replaces it and each onPostExecute dismisses
     * whichever dialog is current.
     */
    ProgressDialog loadingDialog;
    public EditText subjectInput;
    public EditText detailsInput;
    public EditText pointsInput;
    public TextView attachmentCounter;
    public TextView clearAttachmentsButton;
    /**
     * Next free attachment slot, from 0 to 5. A successful pick fills slot attachmentIndex and
     * then adds one, and the clear button resets it to 0. At 5 the add button refuses more.
     */
    public int attachmentIndex=0;

    /**
     * Returns null; this step's field checks are done in onNextClicked.
     */
    @Override
    public StepViewModel verifyStep() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Every view reference is bound before the offices task starts, because its callbacks
        // write to agencyTextView and the dialog.
        final View view = layoutInflater.inflate(R.layout.fragment_complaint_form2, viewGroup, false);
        subOfficeSpinner = (Spinner) view.findViewById(R.id.agency_sub_office_spinner);
        officeDialog=new Dialog(requireContext());
         subjectInput=(EditText) view.findViewById(R.id.complaint_subject_edittext);
         detailsInput=(EditText) view.findViewById(R.id.complaint_details_edittext);
         pointsInput=(EditText) view.findViewById(R.id.complaint_points_edittext);
          attachmentLabel1=(TextView)view.findViewById(R.id.attachment_label_1);
        attachmentLabel2=(TextView)view.findViewById(R.id.attachment_label_2);
        attachmentLabel3=(TextView)view.findViewById(R.id.attachment_label_3);
        attachmentLabel4=(TextView)view.findViewById(R.id.attachment_label_4);
        attachmentLabel5=(TextView)view.findViewById(R.id.attachment_label_5);
        attachmentCounter=(TextView)view.findViewById(R.id.attachment_counter_textview);
        clearAttachmentsButton=(TextView) view.findViewById(R.id.clear_selected_attachments_textview);
        agencyTextView=(TextView)view.findViewById(R.id.agency_spinner);
        // The office list is fetched every time the view is created, so a loading dialog shows as
        // soon as the step opens.
        LoadOfficesTask officesTask = new LoadOfficesTask();
        officesTask.execute();

// Resets all five slots at once: the index, the labels, the counter and both the name and the data
// of each ComplaintData attachment. Then it hides itself until the next first attachment is added.
clearAttachmentsButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        try{
            attachmentIndex=0;
           attachmentLabel1.setText("No Document Attached");
            attachmentLabel2.setText("");
            attachmentLabel2.setVisibility(View.GONE);
            attachmentLabel3.setText("");
            attachmentLabel3.setVisibility(View.GONE);
            attachmentLabel4.setText("");
            attachmentLabel4.setVisibility(View.GONE);
            attachmentLabel5.setText("");
            attachmentLabel5.setVisibility(View.GONE);
            attachmentCounter.setText("(0/5)");
            ComplaintData.attachment1Name="";
            ComplaintData.attachment1Data="";
            ComplaintData.attachment2Name="";
            ComplaintData.attachment2Data="";
            ComplaintData.attachment3Name="";
            ComplaintData.attachment3Data="";
            ComplaintData.attachment4Name="";
            ComplaintData.attachment4Data="";
            ComplaintData.attachment5Name="";
            ComplaintData.attachment5Data="";
            clearAttachmentsButton.setVisibility(View.GONE);
        }catch (Exception ex){}
    }
});
        addAttachmentButton=(FloatingActionButton)view.findViewById(R.id.complaint_add_attachment_image_button);
        // Permission is checked on each tap. Without it the tap only asks for permission, and the
        // user has to tap again after granting.
        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if (hasStoragePermission()) {
                    // Slots 0 to 4 are free while attachmentIndex is at most 4. For example, after
                    // five picks it is 5 and the toast shows instead of the chooser.
                    if(attachmentIndex<=4){
                        showAttachmentChooser();
                    }else{
                        Toast.makeText(getActivity(),"you cannot select more than 5 images",Toast.LENGTH_LONG).show();
                    }}else{
                        requestStoragePermission();
                    }
                }catch (Exception ex){
                    Toast.makeText(getActivity(),"first"+ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });



        return view;
    }

    /**
     * Android 13 and later use the media-images permission, and older versions use external
     * storage read. This matches what requestStoragePermission asks for.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }
    /**
     * Asks only for the permission that hasStoragePermission checks on this Android version. The
     * result arrives under one of the two request codes.
     */
    private void requestStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ArrayList<String> perms = new ArrayList<>();
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    perms.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
                // On Android 13 and later the list has at most one entry. The request is skipped
                // when that entry is already granted.
                if (!perms.isEmpty()) {
                    ActivityCompat.requestPermissions(getActivity(), perms.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                }
            } else {
                // Android 12 and lower fall back to READ_EXTERNAL_STORAGE
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // After an earlier denial, the legacy path only shows this toast and makes no
                    // request.
                    Toast.makeText(getActivity(), "Storage permission is needed to read images. Please allow it in Settings.", Toast.LENGTH_LONG).show();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, LEGACY_PERMISSION_REQUEST_CODE);
                }
            }
        }catch (Exception ex){}
    }
    /**
     * The index of the tapped item picks the source: 0 is the gallery, 1 the camera and 2 a PDF.
     * Each source starts an activity whose result comes back to onActivityResult.
     */
    private void showAttachmentChooser() {
        try {
            // Create the options array
            String[] options = {"Select photo from gallery", "Capture photo from camera", "Select PDF"};

            // Build the AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Select Action");

            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Open gallery
                       pickImageFromGallery();
                            break;
                        case 1:
                            // Capture photo from camera
                            capturePhoto();
                            break;
                        case 2:
                            // Select PDF
                           openPdfPicker();
                            break;
                    }
                }
            });

            // Show the dialog
            builder.show();
        }catch (Exception ex){}
    }
    /**
     * No output URI is passed, so the camera app returns only a small bitmap in the result extras.
     * The camera branch of onActivityResult reads that bitmap.
     */
    private void capturePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }catch (Exception ex){}
    }

    /**
     * A content picker filtered to PDF. Its URI is later read in full and Base64-encoded.
     */
    private void openPdfPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            startActivityForResult(intent, 2);
        }catch (Exception ex){}
    }

    /**
     * Picks from the external image collection. The returned URI is resolved to a file path for
     * the label and decoded as a bitmap for the data.
     */
    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }catch (Exception ex){}
    }

    @Override
    public void onSelected() {
    }

    /**
     * All three branches follow the same order: set the label, name and counter of slot
     * attachmentIndex, then encode the data, and advance the index only after the data is stored.
     * If encoding fails, the name stays set, the index does not move, and the next pick overwrites
     * that slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // A cancelled pick returns here and leaves every slot untouched.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            String message = "";
            // Request codes map to the pickers: 1 is gallery, 2 is PDF, and CAMERA_REQUEST_CODE
            // (sent by capturePhoto) is the camera.
            if (requestCode == 1) {
                // A gallery result with no intent carries no URI, so nothing is stored.
                if (intent == null) {
                    return;
                }
                Uri data = intent.getData();
                Log.e("filepath", "onActivityResult: " + data);
                // getFilePath returns the stored path, or "Not found" when there is none. The
                // label shows the text after the last slash, so a missing path shows as "Not
                // found".
                String filePath = getFilePath(getActivity().getApplicationContext(), data);
                Log.e("filepath", "onActivityResult: file" + filePath);
                String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                // Only the first slot shows the clear button, since any later slot implies the
                // first is filled. For example, with attachmentIndex at 2, the third label gets
                // "3) name" and the counter reads (3/5).
                if (attachmentIndex == 0) {
                    clearAttachmentsButton.setVisibility(View.VISIBLE);
                    attachmentLabel1.setText("1) " + name);
                    attachmentLabel1.setVisibility(View.VISIBLE);
                    ComplaintData.attachment1Name=name;
                    attachmentCounter.setText("(1/5)");
                }
                if(attachmentIndex==1){
                    attachmentLabel2.setText( "2) " + name);
                    attachmentLabel2.setVisibility(View.VISIBLE);
                    ComplaintData.attachment2Name=name;
                    attachmentCounter.setText("(2/5)");
                }
                if(attachmentIndex==2){
                    attachmentLabel3.setText( "3) " + name);
                    attachmentLabel3.setVisibility(View.VISIBLE);
                    ComplaintData.attachment3Name=name;
                    attachmentCounter.setText("(3/5)");
                }
                if(attachmentIndex==3){
                    attachmentLabel4.setText( "4) " + name);
                    attachmentLabel4.setVisibility(View.VISIBLE);
                    ComplaintData.attachment4Name=name;
                    attachmentCounter.setText("(4/5)");
                }
                if(attachmentIndex==4){
                    attachmentLabel5.setText( "5) " + name);
                    attachmentLabel5.setVisibility(View.VISIBLE);
                    ComplaintData.attachment5Name=name;
                    attachmentCounter.setText("(5/5)");
                }
                // The image is decoded from the URI rather than from the path, so the label and
                // the stored data can come from different sources.
                try {
                    Bitmap mapFromUri = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Gallery images are re-encoded as JPEG at quality 50. Base64.DEFAULT inserts
                    // line breaks in the output.
                    mapFromUri.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    if (attachmentIndex == 0) {
                        ComplaintData.attachment1Data=encodedImage;
                    }
                    if (attachmentIndex == 1) {
                        ComplaintData.attachment2Data=encodedImage;
                    }
                    if (attachmentIndex == 2) {
                        ComplaintData.attachment3Data=encodedImage;
                    }
                    if (attachmentIndex == 3) {
                        ComplaintData.attachment4Data=encodedImage;
                    }
                    if (attachmentIndex == 4) {
                        ComplaintData.attachment5Data=encodedImage;
                    }

                    attachmentIndex=attachmentIndex+1;
                    return;
                } catch (IOException e) {
                    message = "Failed!";
                }
            } else if (requestCode != CAMERA_REQUEST_CODE) {
                // A PDF result without an intent, or any other unknown request code, returns with
                // nothing changed.
                if (requestCode == 2 && intent != null) {
                    Uri data = intent.getData();
                    // The display name column is read from the first row of the provider's result.
                    // Unlike the gallery branch, this gives a file name without needing a file
                    // path.
                    Cursor query = getActivity().getContentResolver().query(data, null, null, null, null);
                    int columnIndex = query.getColumnIndex("_display_name");
                    query.moveToFirst();
                    String displayName = query.getString(columnIndex);
                    query.close();
                    String name=displayName.substring(displayName.lastIndexOf("/") + 1);
                    if (attachmentIndex == 0) {
                        clearAttachmentsButton.setVisibility(View.VISIBLE);
                        attachmentLabel1.setText( "1) " + name);
                        attachmentLabel1.setVisibility(View.VISIBLE);
                        ComplaintData.attachment1Name=name;
                        attachmentCounter.setText("(1/5)");
                    }
                    if(attachmentIndex==1){
                        attachmentLabel2.setText( "2) " + name);
                        attachmentLabel2.setVisibility(View.VISIBLE);
                        ComplaintData.attachment2Name=name;
                        attachmentCounter.setText("(2/5)");
                    }
                    if(attachmentIndex==2){
                        attachmentLabel3.setText( "3) " + name);
                        attachmentLabel3.setVisibility(View.VISIBLE);
                        ComplaintData.attachment3Name=name;
                        attachmentCounter.setText("(3/5)");
                    }
                    if(attachmentIndex==3){
                        attachmentLabel4.setText( "4) " + name);
                        attachmentLabel4.setVisibility(View.VISIBLE);
                        ComplaintData.attachment4Name=name;
                        attachmentCounter.setText("(4/5)");
                    }
                    if(attachmentIndex==4){
                        attachmentLabel5.setText( "5) " + name);
                        attachmentLabel5.setVisibility(View.VISIBLE);
                        ComplaintData.attachment5Name=name;
                        attachmentCounter.setText("(5/5)");
                    }
                    // The stream is closed by try-with-resources even when reading fails. The
                    // whole file is held in memory before encoding.
                    try (InputStream pdfStream = getActivity().getContentResolver().openInputStream(data)) {
                        String encodedFile = Base64.encodeToString(readAllBytes(pdfStream), Base64.DEFAULT);
                        if(attachmentIndex==0){
                            ComplaintData.attachment1Data=encodedFile;
                        }  if(attachmentIndex==1){
                            ComplaintData.attachment2Data=encodedFile;
                        }  if(attachmentIndex==2){
                            ComplaintData.attachment3Data=encodedFile;
                        }  if(attachmentIndex==3){
                            ComplaintData.attachment4Data=encodedFile;
                        }  if(attachmentIndex==4){
                            ComplaintData.attachment5Data=encodedFile;
                        }

                        attachmentIndex=attachmentIndex+1;

                        return;
                    } catch (IOException e) {
                        message = "Failed!";
                    }
                } else {
                    return;
                }
            } else {
                // The camera gives no file name, so each slot takes a fixed label by number. The
                // name has no slash, so lastIndexOf returns -1 and the substring keeps the whole
                // string.
                intent.getData();
                String filePath="";

                if (attachmentIndex == 0) {
                    clearAttachmentsButton.setVisibility(View.VISIBLE);
                    filePath="Attachment From Mobile Camera-1.jpg";
                }  if(attachmentIndex==1){
                    filePath="Attachment From Mobile Camera-2.jpg";
                }  if(attachmentIndex==2){
                    filePath="Attachment From Mobile Camera-3.jpg";
                }  if(attachmentIndex==3){
                    filePath="Attachment From Mobile Camera-4.jpg";
                }  if(attachmentIndex==4){
                    filePath="Attachment From Mobile Camera-5.jpg";
                }
                String name=filePath.substring(filePath.lastIndexOf("/") + 1);
                if (attachmentIndex == 0) {
                    attachmentLabel1.setText( "1) " + name);
                 attachmentLabel1.setVisibility(View.VISIBLE);
                    ComplaintData.attachment1Name=name;
                    attachmentCounter.setText("(1/5)");
                }
                if(attachmentIndex==1){
                    attachmentLabel2.setText( "2) " + name);
                    attachmentLabel2.setVisibility(View.VISIBLE);
                    ComplaintData.attachment2Name=name;
                    attachmentCounter.setText("(2/5)");
                }
                if(attachmentIndex==2){
                    attachmentLabel3.setText( "3) " + name);
                    attachmentLabel3.setVisibility(View.VISIBLE);
                    ComplaintData.attachment3Name=name;
                    attachmentCounter.setText("(3/5)");
                }
                if(attachmentIndex==3){
                    attachmentLabel4.setText( "4) " + name);
                    attachmentLabel4.setVisibility(View.VISIBLE);
                    ComplaintData.attachment4Name=name;
                    attachmentCounter.setText("(4/5)");
                }
                if(attachmentIndex==4){
                    attachmentLabel5.setText( "5) " + name);
                    attachmentLabel5.setVisibility(View.VISIBLE);
                    ComplaintData.attachment5Name=name;
                    attachmentCounter.setText("(5/5)");
                }
                try {
                    // The thumbnail sits under the "data" extra. It is re-encoded as JPEG at
                    // quality 100, unlike the gallery images, which are encoded at 50.
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    ByteArrayOutputStream photoOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoOutputStream);
                    String encodedPhoto = Base64.encodeToString(photoOutputStream.toByteArray(), Base64.DEFAULT);
                    if(attachmentIndex==0){
                        ComplaintData.attachment1Data=encodedPhoto;
                    }  if(attachmentIndex==1){
                        ComplaintData.attachment2Data=encodedPhoto;
                    }  if(attachmentIndex==2){
                        ComplaintData.attachment3Data=encodedPhoto;
                    }  if(attachmentIndex==3){
                        ComplaintData.attachment4Data=encodedPhoto;
                    }  if(attachmentIndex==4){
                        ComplaintData.attachment5Data=encodedPhoto;
                    }

                    attachmentIndex=attachmentIndex+1;

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Failed!";
                }
            }
            // Reached only when an encoding step failed, so the message is always "Failed!" here.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return;
        }catch (Exception ex){}
    }

    /**
     * Results are only logged under the request code that sent them. No picker opens here, so the
     * user taps add again once access is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permission", permissions[i] + " granted");
                    } else {
                        Log.d("Permission", permissions[i] + " denied");
                    }
                }
            } else if (requestCode == LEGACY_PERMISSION_REQUEST_CODE) {
                // An empty result array, as from an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("CMSWMS", "Legacy permission granted.");
                } else {
                    Log.d("CMSWMS", "Legacy permission denied.");
                }
            }
        }catch (Exception ex){}
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and leaves closing the stream to the
     * caller. An empty stream gives an empty array.
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }

    /**
     * Queries the provider's "_data" column for the first row. A missing row or a null value
     * becomes "Not found". If the query itself throws, path is still null and null is returned.
     */
    public static String getFilePath(Context context, Uri uri) {
        String path = null;
        try {
            String[] projection = {"_data"};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                }
                cursor.close();
            }
            if (path == null) {
                path = "Not found";
            }
        } catch (Exception ex) {}
        return path;
    }


    /**
     * Runs on the background thread of LoadOfficesTask. It sends the fixed code property in a SOAP
     * 1.1 request with .NET encoding and a 50-second timeout. On failure officesXml stays as it
     * was, and parseOffices then reports the error.
     */
    public void loadOfficesFromServer() {
        try {
            SoapObject soapObject = new SoapObject(SplashActivity.nameSpace, officeMethodName);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapObject.addProperty("mohtasibCode", "WMS");
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(soapObject);
            HttpTransportSE httpTransportSE = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
            try {
                // responseDump, which parseOffices reads, is filled only when the transport's
                // debug flag is set.
                httpTransportSE.debug = true;
                httpTransportSE.call(officeSoapAction, soapSerializationEnvelope);
                SoapObject response = (SoapObject) soapSerializationEnvelope.bodyIn;
                officesResult = response.getProperty(0).toString();
                officesXml = httpTransportSE.responseDump;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }catch (Exception ex){}
    }

    /**
     * Same call pattern as loadOfficesFromServer, keyed by selectedAgencyId, and run on the
     * background thread of LoadSubOfficesTask.
     */
    public void loadSubOfficesFromServer() {
        // A failed call leaves no dump, so the previous office's sub-offices are not parsed again.
        subOfficesXml = null;
        try{
            SoapObject soapObject = new SoapObject(SplashActivity.nameSpace, subOfficeMethodName);
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapObject.addProperty("idAgencyOffice", selectedAgencyId);
            soapSerializationEnvelope.dotNet = true;
            soapSerializationEnvelope.setOutputSoapObject(soapObject);
            HttpTransportSE httpTransportSE = new HttpTransportSE(SplashActivity.serviceUrl, 50000);
            try {
                httpTransportSE.debug = true;
                httpTransportSE.call(subOfficeSoapAction, soapSerializationEnvelope);
                SoapObject response = (SoapObject) soapSerializationEnvelope.bodyIn;
                subOfficesResult = response.getProperty(0).toString();
                subOfficesXml = httpTransportSE.responseDump;
            } catch (IOException | XmlPullParserException e) {
            }
        }catch (Exception ex){}
    }

    /**
     * Called on the main thread after the offices call. The lists are cleared first, so a repeat
     * load replaces the offices rather than appending to them. A null or malformed officesXml ends
     * in the toast, with both lists left empty.
     */
    public void parseOffices() {
        try {
            officeNames.clear();
            officeIds.clear();
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(officesXml.getBytes(StandardCharsets.UTF_8)), new DefaultHandler() {
                String currentText;

                @Override // org.xml.sax.helpers.DefaultHandler
                public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
                    // External entities are never loaded
                    return new InputSource(new StringReader(""));
                }

                // Each start tag clears the buffer, so an element's text never carries over
                // earlier siblings' text.
                @Override // org.xml.sax.helpers.DefaultHandler
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    this.currentText = "";
                }

                @Override // org.xml.sax.helpers.DefaultHandler
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                    // The parser may hand an element's text over in several calls, so they are
                    // joined from its start tag on, and endElement stores the whole text.
                    this.currentText += new String(ch, start, length);
                }

                @Override // org.xml.sax.helpers.DefaultHandler
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    // matches uses a regular expression, but these literals have no special
                    // characters, so only an element named exactly "Id" or "Office" counts. Ids
                    // and names are appended in document order, which keeps the two lists aligned.
                    if (qName.matches("Id")) {
                        officeIds.add(this.currentText);
                        officeIdCount++;
                    }
                    if (qName.matches("Office")) {
                        officeNames.add(this.currentText);
                        officeNameCount++;
                    }
                }
            });
        }catch (Exception ex){
            Toast.makeText(getActivity(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike parseOffices, this does not clear its lists. It relies on the office row click
     * emptying them before LoadSubOfficesTask starts. A null subOfficesXml after a failed call
     * ends in the toast and leaves the lists empty.
     */
    public void parseSubOffices() {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(StreamUtil.toInputStream(subOfficesXml), new DefaultHandler() {
                String currentText;

                @Override // org.xml.sax.helpers.DefaultHandler
                public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
                    // External entities are never loaded
                    return new InputSource(new StringReader(""));
                }

                @Override // org.xml.sax.helpers.DefaultHandler
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    this.currentText = "";
                }

                @Override // org.xml.sax.helpers.DefaultHandler
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                    this.currentText += new String(ch, start, length);
                }

                @Override // org.xml.sax.helpers.DefaultHandler
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    // Only elements named exactly "AgencySubOfficeId" and "SubOfficeName" are
                    // kept, appended in pairs in document order so the spinner positions line up
                    // with the ids.
                    if (qName.matches("AgencySubOfficeId")) {
                        subOfficeIds.add(this.currentText);
                        subOfficeIdCount++;
                    }
                    if (qName.matches("SubOfficeName")) {
                        subOfficeNames.add(this.currentText);
                        subOfficeNameCount++;
                    }
                }
            });
        }catch (Exception ex){
            Toast.makeText(getActivity(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing field gets an error and focus.
     * Details are optional. Only when subject, agency and points all pass are the values copied
     * into ComplaintData and the stepper advanced.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        try{
            String message = "Please select agency";
            // Every failing branch switches to a long toast before the toast below.
            int duration = Toast.LENGTH_SHORT;
            // Each failing branch clears the errors left from an earlier tap first, so at most one
            // field shows an error.
            if (subjectInput.getText().toString().isEmpty()) {
                clearFieldErrors();
                subjectInput.setError("Please enter Subject");
                subjectInput.requestFocus();
                message = "Subject required, Please fill in the empty fields";
                duration = Toast.LENGTH_LONG;
            }else if(agencyTextView.getText().toString().matches("Click to select agency")){
                clearFieldErrors();
                agencyTextView.setError("Please select agency");
                agencyTextView.requestFocus();
                duration = Toast.LENGTH_LONG;
            }
            else if(pointsInput.getText().toString().isEmpty()){
                clearFieldErrors();
                pointsInput.setError("Please enter points");
                pointsInput.requestFocus();
                message = "Points cannot be null,Please fill in the empty fields";
                duration = Toast.LENGTH_LONG;
            }else{
                clearFieldErrors();
                // For an ArrayAdapter the item id equals the position, so it indexes subOfficeIds
                // directly. An office with no sub-offices loaded goes on with none.
                int subOfficePosition=(int)subOfficeSpinner.getSelectedItemId();
                // selectedOfficeIndex is the office's position in the full list, not in the
                // filtered one, so it matches officeIds even after a search.
                String selectedOfficeId=(String) officeIds.get(selectedOfficeIndex);
                String selectedSuboffice=subOfficeIds.isEmpty() ? "" : (String) subOfficeIds.get(subOfficePosition);

                String Subject=subjectInput.getText().toString();
                String Details=detailsInput.getText().toString();
                String Points=pointsInput.getText().toString();
                // These static fields carry the step's values to the later steps of the complaint.
                ComplaintData.subject=Subject;
                ComplaintData.details=Details;
                ComplaintData.officeId=selectedOfficeId;
                ComplaintData.subOfficeId=selectedSuboffice;
                ComplaintData.points=Points;



                // Returning here skips the toast below, which only the failing branches reach.
                callback.goToNextStep();
                return;
            }
            Toast.makeText(getActivity(), message, duration).show();
        }catch (Exception ex){}
    }

    /**
     * Clears the error marks on all three checked fields.
     */
    void clearFieldErrors() {
        subjectInput.setError(null);
        agencyTextView.setError(null);
        pointsInput.setError(null);
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }

    /**
     * Background thread: the SOAP call. Main thread, afterwards: parse, fill the dialog and
     * dismiss the loader. onPreExecute shows the loader that onPostExecute dismisses.
     */
    class LoadOfficesTask extends AsyncTask<Object, Object, Object> {
        @Override // android.os.AsyncTask
        protected Object doInBackground(Object... params) {
            try {
                loadOfficesFromServer();
            }catch (Exception ex){}
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            try{
                parseOffices();
                // The dialog is built only after parsing, because it needs the filled name list.
                populateOfficeDialog();
                loadingDialog.dismiss();
            }catch (Exception ex){}
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loadingDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
            }catch (Exception ex){
            }
        }
    }

    /**
     * With no office names, nothing is set up and the agency view gets no click listener, so no
     * office can be picked on that load.
     */
    void populateOfficeDialog(){
        if (officeNames != null && officeNames.size() > 0) {
           // The no-title feature has to be requested before setContentView, or Android throws.
           officeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            officeDialog.setCancelable(true);
            officeDialog.setContentView(R.layout.custom_dialog_layout);
            final EditText editText = officeDialog.findViewById(R.id.name__search_edittext);
            final ListView listView = officeDialog.findViewById(R.id.office_listview);
            officeList = new ArrayList();
            // The adapter is handed officeNames itself as its full list, so index i in the
            // adapter's full list is index i in officeIds.
            officeAdapter =new OfficeAdapter(requireContext(), officeNames,officeDialog);
            listView.setAdapter(officeAdapter);
            // Tapping the agency view reopens the same dialog. Its search text and filtered rows
            // are kept between openings.
            agencyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    officeDialog.show();
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {

                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters the list again from the full list, so deleting
                    // characters brings rows back.
                    officeAdapter.getFilter().filter(s);
                }
            });
        }
    }

     /**
      * Shows office names in the dialog, with a search filter and row clicks that pick an office.
      * allOffices is the unfiltered list, and visibleOffices is what the list shows right now.
      */
     class OfficeAdapter extends BaseAdapter implements Filterable{
        Context context;
        List allOffices;
        List visibleOffices;
        Filter filter;
        Dialog dialog;

        /**
         * Both lists start as the same object, so before any search every row position is also the
         * full-list index.
         */
        public OfficeAdapter(Context context,List allOffices,Dialog dialog) {
            this.context = context;
            this.allOffices=allOffices;
            this.visibleOffices=allOffices;
            this.dialog=dialog;
        }

        @Override // android.widget.BaseAdapter, android.widget.Adapter
        public int getCount() {

            return visibleOffices.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleOffices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Filter getFilter() {
            // One filter for the adapter, so a new query cancels the one still pending.
            if (filter == null) filter = new Filter() {
                @Override
                protected void publishResults(CharSequence charSequence,FilterResults filterResults) {
                    // Swaps the shown list on the main thread. An empty query puts the full list
                    // back.
                    visibleOffices = (List) filterResults.values;
                    notifyDataSetChanged();
                }
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList arrayList = new ArrayList();
                    // The full list is rebuilt from the shown list only if it was null.
                    if (allOffices == null) {
                        allOffices = new ArrayList(visibleOffices);
                    }
                    // An empty or null query returns the full list itself, not a copy.
                    if (charSequence == null || charSequence.length() == 0) {
                        filterResults.count = allOffices.size();
                        filterResults.values = allOffices;
                        return filterResults;
                    }
                    // Case-insensitive substring match. For example, the query "tax" keeps "Income
                    // Tax Office" and drops "Customs".
                    CharSequence lowerCase = charSequence.toString().toLowerCase();
                    for (int i = 0; i < allOffices.size(); i++) {
                        if (((String)allOffices.get(i)).toLowerCase().contains(lowerCase.toString())) {
                            arrayList.add((String)allOffices.get(i));
                        }
                    }
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                    return filterResults;
                }
            };
            return filter;
        }


        /**
         * A fresh row is inflated for every position, and each row's click handler captures its
         * own position in the current filtered list.
         */
        @Override // android.widget.Adapter
        public View getView(final int position, View view, ViewGroup viewGroup) {
            OfficeItemHolder officeItemHolder = new OfficeItemHolder();
            View row = LayoutInflater.from(context).inflate(R.layout.custom_office_list_item_layout, viewGroup, false);
            officeItemHolder.titleText= (TextView) row.findViewById(R.id.name_header_list_item_textView);
            officeItemHolder.titleText.setText((CharSequence) visibleOffices.get(position));
            officeItemHolder.cardContainer= (CardView) row.findViewById(R.id.name_card_cardview);

            officeItemHolder.cardContainer.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // The picked name goes to the agency view, which is how onNextClicked sees
                    // that an agency was chosen.
                    agencyTextView.setText((CharSequence) visibleOffices.get(position));
                    dialog.dismiss();

                    try {
                        int itemIndex = 0;
                        // The filtered position is mapped back to a full-list index by name. With
                        // duplicate names the last match wins. For example, row 0 of a filtered
                        // list whose name sits at full index 3 sets selectedOfficeIndex to 3.
                        for (int i = 0; i < allOffices.size(); i++) {
                            if (visibleOffices.get(position).equals(allOffices.get(i))) {
                                selectedOfficeIndex = i;
                                itemIndex=i;
                            }
                        }
                        // itemIndex also indexes officeIds and officeNames, since the full list
                        // and officeNames are the same list.
                        selectedAgencyId = (String) officeIds.get(itemIndex);
                        String selectedAgencyName=(String) officeNames.get(itemIndex);
                        // Emptied here so parseSubOffices, which only appends, fills the lists
                        // with the new office's sub-offices alone.
                        subOfficeNames.clear();
                        subOfficeIds.clear();
                        LoadSubOfficesTask subOfficesTask = new LoadSubOfficesTask();
                        subOfficesTask.execute();
                    }catch (Exception ex){}
                }
            });

            return row;
        }
    }
    /**
     * Holds the two views of one office row. A new holder is made for each row, so it is never
     * reused.
     */
    class OfficeItemHolder{
        CardView cardContainer;
        TextView titleText;
    }
    /**
     * Like LoadOfficesTask, but for sub-offices: it shows the loader, calls the service in the
     * background, then parses and rebinds the spinner on the main thread.
     */
    public class LoadSubOfficesTask extends AsyncTask<Object, Object, Object> {
        @Override // android.os.AsyncTask
        protected Object doInBackground(Object... params) {
            try {
                loadSubOfficesFromServer();
            }catch (Exception ex){}
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            try{
                parseSubOffices();
                // The spinner's adapter is dropped and a new one is set, so the spinner shows the
                // new list from its first entry.
                subOfficeSpinner.setAdapter(null);
                // The adapter is backed by subOfficeNames itself. Spinner position i therefore
                // matches subOfficeIds index i, as onNextClicked needs.
                ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, subOfficeNames);
                subOfficeSpinner.setAdapter(arrayAdapter);
                loadingDialog.dismiss();
            }catch (Exception ex){}
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loadingDialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
            }catch (Exception ex){}
        }
    }

    /**
     * Moves back a step with no checks, and leaves ComplaintData as it is.
     */
    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {try{callback.goToPrevStep();}catch (Exception ex){}}
}
