/*
 * Pairs the text of a SOAP response with the query type that produced it, so a handler can tell
 * results apart.
 */
package com.obvetra.soa.servicemodel;

public class SoapReturn {

	private String _value;
	private EnumTypes.wcfQueryTypes _type; 
	
	public String getVALUE() {
		return _value;
	}
	
	public void setVALUE(final String value) {
		_value = value;
	}
	
	public EnumTypes.wcfQueryTypes getTYPE() {
		return _type;
	}
	
	public void setTYPE(final EnumTypes.wcfQueryTypes type) {
		_type = type;
	}
}
