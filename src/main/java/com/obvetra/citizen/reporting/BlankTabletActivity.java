/*
 * Loads the blank_tablet layout and shows a confirmation alert with the tablet_version text.
 * Confirming finishes the activity and then asks DeviceUtil to delete the app.
 */
package com.obvetra.citizen.reporting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvetra.common.AlertUtil;
import com.obvetra.common.DeviceUtil;

public class BlankTabletActivity extends BaseActivity	{
    /**
     * Holds this activity so the anonymous listener can pass it to DeviceUtil.
     */
    Activity activity;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blank_tablet);

        activity = this;
        AlertUtil.confirmationAlert(this, "Tablet version", getString(R.string.tablet_version),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
	                    finish();
	                    DeviceUtil.DeleteThisApp(activity);
                    }
                });
    }




}
