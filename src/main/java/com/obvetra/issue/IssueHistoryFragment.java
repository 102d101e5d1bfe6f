/*
 * Shows the stored app user's reported issues in a list and opens a detail screen for the tapped
 * one. Building the view shows the progress bar and starts GetStatusses; only if that succeeds
 * does it start JsonWebServiceActionGetHistory for the user's GUID. The history result fills an
 * IssueAdapter and is also converted into Transporter.mHistoryList, which the click handler
 * indexes by row position. refreshPage skips the status step and reruns only the history fetch.
 * Both tasks stop in onPostExecute once the fragment is no longer active.
 */
package com.obvetra.issue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvetra.BaseFragment;
import com.obvetra.CitrepStyle;
import com.obvetra.DependencyFactory;
import com.obvetra.TaskHelper;
import com.obvetra.citizen.reporting.R;
import com.obvetra.common.Transporter;
import com.obvetra.model.AsyncResult;
import com.obvetra.model.issue.Issue;
import com.obvetra.repository.CategoryRepository;
import com.obvetra.repository.ImageCache;
import com.obvetra.repository.RepositoryException;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.Status;
import com.obvetra.sqlite.table.tblAppUser;
import com.obvetra.sqlite.table.tblIssue;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IssueHistoryFragment extends BaseFragment {

    /**
     * Mirrors whether pbHistory is visible; written only through setLoading and read through
     * isLoading.
     */
    private boolean loading;
    private IssueAdapter adapter;
    private ListView lvIssueHistory;
    private ProgressBar pbHistory;
    private TextView tvNoIssues;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public IssueHistoryFragment() {
        // Required empty public constructor
    }


    /**
     * Packs both strings into the arguments bundle so they survive the fragment being recreated;
     * onCreate reads them back under the same keys.
     */
    public static IssueHistoryFragment newInstance(String param1, String param2) {
        IssueHistoryFragment fragment = new IssueHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_issue_history, container, false);
        tvNoIssues = (TextView) view.findViewById(R.id.tvNoIssues);
        lvIssueHistory = (ListView) view.findViewById(R.id.lvIssueHistory);
        pbHistory = (ProgressBar) view.findViewById(R.id.pbHistory);

        // Load data
        setLoading(true);
        // Starts the two-step load. The progress bar shown just before is hidden by whichever step
        // ends the chain: the history task on completion, or GetStatusses on failure.
        TaskHelper.execute(new GetStatusses());


        lvIssueHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  public void onItemClick(AdapterView<?> parent, final View view,
                                                                          int position, long id) {
                                                      try {
                                                          // Position and issue are read from the shared
                                                          // Transporter.mHistoryList rather than the adapter,
                                                          // so that list must hold the same rows in the same
                                                          // order as the ListView.
                                                          Transporter.setPosition(position);
                                                          tblIssue issue = Transporter.mHistoryList.get(position);
                                                          Transporter.setIssue(issue);

                                                          // The category lookup runs synchronously on the UI
                                                          // thread before the detail screen opens.
                                                          Category category = DependencyFactory.getInstance(getActivity()).getCategoryRepository().getCategoryById(issue.getCategoryId());
                                                          Transporter.setCategory(category);

                                                          Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
                                                          // The issue travels as Gson JSON under "issue", so
                                                          // the receiver must parse it with matching field
                                                          // names. The request is started on the activity, so
                                                          // ISSUE_DETAIL goes to the activity's
                                                          // onActivityResult, not to this fragment.
                                                          intent.putExtra("issue", new Gson().toJson(issue));
                                                          getActivity().startActivityForResult(intent, IssueDetailActivity.ISSUE_DETAIL);
                                                          System.gc();
                                                      } catch (Exception e) {
                                                          // Any exception from the steps above lands here and
                                                          // shows this alert instead of opening the issue, for
                                                          // example a position outside
                                                          // Transporter.mHistoryList or a failed category
                                                          // lookup.
                                                          Crouton.showText(getActivity(), "There was a problem opening this issue", CitrepStyle.ALERT);
                                                      }
                                                  }
                                              }
        );

        return view;
    }

    /**
     * Touches pbHistory through setLoading, so it may only be called after onCreateView has run;
     * before that pbHistory is null.
     */
    public void refreshPage(){
        setLoading(true);
        TaskHelper.execute(
                new JsonWebServiceActionGetHistory(
                        tblAppUser.getAppUser().getGuid()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * doInBackground reads only the GUID given to the constructor, not its AppUser varargs, so the
     * task can run with no execute arguments.
     */
    public class JsonWebServiceActionGetHistory extends AsyncTask<AppUser, Void, AsyncResult<List<Issue>>> {

        private final String GUID;

        public JsonWebServiceActionGetHistory(String GUID) {
            this.GUID = GUID;
        }

        @Override
        protected AsyncResult<List<Issue>> doInBackground(AppUser... urls) {
            AsyncResult<List<Issue>> result;

            try {
                // Runs off the UI thread. A RepositoryException is wrapped in the AsyncResult so
                // onPostExecute, on the UI thread, can report it; other exceptions are not caught
                // here.
                List<Issue> issues = DependencyFactory.getInstance(getActivity()).getIssueRepository().getIssues(GUID);
                result = new AsyncResult<>(issues);
            } catch (RepositoryException e) {
                result = new AsyncResult<>(e);

            }
            return result;
        }

        protected void onPostExecute(AsyncResult<List<Issue>> result) {
            if (!isActive())
                return;

            setLoading(false);
            // The empty label is hidden first so that a refresh which finds issues clears an
            // earlier "no issues" state.
            tvNoIssues.setVisibility(View.GONE);
            if (result.getError() == null) {

                // With an empty result only the label is shown, and lvIssueHistory's adapter is
                // not replaced.
                if (result.getResult().size() > 0){

                    // Built from the same result list the adapter receives, because the click
                    // handler looks issues up in Transporter.mHistoryList by list position.
                    Transporter.mHistoryList = new Issue().ConvertList(result.getResult());

                    adapter = new IssueAdapter(getActivity(),
                            R.layout.row_issue_detail, result.getResult());
                    lvIssueHistory.setAdapter(adapter);

                }else{
                    tvNoIssues.setVisibility(View.VISIBLE);

                }

            } else {
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
            }
        }

    }

    /**
     * pbHistory must already be inflated. INVISIBLE rather than GONE keeps the bar's layout space,
     * so the rest of the layout does not shift.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        pbHistory.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isLoading() {
        return loading;
    }

    public class GetStatusses extends AsyncTask<AppUser, Void, AsyncResult<List<Status>> > {

        public GetStatusses() {

        }

        @Override
        protected AsyncResult<List<com.obvetra.soa.model.entities.Status>> doInBackground(AppUser... urls) {
            AsyncResult<List<com.obvetra.soa.model.entities.Status>> result;
            try {
                // Uses the category repository, which supplies both statuses and categories.
                CategoryRepository dashboardLogic = DependencyFactory.getInstance(getActivity()).getCategoryRepository();
                List<com.obvetra.soa.model.entities.Status> statusses = dashboardLogic.getStatusses();
                result = new AsyncResult<>(statusses);
            } catch (RepositoryException e) {
                result = new AsyncResult<>(e);
            }
            return result;
        }

        protected void onPostExecute(AsyncResult<List<com.obvetra.soa.model.entities.Status>> result) {
            // As in the history task, a fragment that is no longer active is left alone.
            if (!isActive())
                return;
            if (result.getError() == null) {
                // On success the fetched statuses are not used here; success only lets the history
                // fetch start.
                TaskHelper.execute(
                        new JsonWebServiceActionGetHistory(
                                tblAppUser.getAppUser().getGuid()));
            } else {
                // A status failure ends the chain here, so this branch hides the progress bar
                // because the history task never runs.
                setLoading(false);
                Crouton.showText(getActivity(), result.getError().getLocalizedMessage(), CitrepStyle.ALERT);
            }
        }

    }

    /**
     * Builds one row per Issue. The category repository, image cache and date format are obtained
     * once per adapter instead of once per row.
     */
    public class IssueAdapter extends ArrayAdapter<Issue> {

        private Context mContext;
        private List<Issue> issues;
        private final CategoryRepository categoryLogic;
        private final ImageCache imageCache;
        private final SimpleDateFormat simpleDateFormat;

        private Set<Integer> selectedItems = new HashSet<>();

        public IssueAdapter(Context context, int resource, List<Issue> objects) {
            super(context, resource, objects);
            this.mContext = context;
            this.issues = objects;

            categoryLogic = DependencyFactory.getInstance(getActivity()).getCategoryRepository();
            imageCache = DependencyFactory.getInstance(getActivity()).getImageCache();
            // Formats creation times with minute precision on a 24-hour clock, in the device's
            // default locale.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Rows are recycled. A row is inflated and its children looked up only when no
            // recycled view is offered, and the lookups are cached in the view's tag for later
            // reuse.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_issue_detail, parent, false);

                // Cache metadata
                RowViewHolder viewHolder = new RowViewHolder();

                viewHolder.ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
                viewHolder.ivStatus = (ImageView) rowView.findViewById(R.id.ivActiveNotActive);
                viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvIssueTitle);
                viewHolder.tvNr = (TextView) rowView.findViewById(R.id.tvIssueNr);
                viewHolder.tvDescription = (TextView) rowView.findViewById(R.id.tvIssueDescription);
                viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.tvStatusDescription);
                viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvIssueDate);

                rowView.setTag(viewHolder);
            }

            // Fill data
            RowViewHolder holder = (RowViewHolder) rowView.getTag();
            Issue issue = issues.get(position);

            try {
                // When the category lookup throws, the title and category image are left unset, so
                // a recycled row keeps the previous row's values there.
                Category category = categoryLogic.getCategoryById(issue.getCategoryId());

                holder.tvTitle.setText(category.getDescription());

                imageCache.getImageInto(category.getImageUrl(), holder.ivCategory);
            } catch (RepositoryException e) {
                e.printStackTrace();
            }
            // A null or empty description shows the "No description" placeholder.
            if(issue.getDescription() != null && !issue.getDescription().equals("")) {
                holder.tvDescription.setText(issue.getDescription());
            }
            else {
                holder.tvDescription.setText("No description");
            }
            holder.tvDate.setText(simpleDateFormat.format(issue.getCreatedDate()));
            // Prefixes the issue id, so id 42 shows as "Ref No: 42".
            holder.tvNr.setText("Ref No: " + issue.getId().toString());
            // The status is read from the category persistent storage by the issue's status id.
            // When no status is found, "Unknown" is shown.
            Status status = DependencyFactory.getInstance(mContext).getCategoryPersistantStorage().getStatus(issue.getStatusId());
            if (status != null) {
                holder.tvStatus.setText(status.getDescriptionString());
            }
            else
            {
                holder.tvStatus.setText("Unknown");
            }

            return rowView;
        }


        class RowViewHolder {
            public TextView tvNr;
            public ImageView ivStatus;
            public TextView tvTitle;
            public TextView tvDescription;
            public TextView tvStatus;
            public TextView tvDate;
            public ImageView ivCategory;
        }

    }
}
