/*
 * Sends SOAP 1.1 requests with ksoap2 on a background thread, one for each SoapObjectValues passed
 * to execute, in order. For each one, getSoapObject builds a request from the namespace, method
 * name and typed parameter list. It sets up a .NET-style envelope, posts it to the request URL
 * with its SOAP action, and reads the response body as text. doInBackground returns 1 once the
 * loop completes. A MyEvents listener given to the constructor is reached only through
 * SignalCallBack.
 */
package com.obvetra.soa.call;

import android.os.AsyncTask;
import android.util.Log;

import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.servicemodel.SoapObjectValues;

import java.io.Serializable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AzureAction extends AsyncTask<SoapObjectValues, Integer, Long>
		implements Serializable {

	/**
	 * Listener supplied by the constructor; SignalCallBack passes the user and index to it.
	 */
	private MyEvents events;

	@Override
	protected Long doInBackground(SoapObjectValues... soap) {

		// Requests go out one after another on the task's worker thread, in array order.
		for (int i = 0; i < soap.length; i++) {
			try {

				SoapObjectValues sov = soap[i];
				getSoapObject(sov);

			} catch (Exception e) {
				return Long.parseLong("-1");

			}
		}
		return Long.parseLong("1");

	}

	public AzureAction(MyEvents event) {
		events = event;
	}

	/**
	 * Calls the listener on whatever thread calls this method; nothing in the task calls it.
	 */
	public void SignalCallBack(AppUser au, int customVar) {
		events.myEvents(au, customVar);
	}

	@Override
	protected void onPostExecute(Long result) {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	/**
	 * Returns the response body's text, or null when building the request or reading the response
	 * throws.
	 */
	private Object getSoapObject(SoapObjectValues soap_info) {

		String response = "";
		// A SOAP 1.1 envelope; MarshalBase64 is registered on it so byte[] values are written as
		// base64.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		try {
			HttpTransportSE androidHttpTransport;

			SoapObject soapReq = new SoapObject(soap_info.getNAMESPACE(),
					soap_info.getMETHOD_NAME());
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);

			/* Parameters go here */
			if (soap_info.getSOAP_PARAMETERS() != null) {
				// Each parameter is mapped by its TYPE string. "String", "Integer" and "Long" cast
				// the value, so a value of another class throws and the outer catch returns null.
				// "hex" and "base64" are added as String-typed properties with the value
				// unchanged, and "AppUser" is added as it is. "byte[]" is typed with
				// BYTE_ARRAY_CLASS for the registered marshal. Any other TYPE is skipped.
				for (int i = 0; i < soap_info.getSOAP_PARAMETERS().size(); i++) {
					if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("String")) {
						soapReq.addProperty(soap_info.getSOAP_PARAMETERS()
								.get(i).getNAME(),
								(String) soap_info.getSOAP_PARAMETERS().get(i)
										.getVALUE());
					} else if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("hex")) {
						PropertyInfo p1 = new PropertyInfo();
						p1.setName(soap_info.getSOAP_PARAMETERS().get(i)
								.getNAME());
						p1.setType("class java.lang.String");
						p1.setValue(soap_info.getSOAP_PARAMETERS().get(i)
								.getVALUE());
						soapReq.addProperty(p1);
					} else if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("AppUser")) {

						soapReq.addProperty(soap_info.getSOAP_PARAMETERS()
								.get(i).getNAME(),
								soap_info.getSOAP_PARAMETERS().get(i)
										.getVALUE());
					} else if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("base64")) {

						PropertyInfo p1 = new PropertyInfo();
						p1.setName(soap_info.getSOAP_PARAMETERS().get(i)
								.getNAME());
						p1.setType("class java.lang.String");
						p1.setValue(soap_info.getSOAP_PARAMETERS().get(i)
								.getVALUE());

						soapReq.addProperty(p1);
					} else if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("Integer")) {
						soapReq.addProperty(soap_info.getSOAP_PARAMETERS()
								.get(i).getNAME(),
								(Integer) soap_info.getSOAP_PARAMETERS().get(i)
										.getVALUE());
					} else if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("Long")) {

						soapReq.addProperty(soap_info.getSOAP_PARAMETERS()
								.get(i).getNAME(),
								(Long) soap_info.getSOAP_PARAMETERS().get(i)
										.getVALUE());
						if ((soap_info.getSOAP_PARAMETERS().get(i).getNAME())
								.equals("localID")) {
							int id = Integer.parseInt(soap_info
									.getSOAP_PARAMETERS().get(i).getVALUE()
									.toString());

						}
					} else if (soap_info.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("byte[]")) {
						PropertyInfo p1 = new PropertyInfo();
						p1.setName(soap_info.getSOAP_PARAMETERS().get(i)
								.getNAME());
						p1.setType(MarshalBase64.BYTE_ARRAY_CLASS);
						p1.setValue(soap_info.getSOAP_PARAMETERS().get(i)
								.getVALUE());
						soapReq.addProperty(p1);
					}
				}
			}

			// dotNet makes ksoap2 write the element names in the form .NET services expect; the
			// outgoing body is logged under the "Body" tag.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapReq);
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			Log.d("Body", envelope.bodyOut.toString());

			androidHttpTransport = new HttpTransportSE(soap_info.getURL());

			System.gc();

			// A failed call is swallowed here; bodyIn may then be null, and reading it below
			// throws into the outer catch, giving null.
			try {
				androidHttpTransport.call(soap_info.getSOAP_ACTION(), envelope);
			} catch (Exception e) {
				e.getMessage();
			}

			/* any response goes here */
			response = envelope.bodyIn.toString();

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		return response;
	}
}
