/*
 * Holds one named SOAP input: its name, a type given as free text and an untyped value; nothing
 * ties the type string to the value's actual class.
 */
package com.obvetra.soa.servicemodel;

public class SoapParameters {

	private String _name;		// Name of the input parameter
	private String _type;
	private Object _value;
	
	public String getNAME() {
		return _name;
	}
	
	public void setNAME(final String name) {
		_name = name;
	}
	
	public Object getVALUE() {
		return _value;
	}
	
	public void setVALUE(final Object value) {
		_value = value;
	}
	
	public String getTYPE() {
		return _type;
	}
	
	public void setTYPE(final String type) {
		_type = type;
	}
}
