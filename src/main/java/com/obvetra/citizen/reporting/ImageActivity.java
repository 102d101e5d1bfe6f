/*
 * Activity that only requests a window with no title bar and sets no content view.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ImageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
