/*
 * Shows the user's area subscriptions in a RecyclerView and lets them open one, add one, or
 * unsubscribe several at once. The GetWatchlists background task loads the list, and only a
 * non-empty result creates the adapter that the tap handlers, the bin button and setEditMode later
 * use. A tap opens WatchlistActivity with the subscription serialized to JSON. A long press
 * switches to a multi-select edit mode, in which taps toggle rows and the bin removes the chosen
 * rows, sends one UnsubscribeWatchlists call and reloads on success. Child screens are started
 * through the host activity, so their results reach the activity rather than this fragment.
 */
package com.obvetra.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AreaSubscription;
import com.obvetra.model.AsyncResult;
import com.obvetra.repository.UserRegion;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.GeoLocation;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ManageWatchlistFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ManageWatchlistFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManageWatchlistFragment extends BaseFragment implements RecyclerView.OnItemTouchListener {
    /**
     * Request codes handed to the host activity's startActivityForResult: the current-location
     * card and the add button both use REQUEST_ADD_WATCHLIST, and opening a subscription uses
     * REQUEST_MANAGEWATCHLIST.
     */
    public static final int REQUEST_ADD_REGION = 571;
    public static final int REQUEST_ADD_WATCHLIST = 112;
    public static final int REQUEST_MANAGEWATCHLIST = 423;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Visible only in edit mode, in place of tvWatchlistTop; tvTitleTop receives the selection
     * count from refreshTitle.
     */
    private LinearLayout llWatchlistTop;
    private TextView tvTitleTop;
    private TextView tvWatchlistTop;
    private FrameLayout flTopBin;
    private FrameLayout flEditModeDone;
    private RecyclerView rvWatchlist;
    private FloatingActionButton fabAddWatchlist;
    private LinearLayout llNoWatchlists;

    private ArrayAdapter<Region> locationAdapter;
    private ManageWatchlistFragmentInteractionListener mListener;
    /**
     * Null until GetWatchlists returns a non-empty list, and replaced by a new instance on every
     * such load.
     */
    private WatchlistRecyclerViewAdapter adapter;
    private FrameLayout manageWatchlist;
    private ProgressBar pbWatchlist;

    /**
     * Set from outside through setCurrentPosition; while it is null, the current-location card
     * opens WatchlistActivity without coordinates.
     */
    private Location currentPosition = null;

    private List<Region> currentRegions;
    /**
     * Read by the gesture listener to choose between toggling a row and opening it, and by
     * WatchlistAdapter to choose a row layout.
     */
    private boolean editMode = false;
    /**
     * The list object from the latest successful load; the same object backs the adapter and is
     * serialized as the "watchlistList" extra.
     */
    private List<AreaSubscription> currUserRegionsList;
    private CardView cvCurrLocation;
    private GestureDetectorCompat gestureDetector;
    private Region selectedRegion;

    /**
     * Stores the flag before the isActive check, so the gesture listener sees the new mode even
     * when no view is updated. Dimming and disabling the card and the add button keep other
     * screens from being launched while rows are being selected. Leaving edit mode also clears the
     * adapter's selections.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if(isActive()) {
            cvCurrLocation.setEnabled(!editMode);
            fabAddWatchlist.setEnabled(!editMode);

            if (editMode) {
                llWatchlistTop.setVisibility(View.VISIBLE);
                tvWatchlistTop.setVisibility(View.GONE);
                cvCurrLocation.setAlpha(0.5F);
                fabAddWatchlist.setAlpha(0.5F);
            } else {
                adapter.clearSelections();
                llWatchlistTop.setVisibility(View.GONE);
                tvWatchlistTop.setVisibility(View.VISIBLE);
                cvCurrLocation.setAlpha(1F);
                fabAddWatchlist.setAlpha(1F);
            }
        }
    }

    public ManageWatchlistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ManageWatchlistFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ManageWatchlistFragment newInstance(String param1, String param2) {
        ManageWatchlistFragment fragment = new ManageWatchlistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor; both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_watchlist, container, false);

        // Used as the parent view for every Crouton message shown by the tasks below.
        manageWatchlist = (FrameLayout) view.findViewById(R.id.flMangeWatchlist);
        cvCurrLocation = (CardView) view.findViewById(R.id.cvCurrLocation);
        cvCurrLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WatchlistActivity.class);
                intent.putExtra("isCurrLocation", true);
                // The coordinate extras are absent when no position has been set, so the receiver
                // sees only "isCurrLocation".
                if (currentPosition != null) {
                    intent.putExtra("currLat", currentPosition.getLatitude());
                    intent.putExtra("currLon", currentPosition.getLongitude());
                }
                getActivity().startActivityForResult(intent, REQUEST_ADD_WATCHLIST);
            }
        });

        llWatchlistTop = (LinearLayout)view.findViewById(R.id.llWatchlistTop);
        tvTitleTop = (TextView) view.findViewById(R.id.tvTopTitle);
        tvWatchlistTop = (TextView)view.findViewById(R.id.tvWatchlistTop);
        flTopBin = (FrameLayout)view.findViewById(R.id.flTopBin);
        flTopBin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items are collected first and removed together afterwards, because removing
                // while walking the positions would shift later ones. For example, with positions
                // 1 and 3 selected, removing 1 first would make position 3 refer to the old item
                // 4. An empty selection does nothing and leaves edit mode on.
                List<Integer> selectedItems = adapter.getSelectedItems();

                if(selectedItems.size() > 0) {
                    List<AreaSubscription> userRegions = adapter.getItems();
                    List<AreaSubscription> toRemove = new ArrayList<>();
                    List<Integer> areaIds = new ArrayList<>();

                    for (int i = 0; i < selectedItems.size(); i++) {
                        AreaSubscription userRegion = adapter.getItem(selectedItems.get(i));
                        toRemove.add(userRegion);
                        areaIds.add(userRegion.getId());
                    }

                    userRegions.removeAll(toRemove);

                    // The progress bar is shown before the task starts, and UnsubscribeWatchlists
                    // hides it when it finishes.
                    setLoading(true);
                    TaskHelper.execute(new UnsubscribeWatchlists(areaIds));
                    setEditMode(false);
                }
            }
        });
        flEditModeDone = (FrameLayout)view.findViewById(R.id.flEditModeDone);
        flEditModeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
            }
        });

        fabAddWatchlist = (FloatingActionButton) view.findViewById(R.id.fabAddWatchlist);
        fabAddWatchlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddWatchlistActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_ADD_WATCHLIST);
            }
        });

        // A boolean resource can hide the add button entirely.
        if (!getResources().getBoolean(R.bool.enableAddWatchlist)) {
            fabAddWatchlist.setVisibility(View.GONE);
        }

        pbWatchlist = (ProgressBar) view.findViewById(R.id.pbManageWatchlist);
        rvWatchlist = (RecyclerView) view.findViewById(R.id.rvWatchlists);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        rvWatchlist.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not change with its adapter contents, so
        // item changes need no full relayout.
        rvWatchlist.setHasFixedSize(true);
        // The fragment itself receives every item touch and passes it to gestureDetector (see
        // onInterceptTouchEvent).
        rvWatchlist.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());
        llNoWatchlists = (LinearLayout)view.findViewById(R.id.llNoWatchlist);
        // The progress bar stays visible and the empty state stays hidden until the first load
        // finishes; a new load runs on every view creation.
        pbWatchlist.setVisibility(View.VISIBLE);
        llNoWatchlists.setVisibility(View.INVISIBLE);

        TaskHelper.execute(new GetWatchlists(false));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // activity.
            mListener = (ManageWatchlistFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ManageWatchlistFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only stores the location; it is read at the next click on the current-location card.
     */
    public void setCurrentPosition(Location currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Always returns false, so the RecyclerView keeps handling scrolling while the detector
        // still sees taps and long presses.
        gestureDetector.onTouchEvent(e);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Public reload that shows progress first, so the host can refresh the list after a child
     * screen reports a change.
     */
    public void refreshWatchlist() {
        setLoading(true);
        TaskHelper.execute(new GetWatchlists(true));
    }

    private void setLoading(boolean loading) {
        // INVISIBLE rather than GONE, so the bar keeps its layout space.
        pbWatchlist.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * ArrayAdapter over UserRegion that reuses rows through a ViewHolder tag. The layout is chosen
     * from editMode only when a row is first inflated, so a recycled row keeps the layout it was
     * created with.
     */
    private class WatchlistAdapter extends ArrayAdapter<UserRegion> {
        private Context mContext;
        private List<UserRegion> userRegions;

        public List<UserRegion> getUserRegions() {
            return userRegions;
        }

        public WatchlistAdapter(Context context, int resource, List<UserRegion> objects) {
            super(context, resource, objects);
            mContext = context;
            userRegions = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (editMode) {
                    rowView = inflater.inflate(R.layout.row_my_watchlists_edit, null);
                } else {
                    rowView = inflater.inflate(R.layout.row_my_watchlists, null);
                }

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tvNotificationMessage = (TextView)rowView.findViewById(R.id.tvNotificationMessage);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            UserRegion userRegion = userRegions.get(position);

            holder.tvNotificationMessage.setText(userRegion.getDescription());
            return rowView;
        }

        private void refreshList() {
            this.notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView tvNotificationMessage;
        }
    }

    private void toggleSelection(int idx) {
        adapter.toggleSelection(idx);
        refreshTitle();
    }

    /**
     * Uses the singular only for exactly one item; zero gives "0 selected items."
     */
    private void refreshTitle() {
        int count = adapter.getSelectedItemCount();

        if(count == 1){
            tvTitleTop.setText(count + " selected item.");
        } else {
            tvTitleTop.setText(count + " selected items.");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface ManageWatchlistFragmentInteractionListener {
        void onWatchlistItemSelected(UserRegion userRegion);
    }

    /**
     * Sends all chosen ids in one repository call. A GatewayException is wrapped in the
     * AsyncResult so that onPostExecute, on the UI thread, can report it.
     */
    public class UnsubscribeWatchlists extends AsyncTask<AppUser, Void, AsyncResult<ResponseBase>> {
        private final List<Integer> watchlistIds;

        public UnsubscribeWatchlists(List<Integer> unsubscribeWatchlist) {
            this.watchlistIds = unsubscribeWatchlist;
        }

        @Override
        protected AsyncResult<ResponseBase> doInBackground(AppUser... params) {
            AsyncResult<ResponseBase> result;

            try {
                ResponseBase responseBase = DependencyFactory.getInstance(getActivity()).getWatchlistRepository().unsubscribeSubscription(watchlistIds);
                result = new AsyncResult<>(responseBase);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<ResponseBase> result) {
            // A result that arrives while the fragment is inactive is dropped without touching
            // views. On failure only the error is shown; the list is reloaded from the server only
            // on success.
            if(isActive()) {
                setLoading(false);
                if (result.getError() != null) {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, manageWatchlist);
                } else {
                    Crouton.showText(getActivity(), "Successfully unsubscribed", CitrepStyle.CONFIRM, manageWatchlist);
                    TaskHelper.execute(new GetWatchlists(true));
                }
            }
        }
    }

    public class GetWatchlists extends AsyncTask<AppUser, Void, AsyncResult<List<AreaSubscription>>> {
        private final boolean force;

        public GetWatchlists(boolean force) {
            this.force = force;
        }

        /**
         * Fetches subscriptions on a background thread. Errors come back as an AsyncResult error
         * instead of a thrown exception.
         */
        @Override
        protected AsyncResult<List<AreaSubscription>> doInBackground(AppUser... params) {
            AsyncResult<List<AreaSubscription>> result;

            try {
                List<AreaSubscription> regions = DependencyFactory.getInstance(getActivity()).getWatchlistRepository().getUserAreaSubscriptions();
                result = new AsyncResult<>(regions);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<AreaSubscription>> result) {
            // Three outcomes: an error shows an alert and leaves the views unchanged; a non-empty
            // list installs a new adapter; a null or empty list shows the empty state, hides the
            // list and keeps the previous adapter.
            if(isActive()) {
                setLoading(false);
                if (result.getError() != null) {
                    Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT, manageWatchlist);
                }else if (result.getResult() != null && result.getResult().size() > 0) {
                    llNoWatchlists.setVisibility(View.INVISIBLE);
                    rvWatchlist.setVisibility(View.VISIBLE);

                    currUserRegionsList = result.getResult();
                    // A fresh adapter on each load also discards any earlier selection.
                    adapter = new WatchlistRecyclerViewAdapter(currUserRegionsList, getActivity());
                    rvWatchlist.setAdapter(adapter);
                } else {
                    llNoWatchlists.setVisibility(View.VISIBLE);
                    rvWatchlist.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            View view;
            // Null when the tap falls between or below rows; only a row whose root has the
            // list-item id reacts.
            if((view = rvWatchlist.findChildViewUnder(e.getX(), e.getY())) != null){
                if(view.getId() == R.id.llContainerListItem) {
                    int idx = rvWatchlist.getChildPosition(view);

                    if (editMode) {
                        toggleSelection(idx);
                    } else {
                        // In normal mode, sends the subscription, the whole list and the outline
                        // of the cached region with the same id to WatchlistActivity.
                        AreaSubscription data = adapter.getItem(idx);

                        Intent intent = new Intent(getActivity(), WatchlistActivity.class);
                        intent.putExtra("watchlist", new Gson().toJson(data));
                        if (currUserRegionsList != null) {
                            intent.putExtra("watchlistList", new Gson().toJson(currUserRegionsList));
                        }

                        List<Region> regions = DependencyFactory.getInstance(getActivity()).getDataCache().getRegions();

                        // Defaults to an empty list, so "currCoordinates" is always a JSON array
                        // ("[]" when the cache is null or holds no matching id). If several
                        // regions share the id, the last match wins.
                        List<GeoLocation> coordinates = new ArrayList<>();

                        if (regions != null) {
                            for (Region region : regions) {
                                if (region.getId() == data.getId()) {
                                    coordinates = region.getGeoLocationList();
                                }
                            }
                        }

                        intent.putExtra("currCoordinates", new Gson().toJson(coordinates));

                        if (currUserRegionsList != null) {
                            intent.putExtra("watchlistList", new Gson().toJson(currUserRegionsList));
                        }

                        getActivity().startActivityForResult(intent, REQUEST_MANAGEWATCHLIST);
                    }
                }
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            View view = rvWatchlist.findChildViewUnder(e.getX(), e.getY());

            // In edit mode a long press anywhere leaves edit mode. Otherwise the row is selected
            // before edit mode is switched on, so the title already shows "1 selected item." when
            // the top bar appears.
            if (editMode) {
                setEditMode(false);
            } else if (view != null) {
                // A press below the last row selects nothing.
                int idx = rvWatchlist.getChildPosition(view);
                toggleSelection(idx);
                setEditMode(true);
                super.onLongPress(e);
            }
        }
    }
}
