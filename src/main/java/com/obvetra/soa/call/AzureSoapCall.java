/*
 * Sends one SOAP 1.1 request with ksoap2 on the calling thread, built the same way as in
 * AzureAction. The request parameters are mapped by their TYPE strings. The envelope is
 * .NET-style, and the request is posted to the given URL with its SOAP action. The result is the
 * text of the first property in the response body, or null when anything on the way fails.
 */
package com.obvetra.soa.call;

import android.util.Log;

import com.obvetra.soa.servicemodel.SoapObjectValues;

import java.io.Serializable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AzureSoapCall implements Serializable {

	/**
	 * Blocks for the whole network round trip; for example, a response body whose first child
	 * holds "OK" yields "OK".
	 */
	public String DoSoapCall(SoapObjectValues soap) {

		String response = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		try {
			HttpTransportSE androidHttpTransport;
			
			SoapObject soapReq = new SoapObject(soap.getNAMESPACE(), soap.getMETHOD_NAME());
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);


			// Same mapping as AzureAction: casts for "String", "Integer" and "Long", String-typed
			// properties for "hex" and "base64", the raw value for "AppUser", base64 for "byte[]";
			// any other TYPE is skipped.
			if (soap.getSOAP_PARAMETERS() != null) {
				for (int i = 0; i < soap.getSOAP_PARAMETERS().size(); i++) {
                    //String
					if (soap.getSOAP_PARAMETERS().get(i).getTYPE()
							.equals("String")) {
						soapReq.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), (String) soap.getSOAP_PARAMETERS().get(i)
										.getVALUE());
					} else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("hex")) {

						PropertyInfo p1 = new PropertyInfo();
							p1.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
						p1.setType("class java.lang.String");
						p1.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());

						soapReq.addProperty(p1);
					} else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("AppUser")) {

						soapReq.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), soap.getSOAP_PARAMETERS().get(i).getVALUE());
					} else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("base64")) {

						PropertyInfo p1 = new PropertyInfo();
						p1.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
						p1.setType("class java.lang.String");
						p1.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());

						soapReq.addProperty(p1);
					} else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("Integer")) {

						soapReq.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), (Integer) soap.getSOAP_PARAMETERS().get(i).getVALUE());
					} else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("Long")) {

						soapReq.addProperty(soap.getSOAP_PARAMETERS().get(i).getNAME(), (Long) soap.getSOAP_PARAMETERS().get(i).getVALUE());
						if ((soap.getSOAP_PARAMETERS().get(i).getNAME()).equals("localID")) {
							int id = Integer.parseInt(soap.getSOAP_PARAMETERS().get(i).getVALUE().toString());

						}
					} else if (soap.getSOAP_PARAMETERS().get(i).getTYPE().equals("byte[]")) {

						PropertyInfo p1 = new PropertyInfo();

						p1.setName(soap.getSOAP_PARAMETERS().get(i).getNAME());
						p1.setType(MarshalBase64.BYTE_ARRAY_CLASS);
						p1.setValue(soap.getSOAP_PARAMETERS().get(i).getVALUE());

						soapReq.addProperty(p1);
					}
				}
			}

			// dotNet and XSD encoding are set after the parameters are added and before the
			// transport is created, so the request is sent with both.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapReq);
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			Log.d("Body", envelope.bodyOut.toString());

			androidHttpTransport = new HttpTransportSE(soap.getURL());

			System.gc();

			// A transport failure is swallowed, and the response is then read from whatever bodyIn
			// holds.
			try {
				androidHttpTransport.call(soap.getSOAP_ACTION(), envelope);
			} catch (Exception e) {
				e.getMessage();
			}


			SoapObject result = (SoapObject) envelope.bodyIn;
			// If there is no body, the body is not a SoapObject, or it has no properties, the
			// exception is ignored and response stays null.
			try {
				response = ((SoapObject) envelope.bodyIn).getProperty(0)
						.toString();
			} catch (Exception e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

}
