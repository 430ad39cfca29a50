/*
 * Tests the two parts of the complaint wizard that touch the device: step one choosing the nearest
 * office from the last GPS fix, and step three's attachment slots from permission request through
 * upload. MediaProvider answers the content Uris that pickers return, building both the query row
 * and the file bytes from the Uri's last segment, so the file name decides whether a PDF or a JPEG
 * is served. attach() drives the chooser and answers the started picker with a result, stepThree()
 * walks the wizard to the attachment form, and the first attachment test submits the complaint and
 * reads the files back through AttachmentsActivity.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pk.gov.wafaqimohtasib.activities.AttachmentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.complaint.ComplaintFormFragment2;
import app.complaint.ComplaintRegisterFragment;
import app.complaint.OfficeLocatorFragment;
import data.ComplaintData;

/**
 * Inherits the wizard helpers used here (openWizard, press, step, fillStep2, fillStep3, choose)
 * and the wizard and service fields.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndAttachmentsTest extends WizardSupport {
    /**
     * Kept as raw bytes so the upload can be compared byte for byte after decoding and after
     * download.
     */
    static final byte[] PDF = "%PDF-1.4 complaint evidence".getBytes();

    /** The device's media and documents: a file's path and name are its Uri's last segment. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row whatever the projection or selection: a _data path under
            // /storage/emulated/0/, the segment as display name and a size of 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "_size"});
            cursor.addRow(new Object[]{"/storage/emulated/0/" + uri.getLastPathSegment(), uri.getLastPathSegment(), 0});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = File.createTempFile("media", uri.getLastPathSegment());
                Files.write(file.toPath(), uri.getLastPathSegment().endsWith(".pdf") ? PDF : jpeg());
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // openFile declares no checked exceptions, so I/O failures are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The write operations are inert because the tests only query and open files.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * An 8x8 solid blue bitmap; the tests pass it as a camera result's "data" extra, and jpeg()
     * compresses it.
     */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        return photo;
    }

    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 JPEG; these are the bytes served for every non-PDF Uri.
        photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Sets the shadow LocationManager's last known GPS fix; the office choice changes with it once
     * the wizard is reopened.
     */
    private static void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private Object selectedOffice() {
        return step(OfficeLocatorFragment.class).officeSpinner.getSelectedItem();
    }

    @Test
    public void stepOneSelectsTheNearestOffice() {
        // A fix at 31.55, 74.34 selects "R.O. Lahore"; moving it to 24.90, 67.08 and reopening
        // selects "R.O. Karachi", and Next stores city code "KHI".
        fixAt(31.55, 74.34);
        openWizard();
        assertEquals("R.O. Lahore", selectedOffice());

        fixAt(24.90, 67.08);
        openWizard();
        assertEquals("R.O. Karachi", selectedOffice());
        press("Next");
        assertEquals("KHI", ComplaintData.cityCode);
    }

    @Test
    public void stepOneWithoutAFixKeepsTheFirstOfficeAndWithLocationOffPrompts() {
        // With no fix set the spinner keeps its first entry.
        openWizard();
        assertEquals("H.O. Islamabad", selectedOffice());

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, opening the wizard shows the "Location is off" prompt and the spinner
        // still keeps its first entry.
        shadowOf(manager).setLocationEnabled(false);
        openWizard();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off", shadowOf(prompt).getTitle().toString());
        assertEquals("H.O. Islamabad", selectedOffice());
    }

    /** Reaches step 3 with its fields filled. */
    private View stepThree() {
        // Step names here are one-based while currentStep is zero-based: fillStep2 fills the form
        // shown at currentStep 1 and fillStep3 the form at currentStep 2.
        openWizard();
        press("Next");
        TestService.await(() -> step(ComplaintFormFragment2.class) != null);
        fillStep2();
        press("Next");
        fillStep3();
        // The step-three form holds the add button, the five labels, the counter and the clear
        // link.
        return step(ComplaintFormFragment2.class).getView();
    }

    /** Taps the add button, picks the chooser's option and answers the picker with result. */
    private void attach(View form, int option, Intent result) {
        form.findViewById(R.id.complaint_add_attachment_image_button).performClick();
        // Chooser positions as the tests use them: 0 answered with an image Uri, 1 with a camera
        // bitmap in "data", 2 with a document Uri.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
        // The chooser's click handler must run before the picker intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the pending picker request and delivers RESULT_OK to it, matched to its request
        // code.
        ShadowActivity.IntentForResult picker = shadowOf(wizard).getNextStartedActivityForResult();
        shadowOf(wizard).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void attachmentsNeedStoragePermissionThenFillTheSlotsAndReachTheService() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        View form = stepThree();
        // Without the permission the first tap only requests READ_MEDIA_IMAGES.
        form.findViewById(R.id.complaint_add_attachment_image_button).performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(wizard).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        attach(form, 0, new Intent().setData(Uri.parse("content://media/external/images/IMG_7.jpg")));
        attach(form, 1, new Intent().putExtra("data", photo()));
        attach(form, 2, new Intent().setData(Uri.parse("content://media/documents/bill.pdf")));

        assertEquals("1) IMG_7.jpg", text(form, R.id.attachment_label_1));
        // A camera item is named from its slot: the second slot gives "-2", and five camera picks
        // give "-5" in the fifth.
        assertEquals("2) Attachment From Mobile Camera-2.jpg", text(form, R.id.attachment_label_2));
        assertEquals("3) bill.pdf", text(form, R.id.attachment_label_3));
        assertEquals("(3/5)", text(form, R.id.attachment_counter_textview));
        // The slot stores the file as Base64, so decoding slot 3 must give back exactly the PDF
        // bytes.
        assertArrayEquals(PDF, Base64.decode(ComplaintData.attachment3Data, Base64.DEFAULT));

        press("Next");
        ComplaintRegisterFragment affidavit = step(ComplaintRegisterFragment.class);
        affidavit.affidavitCheckBox.setChecked(true);
        press("Complete");
        TestService.await(() -> affidavit.resultLayout.getVisibility() == View.VISIBLE);

        // Five attachment records after submission; the one at index 3 carries the id of the
        // complaint whose three attachments AttachmentsActivity then lists.
        List<Map<String, String>> stored = service.records("attachment");
        assertEquals(5, stored.size());
        AttachmentsActivity attachments = Robolectric.buildActivity(AttachmentsActivity.class,
                new Intent().putExtra("comid", stored.get(3).get("ComplaintId"))).setup().get();
        ListView list = attachments.findViewById(R.id.attachments_list);
        // The list fills asynchronously, so this waits for all three rows.
        TestService.await(() -> list.getCount() == 3);
        assertEquals("IMG_7.jpg", text(list.getChildAt(0), R.id.application_id));
        // Row 2 is built straight from the adapter instead of relying on it being a laid-out child
        // of the list.
        View pdf = list.getAdapter().getView(2, null, list);
        assertEquals("bill.pdf", text(pdf, R.id.application_id));
        // The row's URL text must download the uploaded PDF unchanged, proving the upload round
        // trip; the stream is closed by try-with-resources.
        try (InputStream in = new URL(text(pdf, R.id.application_url)).openStream()) {
            assertArrayEquals(PDF, in.readAllBytes());
        }
    }

    @Test
    public void aSixthAttachmentIsRefusedAndClearEmptiesEverySlot() {
        // Granting before the first tap skips the permission request, so every tap goes straight
        // to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        View form = stepThree();
        for (int i = 0; i < 5; i++) {
            attach(form, 1, new Intent().putExtra("data", photo()));
        }
        assertEquals("5) Attachment From Mobile Camera-5.jpg", text(form, R.id.attachment_label_5));
        assertEquals("(5/5)", text(form, R.id.attachment_counter_textview));
        assertFalse(ComplaintData.attachment5Data.isEmpty());

        // A sixth tap with all five slots full only shows the limit toast.
        form.findViewById(R.id.complaint_add_attachment_image_button).performClick();
        assertEquals("you cannot select more than 5 images", ShadowToast.getTextOfLatestToast());

        // Clear resets the first label to "No Document Attached", hides label 5, sets the counter
        // to (0/5) and empties the names and data in ComplaintData.
        form.findViewById(R.id.clear_selected_attachments_textview).performClick();
        assertEquals("No Document Attached", text(form, R.id.attachment_label_1));
        assertEquals(View.GONE, form.findViewById(R.id.attachment_label_5).getVisibility());
        assertEquals("(0/5)", text(form, R.id.attachment_counter_textview));
        assertTrue(ComplaintData.attachment1Name.isEmpty() && ComplaintData.attachment5Data.isEmpty());
    }
}
