package org.ksoap2.serialization;

/** Replacement for ksoap2-android's MarshalBase64: lets an envelope write byte[] as base64. */
public class MarshalBase64 {
    /** The type a PropertyInfo names for a byte[] value. */
    public static Class BYTE_ARRAY_CLASS = new byte[0].getClass();

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64Registered = true;
    }
}
