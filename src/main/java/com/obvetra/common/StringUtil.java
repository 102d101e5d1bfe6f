package com.obvetra.common;

import android.util.Log;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringUtil {
	/**
	 * Returns a Map<String, String> containing key/value pairs contained
	 * by the url passed.  Assumes value is only one without duplicate entries
	 * @param url url to be parsed and returned as Map<String, String>
	 * @return Map<String, String> key/value pairs contained within the URL.
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static Map<String, String> splitQueryString(URL url) throws UnsupportedEncodingException {
	    // LinkedHashMap keeps pairs in query order. A repeated key keeps its first position, but
	    // the later value replaces the earlier one.
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    // No query gives an empty map, and a parameter without '=' is skipped.
	    String query = url.getQuery() == null ? "" : url.getQuery();
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        if (idx < 0) continue;
	        // Splits on the first '=' only, so a value may itself contain '='. Keys and values are
	        // decoded after splitting, so an encoded %3D stays inside its part.
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}	
	
	/**
	 * Returns a Map<String, String> containing key/value pairs contained
	 * by the url passed.  Assumes value is only one without duplicate entries
	 * @param url url to be parsed and returned as Map<String, String>
	 * @return Map<String, String> key/value pairs contained within the URL.
	 */
	public static Map<String, String> splitQueryString(String url) {
	    try {
			URL url_g = new URL(url);
			return splitQueryString(url_g);	
	    } catch (MalformedURLException e) {
	     	e.getMessage();
	    } catch (UnsupportedEncodingException e) {
			e.getMessage();
		}
		return null;
	}	
	
	/**
	 * Returns a Map<String, String> containing key/value pairs contained
	 * by the url passed.  Assumes value is only one without duplicate entries
	 * @param url url to be parsed and returned as Map<String, String>
	 * @return Map<String, String> key/value pairs contained within the URL.
	 */
	public static Map<String, String> splitQueryStringAlone(String url) {
	    try {		
			// The dummy host and path only make a bare query such as "a=1&b=2" a valid URL. Only
			// its query part is read.
			URL url_g = new URL("http://localhost/?" + url);
			return splitQueryString(url_g);	
	    } catch (MalformedURLException e) {
	    	e.getMessage();
	    } catch (UnsupportedEncodingException e) {
	    	e.getMessage();
		}
		return null;
	}
	
	/**
	 * Returns a Map<String, String> containing key/value pairs contained
	 * by the url passed.  Assumes value is only one without duplicate entries
	 * @param url url to be parsed and returned as Map<String, String>
	 * @return Map<String, String> key/value pairs contained within the URL.
	 */
	public static Map<String, String> ParsWebservicePostResponse(String url, String divider) {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    try {		
	    	// Expects a flat object such as {"id": "5", "ok": "yes"}. Every brace is dropped and
	    	// every comma starts a new pair, so with divider ":" this gives id=5 and ok=yes.
	    	String[] pairs = url.replace("{", "").replace("}", "").split(",");
			for (String pair : pairs) {
		        int idx = pair.indexOf(divider);
		        // Quotes and spaces are stripped from both sides before decoding. Any failure
		        // returns null rather than a partial map.
		        query_pairs.put(URLDecoder.decode(pair.substring(0, idx).replace("\"", "").replace(" ", ""), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1).replace("\"", "").replace(" ", ""), "UTF-8"));
		    }
		} catch (Exception e) {
			query_pairs = null;
	    	e.getMessage();
	    }
		return query_pairs;
	}
	
	public static String Format(String parent, String[] parameters){
		String output = parent;
		for(int i = 0; i < parameters.length; i++){
			// Placeholders {0}, {1} and so on are replaced in index order on the growing output.
			// Text inserted for {0} that contains "{1}" is replaced in the next pass.
			output = output.replace("{" + String.valueOf(i) + "}", parameters[i]);
		}
		return output;
	}
	
	public static String Format(String parent, Object parameters){
		// The parameter text is split on commas, so "a,b" fills {0} with "a" and {1} with "b".
		String[] input = parameters.toString().split(",");
		String output = parent;
		for(int i = 0; i < input.length; i++){
			output = output.replace("{" + String.valueOf(i) + "}", input[i]);
		}
		return output;
	}
	
	public static String getEditTextText(EditText obj){
		String worker = null;
		// An empty field gives null, but a field of only spaces gives "".
		if (obj.getText().length() > 0){
			worker = obj.getText().toString().trim();
		}
		return worker;
	}
	
	public static String[] UserObject(String string) {
		String[] working;
		try{
			working = string.split(",");
			// Expects text like ["x","y"] and returns {x, y}. With fewer than two elements the
			// catch returns null. Elements after the second are returned unchanged.
			working[0] = working[0].replace("[", "").replace("\"", "");
			working[1] = working[1].replace("]", "").replace("\"", "");
		}catch (Exception e) {
			working = null;
			e.getMessage();
		}
		return working;
	}

	public static String ToTitleCase(String input) {
		String _output = null, ArrayWorker[];
		if(input != null){
			// Each word is lowercased and then capitalised, so "hELLO world" becomes "Hello
			// World". Null input returns null.
			ArrayWorker = input.replace("  ", " ").toString().toLowerCase().split(" ");
			for (int i = 0; i < ArrayWorker.length; i++){
				// Empty words, from leading or repeated spaces, are dropped.
				if (ArrayWorker[i].length() == 0) continue;
				if(_output == null){
					_output = ArrayWorker[i].substring(0, 1).toUpperCase() + ArrayWorker[i].substring(1, ArrayWorker[i].length());
				}else{
					_output = _output + " " + ArrayWorker[i].substring(0, 1).toUpperCase() + ArrayWorker[i].substring(1, ArrayWorker[i].length());
				}
			}
		}
		return _output;
	}

	public static String FormatMarkerAddress(String address) {
		String[] address_list = address.split(",");
		String _address = address_list[0] + ", " + address_list[1];
		return _address;
	}

	public static Boolean stringToBoolean(String string) {
		// Null and unrecognised text both give false.
		Boolean b = false, output = false;
		if (string == null) {
			b = false;
		}else{
			String worker = string.toLowerCase();
			if(worker.equals("1") || worker.equals("'1'") || worker.equals("true") || worker.equals("yes")) {
				output = true;
			}else if(worker.equals("0") || worker.equals("'0'") || worker.equals("false") || worker.equals("no")) {
				output = false;
			}
			b = output;
		}
		return b;
	}
	
	public static String getRoundedNumber(Double number, Integer placement){
	      // Uses the device locale's separators and grouping. For example, 1234.567 with placement
	      // 2 gives "1,234.57" in an English locale.
	      NumberFormat formatter = NumberFormat.getNumberInstance();  formatter.setMinimumFractionDigits(placement);  formatter.setMaximumFractionDigits(placement);
	      String output = formatter.format(number);
	      return output;
	}
	
	public static String UrlEncodingValue(String value) {
		String output = "";
		try {
			output = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			e.getMessage();
		}
		// URLEncoder turns '~' into %7E and spaces into '+'. This line turns %7E back into '~'. If
		// encoding fails, the result is "".
		return output.replace("%7E", "~");
	}
	
	public static String TruncateDescription500(String description) {
		String htmlEncode = description;
		try {
			// Keeps at most 500 characters. If any of the last three kept characters is a '%', the
			// cut is moved to just before it so a %XX escape is not split. For example, a tail
			// "A%2" leaves 498 characters.
			if(htmlEncode.length() > 500){
				htmlEncode = htmlEncode.substring(0, 500);
				if(htmlEncode.length() > 497){
					String TestHtmlEncode = htmlEncode.substring(0, 497);
					String OtherTestHtmlEncode = htmlEncode.replace(TestHtmlEncode, "");
					if(OtherTestHtmlEncode.contains("%")){
						String[] ArrayOtherTestHtmlEncode = OtherTestHtmlEncode.split("%");
						TestHtmlEncode = TestHtmlEncode + ArrayOtherTestHtmlEncode[0];
						htmlEncode = TestHtmlEncode;
					}
				}
			}
		} catch (Exception e) {
			// If the escape check fails, this falls back to a plain 500-character cut.
			try{
				if(htmlEncode.length() > 500){
					htmlEncode = htmlEncode.substring(0, 500);
				}
			}catch (Exception e2) {
				
			}
		}
		return htmlEncode;
	}

	public static String getMd5HashASCII(String input){
		String s = null;
		try {

			// Create MD5 Hash
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset. UTF-16 input is hashed by
			// getMd5HashUNICODE.
			md.update(input.getBytes());
			byte messageDigest[] = md.digest();

			// Create Hex String
			BigInteger m = new BigInteger(1, messageDigest);
			// Leading zero bytes vanish here, so a digest starting 0x0a gives 31 digits until it
			// is padded. The result is lowercase hex.
			s = m.toString(16);

			//ensure appropriate length
			while (s.length() < 32)
				s = "0" + s;

		} catch (NoSuchAlgorithmException e) {
			// Returns null when MD5 is unavailable.
			Log.e("MD5", e.getLocalizedMessage());
		}
		return s;
	}
	
	public static String getMd5HashUNICODE(String input){
		String s = null;
		try {
			// Null is hashed as the empty string.
			if(input == null){
				input = "";
			}
			
			// Create MD5 Hash
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			byte[] bytes = null;
			
			try{
			
				// UTF-16LE bytes of the input
				bytes = input.getBytes("UTF-16LE");

			}catch(Exception e){
				// UTF-16LE should always exist but put here anyway
				bytes = null;
			}
 
			byte messageDigest[] = md.digest(bytes);

			// Create Hex String
			BigInteger m = new BigInteger(1, messageDigest);
			String md5 = m.toString(16);

			//ensure appropriate length
			while (md5.length() < 32)
				md5 = "0" + md5;

			// Uppercase hex, unlike the lowercase result of getMd5HashASCII.
			s = md5.toUpperCase();

		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
		}
		return s;
	}
	
	private static String md5(final String in) {
		String s = null;
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(in.getBytes());
	        byte[] a = digest.digest();
	        int len = a.length;
	        // Writes two hex digits per byte, so leading zeros stay and a 16-byte digest gives 32
	        // characters.
	        StringBuilder sb = new StringBuilder(len << 1);
	        for (int i = 0; i < len; i++) {
	            sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
	            sb.append(Character.forDigit(a[i] & 0x0f, 16));
	        }
	        s = sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return s;
	}
	
	public static String Reverse(String input){
		String output = "";
		// Both null and "" return "".
		if (input != null && input.length() > 0){
			output = new StringBuilder(input).reverse().toString();
		}
		return output;
	}
}
