/*
 * Describes the running app and device for Gson, field by field under the SerializedName keys: app
 * version, tablet flag, screen size, maker and model, OS, SDK and Java versions, root and emulator
 * flags, device identifiers, network operator and country. Version strings are stored as text.
 * getJavaVer, getAndroidSdkVer and getAndroidOsVer return that text as is. getJavaVersion,
 * getAndroidSdkVersion and getAndroidOsVersion instead pass it through the private getInt parser
 * to get a float.
 */
package com.obvetra.model;

import com.google.gson.annotations.SerializedName;

public class AppSystem {

	@SerializedName("AppVersionName")
	private String _AppVersionName;
	
	@SerializedName("AppVersionCode")
	private Integer _AppVersionCode;
	
	@SerializedName("IsTablet")
	private Boolean _isTablet;
	
	/**
	 * Width and height are primitive doubles, so a missing key leaves 0.0, whereas _ScreenInch is
	 * a Double and stays null.
	 */
	@SerializedName("ScreenWidth")
	private double mScreenWidth;
	
	@SerializedName("ScreenHeight")
	private double mScreenHeight;
	
	@SerializedName("ScreenInch")
	private Double _ScreenInch;
	
	@SerializedName("Manufacturer")
	private String _Manufacturer;
	
	@SerializedName("DeviceModel")
	private String _DeviceModel;
	
	@SerializedName("AndroidOsVersion")
	private String mAndroidOsVersion;
	
	@SerializedName("AndroidSdkVersion")
	private String mAndroidSdkVersion;
	
	@SerializedName("JavaVersion")
	private String mJavaVersion;
	
	@SerializedName("IsRooted")
	private Boolean mIsRooted;
	
	@SerializedName("IsEmulated")
	private Boolean mIsEmulated;

	@SerializedName("SerialNo")
	private String mSerialNo;
	
	@SerializedName("AndroidId")
	private String mAndroidId;
	
	@SerializedName("IMEI")
	private String mIMEI;
	
	@SerializedName("NetworkOperatorName")
	private String mNetworkOperatorName;
	
	@SerializedName("CountryCode")
	private String mCountryCode;	
	
	public String getJavaVer(){
		return mJavaVersion;
	}
	
	// Valid JavaVersion is e.g. 1.7.0_v45 or 1.6.0
	public float getJavaVersion(){

		// For "1.7.0_v45" getInt keeps "1.7" and returns 1.7f, so the suffix after the second dot
		// never reaches Float.parseFloat.
		return getInt(mJavaVersion);

	}

	public String getCountryCode() {
		return mCountryCode;
	}
	
	public void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}
	public String getNetworkOperatorName() {
		return mNetworkOperatorName;
	}
	public void setNetworkOperatorName(String mNetworkOperatorName) {
		this.mNetworkOperatorName = mNetworkOperatorName;
	}
	public String getIMEI() {
		return mIMEI;
	}
	
	public void setIMEI(String mIMEI) {
		this.mIMEI = mIMEI;
	}
	public String getAndroidId() {
		return mAndroidId;
	}
	public void setAndroidId(String mAndroidId) {
		this.mAndroidId = mAndroidId;
	}
	public String getSerialNo() {
		return mSerialNo;
	}
	public void setSerialNo(String mSerialNo) {
		this.mSerialNo = mSerialNo;
	}
	public Boolean getIsRooted() {
		return mIsRooted;
	}
	public void setIsRooted(Boolean mIsRooted) {
		this.mIsRooted = mIsRooted;
	}
	public Boolean getIsEmulated() {
		return mIsEmulated;
	}
	public void setIsEmulated(Boolean mIsEmulated) {
		this.mIsEmulated = mIsEmulated;
	}
	public final void setJavaVersion(String mJavaVersion) {
		this.mJavaVersion = mJavaVersion;
	}
	public String getAndroidSdkVer(){
		return mAndroidSdkVersion;
	}
	public double getScreenHeight() {
		return mScreenHeight;
	}

	public final void setScreenHeight(double mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}
	

	public double getScreenWidth() {
		return mScreenWidth;
	}

	public final void setScreenWidth(double mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}
	
	
	public boolean getIsDeviceTablet() {
		// Unboxes _isTablet, which stays null when the JSON had no IsTablet key and no setter ran,
		// so the call then throws NullPointerException.
		return _isTablet;
	}

	/**
	 * Takes a primitive, so this setter can never store null in the boxed field.
	 */
	public final void setIsDeviceTablet(boolean _isTablet) {
		this._isTablet = _isTablet;
	}


	public Double getScreenInch() {
		return _ScreenInch;
	}

	public final void setScreenInch( Double _ScreenInch) {
		this._ScreenInch = _ScreenInch;
	}
	
	public String getManufacturer() {
		return _Manufacturer;
	}


	public final void setManufacturer(String _Manufacturer) {
		this._Manufacturer = _Manufacturer;
	}
	
	public String getDeviceModel() {
		return _DeviceModel;
	}


	public final void setDeviceModel(String _DeviceModel) {
		this._DeviceModel = _DeviceModel;
	}
	
	public String getAppVersionName() {
		return _AppVersionName;
	}


	public final void setAppVersionName(String _AppVersionName) {
		this._AppVersionName = _AppVersionName;
	}
	
	public Integer getAppVersionCode() {
		return _AppVersionCode;
	}


	public final void setAppVersionCode(Integer _AppVersionCode) {
		this._AppVersionCode = _AppVersionCode;
	}
	
	public float getAndroidSdkVersion() {
		
		// An SDK level such as "23" has no dot, so getInt parses it whole and returns 23.0f.
		return getInt(mAndroidSdkVersion);
	}


	public final void setAndroidSdkVersion(String mAndroidSdkVersion) {
		this.mAndroidSdkVersion = mAndroidSdkVersion;
	}
	

	public String getAndroidOsVer(){
		return mAndroidOsVersion;
	}

	public float getAndroidOsVersion() {
		
		// An OS string such as "7.1.1" returns 7.1f; an unset value throws rather than returning a
		// default.
		return getInt(mAndroidOsVersion);
	}


	public final void setAndroidOsVersion(String mAndroidOsVersion) {
		this.mAndroidOsVersion = mAndroidOsVersion;
	}
	
	/*
	 * Turns a version string into a float made of its major and minor parts, e.g. "4.4.2" -> 4.4
	 */
	private float getInt(String val){
		
		float fVal;
		
		// The first two dotted parts are kept, so "4.4.2" becomes "4.4", "10.0.1" becomes "10.0"
		// and "23" stays "23".
		String[] parts = val.split("\\.");
		String worker = parts.length > 1 ? parts[0] + "." + parts[1] : parts[0];
		
		// Throws NumberFormatException when the result is empty or not numeric. A null input has
		// already thrown at the split call.
		fVal = Float.parseFloat(worker);
		
		return fVal;
	}

}
