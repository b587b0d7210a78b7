/*
 * Lets the user pick a form from a spinner, fetch that form's document, open an external signing
 * app, then attach a PDF and hand its path back to the caller. The spinner is filled from
 * SqlDao.GetFormNames using the ParentId extra. The selected entry's key looks up the form's step
 * data, whose second element is the URL, and its value names the downloaded file. Downloads run in
 * the DownloadFile AsyncTask, which shares the pDialog field with the activity. Attach opens a
 * system content picker whose result lands in onActivityResult and sets txtPath, and Save returns
 * that text as the "signedPdf" extra.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.LinkedHashMapAdapter;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.FileDownloader;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.solvelix.bizzypulse.utils.StorageHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class PdfSigner extends AppCompatActivity {

    ButtonRectangle btnDownload, btnOpenSignApp, btnAttach;
    MaterialSpinner spnList;
    private LinkedHashMapAdapter<String, String> adapter;
    private LinkedHashMap<String, String> mapData;
    TextView txtPath;
    /**
     * Request code sent with the file chooser; onActivityResult only reacts to a result carrying
     * this same code.
     */
    private static int CHOOSE_FILE_REQ = 1001;
    ProgressDialog pDialog;
    /**
     * AppDir is where content-URI attachments are copied, and ParentId selects which form names
     * fill the spinner; both come from the launching intent.
     */
    String AppDir, ParentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfsigner);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras, because getExtras() is dereferenced at once for
        // FormName, APP_DIR and ParentId.
        Bundle extras = this.getIntent().getExtras();
        actionbar.setTitle(extras.getString("FormName"));
        AppDir = extras.getString("APP_DIR");
        ParentId = extras.getString("ParentId");

        spnList = (MaterialSpinner) findViewById(R.id.spnList);
        txtPath = (TextView) findViewById(R.id.txtPath);

        //Download
        btnDownload = (ButtonRectangle) findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner items are Map.Entry objects: the key is the form id passed to
                // GetFormsSteps and the value becomes the downloaded file's base name.
                Map.Entry<String, String> item = (Map.Entry<String, String>) spnList.getSelectedItem();
                String[] stepJson = SqlDao.GetFormsSteps(PdfSigner.this, item.getKey());

                String mUrl = stepJson[1];
                // Drops the last character of the stored value before any check, so
                // "files/form.pdf/" becomes "files/form.pdf".
                mUrl = mUrl.substring(0, mUrl.length()-1);

                if (mUrl.length() > 0) {
                    if (mUrl.endsWith(".pdf")) {
                        new DownloadFile().execute(mUrl, item.getValue());
                    } else {
                        if (mUrl.length() > 0) {
                            if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
                                mUrl = "http://" + mUrl;

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(mUrl));
                            startActivity(browserIntent);
                        }
                    }
                }
            }
        });

        //Open Signer App
        btnOpenSignApp = (ButtonRectangle) findViewById(R.id.btnOpenSign);
        btnOpenSignApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the signing app by its package name when it is installed; otherwise a
                // CommonUtilities dialog offers to get it.
                if (CommonUtilities.isPackageInstalled(PdfSigner.this, "com.mobeera.pdfmax")) {
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.mobeera.pdfmax");
                    startActivity(LaunchIntent);
                } else {
                    CommonUtilities.showDownloadDialog(PdfSigner.this);
                }
            }
        });

        //Attach
        btnAttach = (ButtonRectangle) findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder();
            }
        });

        fillData();
    }

    /**
     * Asks, through a chooser, any app that can return content for a PDF; the pick comes back to
     * onActivityResult under CHOOSE_FILE_REQ.
     */
    public void openFolder() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent, "Open folder"), CHOOSE_FILE_REQ);
    }

    private void fillData(){
        mapData = SqlDao.GetFormNames(PdfSigner.this, ParentId);
        // mapData is rebuilt on each call, and the spinner serves its entries as Map.Entry items,
        // which the Download click casts back.
        adapter = new LinkedHashMapAdapter<String, String>(PdfSigner.this, android.R.layout.simple_spinner_item, mapData);
        spnList.setAdapter(adapter);

        spnList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spnList.setSelection(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes leave txtPath unchanged.
        if (requestCode == CHOOSE_FILE_REQ && resultCode == RESULT_OK) {
            // Shows the file path of the returned URI. This text is exactly what Save hands back.
            // A provider's content URI has no file path, so its PDF is copied into AppDir first.
            String FilePath = data.getData().getPath();
            if ("content".equals(data.getData().getScheme())) {
                // The millisecond timestamp in the name keeps repeated attachments from
                // overwriting each other in AppDir.
                File copy = new File(AppDir, "Attached_" + System.currentTimeMillis() + ".pdf");
                try {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    OutputStream out = new FileOutputStream(copy);
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks until read returns no more bytes; a 20,000-byte
                    // PDF is written as 8192, 8192 and 3616 bytes.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    in.close();
                    out.close();
                    FilePath = copy.getPath();
                } catch (IOException e) {
                    // On a failed copy the method returns before setting txtPath, so the previous
                    // path stays and Save would return it.
                    Toast.makeText(PdfSigner.this, "Unable to attach Pdf", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            txtPath.setText(FilePath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and Up are handled here; other items go to the superclass, and its answer is
        // returned.
        boolean thisItemWasSelected = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                Intent returnIntent = new Intent();
                // Returns whatever txtPath shows, so pressing Save before any attachment returns
                // the layout's initial text.
                returnIntent.putExtra("signedPdf",txtPath.getText().toString());
                setResult(RESULT_OK,returnIntent);
                finish();
                break;
            case android.R.id.home:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            default:
                thisItemWasSelected = super.onOptionsItemSelected(item);
                break;
        }
        return thisItemWasSelected;
    }

    /**
     * Background Async Task to download file
     * */
    private class DownloadFile extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is the activity's field, so onPostExecute dismisses the same dialog instance
            // shown here.
            pDialog = new ProgressDialog(PdfSigner.this);
            pDialog.setMessage("Downloading File. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            // Parameters arrive in execute order: the URL first, then the spinner entry's value
            // used as the file name.
            String fileUrl = f_url[0];
            String fileName = f_url[1];
            String app_dir;

            // Uses the public Downloads folder when external storage can be written, otherwise the
            // system download cache directory.
            if (new StorageHelper().isExternalStorageAvailableAndWriteable()) {
                app_dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
            else{
                app_dir = Environment.getDownloadCacheDirectory().getAbsolutePath();
            }

            File pdfFile = new File(app_dir, fileName + ".pdf");

            try {
                // A failed create is only logged; the download still goes ahead, and its outcome
                // decides the result.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // FileDownloader writes into pdfFile and reports success as a boolean; the saved path
            // goes to onPostExecute, where null means failure.
            boolean downloaded = FileDownloader.downloadFile(fileUrl, pdfFile);
            if (downloaded)
            {
                return pdfFile.getPath();
            }

            // Remove the incomplete file
            pdfFile.delete();
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after the file was downloaded
         * **/
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; in both branches the dialog is dismissed before the outcome
            // toast is shown.
            pDialog.dismiss();
            if(result != null){
                try{
                    Toast.makeText(PdfSigner.this, "File Downloaded",
                            Toast.LENGTH_LONG).show();
                }
                catch(Exception e){
                    Toast.makeText(PdfSigner.this, "Unable to download Pdf", Toast.LENGTH_LONG).show();
                    File f = new File(result);
                    f.delete();
                }
            }
            else{
                Toast.makeText(PdfSigner.this, "Unable to download Pdf", Toast.LENGTH_LONG).show();
            }
        }
    }
}
