/*
 * Shows one civic issue report on screen, or composes a new one: a small map, up to three photos,
 * a sub-category spinner, a region spinner, a description field and a status history. onCreate
 * reads the fragment arguments and resolves the category, then onCreateView wires every view and
 * chooses read-only or edit mode. It also starts background AsyncTasks through TaskHelper that
 * load attachments, regions and status transactions. Save, delete and flag actions run further
 * tasks that call the issue repository off the main thread; each onPostExecute checks isActive()
 * before touching views and reports back through the host activity. The host must implement
 * IssueDetailFragmentInteractionListener and be an IssueDetailActivity, since both casts are made
 * without a check.
 */
package com.obvetra.issue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.FullscreenImageActivity;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.GenericListener;
import com.obvetra.citizen.reporting.R;
import com.obvetra.citizen.reporting.RateResolutionActivity;
import com.obvetra.citizen.reporting.Utils;
import com.obvetra.common.ImageUtil;
import com.obvetra.dataaccess.NoConnectionException;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.dataaccess.persistantstorage.CategoryPersistantStorage;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.CategoryGroup;
import com.obvetra.model.GetLocationsResponse;
import com.obvetra.model.ListImageData;
import com.obvetra.model.issue.DeleteIssueResponse;
import com.obvetra.model.issue.FlagIssueResponse;
import com.obvetra.model.issue.Issue;
import com.obvetra.model.issue.IssueStatusResponse;
import com.obvetra.model.issue.IssueStatusV2;
import com.obvetra.model.issue.NewIssueResponse;
import com.obvetra.model.issue.Sortable;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.ImageCache;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.Status;
import com.obvetra.soa.model.entities.SubCategory;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.soa.servicemodel.SoapObjectValues;
import com.obvetra.soa.servicemodel.SoapParameters;
import com.obvetra.sqlite.table.tblAppUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IssueDetailFragment extends BaseFragment {
    /**
     * Callbacks the host activity must provide; the fragment casts getActivity() to this type in
     * takePhoto, startSelectLocation, DeleteIssueTask and UpdateIssueTask, so a host without it
     * fails with a ClassCastException at the first such call.
     */
    public interface IssueDetailFragmentInteractionListener {
        /**
         * Called only after UpdateIssueTask finishes without error, so the host can reload the
         * edited issue.
         */
        void onIssueChanged();

        /**
         * Called only after DeleteIssueTask finishes without error; the fragment does no further
         * cleanup itself.
         */
        void onIssueDeleted();

        /**
         * Triggered by bSelectLocation; the host is expected to come back through addMarker with
         * the chosen point.
         */
        void onSelectLocation();

        /**
         * Triggered when an empty photo slot is tapped; the host is expected to come back through
         * addPhotoToCollection or addPhotoToCollectionBitmap.
         */
        void onPhotoCapture();
    }

    /**
     * Placeholder shown when an issue has no description; setIsEditMode clears it when editing
     * starts and puts it back when the field is left empty, so an edit begins from a blank field
     * rather than this text.
     */
    private static final String noDescription = "No Description";
    /**
     * While true the fields are editable and fabAccept submits; fabAccept does nothing when it is
     * false.
     */
    boolean isEditMode = false;
    /**
     * Bitmaps added during this session, as opposed to ones loaded from the server;
     * UpdateIssueTask uploads only images found in this list, and the list is reset when
     * attachments load and after an update.
     */
    private List<Bitmap> newBitmaps = new ArrayList<>();
    /**
     * Null means a new issue is being composed; most branches in this class choose between update
     * and create by testing it.
     */
    private Issue currentIssue;
    /**
     * Resolved in onCreate from the issue's or the argument's category id; onCreateView finishes
     * the activity when it is null, so later code can rely on it.
     */
    private Category currentCategory;
    private TextView tvCategory;
    private TextView tvPermissionText;
    private TextView tvIssueTitle;
    private FloatingActionButton fabEdit;
    private CardView cvCategory, cvSubCat, cvDescription, cvIssueDetail, cvImages, cvRegions, cvStatusHistory;
    private EditText etIssueDetail;
    private ImageView ivCategoryOnly, ivOne, ivTwo, ivThree;
    private Spinner spSubCat, spRegions;
    private RelativeLayout rlPermission;
    private CategoryPersistantStorage categoryStorage;
    private GoogleMap mMap;
    /**
     * True only when no issue argument was passed (a new report); it hides the watchlist menu,
     * lets the first location fix centre the map, and adds the user's position to the zoomToFit
     * bounds.
     */
    private boolean isCurrLocation = false;
    /**
     * Bitmaps shown in the three photo slots; the add methods keep at most three,
     * GetIssueAttachments replaces the whole list, and the capture and update tasks upload from
     * it.
     */
    private List<Bitmap> images = new ArrayList<>();
    /**
     * Files behind photos added through addPhotoToCollection, capped at three like images; a slot
     * opens full-screen only when a file exists at its index.
     */
    private List<File> imageFiles = new ArrayList<>();
    private FloatingActionButton fabAccept, fabIssueInvalid, fabIssueResolved, fabDelete, fabRate;
    private FloatingActionMenu fabMenu;
    private SpinnerArrayAdapter spinnerArrayAdapter;
    private CategoryRepository categoryLogic;
    private SimpleDateFormat simpleDateFormat;
    private Button bSelectLocation;
    /**
     * Region id stored on the existing issue, or 0 when there is none; GetRegions preselects the
     * region with this id.
     */
    int currLocId = 0;
    /**
     * Latest known device position, fed by the "location" argument, positionChanged or the map's
     * location listener; fabAccept uses it as the last fallback when creating an issue.
     */
    private Location currLocation = null;
    private ProgressBar pbIssueDetail;
    private ScrollView svIssueDetail;
    private View vTransparent;
    private ImageCache imageCache;
    private LinearLayout llStatusHistory;

    /**
     * Records the mode in every case but changes views only when isActive(), so a call made before
     * the views exist just stores the flag for later.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        if (isActive()) {
            spSubCat.setEnabled(isEditMode);
            spRegions.setEnabled(isEditMode);
            etIssueDetail.setEnabled(isEditMode);
            cvDescription.setEnabled(isEditMode);
            ivOne.setEnabled(isEditMode);
            ivTwo.setEnabled(isEditMode);
            ivThree.setEnabled(isEditMode);

            // The status history card is enabled only outside edit mode, the opposite of the
            // editable fields.
            cvStatusHistory.setEnabled(!isEditMode);

            if (isEditMode) {
                // In edit mode the single accept button replaces the action menu, and the photo
                // card is shown so empty slots can be tapped to add photos.
                fabAccept.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.GONE);

                cvImages.setVisibility(View.VISIBLE);

                // Clears the placeholder so the user types into an empty field and the placeholder
                // is not sent as the description.
                if (etIssueDetail.getText().toString().equals(noDescription)) {
                    etIssueDetail.setText("");
                }

                bSelectLocation.setVisibility(View.VISIBLE);

            } else {
                bSelectLocation.setVisibility(View.GONE);

                // Clearing here and refilling below means the field ends up holding the
                // placeholder whenever it is empty or already showing it.
                if (etIssueDetail.getText().toString().equals(noDescription)) {
                    etIssueDetail.setText("");
                }

                fabAccept.setVisibility(View.GONE);
                fabMenu.setVisibility(View.VISIBLE);

                // Read-only mode shows the photo card only when there is at least one image to
                // display.
                if (images.size() > 0)
                    cvImages.setVisibility(View.VISIBLE);
                else
                    cvImages.setVisibility(View.GONE);

                if (etIssueDetail.getText().toString().equals("")) {
                    etIssueDetail.setText(noDescription);
                }
            }
        }
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so all input comes
     * from getArguments() in onCreate.
     */
    public IssueDetailFragment() {
    }

    /**
     * Reads the arguments: an "issue" JSON string selects display of an existing issue; otherwise
     * "categoryId" and an optional "location" JSON start a new one. getArguments() must not be
     * null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int catId;
        String issueString = getArguments().getString("issue");
        if (issueString != null) {
            // The issue arrives as Gson JSON; its coordinates, region id (null becomes 0) and
            // category id are taken from it below.
            currentIssue = new Gson().fromJson(issueString, Issue.class);
            // Preset so an update sends the issue's stored coordinates unless addMarker later
            // replaces them.
            currentIssueLocation = new LatLng(currentIssue.getLatitude(), currentIssue.getLongitude());
            currLocId = currentIssue.getLocationId() == null ? 0 : currentIssue.getLocationId();
            catId = currentIssue.getCategoryId();
        } else {
            catId = getArguments().getInt("categoryId");
            // Marks a new report so the map follows the user's position and the watchlist menu is
            // not shown.
            isCurrLocation = true;

            if (getArguments().getString("location") != null) {
                // The caller can pass the device position as JSON so the map can centre before the
                // map's own location fix arrives.
                currLocation = new Gson().fromJson(getArguments().getString("location"), Location.class);
            }
        }
        categoryLogic = DependencyFactory.getInstance(getActivity())
                .getCategoryRepository();
        // A lookup failure is only logged and leaves currentCategory null, and the screen closes.
        try {
            currentCategory = categoryLogic.getCategoryById(catId);
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
        categoryStorage = DependencyFactory.getInstance(getActivity())
                .getCategoryPersistantStorage();
        imageCache = DependencyFactory.getInstance(getActivity()).getImageCache();
        // Minute-precision, 24-hour format used for the created date in the details row.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An issue whose category cannot be found is not shown.
        if (currentCategory == null) {
            getActivity().finish();
            return null;
        }
        // From here on currentCategory is non-null, so category-dependent setup below runs without
        // further checks.
        View view = inflater.inflate(R.layout.fragment_issue_detail, container, false);

        ivCategoryOnly = (ImageView) view.findViewById(R.id.ivCategoryOnly);

        cvRegions = (CardView) view.findViewById(R.id.cvRegions);
        tvPermissionText = (TextView) view.findViewById(R.id.tvPermissionText);
        rlPermission = (RelativeLayout) view.findViewById(R.id.rlPermissions);
        bSelectLocation = (Button) view.findViewById(R.id.bSelectLocation);
        // Hands location choice to the host; the result comes back through addMarker.
        bSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectLocation();
            }
        });

        cvDescription = (CardView) view.findViewById(R.id.cvDescription);
        // Makes the whole description card a tap target: it focuses the editor and asks for the
        // soft keyboard.
        cvDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etIssueDetail.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etIssueDetail, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        cvIssueDetail = (CardView) view.findViewById(R.id.cvIssueDetail);
        cvCategory = (CardView) view.findViewById(R.id.cvCategory);
        tvCategory = (TextView) view.findViewById(R.id.tvCategory);
        spSubCat = (Spinner) view.findViewById(R.id.spSubCat);
        spRegions = (Spinner) view.findViewById(R.id.spRegions);

        pbIssueDetail = (ProgressBar) view.findViewById(R.id.pbIssueDetail);

        tvIssueTitle = (TextView) view.findViewById(R.id.tvDescriptionTitle);
        etIssueDetail = (EditText) view.findViewById(R.id.tvDescriptionDetail);

        ivOne = (ImageView) view.findViewById(R.id.ivOne);
        // Slot one starts a capture when no captured file exists, otherwise opens the first file
        // full-screen; imageFiles holds only captured files, so a slot showing a server attachment
        // also leads to takePhoto.
        ivOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFiles == null || imageFiles.size() == 0) {
                    takePhoto();
                } else {
                    Intent intent = new Intent(getActivity(), FullscreenImageActivity.class);
                    intent.putExtra("file", imageFiles.get(0).getAbsolutePath());
                    intent.putExtra("isFile", true);
                    startActivity(intent);
                }
            }
        });
        ivTwo = (ImageView) view.findViewById(R.id.ivTwo);
        ivTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot two needs at least two captured files to open a viewer; with fewer it asks
                // for another photo.
                if (imageFiles != null && imageFiles.size() >= 2) {
                    Intent intent = new Intent(getActivity(), FullscreenImageActivity.class);
                    intent.putExtra("file", imageFiles.get(1).getAbsolutePath());
                    intent.putExtra("isFile", true);
                    startActivity(intent);
                } else {
                    takePhoto();
                }
            }
        });
        ivThree = (ImageView) view.findViewById(R.id.ivThree);
        ivThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot three needs three captured files, index 2, before it opens a viewer; with
                // fewer it asks for another photo.
                if (imageFiles != null && imageFiles.size() >= 3) {
                    Intent intent = new Intent(getActivity(), FullscreenImageActivity.class);
                    intent.putExtra("file", imageFiles.get(2).getAbsolutePath());
                    intent.putExtra("isFile", true);
                    startActivity(intent);
                } else {
                    takePhoto();
                }
            }
        });
        llStatusHistory = (LinearLayout) view.findViewById(R.id.llStatusHistory);
        cvStatusHistory = (CardView) view.findViewById(R.id.cvStatusHistory);

        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenu);

        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenu);
        fabEdit = (FloatingActionButton) view.findViewById(R.id.fabEditIssue);
        // Closes the menu without animation and flips between edit and read-only mode.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(false);
                setIsEditMode(!isEditMode);
            }
        });
        fabRate = (FloatingActionButton) view.findViewById(R.id.fabRate);
        // Opens the rating screen with no extras; the button is shown only for owners of closed
        // issues by refreshAllowedActions.
        fabRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.close(false);
                Intent intent = new Intent(getActivity(), RateResolutionActivity.class);
                getActivity().startActivity(intent);
            }
        });

        fabDelete = (FloatingActionButton) view.findViewById(R.id.fabDelete);
        fabDelete.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms; setLoading disables the action
                // buttons until DeleteIssueTask's onPostExecute re-enables them.
                new MaterialDialog.Builder(getActivity())
                        .title("Delete Issue")
                        .content("Are you sure that you want to delete this issue?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .positiveColorRes(R.color.white)
                        .negativeColorRes(R.color.white)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                setLoading(true);
                                fabMenu.close(true);
                                TaskHelper.execute(new DeleteIssueTask(currentIssue.getId()));
                            }
                        })
                        .show();
            }
        });
        // Collects the selected sub-category and region, using 0 for either when nothing is
        // available, then updates an existing issue or creates a new one.
        fabAccept = (FloatingActionButton) view.findViewById(R.id.fabAccept);
        fabAccept.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int subCatId = 0;
                Object subCatObject = spSubCat.getSelectedItem();
                if (subCatObject != null) {
                    SubCategory subCategory = (SubCategory) subCatObject;
                    subCatId = subCategory.getId();
                }

                int locId = 0;
                // The region spinner gets an adapter only from GetRegions, so with no regions
                // loaded the region id stays 0.
                if (spRegions.getAdapter() != null && spRegions.getAdapter().getCount() > 0) {
                    com.obvetra.soa.model.entities.Location location = (com.obvetra.soa.model.entities.Location) spRegions.getSelectedItem();
                    locId = location.getId();
                }
                // Outside edit mode the button does nothing; it is hidden then anyway by
                // setIsEditMode.
                if (isEditMode) {
                    // When the isIssueDetailMandatory resource is true, a description that is
                    // blank after trimming shows an error, scrolls to the field and stops without
                    // submitting.
                    if (getActivity().getResources().getBoolean(R.bool.isIssueDetailMandatory) && etIssueDetail.getText().toString().trim().equals("")) {
                        etIssueDetail.setError("Issue detail is required");
                        svIssueDetail.scrollTo(0, svIssueDetail.getBottom());
                        return;
                    } else {
                        // An update keeps the issue's original created date and category and sends
                        // the coordinates held in currentIssueLocation.
                        if (currentIssue != null)   //update
                        {
                            setLoading(true);
                            TaskHelper.execute(new UpdateIssueTask(locId, subCatId, currentIssue.getId(), etIssueDetail.getText().toString(), currentIssueLocation.latitude, currentIssueLocation.longitude, currentCategory.getId(), currentIssue.getCreatedDate()));

                        } else {
                            // Position for a new issue, in order of preference: a point picked
                            // through addMarker, the map's my-location fix, then currLocation;
                            // with none of these a toast is shown and nothing is submitted.
                            Location location = null;
                            if (currentIssueLocation != null) {
                                location = new Location("Location");
                                location.setLatitude(currentIssueLocation.latitude);
                                location.setLongitude(currentIssueLocation.longitude);
                            } else if (mMap != null && mMap.getMyLocation() != null) {
                                location = mMap.getMyLocation();
                            } else if (currLocation != null) {
                                location = currLocation;
                            }

                            if (location != null) {
                                setLoading(true);

                                // A new issue is submitted under the stored app user's id with the
                                // current time as its created date.
                                TaskHelper.execute(new CaptureIssueTask(locId, subCatId, tblAppUser.getAppUser()
                                        .getId(), etIssueDetail.getText().toString(), location.getLatitude(), location.getLongitude(), currentCategory.getId(), new Date()));
                            } else {
                                Toast.makeText(getActivity(), "Unable to determine your location.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
        // Flags the issue as invalid using the FlagType enum value; the menu is closed and buttons
        // disabled until FlagIssueTask completes.
        fabIssueInvalid = (FloatingActionButton) view.findViewById(R.id.fabIssueInvalid);
        fabIssueInvalid.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
                fabMenu.close(true);
                TaskHelper.execute(new FlagIssueTask(currentIssue.getId(), EnumTypes.FlagType.Invalid.getValue()));
            }
        });
        // Same flow as the invalid flag, but sends the Closed flag type to mark the issue
        // resolved.
        fabIssueResolved = (FloatingActionButton) view.findViewById(R.id.fabIssueResolved);
        fabIssueResolved.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
                fabMenu.close(true);
                TaskHelper.execute(new FlagIssueTask(currentIssue.getId(), EnumTypes.FlagType.Closed.getValue()));
            }
        });

        cvImages = (CardView) view.findViewById(R.id.cvImages);
        cvSubCat = (CardView) view.findViewById(R.id.cvSubCategory);
        svIssueDetail = (ScrollView) view.findViewById(R.id.svIssueDetail);

        vTransparent = view.findViewById(R.id.vTransparent);
        // The transparent view lies over the small map: on down and move it stops the ScrollView
        // from intercepting so drags pan the map instead of the page; on up it lets the ScrollView
        // intercept again.
        vTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                boolean disallow = true;
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        svIssueDetail.requestDisallowInterceptTouchEvent(true);
                        break;
                    case android.view.MotionEvent.ACTION_UP:
                        disallow = false;
                        svIssueDetail.requestDisallowInterceptTouchEvent(false);
                        break;
                    case android.view.MotionEvent.ACTION_MOVE:
                        svIssueDetail.requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        disallow = false;
                }
                // Down and move return false so the touch also reaches the map underneath; up and
                // other actions return true and are consumed here.
                return !disallow;
            }
        });

        // The sub-category card appears only when the category has sub-categories; for an existing
        // issue its sub-category is preselected by id, and an id not in the list leaves the
        // default selection.
        if (currentCategory.getSubCategoryList() != null && currentCategory.getSubCategoryList().size() > 0) {
            cvSubCat.setVisibility(View.VISIBLE);
            spinnerArrayAdapter = new SpinnerArrayAdapter(getActivity(), R.layout.spinner_item, currentCategory.getSubCategoryList());
            spSubCat.setAdapter(spinnerArrayAdapter);
            SubCategory subCategory = currentIssue == null || currentIssue.getSubCategoryId() == null ? null : spinnerArrayAdapter.getSubCategoryForId(currentIssue.getSubCategoryId());
            if (subCategory != null) {
                spSubCat.setSelection(spinnerArrayAdapter.getPosition(subCategory));
            }
        }

        // Existing issue: starts read-only, and the status looked up in local storage decides
        // which actions the menu offers.
        if (currentIssue != null) {
            setIsEditMode(false);
            Status status = categoryStorage.getStatus(currentIssue.getStatusId());

            refreshAllowedActions(status);

            if (currentIssue.getDescription() != null && !currentIssue.getDescription().equals("")) {
                etIssueDetail.setText(currentIssue.getDescription());
            } else {
                etIssueDetail.setText(noDescription);
            }
            setDetailsRowUIElements(view, currentIssue);

            // The issue marker is drawn only once map tiles have loaded, since refreshMap needs
            // mMap.
            setUpMapIfNeeded(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    refreshMap(currentIssue);
                }
            });
            Log.e("meep",",meep");
            IssueDetailActivity issueDetailActivity=(IssueDetailActivity)getActivity();
            // Attachments and regions are fetched only when the activity reports all permissions;
            // the status history below is fetched either way.
            if(issueDetailActivity.hasAllPermissions()) {
                TaskHelper.execute(new GetIssueAttachments(currentIssue.getId()));
                TaskHelper.execute(new GetRegions(new LatLng(currentIssue.getLatitude(),currentIssue.getLongitude())));
            }
            // The history card is visible but disabled until GetIssueTransactions succeeds and
            // enables it.
            cvStatusHistory.setEnabled(false);
            cvStatusHistory.setVisibility(View.VISIBLE);

            TaskHelper.execute(new GetIssueTransactions(currentIssue.getId()));
            // The category card is for new reports; an existing issue shows the details row filled
            // by setDetailsRowUIElements instead.
            cvCategory.setVisibility(View.GONE);
            cvIssueDetail.setVisibility(View.VISIBLE);
        } else {
            // New issue: starts in edit mode with the category card and photo slots visible and no
            // status history.
            setIsEditMode(true);
            cvCategory.setVisibility(View.VISIBLE);
            cvIssueDetail.setVisibility(View.GONE);
            cvImages.setVisibility(View.VISIBLE);
            cvStatusHistory.setVisibility(View.GONE);
            // When the map loads and a position is already known, the camera jumps to it and
            // regions are looked up for that point, again only with all permissions.
            setUpMapIfNeeded(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if(currLocation!=null){
                        zoomToFitEasy(currLocation);
                        Log.e("mope",",mope");
                        IssueDetailActivity issueDetailActivity=(IssueDetailActivity)getActivity();
                        if(issueDetailActivity.hasAllPermissions()) {
                            TaskHelper.execute(new GetRegions(new LatLng(currLocation.getLatitude(),currLocation.getLongitude())));
                        }
                    }
                }
            });
            bSelectLocation.setVisibility(View.VISIBLE);
            // With more than one category group the label is prefixed by the group, for example
            // "Roads-Potholes"; with one group only the category description is shown.
            if (categoryLogic.getCategoryGroupCount() > 1) {
                CategoryGroup categoryGroup = categoryLogic.getCategoryGroupForCategory(currentCategory);
                tvCategory.setText(categoryGroup.getDescription()+"-"+currentCategory.getDescription());
            } else {
                tvCategory.setText(currentCategory.getDescription());
            }
            // The category icon loads asynchronously and only for a non-empty URL; load errors
            // leave the image unchanged.
            if (currentCategory.getImageUrl() != null && !currentCategory.getImageUrl().equals("")) {

                imageCache.getImageAsync(currentCategory.getImageUrl(), new GenericListener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        ivCategoryOnly.setImageBitmap(response);
                    }

                    @Override
                    public void onError(Exception error) {
                    }
                });
            }
        }

        return view;
    }

    /**
     * Chooses which action buttons appear for a status. A null status hides the whole menu;
     * otherwise every action starts hidden and is turned back on by the rules below, so a status
     * with no group shows an empty menu.
     */
    private void refreshAllowedActions(Status status) {
        fabMenu.setVisibility(View.VISIBLE);
        if (status != null) {
            // New, Open, Linked, Closed, Invalid, Fixing

            fabIssueInvalid.setVisibility(View.GONE);
            fabIssueResolved.setVisibility(View.GONE);

            fabDelete.setVisibility(View.GONE);
            fabRate.setVisibility(View.GONE);
            fabEdit.setVisibility(View.GONE);

            if (status.getGroup() != null) {
                // Users who do not own the issue can flag it invalid or resolved whatever its
                // status group; the per-group rules apply only to the owner.
                if (!currentIssue.getIsOwner()) {
                    fabIssueInvalid.setVisibility(View.VISIBLE);
                    fabIssueResolved.setVisibility(View.VISIBLE);
                } else {
                    // Owner rules by group: New allows invalid, resolved, delete and edit; Open
                    // allows delete; Linked allows nothing; Closed allows delete and rate; Invalid
                    // allows delete; Fixing allows invalid and resolved; any other group allows
                    // nothing.
                    if (status.getGroup().equals("New")) {
                        fabIssueInvalid.setVisibility(View.VISIBLE);
                        fabIssueResolved.setVisibility(View.VISIBLE);
                        fabDelete.setVisibility(View.VISIBLE);
                        fabEdit.setVisibility(View.VISIBLE);
                    } else if (status.getGroup().equals("Open")) {
                        fabDelete.setVisibility(View.VISIBLE);
                    } else if (status.getGroup().equals("Linked")) {

                    } else if (status.getGroup().equals("Closed")) {
                        fabDelete.setVisibility(View.VISIBLE);
                        fabRate.setVisibility(View.VISIBLE);
                    } else if (status.getGroup().equals("Invalid")) {
                        fabDelete.setVisibility(View.VISIBLE);
                    } else if (status.getGroup().equals("Fixing")) {
                        fabIssueInvalid.setVisibility(View.VISIBLE);
                        fabIssueResolved.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            fabMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the status history list with the newest entry first, one inflated row per entry
     * holding date, status text and comment.
     */
    private void refreshStatusList(List<IssueStatusV2> result) {
        LayoutInflater li = LayoutInflater.from(getActivity());

        // Rows are removed first so a repeated load replaces the history instead of appending to
        // it.
        llStatusHistory.removeAllViews();

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Sorts a copy typed as Sortable, leaving the task's result list in its original order;
        // each entry is cast back to IssueStatusV2 when rendered.
        List<Sortable> sortableList = new ArrayList<>();
        sortableList.addAll(result);

        Collections.sort(sortableList, new Comparator<Sortable>() {
            @Override
            public int compare(Sortable lhs, Sortable rhs) {
                // Comparing rhs to lhs gives descending order: an entry created later sorts before
                // one created earlier.
                return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
            }
        });

        for (Sortable sortable : sortableList) {
            LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are given in raw pixels, 8 left and right and 4 top and bottom.
            viewLayoutParam.setMargins(8, 4, 8, 4);


            IssueStatusV2 thisIssue = (IssueStatusV2) sortable;
            // Inflated without a parent, so the layout params are set explicitly before the row is
            // added.
            View view = li.inflate(R.layout.row_status_history, null);
            view.setLayoutParams(viewLayoutParam);

            TextView tvDateTime = (TextView) view.findViewById(R.id.tvStatusDateTime);
            tvDateTime.setText(Utils.formatDate(thisIssue.getCreatedDate()));


            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvStatus.setText(thisIssue.getStatus());

            TextView tvStatusComments = (TextView) view.findViewById(R.id.tvStatusComments);
            tvStatusComments.setText(thisIssue.getComment());

            llStatusHistory.addView(view);
        }
    }

    /**
     * Decodes the file at full size and stores it with its file. The first three photos are
     * appended; after that each new photo replaces the third slot by removing index 2 and
     * appending, so with three present slots one and two keep their photos.
     */
    public void addPhotoToCollection(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (imageFiles.size() < 3) {
            imageFiles.add(file);
            images.add(bitmap);
        } else {
            ivThree.setImageBitmap(bitmap);
            images.remove(2);
            images.add(bitmap);

            imageFiles.remove(2);
            imageFiles.add(file);
        }

        // Every added photo is marked new so UpdateIssueTask uploads it, then the slots are
        // redrawn.
        newBitmaps.add(bitmap);
        refreshPhotos();
    }

    /**
     * Same three-slot rule as addPhotoToCollection but without a file, so the slot stays a capture
     * target when tapped.
     */
    public void addPhotoToCollectionBitmap(Bitmap bitmap) {
        if (images.size() < 3) {
            images.add(bitmap);
        } else {
            ivThree.setImageBitmap(bitmap);
            images.remove(2);
            images.add(bitmap);
        }
        newBitmaps.add(bitmap);
        refreshPhotos();
    }

    /**
     * The point chosen for the issue: the issue's own coordinates for an existing one, a point
     * from addMarker, or null for a new report until one is picked.
     */
    private LatLng currentIssueLocation = null;

    /**
     * Puts a single placeholder pin at the chosen point, starts loading the category's pin image,
     * and centres on it at zoom 12 through zoomToFit's one-marker branch. The point is stored and
     * regions are reloaded for it even when the map is not ready yet.
     */
    public void addMarker(LatLng latLng) {
        if (mMap != null) {
            Bitmap b = Utils.resize(R.drawable.pin_placeholder, 50, getActivity());

            BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.fromBitmap(b);

            // Clearing first keeps only the newest chosen point on the map.
            mMap.clear();
            Marker myMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("New issue")
                    .snippet("New issue")
                    .icon(bitmapMarker));
            loadPinImage(currentCategory.getId(), myMarker);
            List<Marker> list = new ArrayList<Marker>();
            list.add(myMarker);

            zoomToFit(list);
        }
        currentIssueLocation = latLng;

        TaskHelper.execute(new GetRegions(new LatLng(currentIssueLocation.latitude, currentIssueLocation.longitude)));
    }

    /**
     * The host decides how the photo is taken and returns it through one of the add methods.
     */
    private void takePhoto() {
        ((IssueDetailFragmentInteractionListener) getActivity()).onPhotoCapture();
    }

    /**
     * Removes any items already in the menu, then adds the watchlist menu only for an existing
     * issue.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (!isCurrLocation) {
            inflater.inflate(R.menu.menu_watchlist, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fills the header row for an existing issue and returns the same view. A failed category
     * lookup is logged and leaves the title and icon unset; a status missing from local storage is
     * shown as "Unknown".
     */
    private View setDetailsRowUIElements(View rowView, Issue issue) {
        final ImageView ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
        ImageView ivActiveNotActive = (ImageView) rowView.findViewById(R.id.ivActiveNotActive);

        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
        TextView tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
        // The description view stays hidden even though its text is set below; the description is
        // shown in the editable field instead.
        tvDescription.setVisibility(View.GONE);

        TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

        try {
            Category category = categoryLogic.getCategoryById(issue.getCategoryId());

            if (categoryLogic.getCategoryGroupCount() > 1) {
                CategoryGroup categoryGroup = categoryLogic.getCategoryGroupForCategory(category);
                tvTitle.setText(categoryGroup.getDescription()+"-"+category.getDescription());
            } else {
                tvTitle.setText(category.getDescription());
            }

            imageCache.getImageAsync(category.getImageUrl(), new GenericListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap response) {
                    ivCategory.setImageBitmap(response);
                }

                @Override
                public void onError(Exception error) {
                }
            });
        } catch (RepositoryException e) {
            e.printStackTrace();
        }

        if (issue.getDescription() != null && !issue.getDescription().equals("")) {
            tvDescription.setText(issue.getDescription());
        } else {
            tvDescription.setText(noDescription);
        }
        // Created date in minute precision, using the formatter set up in onCreate.
        tvDate.setText(simpleDateFormat.format(issue.getCreatedDate()));
        tvNr.setText(issue.getId().toString());

        Status status = categoryStorage.getStatus(issue.getStatusId());
        if (status != null)
            tvStatus.setText(status.getDescriptionString());
        else
            tvStatus.setText("Unknown");

        return rowView;
    }

    /**
     * Lets the host push location updates; the value is the last fallback position when a new
     * issue is saved.
     */
    public void positionChanged(Location location) {
        currLocation = location;
    }

    /**
     * The host picks the location and reports it back through addMarker.
     */
    private void startSelectLocation() {
        ((IssueDetailFragmentInteractionListener) getActivity()).onSelectLocation();
    }

    /**
     * Builds the descriptor for a PostBlob SOAP call: method, action, the images_url resource as
     * endpoint, the image counter, and parameters in order serviceToken, issueId, imageGuid and
     * byteArray. Any exception is logged and the descriptor built so far is returned, which is
     * null if construction itself failed.
     */
    public SoapObjectValues PushBlobObject(String issueId, String imageGuid, byte[] byteArray, Integer ImageCounter) {
        SoapObjectValues sov = null;
        try {
            sov = new SoapObjectValues(getActivity());
            sov.setMETHOD_NAME("PostBlob");
            sov.setSOAP_ACTION("http://service-host.example/blob/Blob/PostBlob");
            sov.setURL(getActivity().getString(R.string.images_url));
            sov.setImageCounter(ImageCounter);
            List<SoapParameters> lsp = new ArrayList<>();
            SoapParameters sp = new SoapParameters();
            sp.setNAME("serviceToken");
            sp.setTYPE("String");
            sp.setVALUE(getActivity().getString(R.string.service_token));
            lsp.add(sp);

            SoapParameters sp1 = new SoapParameters();
            sp1.setNAME("issueId");
            sp1.setTYPE("String");
            sp1.setVALUE(issueId);
            lsp.add(sp1);

            SoapParameters sp2 = new SoapParameters();
            sp2.setNAME("imageGuid");
            sp2.setTYPE("String");
            sp2.setVALUE(imageGuid);
            lsp.add(sp2);

            SoapParameters sp3 = new SoapParameters();
            sp3.setNAME("byteArray");
            // The "byte[]" type tag makes ActionSoapObject send this value through the registered
            // base64 marshaller.
            sp3.setTYPE("byte[]");
            sp3.setVALUE(byteArray);
            lsp.add(sp3);

            sov.setSOAP_PARAMETERS(lsp);
        } catch (Exception e) {
            Log.e("TAG ", e.getMessage() + "\n" + e.getStackTrace());
        }
        return sov;
    }

    /**
     * Turns a SoapObjectValues descriptor into a SOAP 1.1 request, sends it over HTTP and returns
     * the response body as a string. Each parameter is mapped by its TYPE tag; tags not listed
     * below are skipped without notice. Errors from the call are swallowed, and when no body comes
     * back the outer catch leaves the result null.
     */
    private Object ActionSoapObject(SoapObjectValues soap) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request;
        List<SoapObject> soapObjectValues;
        Object response = null;
        try {
            soapObjectValues = new ArrayList<>();
            request = new SoapObject(soap.getNAMESPACE(), soap.getMETHOD_NAME());

            // Registering MarshalBase64 on the envelope lets byte arrays be written as base64
            // text.
            MarshalBase64 marshal = new MarshalBase64();
            marshal.register(envelope);

            if (soap.getSOAP_PARAMETERS() != null) {
                for (int i = 0; i < soap.getSOAP_PARAMETERS().size(); i++) {
                    // "String", "Integer" and "Long" values are cast to their Java types, so a
                    // value of another type throws ClassCastException and the outer catch returns
                    // null.
                    if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("String")) {
                        request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), (String) soap.getSOAP_PARAMETERS().get(i).getVALUE());

                    } else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("hex")) {
                        PropertyInfo p3 = new PropertyInfo();
                        p3.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
                        p3.setType("class java.lang.String");
                        p3.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());
                        request.addProperty(p3);
                    } else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("AppUser")) {
                        request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), soap.getSOAP_PARAMETERS().get(i).getVALUE());

                    } else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("base64")) {
                        PropertyInfo p2 = new PropertyInfo();
                        p2.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
                        p2.setType("class java.lang.String");
                        p2.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());
                        request.addProperty(p2);
                    } else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("Integer")) {
                        request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), (Integer) soap.getSOAP_PARAMETERS().get(i).getVALUE());
                    } else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("Long")) {
                        request.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), (Long) soap.getSOAP_PARAMETERS().get(i).getVALUE());
                    } else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("byte[]")) {
                        PropertyInfo p1 = new PropertyInfo();
                        p1.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
                        p1.setType(MarshalBase64.BYTE_ARRAY_CLASS);
                        p1.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());
                        request.addProperty(p1);
                    }
                }
            }

            // Selects ksoap2's .NET-compatible serialisation for the service.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

            HttpTransportSE androidHttpTransport = new HttpTransportSE(soap.getURL());
            try {
                // A failed call is ignored here; the result then depends on whatever bodyIn holds
                // afterwards.
                androidHttpTransport.call(soap.getSOAP_ACTION(), envelope);
            } catch (Exception e1) {
                e1.getMessage();
            }
            response = envelope.bodyIn.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * Redraws the three slots. For a new issue with the enableBestImageQuality resource set, each
     * slot is decoded again from its file at full resolution; otherwise the in-memory bitmaps are
     * used. Slots past the current count keep whatever they showed before.
     */
    private void refreshPhotos() {
        if (getResources().getBoolean(R.bool.enableBestImageQuality) && currentIssue == null) {
            if (imageFiles.size() > 0) {
                ivOne.setImageBitmap(BitmapFactory.decodeFile(imageFiles.get(0).getAbsolutePath()));
                if (imageFiles.size() > 1) {
                    ivTwo.setImageBitmap(BitmapFactory.decodeFile(imageFiles.get(1).getAbsolutePath()));
                }
                if (imageFiles.size() > 2) {
                    ivThree.setImageBitmap(BitmapFactory.decodeFile(imageFiles.get(2).getAbsolutePath()));
                }
            }
        } else {
            if (images.size() > 0) {
                ivOne.setImageBitmap(images.get(0));
                if (images.size() > 1) {
                    ivTwo.setImageBitmap(images.get(1));
                }
                if (images.size() > 2) {
                    ivThree.setImageBitmap(images.get(2));
                }
            }
        }
    }

    /**
     * Shows the progress bar and disables every action button while a task runs, so a second
     * submit cannot start; INVISIBLE keeps the bar's layout space.
     */
    private void setLoading(boolean b) {
        pbIssueDetail.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        fabAccept.setEnabled(!b);
        fabDelete.setEnabled(!b);
        fabRate.setEnabled(!b);
        fabIssueInvalid.setEnabled(!b);
        fabIssueResolved.setEnabled(!b);
        fabEdit.setEnabled(!b);

    }

    /**
     * Fetches the map asynchronously, only while mMap is still null, so later calls do nothing and
     * their callback is not registered. The location layer and the load callback are attached only
     * when fine or coarse location is granted; without either, the callback's drawing or region
     * lookup never runs.
     */
    private void setUpMapIfNeeded(final GoogleMap.OnMapLoadedCallback onmapLoadedCallback) {
        if (mMap == null) {

            SupportMapFragment m = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.smallMap));
            m.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);

                        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                // The first fix for a new report, when no position is known yet,
                                // centres the camera; later fixes only update currLocation.
                                if(currLocation==null&&isCurrLocation) {
                                    zoomToFitEasy(location);
                                }
                                currLocation = location;
                            }
                        });
                        mMap.setOnMapLoadedCallback(onmapLoadedCallback);
                    }
                }
            });
        }
    }

    /**
     * Centres on the position at fixed zoom 12; mMap must already be set.
     */
    private void zoomToFitEasy(Location location) {
        CameraUpdate cu = CameraUpdateFactory
                .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12f);
        mMap.moveCamera(cu);
    }

    /**
     * Redraws the map with one marker for the issue, titled "SR" plus the id (id 42 gives "SR42")
     * with the description as snippet. With exactly one marker, zoomToFit takes its fixed-zoom
     * branch.
     */
    private void refreshMap(Issue issue) {
        if (mMap == null)
            return;
        mMap.clear();
        List<Marker> markers = new ArrayList<>();
        Bitmap b = Utils.resize(R.drawable.pin_placeholder, 50, getActivity());
        BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.fromBitmap(b);
        Marker myMarker;
        myMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(issue.getLatitude(), issue.getLongitude()))
                .title("SR" + issue.getId().toString())
                .snippet(issue.getDescription())
                .icon(bitmapMarker));
        loadPinImage(issue.getCategoryId(), myMarker);
        markers.add(myMarker);
        if (markers != null && markers.size() > 0 || isCurrLocation) {
            zoomToFit(markers);
        }
    }

    /**
     * Swaps a marker's placeholder icon for the category's pin image, downloaded with Picasso when
     * the pin URL is non-empty; a failed category lookup is only logged and the placeholder stays.
     */
    private void loadPinImage(int categoryId, Marker marker) {
        try {
            Category category = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getCategoryById(categoryId);
            if (category.getmPinUrl() != null && !category.getmPinUrl().equals("")) {
                Target target = new PoiTarget(marker);
                Picasso.with(getActivity()).load(category.getmPinUrl()).into(target);
            }
        } catch (RepositoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picasso target that sets a downloaded bitmap, scaled to 50dp, as the icon of one marker; a
     * failed load keeps the placeholder.
     */
    class PoiTarget implements com.squareup.picasso.Target {
        private Marker m;

        public PoiTarget(Marker m) {
            this.m = m;
        }

        @Override
        public void onBitmapLoaded(android.graphics.Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            // The download can finish after the fragment is gone, so the icon is changed only
            // while it is still active.
            if (isActive()) {
                Bitmap resizedBitmap = Utils.resizeBitmap(bitmap, Utils.getPixelsForDP(getActivity(), 50));
                m.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Moves the camera to show the given markers plus, for a new report, the user's position. A
     * single marker gets fixed zoom 12 on that marker; otherwise the camera fits the bounds with
     * 100 pixels of padding. The builder needs at least one point, because
     * LatLngBounds.Builder.build() throws when nothing was included.
     */
    private void zoomToFit(List<Marker> mapMarkers) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        if (mapMarkers != null && mapMarkers.size() > 0)
            for (Marker m : mapMarkers) {
                b.include(new LatLng(m.getPosition().latitude, m.getPosition().longitude));
            }
        if (mMap != null && mMap.getMyLocation() != null && isCurrLocation) {
            b.include(new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
        }
        LatLngBounds bounds = b.build();

        if (mapMarkers != null && mapMarkers.size() == 1) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mapMarkers.get(0).getPosition().latitude, mapMarkers.get(0).getPosition().longitude), 12f);
            mMap.moveCamera(cu);
        } else {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
            mMap.moveCamera(cu);
        }
    }

    /**
     * Spinner adapter for regions that shows each region's name; every call creates a new
     * TextView, black in the closed spinner and white with 15sp text and 8dp padding in the
     * drop-down.
     */
    private class LocationSpinnerArrayAdapter extends ArrayAdapter<com.obvetra.soa.model.entities.Location> {

        private final Context context;
        List<com.obvetra.soa.model.entities.Location> values = null;

        public LocationSpinnerArrayAdapter(Context context, int textViewResourceId, List<com.obvetra.soa.model.entities.Location> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;

            this.values = objects;
        }

        // This is for the "passive" state of the spinner
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);

            label.setText(values.get(position).getName());


            return label;
        }

        /**
         * Linear search by id; returns null when no region matches.
         */
        public com.obvetra.soa.model.entities.Location getLocationForId(int locationId) {
            for (com.obvetra.soa.model.entities.Location location : values) {
                if (location.getId() == locationId) {
                    return location;
                }
            }
            return null;
        }

        // And here is when the "chooser" is popped up
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setText(values.get(position).getName());
            label.setTextSize(15);
            int dps = Utils.getPixelsForDP(getActivity(), 8);
            label.setPadding(dps, dps, dps, dps);

            return label;
        }
    }

    /**
     * Spinner adapter for sub-categories, built like the region adapter but showing each
     * sub-category's description.
     */
    private class SpinnerArrayAdapter extends ArrayAdapter<SubCategory> {

        private final Context context;
        List<SubCategory> values = null;

        public SpinnerArrayAdapter(Context context, int textViewResourceId, List<SubCategory> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;

            this.values = objects;
        }

        // This is for the "passive" state of the spinner
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.BLACK);

            label.setText(values.get(position).getDescription());


            return label;
        }

        /**
         * Linear search by id, used to preselect an existing issue's sub-category; returns null
         * when none matches so the caller keeps the default selection.
         */
        public SubCategory getSubCategoryForId(int subCategoryId) {
            for (SubCategory subCategory : values) {
                if (subCategory.getId() == subCategoryId) {
                    return subCategory;
                }
            }
            return null;
        }

        // And here is when the "chooser" is popped up
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setText(values.get(position).getDescription());
            label.setTextSize(15);
            int dps = Utils.getPixelsForDP(getActivity(), 8);
            label.setPadding(dps, dps, dps, dps);

            return label;
        }
    }

    /**
     * Loads an issue's attachment images in the background and shows them in the photo slots.
     */
    public class GetIssueAttachments extends AsyncTask<AppUser, Void, AsyncResult<List<Bitmap>>> {

        private final int issueId;

        public GetIssueAttachments(int issueid) {
            this.issueId = issueid;
        }

        @Override
        protected AsyncResult<List<Bitmap>> doInBackground(AppUser... urls) {
            AsyncResult<List<Bitmap>> input;

            try {
                DependencyFactory dependencyFactory = DependencyFactory.getInstance(getActivity());
                ImageCache imageCache = dependencyFactory.getImageCache();
                List<IssueAttachment> issueAttachments = dependencyFactory.getIssueRepository().getIssueAttachments(issueId);
                List<Bitmap> bitmaps = new ArrayList<>();
                for (IssueAttachment issueAttachment : issueAttachments) {
                    Bitmap bitmap = imageCache.getImage(issueAttachment.getAttachmentUrl());
                    if (bitmap != null)
                        bitmaps.add(bitmap);
                }

                input = new AsyncResult<>(bitmaps);
            } catch (GatewayException e) {
                e.printStackTrace();
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<Bitmap>> result) {
            if (isActive()) {
                setLoading(false);
                // The photo card is hidden first and shown again only when at least one image
                // arrived, so an empty result or an error leaves it hidden.
                cvImages.setVisibility(View.GONE);

                if (result.getError() != null) {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                } else if (result.getResult().size() > 0 && result.getResult().get(0) != null) {
                    // Loaded images replace the slot list and newBitmaps is reset, so server
                    // images are not uploaded again by a later update.
                    newBitmaps = new ArrayList<>();

                    images = result.getResult();
                    cvImages.setVisibility(View.VISIBLE);
                    refreshPhotos();
                }
            }
        }
    }

    /**
     * Looks up the regions that contain a point, for the current user, and fills the region
     * spinner.
     */
    public class GetRegions extends AsyncTask<AppUser, Void, AsyncResult<GetLocationsResponse>> {
        private final LatLng location;

        public GetRegions(LatLng location) {
            this.location = location;
        }

        @Override
        protected AsyncResult<GetLocationsResponse> doInBackground(AppUser... urls) {
            AsyncResult<GetLocationsResponse> input;

            try {
                GetLocationsResponse getLocationResponse = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getLocations(tblAppUser.getAppUser().getGuid(), location.latitude, location.longitude);

                input = new AsyncResult<>(getLocationResponse);
            } catch (GatewayException e) {
                e.printStackTrace();
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<GetLocationsResponse> result) {
            if (isActive()) {

                if (result.getError() != null) {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                } else if (result.getResult() != null) {
                    // The permission notice is shown only when the response's Permission flag is
                    // false.
                    rlPermission.setVisibility(View.GONE);

                    if (!result.getResult().Permission) {
                        rlPermission.setVisibility(View.VISIBLE);
                    }

                    // A non-empty region list shows the card with a fresh adapter; an empty list
                    // leaves the card's visibility as it was.
                    if (result.getResult().getRegions().size() > 0) {
                        final List<com.obvetra.soa.model.entities.Location> locations = result.getResult().getRegions();
                        cvRegions.setVisibility(View.VISIBLE);
                        LocationSpinnerArrayAdapter spinnerArrayAdapter = new LocationSpinnerArrayAdapter(getActivity(), R.layout.spinner_item, locations);
                        spRegions.setAdapter(spinnerArrayAdapter);
                        // Preselects the region stored on the issue; with id 0 or no match the
                        // spinner keeps its first entry.
                        if (currLocId != 0) {
                            for (com.obvetra.soa.model.entities.Location location : locations) {
                                if (location.getId() == currLocId) {
                                    spRegions.setSelection(locations.indexOf(location));
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // A response with no result hides the region card.
                    cvRegions.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Deletes the issue for the current user; any exception becomes an error result shown as an
     * alert, and success hands control to the host's onIssueDeleted.
     */
    public class DeleteIssueTask extends AsyncTask<Issue, Void, AsyncResult<DeleteIssueResponse>> {

        private final int issueId;

        public DeleteIssueTask(int issueId) {
            this.issueId = issueId;
        }

        @Override
        protected AsyncResult<DeleteIssueResponse> doInBackground(Issue... urls) {
            AsyncResult<DeleteIssueResponse> input;

            try {
                DeleteIssueResponse deleteIssueResponse = DependencyFactory.getInstance(getActivity()).getIssueRepository().deleteIssue(tblAppUser.getAppUser().getGuid(), issueId);
                input = new AsyncResult<>(deleteIssueResponse);
            } catch (Exception e) {
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<DeleteIssueResponse> result) {
            if (isActive()) {
                setLoading(false);
                // setLoading(false) runs before the outcome is checked, so the buttons are enabled
                // again whether or not the delete worked.
                if (result.getError() == null) {
                    ((IssueDetailFragmentInteractionListener) getActivity()).onIssueDeleted();

                } else {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                }
            }
        }
    }

    /**
     * Sends a flag of the given type for the issue; any exception becomes an error result.
     */
    public class FlagIssueTask extends AsyncTask<Issue, Void, AsyncResult<FlagIssueResponse>> {

        private final int issueId;
        private final int flagId;

        public FlagIssueTask(int issueId, int flagId) {
            this.issueId = issueId;
            this.flagId = flagId;
        }

        @Override
        protected AsyncResult<FlagIssueResponse> doInBackground(Issue... urls) {
            AsyncResult<FlagIssueResponse> input;

            try {
                FlagIssueResponse flagIssueResponse = DependencyFactory.getInstance(getActivity()).getIssueRepository().flagIssue(issueId, tblAppUser.getAppUser().getGuid(), flagId);
                input = new AsyncResult<>(flagIssueResponse);
            } catch (Exception e) {
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<FlagIssueResponse> result) {
            if (isActive()) {
                setLoading(false);
                // Leaves edit mode and shows a confirmation or the error; the action buttons stay
                // as they were, since the status is not fetched again here.
                setIsEditMode(false);

                if (result.getError() == null) {
                    Crouton.showText(getActivity(), "Issue flagged", CitrepStyle.CONFIRM, R.id.flIssueDetail);
                } else {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                }
            }
        }
    }

    /**
     * Saves edits to an existing issue, then uploads the photos added in this session.
     */
    public class UpdateIssueTask extends AsyncTask<Issue, Void, AsyncResult<NewIssueResponse>> {

        private final int locationId;
        private final int subCatId;
        private final int issueId;
        private final String description;
        private final double lat;
        private final double lon;
        private final int catId;
        private final Date created;

        public UpdateIssueTask(int locationId, int subCatId, int issueId, String description, double lat, double lon, int catId, Date created) {
            this.locationId = locationId;
            this.subCatId = subCatId;
            this.issueId = issueId;
            this.description = description;
            this.lat = lat;
            this.lon = lon;
            this.catId = catId;
            this.created = created;
        }

        @Override
        protected AsyncResult<NewIssueResponse> doInBackground(Issue... urls) {
            AsyncResult<NewIssueResponse> input;

            try {
                NewIssueResponse newIssueResponse = DependencyFactory.getInstance(getActivity()).getIssueRepository().updateIssue(issueId, tblAppUser.getAppUser().getId(), tblAppUser.getAppUser().getGuid(), description, lat,
                        lon, created, catId, subCatId, locationId, null);

                if (images.size() > 0) {
                    int i = 0;
                    for (Bitmap bitmap : images) {
                        // Only bitmaps also found in newBitmaps are uploaded, so attachments
                        // already on the server are skipped.
                        if (newBitmaps.contains(bitmap)) {
                            // Portrait images get request width 640 and others 480: a bitmap 3000
                            // wide and 4000 high gives 640. Each is recompressed at quality 70 and
                            // sent base64-encoded under a new GUID.
                            int requestWidth = bitmap.getHeight() > bitmap.getWidth() ? 640 : 480;

                            byte[] uploadImage = ImageUtil.resizeImage(bitmap, requestWidth, 70);

                            DependencyFactory.getInstance(getActivity()).getIssueRepository().uploadImage(ListImageData.newGuid(), Utils.encodeTobase64(uploadImage), issueId);
                        }
                        i++;
                    }
                }

                // Cleared after all uploads so a second save does not send the same photos again.
                newBitmaps = new ArrayList<>();
                input = new AsyncResult<>(newIssueResponse);
            } catch (Exception e) {
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<NewIssueResponse> result) {
            if (isActive()) {
                setLoading(false);
                setIsEditMode(false);

                // Success goes to the host's onIssueChanged; failures are shown as alerts in this
                // screen.
                if (result.getError() == null) {
                    ((IssueDetailFragmentInteractionListener) getActivity()).onIssueChanged();
                } else {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                }
            }
        }
    }

    /**
     * Creates a new issue, then uploads every photo in the slots to the id the server returned.
     */
    public class CaptureIssueTask extends AsyncTask<Issue, Void, AsyncResult<NewIssueResponse>> {

        private final int locationId;
        private final int subCatId;
        private final int userId;
        private final String description;
        private final double lat;
        private final double lon;
        private final int catId;
        private final Date created;

        public CaptureIssueTask(int locationId, int subCatId, int userId, String description, double lat, double lon, int catId, Date created) {
            this.locationId = locationId;
            this.subCatId = subCatId;
            this.userId = userId;
            this.description = description;
            this.lat = lat;
            this.lon = lon;
            this.catId = catId;
            this.created = created;
        }

        @Override
        protected AsyncResult<NewIssueResponse> doInBackground(Issue... urls) {
            AsyncResult<NewIssueResponse> input;

            try {
                // Only RepositoryException and NoConnectionException become error results; the
                // issue is created before any upload, so an upload failure still leaves the issue
                // on the server.
                NewIssueResponse newIssueResponse = DependencyFactory.getInstance(getActivity()).getIssueRepository().captureIssue(userId, tblAppUser.getAppUser().getGuid(), description, lat, lon, created, catId, subCatId, locationId, null, null);

                if (images.size() > 0) {
                    int i = 0;
                    for (Bitmap bitmap : images) {
                        int requestWidth = bitmap.getHeight() > bitmap.getWidth() ? 640 : 480;

                        // Same width rule as the update task (640 for portrait, 480 otherwise) but
                        // at quality 10, sent to the new issue's SRID.
                        byte[] uploadImage = ImageUtil.resizeImage(bitmap, requestWidth, 10);

                        DependencyFactory.getInstance(getActivity()).getIssueRepository().uploadImage(ListImageData.newGuid(), Utils.encodeTobase64(uploadImage), newIssueResponse.getSRID());
                        i++;
                    }
                }
                input = new AsyncResult<>(newIssueResponse);
            } catch (RepositoryException e) {
                e.printStackTrace();
                input = new AsyncResult<>(e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<NewIssueResponse> result) {
            if (isActive()) {
                setLoading(false);
                if (result.getError() == null) {

                    // On success a dialog that cannot be dismissed by back or outside touch shows
                    // the reference number, and its OK button finishes the activity.
                    new MaterialDialog.Builder(getActivity())
                            .title("Issue Submitted Successfully")
                            .content("Reference number is " + result.getResult().getSRID())
                            .positiveText("OK")
                            .cancelable(false)
                            .positiveColorRes(R.color.white)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    getActivity().finish();
                                }
                            })
                            .canceledOnTouchOutside(false)
                            .show();
                } else {
                    // Without a connection the error is toasted and the screen closes; other
                    // errors are shown as alerts and the user stays to try again.
                    if (result.getError() instanceof NoConnectionException) {
                        Toast.makeText(getActivity(), result.getError().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                    }
                }
            }
        }
    }

    /**
     * Fetches an issue's status transactions and renders them as the history list.
     */
    public class GetIssueTransactions extends AsyncTask<Void, Void, AsyncResult<List<IssueStatusV2>>> {

        private final int issueId;

        public GetIssueTransactions(int issueId) {
            this.issueId = issueId;
        }

        @Override
        protected AsyncResult<List<IssueStatusV2>> doInBackground(Void... thisVoid) {
            AsyncResult<List<IssueStatusV2>> input;

            try {
                IssueStatusResponse issueStatusResponse = DependencyFactory
                        .getInstance(getActivity()).getIssueRepository()
                        .getIssueTransactions(issueId);

                // Any exception during the fetch becomes an error result.
                input = new AsyncResult<>(issueStatusResponse.Statuses);
            } catch (Exception e) {
                input = new AsyncResult<>(e);
            }
            return input;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<IssueStatusV2>> result) {
            if (isActive()) {
                if (result.getError() == null) {
                    // Success enables the history card and renders the list; on error the card is
                    // hidden and an alert is shown.
                    cvStatusHistory.setEnabled(true);
                    refreshStatusList(result.getResult());
                } else {
                    cvStatusHistory.setVisibility(View.GONE);
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, R.id.flIssueDetail);
                }
            }
        }
    }
}
