package com.obvetra.soa.call;

import com.obvetra.soa.model.entities.AppUser;

/**
 * Receives AzureAction.SignalCallBack, which passes its customVar through unchanged as index.
 */
public interface MyEvents {

	// Example of custom callback for multiple asynctask
	public void myEvents(AppUser au, int index);

}
