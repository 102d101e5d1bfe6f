/*
 * Looks up a resource id by name and type in the app's own package: getIdentifier gives 0 when no
 * such resource exists, and -1 comes back only when the lookup throws, for example on a null
 * context.
 */
package com.obvetra.common;

import android.content.Context;

public class ResourceUtil {

	public static int getResourceId (Context context, String pVariableName, String type) {
		try {
			return context.getResources().getIdentifier(pVariableName, type, context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
