package org.ksoap2;

/**
 * Replacement for ksoap2-android's SoapEnvelope (not served by any registry here): a SOAP 1.1
 * envelope holding the outgoing body object and, after a call, the incoming one.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
    public String encodingStyle;

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
