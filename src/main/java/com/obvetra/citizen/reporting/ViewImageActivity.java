/*
 * Shows one image file full screen in a pinch-zoomable GestureImageView and lets the user rotate
 * it in place. onCreate picks a layout, reads the "ImagePath" extra in Initialize and then calls
 * DoImageLoading. DoImageLoading either shows the file at once or runs ImageLoadThread. Off the UI
 * thread, that task rotates and rewrites the file when given a nonzero angle, then posts a message
 * to mHandlerImageLoad. The handler then reloads the file through LoadImage and SetTheImage on the
 * UI thread. Menu rotations set HasRotatedImage, which makes the back press return result code
 * 1001 to the caller.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetra.TaskHelper;
import com.obvetra.common.DeviceUtil;
import com.obvetra.common.DownloadViewImageTask;
import com.obvetra.common.FileUtil;
import com.obvetra.common.ImageUtil;
import com.obvetra.common.Transporter;
import com.obvetra.model.AppSystem;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.table.tblAppUser;
import com.polites.android.GestureImageView.GestureImageView;

public class ViewImageActivity extends ImageActivity
{
    protected Activity mActivity;
    protected GestureImageView view;
    Context mContext;
    protected AppSystem appSystem;
    /**
     * Path of the image file, from the "ImagePath" intent extra; rotation overwrites this same
     * file, so each rotation builds on the previous one.
     */
    private String localImagePath;
    /**
     * When true, the image is fetched by DownloadViewImageTask using localImagePath instead of
     * being read from disk.
     */
    private boolean NoneCachedImage = false;
    private boolean HasRotatedImage;
    /**
     * Created in Initialize on the UI thread, so its messages run there; ImageLoadThread uses it
     * to hand control back after background work.
     */
    Handler mHandlerImageLoad;
    ProgressDialog mProgressBar;



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        InitializeProgressBar();
        // The content view must be set before Initialize and DoImageLoading run, because
        // SetTheImage looks up R.id.layout in it.
        if (DeviceUtil.GetPhoneOrientation(mActivity) != EnumTypes.PhoneOrientation.Horizontal) {
            setContentView(R.layout.view_image_horizontal);
        } else {
            setContentView(R.layout.view_image_vertical);
        }
        Initialize();
        DoImageLoading();
    }

    private void DoImageLoading() {
        if(NoneCachedImage) {
            SetTheImage(localImagePath);
        } else {
            // The spinner is dismissed at the start of SetTheImage, whichever path leads there.
            mProgressBar.show();
            //check if image exists
            if (FileUtil.DoesFileExist(localImagePath)) {
                SetTheImage(localImagePath);
            } else {
                // Angle 0 skips rotation, so the task only posts the reload message; LoadImage
                // then shows the image only if the file exists by that time.
                TaskHelper.execute(
                        new ImageLoadThread(),
                        new Integer[]{0}
                );
            }
        }
    }

    public void InitializeProgressBar(){
        mProgressBar = new ProgressDialog(mContext);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Please wait ...");
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This later call overrides the earlier setCancelable(false), so the user can dismiss the
        // spinner with back.
        mProgressBar.setCancelable(true);
    }

    private void LoadImage()
    {
        if (FileUtil.DoesFileExist(localImagePath)) {
            SetTheImage(localImagePath);
        }
    }

    @Override
    protected void onPause() {
        Transporter.setApplicationInBackGround(true);
        super.onPause();
    }

    @Override
    public void onResume() {//Called when the activity will start interacting with the user.
        System.gc();
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        System.gc();
        // Result code 1001 is set only after a rotation and returns the launching intent;
        // otherwise the default result stands.
        if(HasRotatedImage){
            Intent intent = getIntent();
            setResult(1001, intent);
        }
        super.onBackPressed();
    }

    private void Initialize() {
        appSystem = DeviceUtil.GetDeviceInfo(mActivity);
        localImagePath = (String) getIntent().getSerializableExtra("ImagePath");


        // The no-argument Handler binds to the looper of the thread calling Initialize, here the
        // UI thread, so handleMessage may touch views.
        mHandlerImageLoad = new Handler(){
            public void handleMessage(android.os.Message msg) {

                // ImageLoadThread sends only arg1 of 1; other values are ignored.
                if (msg.arg1 == 1) {
                    LoadImage();
                }

            }

        };
    }

    private void SetTheImage(String LocalImagePath){
        mProgressBar.dismiss();
    try{
        int sdk = android.os.Build.VERSION.SDK_INT;


        final ViewGroup layout = (ViewGroup) findViewById(R.id.layout);



        // Each load replaces the previous GestureImageView rather than updating it, so zoom and
        // pan reset after a rotation.
        if (view != null)
            layout.removeView(view);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        view = new GestureImageView(this);


        view.setImageDrawable(null);

        if (NoneCachedImage) {
            TaskHelper.execute(new DownloadViewImageTask(view), new String[]{localImagePath});
        } else {

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                view.setImageDrawable(new ImageUtil().getDrawableOriginal(LocalImagePath));
            } else {
                view.setImageDrawable(new ImageUtil().getDrawableOriginal(LocalImagePath));
            }
        }

        view.setLayoutParams(params);
        layout.addView(view);
        }catch (Exception e){ e.getMessage();}
    }

    public class ImageLoadThread extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params)
        {
            Log.d("Login Thread", Thread.currentThread().getName());

            // params[0] is the rotation angle in degrees: 0 from DoImageLoading, or -90, 90 or 180
            // from the menu.
            Integer rotation = params[0];

            if(rotation != 0){
                //rotate

                Bitmap tempImage = ImageUtil.getBitmapRotateBitmap(localImagePath, rotation);
                //save image

                ImageUtil ImgUtil = new ImageUtil();
                // Writes the rotated bitmap back over the source file, passing 99, so later loads
                // see the new orientation.
                ImgUtil.saveBitmap(tempImage,localImagePath,99);
                System.gc();
            }
            try {
                // Views can't be touched from this worker thread, so a message carries control to
                // mHandlerImageLoad on the UI thread.
                Message msg = new Message();
                msg.arg1 = 1;
                mHandlerImageLoad.sendMessage(msg);
            }catch (Exception e) {
            }

        return null;
        }
    }

    /**
     * Shows the spinner, which SetTheImage dismisses once the rotated file is loaded.
     */
    private void RotateImage(Integer ROTATION){
        mProgressBar.show();

        TaskHelper.execute(
             new ImageLoadThread(),
                new Integer[]
                        { ROTATION }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_view_menu, menu);

        // The map group is always hidden here; the user profile group stays visible only for the
        // Jra OAuth type.
        menu.setGroupVisible(R.id.menu_main_map,false);
        if(tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra){
            menu.setGroupVisible(R.id.menu_main_user_profile, false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Boolean returnValue = true;
        // Each rotate item sets HasRotatedImage before starting the task; any other item falls
        // through to the superclass handler.
        if (item.getItemId() == R.id.menu_item_rotate_left) {
            HasRotatedImage = true;
            RotateImage(-90);
        }else
        if (item.getItemId() == R.id.menu_item_rotate_right) {
            HasRotatedImage = true;
            RotateImage(90);
        }else
        if (item.getItemId() == R.id.menu_item_rotate_180) {
            HasRotatedImage = true;
            RotateImage(180);
        }else
        {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
}
