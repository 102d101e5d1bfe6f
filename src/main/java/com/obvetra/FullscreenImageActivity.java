/*
 * Shows a single image full screen under a toolbar whose Up button closes the screen. The starting
 * intent decides whether the image is read from a local file or loaded through the image cache.
 */
package com.obvetra;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.R;

public class FullscreenImageActivity extends BaseActivity {
    ImageView ivZoom;
    Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivZoom = (ImageView) findViewById(R.id.ivZoom);

        // Without the isFile extra, the default false sends the path to the image cache.
        boolean isFile = getIntent().getBooleanExtra("isFile", false);
        String path = getIntent().getStringExtra("file");

        if (isFile) {
            // Decodes the whole file at full size on the main thread, and a file that cannot be
            // decoded gives a null bitmap.
            ivZoom.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            // Passing this activity is enough, because the factory keeps only its application
            // context.
            DependencyFactory.getInstance(FullscreenImageActivity.this).getImageCache().getImageInto(path, ivZoom);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
