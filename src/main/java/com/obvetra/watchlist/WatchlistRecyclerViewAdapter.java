/*
 * Rows are inflated from row_my_watchlists and show each subscription's description. Selection is
 * kept by position, not by item, so removing or reordering items without clearSelections leaves it
 * on whatever now sits at those positions. toggleSelection redraws only the changed row;
 * clearSelections redraws every row.
 */
package com.obvetra.watchlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetra.citizen.reporting.R;
import com.obvetra.model.AreaSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's watchlists, a row each, with the rows selected in edit mode highlighted. getItems is
 * the live list the rows show.
 */
public class WatchlistRecyclerViewAdapter extends RecyclerView.Adapter<WatchlistRecyclerViewAdapter.ViewHolder> {
    private final List<AreaSubscription> items;
    private final Context context;
    /**
     * Holds only true entries: a deselected position is deleted rather than set to false, so
     * size() counts the selected rows.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public WatchlistRecyclerViewAdapter(List<AreaSubscription> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_my_watchlists, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvNotificationMessage.setText(items.get(position).getDescription());
        // Both colours are set because a recycled row keeps the background it had before.
        holder.itemView.setBackgroundColor(context.getResources().getColor(
                selected.get(position) ? R.color.ColorGreyLight : R.color.ColorWhite));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list the adapter was given, not a copy; after changing it, callers must notify the
     * adapter.
     */
    public List<AreaSubscription> getItems() {
        return items;
    }

    public AreaSubscription getItem(int position) {
        return items.get(position);
    }

    public void toggleSelection(int position) {
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selected.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>();
        // Positions come out in ascending order, since SparseBooleanArray keeps its keys sorted:
        // toggling 5 and then 2 gives [2, 5].
        for (int i = 0; i < selected.size(); i++) {
            positions.add(selected.keyAt(i));
        }
        return positions;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNotificationMessage;

        ViewHolder(View row) {
            super(row);
            tvNotificationMessage = (TextView) row.findViewById(R.id.tvNotificationMessage);
        }
    }
}
