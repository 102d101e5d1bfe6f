/*
 * Static shortcuts that create a new JsonServiceHandler for each call and return its JSON text;
 * the post overloads let that handler's exceptions propagate.
 */
package com.obvetra.soa.call;

import android.content.Context;

import java.util.Map;

public class JsonWebService {

	public static String get(Context context, String link) {
		String JSONStr=new JsonServiceHandler().makeServiceCall(link, 1, context);
		return JSONStr;
	}

	public static String post(String URL, Map postMap) throws Exception {

		String JSONStr = new JsonServiceHandler().postResponse(URL, postMap);
		return JSONStr;
	}

	public static String post(String URL, String postString) throws Exception {

		String JSONStr = new JsonServiceHandler().postResponse(URL, postString);
		return JSONStr;
	}

}
