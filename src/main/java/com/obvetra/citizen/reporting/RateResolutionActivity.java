/*
 * Lets the user rate how an issue was resolved, using the issue held in Transporter. The screen
 * has two modes chosen from that issue's stored rating. With no rating, the user picks one to five
 * stars, may add a comment and one photo, and submits. With a rating, the capture controls are
 * hidden and the stored rating is fetched and shown read-only. A submit runs CaptureAction, then
 * JsonWebServiceActionCaptureAction, which saves the rating through the issue repository, then
 * InsertRatingImage when a photo is attached. Background tasks pass results back to the UI thread
 * through the displayMessage handler. The handler's arg2 value picks the action, and arg2 4
 * returns result 1003 and closes the screen after a confirmation.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.common.AlertUtil;
import com.obvetra.common.DateFormat;
import com.obvetra.common.FileUtil;
import com.obvetra.common.ImageUtil;
import com.obvetra.common.JsonUtil;
import com.obvetra.common.MyMessage;
import com.obvetra.common.NetworkUtil;
import com.obvetra.common.StringUtil;
import com.obvetra.common.Transporter;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.ImageData;
import com.obvetra.model.ListImageData;
import com.obvetra.model.issue.GetIssueRatingResponse;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.call.JsonWebService;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.IssueRating;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.soa.servicemodel.SoapObjectValues;
import com.obvetra.soa.servicemodel.SoapParameters;
import com.obvetra.sqlite.table.tblAppUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RateResolutionActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Container whose background shows the photo thumbnail; ReloadImage and setPostCallViewData
	 * set that background.
	 */
	LinearLayout ll_capture_image1;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on these same
	 * values to tell the camera, gallery and image viewer results apart.
	 */
	private static final int GALLERY_PICTURE = 1;
	private final int TAKE_PICTURE = 115, VIEW_PICTURE = 116;
	Context mContext;
	TextView IssueType,Town,ReadOnlyDescription,RatedOnText;
	private TextView SRID;
	EditText Description;
	
	LinearLayout CaptureIssue, Camera, capture_activity,RatedOnGroup,ImageGroup;
	private LinearLayout ImageList;
	/**
	 * The single photo attached to the rating. Null means no photo and the camera or gallery may
	 * be used. TakePictureAction and BrowserGallery set it before the picker opens.
	 * onActivityResult sets it back to null on cancel or on any exception.
	 */
	private ImageData imagedata;
	private ImageView Star1,Star2,Star3,Star4,Star5;
	ImageView MainIssueTypeImage;
	ImageView Image1;
	private Handler displayMessage;
	private TextView LocationLatLongText;
	/**
	 * Id returned by rateIssue, stored in JsonWebServiceActionCaptureAction.onPostExecute and then
	 * used by the image upload and as the payload of arg2 4 messages.
	 */
	private Integer RatingId;
	ProgressDialog mProgressBar;
    String headerModal = "Issue rating";
    /**
     * Current star count. setStarRating writes it, and CaptureAction refuses to send while it is
     * 0.
     */
    private int MyRating = 0;
    /**
     * Size of ListImageData.IMAGES that onBackPressed trims the list back to when the issue is
     * being edited.
     */
    private Integer InitialEditImageCount = 0; 
    
    Integer CONNECTION_TIMEOUT = 30000;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_resolution);
		
		mContext = this;
		
		/* CREATE PROGRESS PROCESSING BAR */
	    mProgressBar = new ProgressDialog(mContext);
	    // A cancelable dialog can be dismissed with the back key while a task is still running.
	    mProgressBar.setCancelable(true);
	    mProgressBar.setMessage("Please wait ...");
	    mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// Initialize runs after the progress dialog is built because, for an issue that is already
		// rated, it shows that dialog at once.
		Initialize();
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only trims when Transporter is in edit mode and the list size differs from the count
		// recorded at start.
		if (Transporter.getEditIssueAction() && (InitialEditImageCount != ListImageData.IMAGES.size()))
		{
			// Removes from the end until the recorded count is reached. Example: size 5 and count
			// 3 removes index 4, then index 3, leaving 3 entries.
			for (int x = ListImageData.IMAGES.size(); x > InitialEditImageCount ; x--)
			{
				ListImageData.IMAGES.remove(x-1);
			}
		}
		
		System.gc();		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// hasAllPermissions comes from the base class; when it reports false the screen closes on
		// every resume, not only the first.
		if (!hasAllPermissions()) {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}
	
	/**
	 * Shows imagedata's file as a 100 by 100 background drawable, or hides and empties the slot
	 * when there is no photo. It touches views, so callers invoke it on the UI thread: from
	 * onActivityResult or from the handler's arg2 7 branch.
	 */
	private void ReloadImage() {
		boolean DoesFileExist = false;
		
	    if (imagedata != null) {
	    		ll_capture_image1.setVisibility(LinearLayout.VISIBLE);
	    		DoesFileExist = true;
	    }
	    else
	    	ll_capture_image1.setVisibility(LinearLayout.GONE);
	    
		if (DoesFileExist)	{
	    	int sdk = android.os.Build.VERSION.SDK_INT;
		    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
		    // setBackgroundDrawable call.
		    if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
		    	ll_capture_image1.setBackgroundDrawable(new ImageUtil().getDrawable(imagedata.getFullImagePath(), 100, 100));
		    else
		    	ll_capture_image1.setBackground(new ImageUtil().getDrawable(imagedata.getFullImagePath(), 100, 100));		    			    	
	    }
	    else {
	    	// With no photo, the slot is shrunk to zero size as well as set to GONE.
	    	ll_capture_image1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	    	
		    int sdk = android.os.Build.VERSION.SDK_INT;
		    if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
		    	ll_capture_image1.setBackgroundDrawable(null);
		    else
		    	ll_capture_image1.setBackground(null);		    			    	
	    }
	    
	}

	/**
	 * Looks up every view and fills the header from Transporter.getIssues(): category text and
	 * icon, SR number and rounded location. It then chooses capture or read-only mode from the
	 * issue's rating and creates the handler that the background tasks post to.
	 */
	private void Initialize()
	{	
		capture_activity  = (LinearLayout) findViewById(R.id.capture_activity);
		IssueType 		  = (TextView) findViewById(R.id.issue_type);
		try {
			// A repository failure shows a Crouton alert and leaves the issue type text unset; the
			// rest of the screen still loads.
			Category category = DependencyFactory.getInstance(this).getCategoryRepository().getCategoryById(Transporter.getIssues().getCategoryId());			 
			IssueType.setText(category.getDescription());
		} catch (RepositoryException e) {
			e.printStackTrace();
			Crouton.showText(this, e.getLocalizedMessage(), CitrepStyle.ALERT);
		}
		Town 			  = (TextView) findViewById(R.id.town);
		LocationLatLongText = (TextView) findViewById(R.id.latitude_longitude);                      
        // The location shown is the issue's stored latitude and longitude, not the device's
        // current position.
        LatLng ll = new LatLng(Transporter.getIssues().getLatitude(),Transporter.getIssues().getLongitude());
		SetGPSLocation(ll);

		Description = (EditText) findViewById(R.id.description);
		
		ReadOnlyDescription = (TextView) findViewById(R.id.read_only_remarks);
		
		Camera = (LinearLayout) findViewById(R.id.camera);
		Camera.setOnClickListener(this);
		ImageList 		  = (LinearLayout) findViewById(R.id.image_list); 	
		ImageList.setOnClickListener(this);
		RatedOnGroup 	  = (LinearLayout) findViewById(R.id.rated_on_group);
		RatedOnText = (TextView) findViewById(R.id.rated_on_value);
		Star1             = (ImageView) findViewById(R.id.star_id1);
		Star2             = (ImageView) findViewById(R.id.star_id2);
		Star3             = (ImageView) findViewById(R.id.star_id3);
		Star4             = (ImageView) findViewById(R.id.star_id4);
		Star5             = (ImageView) findViewById(R.id.star_id5);    
		ImageGroup 		  = (LinearLayout) findViewById(R.id.image_group); 
		
		// A rating of 0 means unrated. Only then do the stars get click listeners and the rated-on
		// row stays hidden. For a rated issue the image group stays hidden until the fetched
		// rating shows an attachment.
		if (Transporter.getIssues().getRating().intValue() == 0) {
			Star1.setOnClickListener(this);
			Star2.setOnClickListener(this);
			Star3.setOnClickListener(this);
			Star4.setOnClickListener(this);
			Star5.setOnClickListener(this);
			RatedOnGroup.setVisibility(View.GONE);
		} else {
			RatedOnGroup.setVisibility(View.VISIBLE);
			ImageGroup.setVisibility(View.GONE);
		}
        
		Image1 			  = (ImageView) findViewById(R.id.capture_image1);
		Image1.setOnClickListener(this);
		ll_capture_image1 = (LinearLayout) findViewById(R.id.ll_capture_image1);
		SRID			  = (TextView) findViewById(R.id.sr_id);
		SRID.setText("SR" + Transporter.getIssues().getId());
		LocationLatLongText = (TextView) findViewById(R.id.latitude_longitude);
		MainIssueTypeImage  = (ImageView) findViewById(R.id.issue_type_image);
		
		try {
			// A second lookup of the same category, used only to load its icon through the image
			// cache; a failure here is only printed.
			Category category = DependencyFactory.getInstance(this).getCategoryRepository().getCategoryById(Transporter.getIssues().getCategoryId());			 
			DependencyFactory.getInstance(this).getImageCache().getImageInto(category.getImageUrl(),MainIssueTypeImage);			
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		
		CaptureIssue = (LinearLayout) findViewById(R.id.main_button_general_issue);
        
        CaptureIssue.setOnClickListener(this);
        CaptureIssue.setEnabled(true);
                
        // Created on the main thread during onCreate, so handleMessage runs on the UI thread.
        // Background code posts here when it needs views changed. Every message the shown code
        // sends has arg1 1, and arg2 picks the branch.
        displayMessage = new Handler()
	    {
	    	public void handleMessage(Message msg) 
	    	{
	    		if (msg.arg1 == 1)
	    		{
	    			// arg2 1 closes the progress dialog and shows msg.obj as an alert.
	    			if (msg.arg2 == 1) //Dismiss progress and show message
	    			{
	    				mProgressBar.dismiss();
	    				AlertUtil.messageAlert(mContext, headerModal,msg.obj.toString());
	    			}
	    			else if (msg.arg2 == 2) //Show connection message
	    			{
	    				// arg2 2 shows the alert but leaves the progress dialog as it is.
	    				AlertUtil.messageAlert(mContext, headerModal,msg.obj.toString());
	    			}
					else if (msg.arg2 == 3) {//Rating saved
						// arg2 3 hands result 1003 back with the launching intent and shows the
						// issue id. The screen closes only when the user confirms the dialog.
						Intent _intent = getIntent();
	    				setResult(1003,_intent);
						// Writing the rating into the shared issue means Initialize's rating check
						// will choose read-only mode if this issue is opened again.
						Transporter.getIssues().setRating(MyRating);
	    				AlertUtil.confirmationAlert(RateResolutionActivity.this.mContext, headerModal,Transporter.getIssues().getId().toString(),
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialogInterface, int i) {
	                                    dialogInterface.dismiss();
	                                    finish();
	                                }
	                            });
	    			}
	    			else if (msg.arg2 == 4) // Rating was successfully captured
	    			{ 
	    			    // arg2 4 is the normal end of a submit. It is sent by
	    			    // JsonWebServiceActionCaptureAction, InsertRatingImage and
	    			    // ActionSoapObject. It shows body followed by the issue id, for example
	    			    // SR42 for issue 42.
	    			    mProgressBar.dismiss();
	    				Intent _intent = getIntent();
	    				setResult(1003,_intent);
	    				Transporter.getIssues().setRating(MyRating);

					    AlertUtil.confirmationAlert(RateResolutionActivity.this.mContext, headerModal,body + Transporter.getIssues().getId().toString(),
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialogInterface, int i) {
			                                    dialogInterface.dismiss();
			                                    finish();
			                                }
			                });
	    			}   

	    			else if (msg.arg2 == 6) // Rating data returned
	    			{ 
	    				// arg2 6 carries rating JSON in msg.obj. The progress dialog is closed
	    				// here only when there is no attachment URL; otherwise it stays up while
	    				// the image loads.
	    				IssueRating _issueRating = new IssueRating().Convert(new JsonUtil().StringToIssueRatingWcf(msg.obj.toString()));
	    				if (_issueRating.getAttachmentUrl().equals(""))
	    				  mProgressBar.dismiss();
	    				setPostCallViewData(_issueRating);
	                }

					else if (msg.arg2 == 7) {// Reload_IMAGE
						// arg2 7 means a stored rating image now has a local path in imagedata, so
						// the thumbnail is redrawn.
						mProgressBar.dismiss();
						ReloadImage();
					}
	    		}
	    	}
	    };
		
		// Read-only mode hides submit, camera and the editable comment. The progress dialog shown
		// here is closed by GetIssueRating.onPostExecute.
		if (Transporter.getIssues().getRating().intValue() != 0) {
			LinearLayout main_button_general_issue = (LinearLayout) findViewById(R.id.main_button_general_issue);
			main_button_general_issue.setVisibility(View.GONE);
			LinearLayout camera = (LinearLayout) findViewById(R.id.camera);
			camera.setVisibility(View.GONE);		
			Description.setVisibility(View.GONE);
		    mProgressBar.show();
		    TaskHelper.execute(new GetIssueRating(Transporter.getIssues().getId()));
				
		} else {
			// In capture mode the read-only remarks text is not used, so it is hidden.
			ReadOnlyDescription.setVisibility(View.GONE);
		}
		// Also copies the stored rating into MyRating. In capture mode that value is 0, so no star
		// starts selected.
		setStarRating(Transporter.getIssues().getRating());
	}
	
	/**
	 * Fills the read-only view from a fetched rating. A null comment hides the whole remarks
	 * group. getAttachmentUrl must not be null, because equals is called on it directly.
	 */
	private void setPostCallViewData(IssueRating issueRating) {
		if (issueRating.getComment() != null) 
			ReadOnlyDescription.setText(issueRating.getComment());
		else {
			LinearLayout remarks_group = (LinearLayout) findViewById(R.id.remarks_group);
			remarks_group.setVisibility(View.GONE);
		}

		// A non-empty attachment URL makes the image group visible and loads the bitmap through
		// the image cache. On success the bitmap becomes the thumbnail background.
		if (!issueRating.getAttachmentUrl().equals("")) {
			ImageGroup.setVisibility(View.VISIBLE);
			DependencyFactory.getInstance(this).getImageCache().getImageAsync(issueRating.getAttachmentUrl(), new GenericListener<Bitmap>() {
				@Override
				public void onSuccess(Bitmap response) {
					Drawable d = new BitmapDrawable(getResources(), response);
					ll_capture_image1.setVisibility(LinearLayout.VISIBLE);
					ll_capture_image1.setBackground(d);
				}

				// A failed load does nothing, so the image group stays visible with no picture.
				@Override
				public void onError(Exception error) {
					
				}
			});
		} else {
			ImageGroup.setVisibility(View.GONE);
		}

		// The rated-on text comes from the rating's created value as formatted by DateFormat.
		RatedOnText.setText(new DateFormat(issueRating.getCreated()).getDisplayDateTime());
	}

	/**
	 * Clears all stars, then the case fall-through lights every star from the rating down to one.
	 * Example: rating 3 selects Star3, then Star2, then Star1. A value of 0 or outside 1 to 5
	 * leaves every star unselected but is still stored in MyRating.
	 */
	protected void setStarRating(int rating)
	{
		ClearAllStars();
		MyRating = rating;
		
		switch(rating)
		{
			case 5: Star5.setImageResource(R.drawable.star_selected);
					//fallthrough;
			case 4: Star4.setImageResource(R.drawable.star_selected);
					//fallthrough;
			case 3: Star3.setImageResource(R.drawable.star_selected);
					//fallthrough;
			case 2: Star2.setImageResource(R.drawable.star_selected);
					//fallthrough;
			case 1: Star1.setImageResource(R.drawable.star_selected);
					break;
		}
	}
	
	protected void ClearAllStars()
	{
		Star5.setImageResource(R.drawable.star_unselected);
		Star4.setImageResource(R.drawable.star_unselected);
		Star3.setImageResource(R.drawable.star_unselected);
		Star2.setImageResource(R.drawable.star_unselected);
		Star1.setImageResource(R.drawable.star_unselected);
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		
		if (ID == R.id.star_id1)
			setStarRating(1);			
		else if (ID == R.id.star_id2)
			setStarRating(2);			
		else if (ID == R.id.star_id3)
			setStarRating(3);			
		else if (ID == R.id.star_id4)
			setStarRating(4);			
		else if (ID == R.id.star_id5)
			setStarRating(5);
		// Only a photo taken or chosen here opens; a stored rating's photo shows in place.
		else if (ID == R.id.capture_image1 && imagedata != null)
		{					
			// The viewer gets the photo's file path; a result code of 1001 from it makes
			// onActivityResult redraw the thumbnail.
			Intent intent = new Intent(this, ViewImageActivity.class);
			intent.putExtra("ImagePath", imagedata.getFullImagePath());						
			System.gc();
			startActivityForResult(intent,VIEW_PICTURE);
		}
		else if(ID == R.id.main_button_general_issue)
			CaptureAction();
		else if(ID == R.id.camera)
		{	
			// imagedata is set before the camera opens, so a second tap while the camera is busy
			// also gets the limit message.
			if (imagedata == null){
				TakePictureAction();
			} else {
				AlertUtil.messageAlert(this, headerModal, getString(R.string.image_max_count_rating));
			}
			
		}
		else if(ID == R.id.camera_lib)
		{
			if (imagedata == null){
			     BrowserGallery();
			} else {
				AlertUtil.messageAlert(this, headerModal, getString(R.string.image_max_count_rating));
			}
		}
	}
	
	/**
	 * Creates the photo record with a new GUID and a path of the form local image folder plus GUID
	 * plus .jpg. It passes that file as EXTRA_OUTPUT so the camera app writes the full image
	 * there. onActivityResult then reads and rewrites that same path.
	 */
	private void TakePictureAction()
    {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		imagedata = new ImageData();
    		imagedata.setImageGuid(ListImageData.newGuid());
    		imagedata.setFullImagePath(ListImageData.getLocalImagePath(this) + imagedata.getImageGuid() + ".jpg");
    		File file = new File(ListImageData.getLocalImagePath(this), imagedata.getImageGuid() + ".jpg");
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));	
    		imagedata.setImagePath(Uri.fromFile(file));
        	startActivityForResult(intent, TAKE_PICTURE);
    }
	
	/**
	 * Only the GUID is set here; the file path comes later from getPath when the gallery returns.
	 */
	private void BrowserGallery()
	{
			Intent intent = new Intent();
			imagedata = new ImageData(); 
			imagedata.setImageGuid(ListImageData.newGuid());

			// The image/jpeg type limits the picker to JPEG images.
			intent.setType("image/jpeg");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"),GALLERY_PICTURE);        				  		      
		}
	/**
	 * Latitude and longitude are each passed with 4 to StringUtil.getRoundedNumber and joined by a
	 * single space.
	 */
	private void SetGPSLocation(LatLng latLng)
	{
		LocationLatLongText.setText(StringUtil.getRoundedNumber(latLng.latitude, 4) + " " + StringUtil.getRoundedNumber(latLng.longitude, 4));
	}
	
	/**
	 * Any exception thrown inside the switch lands in the outer catch, which drops the photo so
	 * the camera and gallery can be used again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    try {
	    	super.onActivityResult(requestCode, resultCode, data);	    
	    	switch (requestCode) {
	    	
		      case GALLERY_PICTURE:
		          if (resultCode == Activity.RESULT_OK) {
		               // If data is null, getData throws and the outer catch clears imagedata.
		               Uri selectedImageUri = data.getData();
		               String selectedImagePath = getPath(selectedImageUri);
		               imagedata.setFullImagePath(selectedImagePath);
		               try {
							// The image count is fixed at 1 because the screen allows only one
							// photo.
							imagedata.setImageCount(1);
						    ReloadImage();
		               
		               } catch (Exception ex) {
				 				AlertUtil.messageAlert(this, "Selected Image no. " + imagedata.getImageCount().toString(), "Selected Image not supported:\n" + imagedata.getFullImagePath() + "\n\nPlease make sure the Image exists on the device.");
					   }
			          } else {
			        	  // Nothing was chosen, so the camera and gallery work again.
			        	  imagedata = null;
			          }
		    	   break;
		    	
		          case TAKE_PICTURE:
		        	
		             if (resultCode == Activity.RESULT_OK) {
		            	
		 				imagedata.setImageCount(1);				    	
		 			    Bitmap originalBitmap = new ImageUtil().getBitmapOriginal(imagedata.getFullImagePath());							
		 			    
		 			    // Portrait photos (height greater than width) get 800, others 600.
		 			    // Example: a 3000 by 4000 shot passes 800. The returned bytes overwrite
		 			    // the captured file, so later reads use the rewritten image.
		 			    int resizeNumber = 0;
		 			    if (originalBitmap.getHeight() > originalBitmap.getWidth()) {
		 			    	resizeNumber = 800;
		 			    } else {
		 			    	resizeNumber = 600;
		 			    }
		 			    
		 			    byte[] b = ImageUtil.resizeImage(originalBitmap, resizeNumber , 99);
		 			    FileUtil.WriteFile(b,imagedata.getFullImagePath());
		 			    ReloadImage();
		 			    System.gc();
		            } else {
		            	// No photo was taken, so the camera and gallery work again.
		            	imagedata = null;
		            }	 
		    	   break;
		          case VIEW_PICTURE:
		        	 // Only result code 1001 from ViewImageActivity triggers a redraw; any other
		        	 // code leaves the thumbnail as it is.
		        	 if (resultCode == 1001) {
		              	 ReloadImage();
					     System.gc();
		        	 }
		    	   break;
		          default:
		        	  break;
	      }
	    } 
	    catch (Exception ex) {
	      ex.getMessage();
	      imagedata = null;
	    }
	}
	/**
	 * Turns a content URI into a file path by reading the MediaStore DATA column of the first row.
	 * A null cursor gives null. An empty cursor makes getString throw, and onActivityResult's
	 * outer catch handles that.
	 */
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
        String path = null;
        // retrieve the image path from the media store
        String[] projection = { MediaStore.Images.Media.DATA };                
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if( cursor != null ){
           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);                 
           cursor.moveToFirst();
           path = cursor.getString(column_index);                
        }
        return path;    
	}
   
	/**
	 * Sends the rating only when a network connection is available. The submit button is disabled
	 * until a result or an error comes back, which blocks double submits. A null comment from the
	 * EditText becomes an empty string.
	 */
	private void CaptureAction() {

		boolean online = NetworkUtil.IsNetworkConnectionAvailable(this);
		if (online) {
		   mProgressBar.show();
		   CaptureIssue.setEnabled(false);
		   IssueRating iRating = new IssueRating();
           String description;
		   try {
			   if (StringUtil.getEditTextText(Description) == null) description = "";
			   else description = StringUtil.getEditTextText(Description);
			   iRating.setComment(description);
		   } catch (Exception ex) {
			   description = "";
			   iRating.setComment(description);
		   }

		   iRating.setRating(MyRating);
		   // A rating of 0 is never sent. The confirmation closes the progress dialog and enables
		   // the button again.
		   if (MyRating == 0) {
			   AlertUtil.confirmationAlert(this, "Rate resolution", "Please select a star rating to continue.", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       mProgressBar.dismiss();
                       CaptureIssue.setEnabled(true);
                   }
               });
		   } else {
			   mProgressBar.show();
			   // The IssueRating built above is the task's only parameter; doInBackground reads it
			   // as issueRatings[0].
			   TaskHelper.execute(new JsonWebServiceActionCaptureAction(), iRating);
		   }
		} else {
			// Offline, the button is enabled again and the network error message is shown; nothing
			// is queued.
			mProgressBar.dismiss();
		    CaptureIssue.setEnabled(true);
			AlertUtil.messageAlert(this, headerModal,getString(R.string.networkInactiveError));
		}
	}
	
	/**
	 * Prefix of the success alert; the arg2 4 handler appends the issue id.
	 */
	String body = "Rating was successfully captured: Reference No: SR";
	/**
	 * doInBackground saves the rating through the issue repository with the issue id, the app
	 * user's GUID, the star count and the comment. Any exception is wrapped in the AsyncResult
	 * instead of being thrown.
	 */
	public class JsonWebServiceActionCaptureAction extends AsyncTask<IssueRating, Void, AsyncResult<Integer>> {
		
    	@Override
    	protected AsyncResult<Integer> doInBackground(IssueRating... issueRatings) {
            AsyncResult<Integer> result = null;
    		try {
    			IssueRating issueRating = issueRatings[0];
                int ratingId = DependencyFactory.getInstance(RateResolutionActivity.this).getIssueRepository()
                								.rateIssue(Transporter.getIssues().getId()
                										  ,tblAppUser.getAppUser().getGuid()
                										  ,issueRating.getRating()
                										  ,issueRating.getComment());
                result = new AsyncResult<Integer>(ratingId);
    		} catch (Exception e) {
    			result = new AsyncResult<Integer>(e);
    			}
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(AsyncResult<Integer> result) {
            // isActive comes from the base class and guards against touching views after the
            // screen is gone.
            if (isActive) {
                mProgressBar.dismiss();
                if (result.getError() != null) {
                    CaptureIssue.setEnabled(true);
                    Crouton.makeText(RateResolutionActivity.this, result.getError().getLocalizedMessage(), CitrepStyle.ALERT).show();
                } else {
                    // The progress dialog is already closed here, so a photo upload that follows
                    // runs without it.
                    RatingId =  result.getResult();
                    // With a photo, the arg2 4 success message comes from InsertRatingImage after
                    // the upload; without one it is sent at once.
                    if (imagedata != null) {
                        TaskHelper.execute(new InsertRatingImage(RatingId, imagedata));
                    } else {
                        displayMessage.sendMessage(new MyMessage().setMessage(1,4, RatingId));
                    }
                }
            }
    	}    	
	}
	
	/**
	 * Resizes the photo and sends it through the SOAP path built by PushRatingBlobObject and
	 * ActionSoapObject, using the RatingId field. It returns false whether or not the upload
	 * worked, and errors are only logged.
	 */
	private class InsertBlob extends AsyncTask<ImageData, Void, Boolean> { 
		@Override
		protected Boolean doInBackground(ImageData... _imageBlobs) {
		    ImageData imageBlob = _imageBlobs[0];
			Log.d("Login Thread", Thread.currentThread().getName());
		    try {	            	
				Bitmap originalBitmap = new ImageUtil().getBitmapOriginal(imageBlob.getFullImagePath());							
				
				int resizeNumber = 0;
			    if (originalBitmap.getHeight() > originalBitmap.getWidth()) {
			    	resizeNumber = 640;
			    } else {
			    	resizeNumber = 480;
			    }
			    
			    // Portrait gets 640, landscape 480, both with 90. These are the same values
			    // InsertRatingImage uses.
			    byte[] b = ImageUtil.resizeImage(originalBitmap, resizeNumber , 90);
		    	
		    	final SoapObjectValues sov = PushRatingBlobObject(RatingId.toString() ,imageBlob.getImageGuid(),b);
		    	ActionSoapObject(sov);
	        } catch (Exception e) {
	        	Log.e("Login Thread", String.valueOf(e.getMessage()));		        	
	        } 
	        return false;
		}
	}
	
	/**
	 * Packs four named parameters in a fixed order: service token, rating id and image GUID as
	 * String, and the image bytes as byte[]. ActionSoapObject reads these TYPE tags. On any
	 * exception the value returned may be null or only partly filled.
	 */
	public SoapObjectValues PushRatingBlobObject(String ratingId, String imageGuid, byte[] byteArray){		
		SoapObjectValues sov = null;
		try {
						
			sov = new SoapObjectValues(this.mContext);			
			sov.setMETHOD_NAME("PostBlob_Rating");			
			sov.setSOAP_ACTION("http://schemas.service.example/blob/Blob/PostBlob_Rating");
			// The endpoint is the service_url resource with Blob.svc?wsdl appended.
			sov.setURL(this.mContext.getString(R.string.service_url)+"Blob.svc?wsdl");
			List<SoapParameters> lsp = new ArrayList<SoapParameters>();
						
			SoapParameters sp = new SoapParameters();
			sp.setNAME("serviceToken");sp.setTYPE("String");sp.setVALUE(this.mContext.getString(R.string.service_token));lsp.add(sp);
			SoapParameters sp1 = new SoapParameters();
			sp1.setNAME("ratingId");sp1.setTYPE("String");sp1.setVALUE(ratingId);lsp.add(sp1);			
			SoapParameters sp2 = new SoapParameters();
			sp2.setNAME("imageGuid");sp2.setTYPE("String");sp2.setVALUE(imageGuid);lsp.add(sp2);			
			SoapParameters sp3 = new SoapParameters();
			sp3.setNAME("byteArray");sp3.setTYPE("byte[]");sp3.setVALUE(byteArray);lsp.add(sp3);
			
			sov.setSOAP_PARAMETERS(lsp);			
        } catch (Exception e) {
        	Log.e("TAG " , e.getMessage()+"\n"+e.getStackTrace());			        	
        }		
		return sov;		
	}
	
	/**
	 * Builds a SOAP 1.1 request whose properties are added in list order according to each TYPE
	 * tag. A TYPE not matched by any branch is skipped. The method returns the response body text,
	 * or null if anything throws outside the inner call.
	 */
	private Object ActionSoapObject(SoapObjectValues soap) {
        String s = null;
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        try {				
	         //Create our request object
	         SoapObject request = new SoapObject(soap.getNAMESPACE(), soap.getMETHOD_NAME());
	         MarshalBase64 marshal = new MarshalBase64();
	         // Registering MarshalBase64 lets properties typed as byte arrays be written as base64
	         // in the envelope.
	         marshal.register(envelope);
	         if (soap.getSOAP_PARAMETERS() != null)
	         {
	        	 for (int i=0;i<soap.getSOAP_PARAMETERS().size();i++) 
		         {
		        	 // String and Integer or Long values are cast before adding, so a VALUE of
		        	 // another class throws and the whole request fails.
		        	 if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("String"))
		        	 {
		        		request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(),(String)soap.getSOAP_PARAMETERS().get(i).getVALUE());		        		 
		        	 }
		        	 else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("hex"))
		        	 {
		        		PropertyInfo p3 = new PropertyInfo();
		        		p3.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
		        		p3.setType("class java.lang.String");    		        		
		        		p3.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());		        		 		        		
	  		        	request.addProperty(p3);
		        	 }
		        	 else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("AppUser"))
	        		 {
	  	        		 request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(),soap.getSOAP_PARAMETERS().get(i).getVALUE());
	  		         }		        	
		        	 else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("base64"))
	        		 {
	        			PropertyInfo p2 = new PropertyInfo();
	            		p2.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
	            		p2.setType("class java.lang.String");    		        		
	            		p2.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());		        		 		        		
	      		        request.addProperty(p2);
	        		 }
		        	 else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("Integer"))
		        	 {
		        		 request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(),(Integer)soap.getSOAP_PARAMETERS().get(i).getVALUE());
		        	 }
		        	 else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("Long"))
		        	 {
		        		 request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(),(Long)soap.getSOAP_PARAMETERS().get(i).getVALUE());
		        	 }
		        	 else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("byte[]")) 
		        	 {
		            		PropertyInfo p1 = new PropertyInfo();
		            		p1.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
		            		p1.setType(MarshalBase64.BYTE_ARRAY_CLASS);    		        		
		            		p1.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());		        		 		        		
		      		        request.addProperty(p1);
		        	 }
		         }
	         }
	         // ksoap2's dotNet flag formats the request for a .NET-style service.
	         envelope.dotNet = true;
	         // Set output SOAP object
	         envelope.setOutputSoapObject(request);
	         envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";		         
	         Log.d("Body",envelope.bodyOut.toString());
	         //Create HTTP call object
	         HttpTransportSE androidHttpTransport = new HttpTransportSE(soap.getURL());
	         try 
	         {
	             //Invoke web service
	        	 System.gc();
	        	 // After the call the thread sleeps one second. arg2 4 is posted whether the call
	        	 // succeeds or throws, so the screen always reaches the success dialog.
	        	 androidHttpTransport.call(soap.getSOAP_ACTION(), envelope);	             
	             Thread.sleep(1000);
	           	 displayMessage.sendMessage(new MyMessage().setMessage(1,4, RatingId));
			}
            catch (Exception e) {
            	displayMessage.sendMessage(new MyMessage().setMessage(1,4, RatingId));
            	e.getMessage();
	         }
	         //Get the response
	         s = envelope.bodyIn.toString();
		} catch (Exception e) {                 
			 e.printStackTrace();
			 s = null;
		}
		return s;     
	}

	/**
	 * Given a stored image URL, uses a local copy when one exists and otherwise downloads it. It
	 * ends by posting arg2 7 with the local path. Every exception is swallowed, so a failure
	 * simply leaves no image.
	 */
	public class ReloadRatingImageAction extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... Path) {
			// Failures are swallowed here.
			try {
				ReloadTheRatingImageWcf(Path[0]);
			} catch (Exception e) {
			}
			return null;
		}

		private void ReloadTheRatingImageWcf(String path) {
			// Check the local folder
			String LocalFilePath =  FileUtil.getLocalCopyPath(RateResolutionActivity.this, path);
			// The local copy path is derived from the URL by FileUtil.getLocalCopyPath, so the
			// same URL maps to the same file and skips the download.
			if (FileUtil.DoesFileExist(LocalFilePath))
			{
				// A read-only screen has no photo record yet, so one is created to hold the path.
				if (imagedata == null) imagedata  = new ImageData();
				imagedata.setFullImagePath(LocalFilePath);
				displayMessage.sendMessage(new MyMessage().setMessage(1, 7,LocalFilePath));
			}
			else // If it does NOT exist locally, put it locally
			{
				try {
					LoadTheImagesFromWeb(path);
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		}

		/**
		 * A null URL, or a download that produced no path, clears imagedata and closes the
		 * progress dialog instead of posting arg2 7.
		 */
		private void LoadTheImagesFromWeb(String mUrl) {
			try {
				System.gc();
				if (mUrl != null) {
					try {
						// OutOfMemoryError is an Error, not an Exception, so it needs its own
						// catch to keep a large bitmap from ending the task.
						imagedata.setFullImagePath(getLocalPathFromWebURL(mUrl));
					} catch (Exception ex) {
					} catch (OutOfMemoryError e) {
						e.getMessage();
					}

					if (imagedata.getFullImagePath() != null) {
						displayMessage.sendMessage(new MyMessage().setMessage(1, 7,imagedata.getFullImagePath()));
					}
					else {
						imagedata = null;
						mProgressBar.dismiss();
					}

				} else {
					imagedata = null;
					mProgressBar.dismiss();
				}
			} catch (Exception e) {
				Log.e("Login Thread",String.valueOf(e.getMessage()));
				mProgressBar.dismiss();
			}
		}

		/**
		 * Downloads and decodes the image, saves it at 99 to the local copy path unless that file
		 * already exists, and records the path in imagedata. An IOException returns null.
		 */
		private String getLocalPathFromWebURL(String src) {
			try {
				Log.e("src",src);
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap myBitmap = BitmapFactory.decodeStream(input);

				String FilePath = FileUtil.getLocalCopyPath(RateResolutionActivity.this, src);
				if (!FileUtil.DoesFileExist(FilePath))
				{
					new ImageUtil().saveBitmap(myBitmap,FilePath,99);
				}

				if (imagedata == null) imagedata  = new ImageData();
				imagedata.setFullImagePath(FilePath);
				return FilePath;

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Exception",String.valueOf(e.getMessage()));
				return null;
			}
		}
	}

     /**
      * Uses the shared main menu but hides its map group. The user-profile group stays visible
      * only for users whose OAuthType is Jra.
      */
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
           MenuInflater inflater = getMenuInflater();
           inflater.inflate(R.menu.main_menu, menu);
           menu.setGroupVisible(R.id.menu_main_map, false);
           if (tblAppUser.getAppUser().getOAuthType() != EnumTypes.OAuthType.Jra){
        	   menu.setGroupVisible(R.id.menu_main_user_profile, false);
           }

          return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item)
     {
    	// No items are handled here; every selection goes to the base class.
    	return super.onOptionsItemSelected(item);
     }
	 /**
	  * Builds a GET URL for the rate call with user GUID, issue id, rating and comment
	  * concatenated as they are.
	  */
	 private String BuildUrlCapture(IssueRating issueRating) {
   		String url = mContext.getString(R.string.service_url)+ "Issue.svc/rate/?userGUID="  + tblAppUser.getAppUser().getGuid() + "&issueId=" + Transporter.getIssues().getId() + "&rating=" + issueRating.getRating() + "&comment=" + issueRating.getComment();
        return url;
	}
	 
	/**
	 * Uploads the attached photo after the rating has been saved. The rating itself already exists
	 * at this point, so an error here affects only the image. The error is shown as a Crouton and
	 * the screen stays open.
	 */
	public class InsertRatingImage extends AsyncTask<Void,Void,AsyncResult<ResponseBase>> {
		private final int ratingId;
		private final ImageData imageData;

		public InsertRatingImage(int ratingId, ImageData imageData) {
			this.ratingId = ratingId;
			this.imageData = imageData;
		}

		@Override
		protected AsyncResult<ResponseBase> doInBackground(Void... aVoid) {
			AsyncResult<ResponseBase> result;
			try {
				Bitmap originalBitmap = new ImageUtil().getBitmapOriginal(this.imageData.getFullImagePath());
				// Portrait images get 640 and landscape 480, with 90. For example, an 800 by 600
				// file passes 480.
				byte[] uploadImage = ImageUtil.resizeImage(originalBitmap, originalBitmap.getHeight() > originalBitmap.getWidth() ? 640 : 480, 90);
				// The upload uses a fresh GUID, not the one stored in imageData, and sends the
				// bytes base64-encoded.
				ResponseBase responseBase = DependencyFactory.getInstance(RateResolutionActivity.this).getIssueRepository().ratingBlob(ListImageData.newGuid(), Utils.encodeTobase64(uploadImage), this.ratingId);
				result = new AsyncResult<ResponseBase>(responseBase);
			}
			catch (Exception e) {
				result = new AsyncResult<ResponseBase>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<ResponseBase> response) {
			if(isActive){
				mProgressBar.dismiss();
				if (response.getError() == null)
				{
					// Sends the RatingId field, which holds the same value that was passed to this
					// task's constructor.
					displayMessage.sendMessage(new MyMessage().setMessage(1,4, RatingId));
				}
				else {
					Crouton.showText(RateResolutionActivity.this, response.getError().getLocalizedMessage(), CitrepStyle.ALERT);
				}
			}
		}
	}

	/**
	 * Fetches the stored rating for one issue on behalf of the current app user, for the read-only
	 * mode started in Initialize.
	 */
	public class GetIssueRating extends AsyncTask<Void,Void,AsyncResult<GetIssueRatingResponse>> {

		private final int issueId;

		public GetIssueRating(int issueId) {
			this.issueId = issueId;
		}

		@Override
		protected AsyncResult<GetIssueRatingResponse> doInBackground(Void... aVoid) {
			AsyncResult<GetIssueRatingResponse> result;
			try {
				GetIssueRatingResponse issueRatingResponse = DependencyFactory.getInstance(RateResolutionActivity.this).getIssueRepository().getIssueRating(tblAppUser.getAppUser().getGuid(), this.issueId);
				result = new AsyncResult<GetIssueRatingResponse>(issueRatingResponse);
			}
			catch (Exception e) {
				result = new AsyncResult<GetIssueRatingResponse>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<GetIssueRatingResponse> response) {
			if(isActive){
				mProgressBar.dismiss();
				if (response.getError() == null)
				{
					// On success the rating object inside the response fills the read-only views
					// directly, without going through the handler.
					setPostCallViewData(response.getResult().rating);
				}
				else {
					Crouton.showText(RateResolutionActivity.this, response.getError().getLocalizedMessage(), CitrepStyle.ALERT);
				}
			}
		}
	}

	/**
	 * Fetches rating JSON by a plain GET and hands it to the handler. Known failure strings become
	 * arg2 2 alerts and anything else goes to arg2 6 for parsing. Exceptions are swallowed, so
	 * they reach the handler as a null result.
	 */
	public class JsonWebServiceActionGetRatingData extends AsyncTask<Void, Void, String> {

    	@Override
    	protected String doInBackground(Void... params) {
    		String s = null;
    		try {
    			// The URL comes from BuildGetRating, which reads the current app user and issue at
    			// call time.
    			s = JsonWebService.get(mContext, BuildGetRating());
    		} catch (Exception e) {
    		}
    		return s;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		if (result != null) {
    			// "-10" maps to the connection_timeout message; an empty string and "-11" both map
    			// to the dns_error message.
    			if (result.equals("-10")) {
    				displayMessage.sendMessage(new MyMessage().setMessage(1,2, getString(R.string.connection_timeout)));
    			} else if (result.equals("")) {
    				displayMessage.sendMessage(new MyMessage().setMessage(1,
    						2, getString(R.string.dns_error)));
    			} 
    			else if (result.equals("-11")) {
    				displayMessage.sendMessage(new MyMessage().setMessage(1,
    						2, getString(R.string.dns_error)));
    			} else {
    				displayMessage.sendMessage(new MyMessage().setMessage(1,6,
    						result));
    			}
    		}
    		else if (result == null)
    		    displayMessage.sendMessage(new MyMessage().setMessage(1,6, result));
        }

		/**
		 * The query carries the app user's GUID and the issue id from Transporter.
		 */
		private String BuildGetRating() {
			String url = mContext.getString(R.string.service_url)+ "Issue.svc/issuerating/?userGUID="  + tblAppUser.getAppUser().getGuid() + "&issueId=" + Transporter.getIssues().getId().toString();
            return url;
		}
	
	}
    
}
