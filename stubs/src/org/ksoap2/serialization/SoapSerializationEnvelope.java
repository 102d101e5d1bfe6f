package org.ksoap2.serialization;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replacement for ksoap2-android's SoapSerializationEnvelope: writes the outgoing SoapObject as a
 * SOAP 1.1 envelope and reads the reply body back into SoapObjects. In dotNet style the call
 * element sets the default namespace, so its parameters belong to it, and no xsi:type is written.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    boolean base64Registered;

    /**
     * The version is ignored and SOAP 1.1 namespaces are always written, whereas ksoap2 chooses
     * them by version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(ENV).append("\"><v:Header />");
        xml.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject call = (SoapObject) bodyOut;
            if (dotNet) {
                xml.append('<').append(call.getName()).append(" xmlns=\"").append(escape(call.getNamespace())).append("\">");
                writeProperties(xml, call);
                xml.append("</").append(call.getName()).append('>');
            } else {
                xml.append("<n0:").append(call.getName()).append(" xmlns:n0=\"").append(escape(call.getNamespace())).append("\">");
                writeProperties(xml, call);
                xml.append("</n0:").append(call.getName()).append('>');
            }
        }
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = object.getPropertyInfo(i);
            Object value = info.getValue();
            xml.append('<').append(info.getName());
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            }
            if (!dotNet) {
                // Every value but byte[] is typed d:string here, numbers and nested objects
                // included, whereas ksoap2 writes each value's own type.
                xml.append(" i:type=\"").append(value instanceof byte[] ? "d:base64Binary" : "d:string").append('"');
            }
            xml.append('>');
            if (value instanceof SoapObject) {
                writeProperties(xml, (SoapObject) value);
            } else if (value instanceof byte[]) {
                if (!base64Registered) {
                    throw new IllegalStateException("No marshal registered for byte[]");
                }
                xml.append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            } else {
                xml.append(escape(value.toString()));
            }
            xml.append("</").append(info.getName()).append('>');
        }
    }

    /** Reads the first element of the reply's Body; a SOAP fault becomes an exception. */
    public void parseBody(Element body) throws Exception {
        Element first = firstElement(body);
        if (first != null && "Fault".equals(first.getLocalName())) {
            throw new Exception(first.getTextContent());
        }
        bodyIn = first == null ? null : read(first);
    }

    private Object read(Element element) {
        if (firstElement(element) == null) {
            // Leaf elements become plain Strings here, where ksoap2 gives SoapPrimitive objects.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element child = (Element) children.item(i);
                object.addProperty(child.getLocalName(), read(child));
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
