package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Replacement for ksoap2-android's HttpTransportSE: POSTs the envelope to the URL with the
 * SOAPAction header and reads the reply's body into the envelope's bodyIn.
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        // Only a SoapSerializationEnvelope works here, since any other SoapEnvelope fails this
        // cast, while ksoap2 accepts one.
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        byte[] request = soap.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        // SOAP 1.1's text/xml is always sent, while ksoap2 sends application/soap+xml for SOAP 1.2
        // envelopes.
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document reply;
        try (InputStream body = in) {
            reply = factory.newDocumentBuilder().parse(body);
        } catch (Exception e) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        Element soapBody = (Element) reply.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
        if (soapBody == null) {
            throw new IOException("No SOAP body in the reply");
        }
        soap.parseBody(soapBody);
    }
}
