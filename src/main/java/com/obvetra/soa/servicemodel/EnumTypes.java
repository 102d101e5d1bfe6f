/*
 * Maps numeric ids used by the remote service and local storage to enums and back. Each enum keeps
 * its id in a final field read through getValue, so constant order never matters. The static
 * helpers look values up by id or by name, either by walking values() or by comparing strings.
 * When nothing matches, each helper falls back to a default: Jra, the privacy URL resource, null
 * or 0.
 */
package com.obvetra.soa.servicemodel;

import android.content.Context;

import com.obvetra.citizen.reporting.R;

public class EnumTypes {

	/**
	 * Ids 1 to 12 are the same ones getCategoryIdFromDotNetCategoryDescription returns for the
	 * matching descriptions; Newsflash and All sit outside that range at 77 and 0.
	 */
	public enum CategoryType_JRA{
		General(1),
	    Traffic_light(2),
		Pothole(3),
	    Stormwater(4),
	    Signage(5),
	    Manhole(6),
	    Road_grading(7),
	    Weeds$11grass_cutting(8),
	    Street_names_$12Pole$14Kerb$13(9),
	    Road_markings(10),
	    Pavements(11),
	    Guardrails(12),
	    Newsflash(77),
	    All(0);

	    private final int id;
	    CategoryType_JRA(int value){
	        this.id = value;
	    }
	    public int getValue(){
	        return id;
	    }
	}

	// Generic categories, looked up by name in CategoryTypeByName
	public enum CategoryType{
		category1(1),
	    category2(2),
		category3(3),
	    category4(4),
	    category5(5),
	    category6(6),
	    category7(7),
	    category8(8),
	    /**
	     * All is a constant too, so CategoryTypeCount counts it and returns 9, not 8.
	     */
	    All(0);

	    private final int id;
	    CategoryType(int value){
	        this.id = value;
	    }
	    public int getValue(){
	        return id;
	    }
	}

	/**
	 * Ids 1 to 7 line up with getStatusIdFromDotNetStatusDescription, and the underscored names
	 * are what StatusTypeByName matches after turning underscores into spaces.
	 */
	public enum StatusType{
		New(1),
	    Active(2),
		Closed(3),
	    Non_Product(4),
	    Linked(5),
	    Non_Issue(6),
	    Invalid_Region(7);

	    private final int id;
	    StatusType(int value){
	        this.id = value;
	    }
	    public int getValue(){
	        return id;
	    }
	}

	/**
	 * A query id tags a call in SoapObjectValues and its result in SoapReturn, so a response can
	 * be matched to the kind of request.
	 */
	public enum wcfQueryTypes
	{
	    GetAllIssues(1),
	    GetIssuesWithinProximity(2),
	    GetRegionalIssues(3),
	    GetIssueStatusChanges(4),
		LinkIssue(5),
		UnlinkIssue(6),
		GetLinkedIssues(7),
		GetIssuesAroundMe(8),
		GetMyNewsFlashes(9),
		GetRegionDetails(10),
		GetRegionIssues(11),
		LoginUser(12),
		RegisterUser(13),
		SendPasswordResetEmail(14),
		CheckIfPasswordReset(15),
		SetNewPassword (16);

	    private final int id;
	    wcfQueryTypes(int value){
	        this.id = value;
	    }
	    public int getValue(){
	        return id;
	    }
	}

	public enum wcfReturnTypes
	{
		String(1),
		Long(2),
		byteArray(3),
		bit(4),
		Boolean(5);

		private final int id;

	    wcfReturnTypes(int value){
	        this.id = value;
	    }
	    public int getValue(){
	        return id;
	    }
	}

	public enum PlatformType
	{
	   Android(1),
		iOS(2),
		Windows(3);

	   private final int id;
	   PlatformType(int value){
		   this.id = value;
	   }
	   public int getValue(){
		   return id;
	   }
	}

	public enum BuildType
	{
		LocalDev(0),
		Development(1),
		Testing(2),
		Staging(3),
		Production(4),
		PreProduction(5);

	   private final int id;
	   BuildType(int value){
		   this.id = value;
	   }
	   public int getValue(){
		   return id;
	   }
	}

	public enum PhoneOrientation
	{
		Vertical(1),
		Horizontal(2),
		None(3);

	   private final int id;
	   PhoneOrientation(int value){
		   this.id = value;
	   }
	   public int getValue(){
		   return id;
	   }
	}

	public enum FlagType
	{
		None(0),
		Invalid(1),
		Closed(2);

	   private final int id;
	   FlagType(int value){
		   this.id = value;
	   }
	   public int getValue(){
		   return id;
	   }
	}

	/**
	 * Jra carries id 0, yet getOAuthType also maps 4 and every unknown id to Jra.
	 */
	public enum OAuthType
	{
		Facebook(1),
		Google(2),
		Twitter(3),
		Jra(0);

		private final int id;
		OAuthType(int value){
			this.id = value;
		}
		public int getValue(){
			return id;
		}
	}

