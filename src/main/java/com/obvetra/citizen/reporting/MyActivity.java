package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the capture layout; no further setup happens here.
 */
public class MyActivity extends Activity
{
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
    }
}
