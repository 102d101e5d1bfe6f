/*
 * Feeds category tiles to a GridView. Each cell shows a placeholder, then the category image
 * loaded through ImageCache, and then the category description. isMajor chooses between two cell
 * layouts for the adapter's whole lifetime, so recycled cells always match. getItem returns the
 * Category that HudActivity's click listener casts and stores.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetra.DependencyFactory;
import com.obvetra.repository.ImageCache;
import com.obvetra.soa.model.entities.Category;

import java.util.List;

public class ImageAdapterMainMenu extends BaseAdapter
{
    private Context context;
    private final List<Category> MENU_ITEMS;
    private final boolean isMajor;

    public ImageAdapterMainMenu(Context context, List<Category> MENU_ITEMS, boolean isMajor)
    {
        this.context = context;
        this.MENU_ITEMS = MENU_ITEMS;
        this.isMajor = isMajor;
    }
    public View getView(int position, View gridView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageCache imageCache = DependencyFactory.getInstance(context).getImageCache();

        // A new cell is inflated only when there is no recycled view to reuse.
        if (gridView == null) {

            gridView = new View(context);

            if (isMajor) {

                gridView = inflater.inflate(R.layout.control_grid_image_main, null);

            } else {

                gridView = inflater.inflate(R.layout.control_grid_image_main_secondary, null);
            }
        }

            // A recycled cell is bound again to the category at this position.
            TextView textView = (TextView) gridView
                    .findViewById(R.id.grid_item_label);

            ImageView imageView = (ImageView) gridView
                    .findViewById(R.id.grid_item_image);

            Category category = MENU_ITEMS.get(position);

            // Resets the image first so that a recycled cell does not show the previous category's
            // image while the new one loads; without an image URL, the placeholder stays.
            imageView.setImageResource(R.drawable.categoryplaceholder);

            if(category.getImageUrl() != null && !category.getImageUrl().equals("")){
                imageCache.getImageInto(category.getImageUrl(), imageView);
            }

            if(category.getmPinUrl() != null && !category.getmPinUrl().equals("")){
                imageCache.getImageAsync(category.getmPinUrl(), new GenericListener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap response) {

                    }

                    @Override
                    public void onError(Exception error) {

                    }
                });
            }

            textView.setText(category.getDescription());

        return gridView;
    }

    @Override
    public int getCount() {
        return MENU_ITEMS.size();
    }

    @Override
    public Category getItem(int position) {
        return MENU_ITEMS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so click listeners must use the position rather than the
        // id, as HudActivity's listener does.
        return 0;
    }
}
