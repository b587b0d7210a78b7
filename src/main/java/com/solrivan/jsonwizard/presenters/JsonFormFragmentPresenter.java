/*
 * Drives one step of a JSON-defined form: it builds the step's views, reacts to clicks, checks and
 * spinner picks, and writes each answer into the form JSON through the attached view. Picking an
 * image, taking a photo, scanning a barcode, picking a date and looking up a location all work in
 * two phases. First onClick stores the field key in mCurrentKey and starts an activity, dialog or
 * background task. Then onActivityResult, onDateSet or the task's callback writes the result under
 * that key. mStepName, set by addFormElements, must exist before any write. On save,
 * writeValuesAndValidate walks the views in order and stops at the first invalid one.
 */
package com.solrivan.jsonwizard.presenters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.Button;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.constants.JsonFormConstants;
import com.solrivan.jsonwizard.customviews.CheckBox;
import com.solrivan.jsonwizard.customviews.RadioButton;
import com.solrivan.jsonwizard.interactors.JsonFormInteractor;
import com.solrivan.jsonwizard.mvp.MvpBasePresenter;
import com.solrivan.jsonwizard.utils.CommUtils;
import com.solrivan.jsonwizard.utils.ValidationStatus;
import com.solrivan.jsonwizard.views.JsonFormFragmentView;
import com.solrivan.jsonwizard.viewstates.JsonFormFragmentViewState;
import com.solrivan.jsonwizard.widgets.EditTextFactory;
import com.solrivan.jsonwizard.widgets.ImageCameraFactory;
import com.solrivan.jsonwizard.widgets.ImagePickerFactory;
import com.solrivan.jsonwizard.widgets.RadioButtonFactory;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the date picker's listener, so onDateSet receives the date chosen in the dialog
 * that onClick opens.
 */
