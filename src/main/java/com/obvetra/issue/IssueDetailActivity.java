/*
 * Hosts IssueDetailFragment to view an existing issue or compose a new one, and hands it the
 * launching intent's extras as arguments. The fragment calls back here to take photos or pick a
 * location. The activity starts the camera or MapActivity for a result and passes the outcome back
 * to the fragment in onActivityResult. Device positions flow in through positionChanged while the
 * activity is resumed, because listening starts in onResume and stops in onPause. Changes to the
 * issue are reported to the caller through the result intent before the activity finishes.
 */
package com.obvetra.issue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.MapActivity;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.Transporter;
import com.obvetra.location.LocationSubscriber;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IssueDetailActivity extends BaseActivity implements IssueDetailFragment.IssueDetailFragmentInteractionListener, LocationSubscriber {

    /**
     * Request code shared by both camera modes, so onActivityResult handles them in one branch.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private String mCurrentPhotoPath;
    /**
     * Kept in a field because the camera writes into this file after this method returns, and
     * onActivityResult must find the file afterwards.
     */
    private File photoFile;
    /**
     * Request code for MapActivity, distinct from REQUEST_IMAGE_CAPTURE so onActivityResult can
     * tell the two results apart.
     */
    private final int SELECT_LOCATION = 120;



    private Toolbar toolbar;
    private boolean watchlistChanged = false;
    private IssueDetailFragment issueDetailFragment;

    public IssueDetailActivity(){

    }

    /**
     * Request code for starting this activity; IssueHistoryActivity checks for it to decide
     * whether to refresh.
     */
    public static final int ISSUE_DETAIL = 101;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);

        Bundle newExtras = getIntent().getExtras();

        // onActivityResult and positionChanged forward to the fragment held in this field.
        issueDetailFragment = new IssueDetailFragment();
        issueDetailFragment.setArguments(newExtras);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, issueDetailFragment).commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Custom configuration of actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An "issue" string extra selects the detail title; if there are no extras at all, the
        // title is left unset.
        if(newExtras != null){
            Object issue = newExtras.getString("issue");
            if(issue != null){
                getSupportActionBar().setTitle("Issue Detail");
            }else{
                getSupportActionBar().setTitle("New Issue");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // For Up navigation, returns RESULT_OK with shouldRefresh when watchlistChanged is
                // set, otherwise RESULT_CANCELED so the caller can skip reloading.
                if(watchlistChanged) {
                    Intent data = new Intent();
                    data.putExtra("shouldRefresh", true);
                    this.setResult(RESULT_OK, data);
                }else{
                    this.setResult(RESULT_CANCELED);
                }

                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * The R.bool.enableBestImageQuality resource picks the mode. True writes a full-size photo to
     * a file; false accepts the small bitmap the camera returns in the result intent.
     */
    @Override
    public void onPhotoCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            if (getResources().getBoolean(R.bool.enableBestImageQuality)) {
                dispatchTakePictureIntent();
            } else {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            Crouton.showText(this, "No camera available", CitrepStyle.ALERT);
        }
    }

    /**
     * Resolves the camera again, creates the target file and passes its file URI as EXTRA_OUTPUT.
     * If the file cannot be created, an alert is shown and no camera is started.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Crouton.showText(this, "Unable to create image file on device : " + ex.getMessage(), CitrepStyle.ALERT);
            }

            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            Crouton.showText(this, "No camera available", CitrepStyle.ALERT);
        }
    }

    /**
     * createTempFile inserts a unique number between prefix and suffix, so two photos taken in the
     * same second still get different files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onSelectLocation() {
        // Both Transporter flags are set before MapActivity starts, and the Select_Location extra
        // is passed along with the intent.
        Transporter.setSelectLocation(true);
        Transporter.setSelectLocationStatic(true);
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("Select_Location",true);
        startActivityForResult(intent, SELECT_LOCATION);
    }

    @Override
    public void onIssueDeleted() {
        Intent data = new Intent();
        data.putExtra("hasIssueChanged", true);
        this.setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onIssueChanged() {
        Intent data = new Intent();
        data.putExtra("hasIssueChanged", true);
        this.setResult(RESULT_OK, data);
        finish();
    }

    /**
     * In file mode the result intent is not read, only the photoFile field, and a missing file is
     * skipped without notice. In bitmap mode the thumbnail comes from the "data" extra, and the
     * entry at the intent's data URI is deleted with any failure ignored. A selected location
     * arrives as a Gson-serialized LatLng under "latlng".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (getResources().getBoolean(R.bool.enableBestImageQuality)) {
                if (photoFile != null && photoFile.exists()) {
                    issueDetailFragment.addPhotoToCollection(photoFile);
                }
            } else {
                Bundle extras = data.getExtras();
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                issueDetailFragment.addPhotoToCollectionBitmap(imageBitmap);

                try {
                    getContentResolver().delete(data.getData(), null, null);
                } catch (Exception e) {}
            }
        }else if(requestCode == SELECT_LOCATION && resultCode == RESULT_OK){
            Bundle extras = data.getExtras();
            LatLng latLng = new Gson().fromJson(extras.getString("latlng"),LatLng.class);
            issueDetailFragment.addMarker(latLng);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so location updates run only between resume and pause.
        DependencyFactory.getInstance(this).getLocationListener().stopLocationListening();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If any permission is missing, the activity closes itself instead of running without
        // location or camera access.
        if(this.hasAllPermissions()) {
            DependencyFactory.getInstance(this).getLocationListener().startLocationListening(this);
        }else{
            this.finish();
        }
    }

    /**
     * Returns false if any one of the seven permissions is not granted.
     */
    @Override
    public boolean hasAllPermissions(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }

    @Override
    public void positionChanged(Location location) {
        // Updates are dropped while the fragment field is unset.
        if(this.issueDetailFragment != null) {
            this.issueDetailFragment.positionChanged(location);
        }
    }
}