	/**
	 * Ids 1, 2 and 3 pick Facebook, Google and Twitter; any other id, such as 0, 4 or -1, keeps
	 * the initial Jra, so the result is never null.
	 */
	public static OAuthType getOAuthType(int id) {
		OAuthType _value = OAuthType.Jra;
		switch (id) {
		case 1:
			_value = OAuthType.Facebook;
			break;

		case 2:
			_value = OAuthType.Google;
			break;

		case 3:
			_value = OAuthType.Twitter;
			break;

		case 4:
			_value = OAuthType.Jra;
			break;

		default:
			break;
		}
		return _value;
	}

	public enum StandardUrl
	{
		TermsAndConditions(1),
		Obvetra(2),
		Jra(3),
		HelpDesk(4),
		GooglePlay(5);

		private final int id;
		StandardUrl(int value){
			this.id = value;
		}
		public int getValue(){
			return id;
		}
	}

	/**
	 * Starts from the privacy_url string resource and overwrites it only for some ids.
	 * TermsAndConditions and Jra keep that resource value, the company site and HelpDesk get fixed
	 * strings, and GooglePlay builds a store link ending in the application's package name. A null
	 * id throws on getValue before any branch runs.
	 */
	public static String getStandardUrl(StandardUrl id, Context context) {
		String _url = context.getString(R.string.privacy_url);

		switch (id.getValue()) {
		case 1: // TermsAndConditions
			break;

		case 2: // company site
			_url = "http://www.company.example";
			break;

		case 3: // Jra
			break;

		case 4: // HelpDesk
			_url = "";
			break;

		case 5: // Google Play
			_url = "https://play.google.com/store/apps/details?id="+context.getApplicationContext().getPackageName();
			break;

		}

		return _url;
	}

	/**
	 * Compares the exact, case-sensitive constant name, so "category3" gives 3 while "Category3"
	 * gives null; callers must check for null before unboxing.
	 */
	public static Integer CategoryTypeByName(String typeName) {
        for (CategoryType cs : CategoryType.values()) {
            if (cs.name().equals(typeName)) {
                return cs.getValue();
            }
        }
        return null;
    }

	public static Integer CategoryTypeCount() {
        return CategoryType.values().length;
    }

	/**
	 * Underscores in constant names and hyphens in the input both become spaces before an exact
	 * comparison. So "Non-Issue" and "Non Issue" both give 6, but "Non_Issue" matches nothing. No
	 * match gives null, and a null typeName throws.
	 */
	public static Integer StatusTypeByName(String typeName) {
        for (StatusType st : StatusType.values()) {
            if (st.name().replace("_", " ").equals(typeName.replace("-", " "))) {
                return st.getValue();
            }
        }
        return null;
    }

	public static Integer StatusTypeCount() {
        return StatusType.values().length;
    }

	/**
	 * Compares exact strings in turn and returns 0 when none match, so an unknown description
	 * looks the same as no category; a null description throws on the first equals.
	 */
	@Deprecated
	private static Integer getCategoryIdFromDotNetCategoryDescription(String description) {
		Integer CategoryId = 0;

		if (description.equals("General")) {
			CategoryId = 1;
		} else if (description.equals("Traffic Signal")) {
			CategoryId = 2;
		} else if (description.equals("Pothole")) {
			CategoryId = 3;
		} else if (description.equals("Stormwater Drainage")) {
			CategoryId = 4;
		} else if (description.equals("Signage")) {
			CategoryId = 5;
		} else if (description.equals("Manhole Cover")) {
			CategoryId = 6;
		} else if (description.equals("Road grading")) {
			CategoryId = 7;
		} else if (description.equals("Weeds/grass cutting")) {
			CategoryId = 8;
		} else if (description.equals("Street Names on Pole and Kerb")) {
			CategoryId = 9;
		} else if (description.equals("Road Markings")) {
			CategoryId = 10;
		} else if (description.equals("Pavements")) {
			CategoryId = 11;
		} else if (description.equals("Guard rails")) {
			CategoryId = 12;
		}

		return CategoryId;
	}

	/**
	 * Exact, case-sensitive matches give 1 to 7, and anything else gives 0 rather than the null
	 * StatusTypeByName returns; "Non-Issue" needs its hyphen here.
	 */
	public static Integer getStatusIdFromDotNetStatusDescription(String description) {
		Integer StatusId = 0;

		if (description.equals("New")) {
			StatusId = 1;
		} else if (description.equals("Active")) {
			StatusId = 2;
		} else if (description.equals("Closed")) {
			StatusId = 3;
		} else if (description.equals("Non JRA")) {
			StatusId = 4;
		} else if (description.equals("Linked")) {
			StatusId = 5;
		} else if (description.equals("Non-Issue")) {
			StatusId = 6;
		} else if (description.equals("Invalid Region")) {
			StatusId = 7;
		}

		return StatusId;
	}
}