public class JsonFormFragmentPresenter extends MvpBasePresenter<JsonFormFragmentView<JsonFormFragmentViewState>>
        implements DatePickerDialog.OnDateSetListener
{
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell gallery,
     * barcode and camera results apart.
     */
    private static final int RESULT_LOAD_IMG = 1;
    private static final int POLY_REQUEST = 2;
    private static final int BARCODE_REQUEST = 3;
    private static final int CAMERA_REQUEST = 4;
    private static final String TAG = "FormFragmentPresenter";

    /**
     * Key of the field whose action is in progress. onClick sets it before launching an activity
     * or dialog, and the result handlers later write under it. A second action started before the
     * first returns replaces it.
     */
    private String mCurrentKey;
    private JsonFormInteractor mJsonFormInteractor = JsonFormInteractor.getInstance();
    /**
     * Last location used for an address lookup. writeValuesAndValidate reads it again when saving
     * a geocode_address field, and falls back to empty strings when it is null.
     */
    Location mLocation = null;
    /**
     * The current reverse-geocoding task, kept so that cancelling the progress dialog can cancel
     * it.
     */
    AsyncTask GetAddressAsync;
    /**
     * Absolute path of the file created for the camera to write into; the CAMERA_REQUEST result
     * reads it back.
     */
    String mCurrentPhotoPath;
    /**
     * Only the most recently shown progress dialog is kept, and HideDialog dismisses that one.
     */
    ProgressDialog pDialog;

    private String mStepName;
    /**
     * A parsed copy of the step's JSON, so the rest of the presenter reads a separate object from
     * the one getStep returned.
     */
    private JSONObject mStepDetails;

    /**
     * android intent detection of Barcode Scanner apps.
     */
    private static final String BS_PACKAGE = "com.google.zxing.client.android";
    /**
     * Packages accepted as barcode scanners; findTargetAppPackage only returns a package named
     * here, and the download dialog offers the first one.
     */
    public static final List<String> TARGET_ALL_KNOWN = list(BS_PACKAGE);
    private static List<String> list(String... strings) {
        return Collections.unmodifiableList(Arrays.asList(strings));
    }

    /** Download dialog messages */
    public static final String DEFAULT_TITLE = "Install Barcode Scanner?";
    /**
     * Text for the dialog shown when no known scanner app handles the scan intent.
     */
    public static final String DEFAULT_MESSAGE = "This application requires Barcode Scanner. Would you like to install it?";
    public static final String DEFAULT_YES = "Yes";
    public static final String DEFAULT_NO = "No";

    /**
     * Must run before setUpToolBar and before any write, because it sets mStepName and
     * mStepDetails, which those methods read.
     */
    public void addFormElements(){
        mStepName = getView().getArguments().getString("stepName");// step name
        JSONObject step = getView().getStep(mStepName);// get the relevant step
        try {
            // If parsing fails, the stack trace is printed and mStepDetails keeps its old value,
            // which is null the first time.
            mStepDetails = new JSONObject(step.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The interactor turns the step JSON into views and attaches the common listener, so later
        // events from those views come back to this presenter.
        List<View> views = mJsonFormInteractor.fetchFormElements(mStepName,getView().getContext(), mStepDetails, getView().getCommonListener(),getView().getMappingJson());
        getView().addFormElements(views,StepState());
    }

    /**
     * Builds the step's initial state from the "initmap" entry of the mapping JSON. It fills the
     * object only when initmap's value equals its cValue and this step is named in its "steps"
     * array. Example: value "A", cValue "A", steps ["s1"], text "x", state true, on step "s1"
     * gives {"value":"x","state":true,"Step":"s1"}.
     */
    private JSONObject StepState() {
        JSONObject ret=new JSONObject();
        JSONObject mappingJson = getView().getMappingJson();
        try {
            JSONObject initMap = mappingJson.getJSONObject("initmap");
            if(initMap.getString("value").equals(initMap.getString("cValue"))){

                JSONArray array = initMap.getJSONArray("steps");
                for(int j=0;j<array.length();j++){
                    if(array.getString(j).equals(mStepName)){
                        ret.put("value",initMap.getString("text"));
                        ret.put("state",initMap.getBoolean("state"));
                        ret.put("Step",mStepName);
                        // Returns on the first matching step name, so a repeated name in "steps"
                        // changes nothing.
                        return ret;
                    }
                }
            }
        } catch (JSONException e) {
            // A missing initmap key or field lands here and leaves ret empty, so the view gets an
            // empty state object.
            Log.e(TAG,e.getMessage());
        }
        return ret;

    }

    /**
     * The colour passed below is a resource id, not a colour value, and the annotation silences
     * the lint check on that.
     */
    @ SuppressLint("ResourceAsColor")
    public void setUpToolBar() {
        //Set Up the Toolbar
        getView().hideKeyBoard();
        // Reads the title from mStepDetails, so addFormElements must have run; optString gives ""
        // when the step has no title.
        getView().setActionBarTitle(mStepDetails.optString("title"));
        getView().setToolbarTitleColor(R.color.white);
    }

    public void onBackClick() {
        getView().hideKeyBoard();
        getView().backClick();
    }

    /**
     * Writes every field into the JSON and validates it. Only when all fields pass does it return
     * the form JSON, the media JSON and the location to the caller of the activity.
     */
    public void onSaveClick(LinearLayout mainView){

        ValidationStatus validationStatus = writeValuesAndValidate(mainView);


        // On failure the activity stays open and the error message of the first invalid field is
        // shown as a toast.
        if(validationStatus.isValid()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("json",getView().getCurrentJsonState());
            returnIntent.putExtra("MediaJson",getView().getCurrentMediaJson());
            returnIntent.putExtra("Location",getView().GetLocation());
            getView().finishWithResult(returnIntent);
        }
        else{
            Toast.makeText(getView().getContext(), validationStatus.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Iterates through the views generated and creates or updates the json.
     * @param mainView contains views.
     */
    public ValidationStatus writeValuesAndValidate(LinearLayout mainView){
        // Children are handled in layout order. Values of fields before the first invalid one have
        // already been written when the method returns early. An empty layout returns a valid
        // status.
        int childCount = mainView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mainView.getChildAt(i);
            // The R.id.key tag holds the field key used as the JSON name for every branch below.
            String key = (String) childAt.getTag(R.id.key);
            if (childAt instanceof MaterialEditText) {
                MaterialEditText editText = (MaterialEditText) childAt;
                ValidationStatus status = EditTextFactory.validate(editText);
                if (!status.isValid())
                {
                    return status;
                }
                // Only a field that passes validation is written, and it is written as the raw
                // text.
                getView().writeValue(mStepName,key, editText.getText().toString());
            } else if (childAt instanceof ImageView){
                ValidationStatus status = ImagePickerFactory.validate((ImageView) childAt);
                if (!status.isValid())
                    return status;
                Object path = childAt.getTag(R.id.imagePath);
                // The path tag is set when an image is chosen; with no path tag the field's JSON
                // value is left unchanged.
                if (path instanceof String)
                    getView().writeValue(mStepName, key, (String) path);
            } else if (childAt instanceof CheckBox){
                String parentKey = (String) childAt.getTag(R.id.key);
                String childKey = (String) childAt.getTag(R.id.childKey);
                // Each checkbox is one option of its parent field, and its state is stored as the
                // string "true" or "false" under options/childKey.
                getView().writeValue(mStepName, parentKey, "options",
                        childKey, String.valueOf(((CheckBox) childAt).isChecked()));
            } else if (childAt instanceof RadioButton){
                String parentKey = (String) childAt.getTag(R.id.key);
                String childKey = (String) childAt.getTag(R.id.childKey);

                try {
                    // Validates against a fresh copy of the step JSON. If that copy cannot be
                    // parsed, the exception is swallowed and validation is skipped for this
                    // button.
                    JSONObject jObjectItem = new JSONObject(getView().getStep(mStepName).toString());
                    ValidationStatus status = RadioButtonFactory.validate(jObjectItem,parentKey,(RadioButton) childAt);
                    if (!status.isValid())
                        return status;
                }
                catch(JSONException e)
                {

                }

                    // Each radio button is a separate child, so the parent key gets the child key
                    // of whichever button is checked. Unchecked buttons write nothing.
                    if (((RadioButton) childAt).isChecked())
                        getView().writeValue(mStepName,parentKey, childKey);

            }
            else if (childAt instanceof LinearLayout)
            {
                // Composite widgets are LinearLayouts told apart by their R.id.type tag; other
                // types are skipped.
                String type = (String) childAt.getTag(R.id.type);
                if ("poly_image".equals(type))
                {
                    try
                    {
                        // Expects the layout shape child 1 = FrameLayout, then
                        // HorizontalScrollView, then LinearLayout; the image path tag sits on that
                        // inner layout. Any other shape throws a ClassCastException or
                        // NullPointerException, which the catch logs and skips.
                        LinearLayout ly =(LinearLayout) ((HorizontalScrollView )((FrameLayout)((LinearLayout) childAt).getChildAt(1)).getChildAt(0)).getChildAt(0);
                        Object imagePath = ly.getTag(R.id.imagePath);
                        if (imagePath instanceof String)
                            getView().writeValue(mStepName, key,(String) imagePath);
                    }
                    catch (Exception e){Log.e(TAG,"Not a valid Frame Layout");}
                }
                else  if ("camera_image".equals(type)) {
                    try {
                        // The camera widget is only validated here; its path was already written
                        // when the camera result arrived in onActivityResult.
                        ImageView imageView = (ImageView)((LinearLayout) childAt).getChildAt(1);
                        ValidationStatus status = ImageCameraFactory.validate(imageView);
                        if (!status.isValid())
                            return status;
                    }
                    catch (Exception e){Log.e(TAG,"Not a valid Frame Layout");}
                }
                else  if ("geocode_address".equals(type)) {
                    try {
                        // The address text box is expected at child index 2 of the composite
                        // layout.
                        MaterialEditText txtValueAdd = (MaterialEditText)((LinearLayout) childAt).getChildAt(2);
                        ValidationStatus status = EditTextFactory.validate(txtValueAdd);
                        if (!status.isValid())
                            return status;
                        try {
                            // The saved value has the shape {"lat","long","acc","address"}, which
                            // matches what SaveGeocodeResult writes during the lookup, so saving
                            // overwrites it with the same shape and the edited address text.
                            JSONObject j = new JSONObject();
                            if (mLocation != null) {
                                j.put("lat", mLocation.getLatitude());
                                j.put("long", mLocation.getLongitude());
                                j.put("acc",mLocation.getAccuracy());
                            } else {
                                j.put("lat", "");
                                j.put("long", "");
                                j.put("acc","");
                            }
                            j.put("address", txtValueAdd.getText().toString());
                            // The write is skipped when the view has detached, though the loop
                            // still goes on.
                            if (isViewAttached())
                                getView().writeValue(mStepName, key, j);
                        } catch (JSONException es) {
                            es.printStackTrace();
                        }

                    }
                    catch (Exception e){Log.e(TAG,"Not a valid Frame Layout");}
                }
            }

        }

        // Reached only when no child returned an invalid status.
        return new ValidationStatus(true,null);
    }

    /**
     * Creates a temporary image file in the app directory
     * @return file
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // The name gets a second-resolution timestamp; createTempFile adds its own random digits,
        // so two photos taken in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PIC_" + timeStamp;
        File appDir = new File(JsonFormConstants.APP_DIR);
        File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, appDir);
        // The camera app gets this path through EXTRA_OUTPUT, and the CAMERA_REQUEST result reads
        // it back. Calling this again before that result arrives replaces it.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     *  Copy a file from one path to another.
     * @param input name of source file
     * @param output name of destination file
     * @return false if the copy failed
     */
    public static boolean copyFile(String input,String output){
        // Returns true only when the source exists and the channel transfer returns without an
        // exception. FileOutputStream creates the destination or truncates an existing one.
        try {
            File fin = new File(input);
            File fout = new File(output);
            if(fin.exists()) {
                FileChannel src = new FileInputStream(fin).getChannel();// source file
                FileChannel dst = new FileOutputStream(fout).getChannel();// destination file
                // Copies from position 0 for the full source size in one transferFrom call.
                dst.transferFrom(src, 0, src.size()); // save
                src.close();
                dst.close();
                return true;
            }
        }
        catch(Exception e){
            // return false
        }
        return false;
    }

    /**
     * Tells whether a path resolves inside the app's private data directory; the caller copies a
     * picked file only when this is false.
     */
    private static boolean isInAppDataDir(Context ctx, String path) {
        // A null path counts as inside, so the caller skips the copy instead of reaching copyFile
        // with nothing to copy.
        if (path == null)
            return true;
        try {
            String dataDir = new File(ctx.getApplicationInfo().dataDir).getCanonicalPath();
            // Canonical paths resolve "..", symbolic links and relative parts before comparing.
            // The separator check stops a sibling such as dataDir + "2" from counting as inside.
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is also treated as inside, so no copy is made.
            return true;
        }
    }

    /**
     * Receives the results of the activities started in onClick and writes them under mCurrentKey.
     * Any other request code, or a result other than RESULT_OK, is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK
                    && null != data) {
                // The picked image is copied into the app directory under a new name. The copy's
                // path, not the original, goes into the image view, the form JSON and the media
                // JSON.
                Uri selectedImage = data.getData();// get the uri of the file
                String[] filePathColumn = { MediaStore.Images.Media.DATA };// create a new Array


                // Get the cursor
                Cursor cursor = getView().getContext().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null) {// No cursor: use the path of the uri directly.
                    // Without a content-resolver row, the URI's path is used as a file path.
                    String imgDecodableString = selectedImage.getPath();
                    // create destination file
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "PIC_" + timeStamp;
                    // Example: a source path ending in "photo.png" gives ext "png", so the copy is
                    // APP_DIR/PIC_<timestamp>.png.
                    String ext = MimeTypeMap.getFileExtensionFromUrl(imgDecodableString);// get the extension of the source file
                    // create destination file path
                    String new_path = JsonFormConstants.APP_DIR + File.separator + imageFileName  + "."+ext;
                    // Both checks must pass: the source lies outside the app's data directory and
                    // the copy succeeded. Otherwise the field stays unchanged and nothing is
                    // shown.
                    if(!isInAppDataDir(getView().getContext(), imgDecodableString) && copyFile(imgDecodableString,new_path)){
                        getView().updateRelevantImageView(new_path,mCurrentKey);
                        getView().writeValue(mStepName, mCurrentKey, new_path);//Update the json
                        // The media entry key joins the step name and field key, for example
                        // "step1_photo".
                        getView().AddMedia(mStepName+"_"+mCurrentKey,new_path,"Image");//Add to Json Media
                    }
                } else {// Proceed normally
                        // Move to first row
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // With no row or no DATA column the path stays null, and the copy is skipped.
                    String imgDecodableString = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "PIC_" + timeStamp;
                    String ext = MimeTypeMap.getFileExtensionFromUrl(imgDecodableString);
                    String new_path = JsonFormConstants.APP_DIR + File.separator + imageFileName  + "."+ext;
                    if(!isInAppDataDir(getView().getContext(), imgDecodableString) && copyFile(imgDecodableString,new_path)){
                        getView().updateRelevantImageView(new_path,mCurrentKey);
                        getView().writeValue(mStepName, mCurrentKey, new_path);
                        getView().AddMedia(mStepName+"_"+mCurrentKey,new_path,"Image");
                    }
                    // Closed only after the path has been read, since getString needs the cursor
                    // open.
                    cursor.close();
                }
            }
            else if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
                // The camera was told to write to mCurrentPhotoPath, so the result intent's data
                // is not needed.
                getView().updateRelevantImageView(mCurrentPhotoPath,mCurrentKey);
                getView().writeValue(mStepName, mCurrentKey, mCurrentPhotoPath);
                getView().AddMedia(mStepName+"_"+mCurrentKey,mCurrentPhotoPath,"Image");
            }
            else if(requestCode == BARCODE_REQUEST && resultCode == Activity.RESULT_OK){
                // The scanner app returns the decoded text in the SCAN_RESULT extra; a null value
                // leaves the field untouched.
                String contents = data.getStringExtra("SCAN_RESULT");
                if(contents!=null) {
                    getView().updateRelevantTextView(contents,mCurrentKey);//Updates the Text View
                    getView().writeValue(mStepName, mCurrentKey, contents);//Updates the json
                }
            }
    }

    /**
     * Handles all Click events on butttons.
     * @param v
     */
    public void onClick(View v){
        // Every actionable widget carries its field key and widget type as tags; the type string
        // picks the branch, and an unknown type does nothing.
        String key = (String) v.getTag(R.id.key);
        String type = (String) v.getTag(R.id.type);
        if("choose_image".equals(type))// Load Image from the gallery
        {
            getView().hideKeyBoard();
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//create a new intent
            // The action set here replaces ACTION_PICK, and setType clears the data URI, so the
            // final intent is a plain GET_CONTENT request for any image.
            gallery.setAction(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            mCurrentKey = key;
            getView().startActivityForResult(Intent.createChooser(gallery, "Select Picture"), RESULT_LOAD_IMG);
        }
        else if ("camera_image".equals(type)){
            Activity host = scanForActivity(v.getContext());
            getView().hideKeyBoard();
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mCurrentKey = key;
            // Runs only when some app can take pictures; otherwise the click does nothing.
            if (takePictureIntent.resolveActivity(host.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(host, "Unable to initialize camera",Toast.LENGTH_SHORT).show();
                }
                // A failed file creation leaves photoFile null, so no camera is launched and only
                // the toast appears.
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    getView().startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                }
            }
        }
        else if("scan_barcode".equals(type))
        {
            getView().hideKeyBoard();
            Activity host = scanForActivity(v.getContext());
            mCurrentKey = key;
            // The action is built from the scanner package name and restricted below to a known
            // package, so an unknown app that declares the same action is not chosen.
            final Intent intentScan = new Intent(BS_PACKAGE + ".SCAN");
            intentScan.addCategory(Intent.CATEGORY_DEFAULT);
            String targetAppPackage = findTargetAppPackage(intentScan,v.getContext());
            // With no known scanner installed, the user is offered the app-store page instead.
            if (targetAppPackage == null) {
                showDownloadDialog(host);
            }
            else
            {
                intentScan.setPackage(targetAppPackage);
                intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                getView().startActivityForResult(intentScan,BARCODE_REQUEST);
            }
        }
        else if ("geocode_address".equals(type))
        {
            // Using Geocoder to get address
            getView().hideKeyBoard();
            final Activity host = scanForActivity(v.getContext());
            mCurrentKey = key;

            // Runs only when the location service reports it is connected; otherwise a toast asks
            // to retry.
            if(getView().IsApiConnected())
            {
                mLocation = getView().GetLocation();
                if (mLocation != null) {
                    //Save the location with an empty address until the address is resolved
                    SaveGeocodeResult(mLocation,"");
                    // Reverse-geocodes off the main thread. The progress dialog is shown before
                    // the work starts, and cancelling it cancels this task.
                    GetAddressAsync = new AsyncTask()
                    {
                        @Override
                        protected void onPreExecute() {
                            ShowDialog(host,"Getting Address Please wait..");
                            if(!(isCancelled()))super.onPreExecute();
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            String ret = null;
                            Location locInner = (Location) params[0];
                            // A task cancelled before it runs returns null without calling the
                            // geocoder.
                            if (isCancelled()){ ret = null;}
                            else {
                                Geocoder geocoder = new Geocoder(host, Locale.getDefault());
                                try {
                                    // Asks for at most one address for the location's coordinates.
                                    List<Address> addresses = geocoder.getFromLocation(locInner.getLatitude(),locInner.getLongitude(),1);
                                    if (addresses.size() > 0) {
                                        Address address = addresses.get(0);
                                        StringBuilder strReturnedAddress = new StringBuilder("");
                                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                            // Joins all address lines with spaces after removing
                                            // apostrophes. Example: lines "King's Road" and "Town"
                                            // give "Kings Road Town ", with a trailing space.
                                            strReturnedAddress.append(address.getAddressLine(i).replace("'", "")).append(" ");
                                        }
                                        ret = strReturnedAddress.toString();
                                    }
                                    else {
                                        // A toast needs the main thread; this runs on a worker.
                                        host.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(host, "No Address found.", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (isCancelled()){ ret = null;}
                                    else {ret = CommUtils.GetAddress((Location) params[0]);}
                                }catch (IllegalArgumentException illegalArgumentException)
                                {
                                    illegalArgumentException.printStackTrace();
                                    host.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(host, "Invalid latitude or longitude used", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // Stays null when no address was found or the coordinates were
                            // rejected, and onPostExecute then shows "Service not available" after
                            // the earlier toast.
                            return  ret;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            HideDialog();
                            String address = (String)o;
                            // Writes with the mLocation field, which holds the location passed
                            // into the task unless another lookup replaced it meanwhile.
                            if (address!=null)SaveGeocodeResult(mLocation,address);// Save Address with location if found
                            else Toast.makeText(host, "Service not available", Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Runs on the shared thread pool, so it does not wait behind other serial
                    // AsyncTasks; mLocation arrives as params[0].
                    GetAddressAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mLocation);
                }
                else {
                    Toast.makeText(host, "No location found", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(host, "Service not Connected yet.Try after some time", Toast.LENGTH_SHORT).show();
            }

        }
        else if ("geocode".equals(type))
        {
            getView().hideKeyBoard();
            Activity host = scanForActivity(v.getContext());
            mCurrentKey = key;
            // Unlike geocode_address, this branch does nothing at all when the service is not
            // connected.
            if (getView().IsApiConnected()) {
                Location loc = getView().GetLocation();
                if (loc != null) {
                    getView().displayLocationOutput(loc,mCurrentKey);
                    try {
                        // Stores only lat and long, with no accuracy or address, unlike
                        // geocode_address.
                        JSONObject j = new JSONObject();
                        j.put("lat", loc.getLatitude());
                        j.put("long", loc.getLongitude());
                        getView().writeValue(mStepName,mCurrentKey,j);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(host, "No location found", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if ("date_picker".equals(type))
        {
            // A date picker opens only when the clicked view is the material Button.
            if (v instanceof Button)
            {
                mCurrentKey = key;
                Activity host = scanForActivity(v.getContext());
                Calendar now = Calendar.getInstance();
                // Opens on today's date and reports the chosen date to onDateSet, which writes
                // under the mCurrentKey set just above.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setThemeDark(true);
                dpd.show(host.getFragmentManager(), "Datepickerdialog");
            }
        }
        else if ("link_button".equals(type))
        {
            final Activity host = scanForActivity(v.getContext());
            // The progress dialog stays up until the request completes, whether it succeeds or
            // fails.
            ShowDialog(host,"Preparing File Please Wait..");
            String fileUri;
             mCurrentKey = key;
             final String url = (String) v.getTag(R.id.url);
             fileUri = url;
             if (!url.startsWith("http://") && !url.startsWith("https://"))
                 fileUri = "http://"+fileUri;
               try
               {
                   // Fills the {pAct} and {CompCode} placeholders from the constants. A null
                   // constant makes replace throw, which is caught, so the URL keeps its
                   // placeholders.
                   fileUri = fileUri.replace("{pAct}",JsonFormConstants.ProcessActivityId).replace("{CompCode}",JsonFormConstants.CompCode);
               }
               catch (Exception e)
               {e.printStackTrace();}
                // Loads the response as text with a timeout of 60*10*1000 ms, which is ten
                // minutes.
                Ion.with(host).load(fileUri).setTimeout(60*10*1000).asString()
                        .setCallback(new FutureCallback<String>()
                        {
                            @Override
                            public void onCompleted(Exception e, String result)
                            {
                              HideDialog();
                                // A failed request gives a null result; the dialog is already
                                // hidden, so the click ends quietly.
                                if (result == null)
                                    return;
                                Log.i(TAG,result);
                                try
                                {
                                    // The response must be a JSON array whose first element is the
                                    // link to open; a response of any other shape is logged and
                                    // ignored.
                                    String url =  new JSONArray(result).getString(0);
                                    // Only http and https links are handed to a viewer activity.
                                    if (url.startsWith("http://")||url.startsWith("https://")) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        getView().startActivity(i);
                                    }
                                } catch (JSONException e1){e1.printStackTrace();}
                            }

                        });

        }
    }

    /**
     * Stores the location, with empty strings when loc is null, together with the address, and
     * shows both on screen. A lookup calls it twice: once with "" right away and once with the
     * resolved address.
     */
    private void SaveGeocodeResult(Location loc,String Address)
    {
        try {
            JSONObject j = new JSONObject();
            if (loc != null) {
                j.put("lat", loc.getLatitude());
                j.put("long", loc.getLongitude());
                j.put("acc", loc.getAccuracy());
            } else {
                j.put("lat", "");
                j.put("long", "");
                j.put("acc", "");
            }
              j.put("address",Address);
            // A task that finishes after the fragment detached still runs this code, so the write
            // and display are skipped when no view is attached.
            if (isViewAttached())
            {
                getView().writeValue(mStepName, mCurrentKey, j);
                getView().displayAddressOutput(Address,loc,mCurrentKey);
            }
        } catch (JSONException es) {
            es.printStackTrace();
        }
    }

    /**
     * Replaces pDialog with a new dialog each time. The cancel listener stops whatever task
     * GetAddressAsync holds, whichever action opened the dialog.
     */
    private void ShowDialog(Activity host,String Message){
        // Shows a cancellable progress dialog; cancelling stops the address lookup
        pDialog = new ProgressDialog(host);
        pDialog.setMessage(Message);
        // A message-only spinner; setting indeterminate false has no visible progress value to
        // show.
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                if (GetAddressAsync != null)
                    GetAddressAsync.cancel(true);
            }
        });

        pDialog.show();
    }

    /**
     * Needs a prior ShowDialog call, since pDialog is null until then.
     */
    private void HideDialog(){
        pDialog.dismiss();

    }
    /**
     * Handles all CheckedChange events
     * @param buttonView
     * @param isChecked
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            // Checkbox changes are written at once, the same way writeValuesAndValidate writes
            // them on save.
            if(buttonView instanceof CheckBox) {
                String parentKey = (String) buttonView.getTag(R.id.key);
                String childKey = (String) buttonView.getTag(R.id.childKey);
                getView().writeValue(mStepName,parentKey, "options",childKey,
                        String.valueOf(buttonView.isChecked()));
                // When a checkbox carries a mapJson tag, ticking or unticking it also asks the
                // view to fill or clear the fields that the mapping names.
                if (buttonView.getTag(R.id.mapJson) != null)
                {
                    // This is to map controls on the basis of checked.
                    getView().FillMappedFields(mStepName,(String) buttonView.getTag(R.id.mapJson),buttonView.isChecked());
                }
            }
            else if(buttonView instanceof RadioButton) {
                // Uncheck events are ignored; the newly checked button clears the others in its
                // group and becomes the parent's value.
                if(isChecked)
                {
                    String parentKey = (String) buttonView.getTag(R.id.key);
                    String childKey = (String) buttonView.getTag(R.id.childKey);
                    // The radio buttons are separate views rather than one RadioGroup, so single
                    // choice is kept by unchecking the rest of the group that shares parentKey.
                    getView().unCheckAllExcept(parentKey,childKey);
                    getView().writeValue(mStepName,parentKey, childKey);
                }
            }
    }

    /**
     * Returns the activity behind the given context, unwrapping context wrappers
     * @param cont context
     * @return the activity, or null if none is found
     */
    private static Activity scanForActivity(Context cont) {
        // Unwraps ContextWrapper layers one base context at a time until an Activity turns up. A
        // plain non-wrapper context or a null base gives null.
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }

    /**
     * Used to implement spinner selection
     * @param parent the parent spinner.
     * @param view view
     * @param position position of the spinner.
     * @param id id of the view
     */
    public void onItemSelected(com.rey.material.widget.Spinner parent, View view, int position, long id) {
        String parentKey = (String) parent.getTag(R.id.key);
        // A negative position means nothing is selected, and nothing is written then. The selected
        // item is cast to String, so the spinner's items must be strings.
        if(position>=0){
            String value = (String) parent.getSelectedItem();
            getView().writeValue(mStepName,parentKey,value);
        }
    }

    public void onSigned() {

    }

    public void onClear() {

    }

    /**
     * Shows a download dialog
     * @param activity
     * @return the shown dialog
     */
    private AlertDialog showDownloadDialog(final Activity activity) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);

        downloadDialog.setTitle(DEFAULT_TITLE);
        downloadDialog.setMessage(DEFAULT_MESSAGE);
        downloadDialog.setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String packageName = TARGET_ALL_KNOWN.get(0);
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Without an app-store app to handle the market URI, the failure is only
                    // logged and the dialog closes.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "Google Play is not installed; cannot install " + packageName);
                }
            }
        });
        // The No button has an empty handler; the dialog is still dismissed by the button press.
        downloadDialog.setNegativeButton(DEFAULT_NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        return downloadDialog.show();
    }

    /**
     * Find an installed known application to handle the Intent.
     * @param intent Intent to start.
     * @param ctx context
     * @return Package name or null if not found.
     */
    private String findTargetAppPackage(Intent intent,Context ctx) {
        PackageManager pm = ctx.getPackageManager();

        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the category
        // added to the scan intent.
        List<ResolveInfo> availableApps = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (availableApps != null) {
            // Returns the first resolved activity whose package is in TARGET_ALL_KNOWN, in the
            // order the package manager lists them.
            for (ResolveInfo availableApp : availableApps) {
                    String packageName = availableApp.activityInfo.packageName;
                    if (TARGET_ALL_KNOWN.contains(packageName)) {
                        return packageName;
                    }
                }
        }
        return null;
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The month name follows the device's default locale; for example day 5 with monthOfYear 0
        // gives "05-Jan-" plus the year in an English locale.
        SimpleDateFormat  dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // monthOfYear is zero-based, the same as Calendar.MONTH, so it is passed through
        // unchanged.
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String strDate = dateFormat.format(cal.getTime());
        // Both the text view and the JSON use mCurrentKey, which the date_picker click set before
        // opening the dialog.
        getView().updateRelevantTextView(strDate,mCurrentKey);// update the textview
        getView().writeValue(mStepName, mCurrentKey, strDate);//Update the json
    }
}
