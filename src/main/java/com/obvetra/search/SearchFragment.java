/*
 * Shows a list of regions for the user to pick from and hands the picked region back to the
 * hosting activity. When the view is created, a GetRegions task loads all regions in the
 * background and shows a progress bar until it finishes. On success the task stores the list in
 * regionCache and runs onSearch with the host's current query. onSearch filters the cache and
 * passes the result to refreshList, which rebuilds the list adapter. A tap puts the region as JSON
 * in the activity result and closes the activity.
 */
package com.obvetra.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.model.AsyncResult;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Region;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the {@link SearchFragment#newInstance}
 * factory method to create an instance of this fragment.
 *
 */
public class SearchFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * The host activity must implement this, since onAttach casts to it; textToSearch is asked for
     * the query once the regions have loaded.
     */
    public interface SearchInteractionListener {
        public String textToSearch();
    }

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach; GetRegions.onPostExecute reads it, so a load
     * finishing after detach relies on the isActive guard.
     */
    private SearchInteractionListener mListener;

    /**
     * Replaced by refreshList each time it gets a non-empty list; the click listener maps a tapped
     * position back to a Region through it.
     */
    private ArrayAdapter<Region> locationAdapter;
    private TextView tvNoResults;
    private ProgressBar pbSearch;
    private ListView lvSearchItems;

    /**
     * Full region list from the last successful load; it stays null until then, so onSearch does
     * nothing before the data arrives.
     */
    private List<Region> regionCache;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument bundle so they are restored by onCreate, including
        // when the system recreates the fragment.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        this.tvNoResults = (TextView)view.findViewById(R.id.tvNoResults);
        this.pbSearch = (ProgressBar)view.findViewById(R.id.pbSearch);
        this.lvSearchItems = (ListView)view.findViewById(R.id.lvSearch);

        // The position indexes locationAdapter, which is the adapter currently set on the list, so
        // it matches what the user sees after filtering.
        this.lvSearchItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Region r = locationAdapter.getItem(position);
                Intent i = new Intent();
                // The region is sent as a Gson JSON string under the "region" key, so the receiver
                // must parse it back with Gson.
                i.putExtra("region", new Gson().toJson(r));
                SearchFragment.this.getActivity().setResult(Activity.RESULT_OK, i);
                SearchFragment.this.getActivity().finish();
            }
        });
        // The progress bar stays visible until GetRegions.onPostExecute hides it; a new load
        // starts every time the view is created.
        this.pbSearch.setVisibility(View.VISIBLE);
        TaskHelper.execute(new GetRegions());
        return view;
    }

    public void onRegionAdd(Region region){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement SearchInteractionListener, attaching fails at once
            // instead of later in onPostExecute.
            mListener = (SearchInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * text must not be null, because its length is read. With three or more characters it keeps
     * regions whose description contains the text, ignoring case, so "ath" matches "Athens".
     * Shorter text such as "at" shows the whole cache.
     */
    public void onSearch(String text){
        List<Region> filtered = new ArrayList<Region>();
        if(this.regionCache != null){
            if(text.length() > 2){
                for(Region r : this.regionCache){
                    if(r.getDescription().toLowerCase().contains(text.toLowerCase())
                            && text.length() > 2){
                        filtered.add(r);
                    }
                }
                this.refreshList(filtered);
            }else{
                this.refreshList(this.regionCache);
            }
        }
    }

    /**
     * The non-empty list is copied before it is wrapped, because ArrayAdapter uses the given list
     * as its own storage. A later clear() then empties only the copy and never regionCache.
     */
    private void refreshList(List<Region> filtered){
        // The "no results" label is hidden first and shown again only in the empty branch below.
        this.tvNoResults.setVisibility(View.INVISIBLE);
        if(filtered != null  && filtered.size() > 0){
            List<Region> updateList = new ArrayList<Region>();
            updateList.addAll(filtered);
            this.locationAdapter = new ArrayAdapter<Region>(getActivity(), R.layout.citrep_list_item, updateList);
            this.lvSearchItems.setAdapter(this.locationAdapter);
        }else {
            // A null or empty result empties the existing adapter instead of replacing it; before
            // any adapter exists there is nothing to clear.
            if(this.locationAdapter != null) {
                this.locationAdapter.clear();
                this.locationAdapter.notifyDataSetChanged();
            }
            this.tvNoResults.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fetches regions through the category repository from DependencyFactory on a background
     * thread; it ignores the AppUser parameters.
     */
    public class GetRegions extends AsyncTask<AppUser, Void, AsyncResult<List<Region>>> {

        @Override
        protected AsyncResult<List<Region>> doInBackground(AppUser... params) {
            AsyncResult<List<Region>> result = null;
            try {
                // A GatewayException is wrapped in the result so onPostExecute can tell failure
                // from data; other exceptions are not caught here.
                List<Region> regions = DependencyFactory.getInstance(SearchFragment.this.getActivity()).getCategoryRepository().getRegions(true);
                result = new AsyncResult<List<Region>>(regions);
            } catch (GatewayException e) {
                e.printStackTrace();
                result = new AsyncResult<List<Region>>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<List<Region>> result) {
            // Skips every view update when isActive is false, so a fragment that has gone away is
            // not touched.
            if(SearchFragment.this.isActive()) {
                SearchFragment.this.pbSearch.setVisibility(View.INVISIBLE);
                if (result.getError() != null) {
                    // On failure the cache is left unchanged and the error's localized message is
                    // shown as an alert Crouton.
                    Crouton.showText(SearchFragment.this.getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
                } else {
                    SearchFragment.this.regionCache = result.getResult();
                    // Runs the host's current query at once, so the first list shown is already
                    // filtered.
                    SearchFragment.this.onSearch(SearchFragment.this.mListener.textToSearch());
                }
            }
        }

    }



}
