/*
 * Lists news flashes saved on the device. onCreate reads the "newsFlashList" shared preference as
 * a JSON array and parses it into NewsFlashV2 objects. onCreateView then either shows the
 * empty-state label or binds the list to an adapter that shows each item's description and
 * creation date. Nothing is fetched here; the list is whatever was last stored under that key.
 */
package com.obvetra.issue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.citizen.reporting.R;
import com.obvetra.citizen.reporting.Utils;
import com.obvetra.common.FileUtil;
import com.obvetra.soa.model.entities.NewsFlashV2;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsflashHistoryFragment extends Fragment {

    private List<NewsFlashV2> newsFlashV2s;
    private SimpleDateFormat simpleDateFormat;
    private ListView lvNewsflashes;
    private NewsFlashHistoryAdapter newsFlashesAdapter;
    private TextView tvNoNewsflashes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset to null so that a missing preference leads onCreateView to show the empty-state
        // label.
        newsFlashV2s = null;
        String newsFlashList = FileUtil.getSharePreference(getActivity(), "newsFlashList");
        if (newsFlashList != null)
        {
            // A TypeToken is needed because a plain Class cannot express the generic
            // List<NewsFlashV2>, and Gson needs the element type to build NewsFlashV2 objects.
            Type listType = new TypeToken<List<NewsFlashV2>>(){}.getType();
            newsFlashV2s = new Gson().fromJson(newsFlashList, listType);
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newsflash_history, container, false);
        lvNewsflashes = (ListView) view.findViewById(R.id.lvNewsflashHistory);
        tvNoNewsflashes = (TextView) view.findViewById(R.id.tvNoNewsFlashes);

        // Only a null list shows the label. A stored empty array "[]" parses to an empty list, so
        // the ListView is shown with no rows and the label stays hidden.
        if (newsFlashV2s == null) {
            lvNewsflashes.setVisibility(View.GONE);
            tvNoNewsflashes.setVisibility(View.VISIBLE);
        }
        else {
            lvNewsflashes.setVisibility(View.VISIBLE);
            tvNoNewsflashes.setVisibility(View.GONE);
            newsFlashesAdapter = new NewsFlashHistoryAdapter(getActivity(),
                    R.layout.row_newsflash_history, newsFlashV2s);
            lvNewsflashes.setAdapter(newsFlashesAdapter);
        }




        return view;
    }


    public class NewsFlashHistoryAdapter extends ArrayAdapter<NewsFlashV2> {

        private Context mContext;
        private List<NewsFlashV2> newsFlashV2s;

        private Set<Integer> selectedItems = new HashSet<>();

        public NewsFlashHistoryAdapter(Context context, int resource, List<NewsFlashV2> objects) {
            super(context, resource, objects);
            this.mContext = context;
            this.newsFlashV2s = objects;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Rows are recycled; a new row is inflated and its children looked up only when no
            // recycled view is offered.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_newsflash_history, parent, false);

                // Cache metadata
                RowViewHolder viewHolder = new RowViewHolder();

                viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
                viewHolder.tvDescription = (TextView) rowView.findViewById(R.id.tvNewsflashDescription);

                rowView.setTag(viewHolder);
            }

            // Fill data
            RowViewHolder holder = (RowViewHolder) rowView.getTag();
            NewsFlashV2 newsFlash = newsFlashV2s.get(position);

            // The description is shown as stored, with no placeholder for null or empty text.
            holder.tvDescription.setText(newsFlash.getDescription());
            // getCreated is passed to Date as milliseconds since the epoch before Utils.formatDate
            // renders it.
            holder.tvDate.setText(Utils.formatDate(new Date(newsFlash.getCreated())));

            return rowView;
        }


        class RowViewHolder {
            public TextView tvDescription;
            public TextView tvDate;
        }

    }

}
