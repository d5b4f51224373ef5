/*
 * Builds ksoap2 request objects for a remote SOAP service, plus a login header element. The
 * service's method and parameter names are fixed strings. Most builders take positional String
 * varargs and copy them, in a fixed order, into properties of a new SoapObject under one shared
 * namespace; each array index decides which parameter it fills. A second group of helpers takes an
 * existing request, appends alert, vehicle or report settings to it and returns the same object,
 * so calls can be chained. WS_ReportTypeSoapMsg picks the method from a report name, and
 * getSetting picks it from a numeric type. No network call is made in this class.
 */
package sylavia.babycabs.core.http;

import android.content.Context;

import sylavia.babycabs.core.preferences.SharedPrefUtil;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Keeps no per-call state: every positional builder creates a fresh SoapObject, so two requests
 * share properties only when a caller passes the same object to the append helpers.
 */
public class SoapPacketBuilder {

	
	/**
	 * Namespace given to every element and request created below. It is a non-final static, so
	 * reassigning it anywhere changes every later request and header together.
	 */
	private static String NAMESPACE = "http://tempuri.org/";
	
	public static Element buildAuthHeader()
	{
	  // createElement on a throwaway Element returns a new element bound to the namespace and
	  // name. The header holds the user element first and the password element second, and each
	  // has a single text child.
	  Element loginHeader = new Element().createElement(NAMESPACE, "soapLoginHeader");
	  
	  Element soapUser = new Element().createElement(NAMESPACE, "soapUser");
	  // The user name and password are fixed text in the class, so every header carries the same
	  // credentials whatever account values the request body holds.
	  soapUser.addChild(Node.TEXT, "soapAndroid");
	  loginHeader.addChild(Node.ELEMENT, soapUser);
	  
	  Element soapPass = new Element().createElement(NAMESPACE, "soapPass");
	  soapPass.addChild(Node.TEXT, "PLACEHOLDER_SOAP_PASSWORD");
	  loginHeader.addChild(Node.ELEMENT, soapPass);
	  
	  // A new header tree is built on each call, so changing a returned element does not affect
	  // headers built later.
	  return loginHeader;
	}
	
	public static Element[] buildHeader()
	{
	  // Wraps the single auth element in a one-slot array, the Element[] form that ksoap2
	  // envelopes take for outgoing headers. buildAuthHeader runs each time, so no array or
	  // element is shared between requests.
	  Element[] header = new Element[1];
	  header[0] = buildAuthHeader();
	  return header;
	}
	
	//Login
	public static SoapObject WS_LoginSoapMsg(String... values){
	

		// Every positional builder follows this pattern. The property order in the request body is
		// the order of the addProperty calls. The values array must hold at least as many entries
		// as the highest index read, here four, or values[3] throws
		// ArrayIndexOutOfBoundsException; extra entries are ignored.
		SoapObject request = new SoapObject(NAMESPACE, "WS_Login");
		
		//0 Account-id , 1 User-id, 2 Password, 3 api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_password", values[2]);		
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_LoginTestSoapMsg(String... values){
		
		// Uses the same four positions and property names as WS_Login, and only the method name
		// differs, so switching between the two changes only the operation requested.
		SoapObject request = new SoapObject(NAMESPACE, "WS_LoginTest");
		
		//0 Account-id , 1 User-id, 2 Password, 3, apikey

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_password", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	//Get Device Details
	public static SoapObject WS_GetDeviceDetailsTestSoapMsg(String... values){

		// Reads five values. The device id sits at index 2, between user and partner, unlike
		// WS_GetLastLocation, where it is at index 1.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetDeviceDetailsTest");
		
		//0 Account-id , 1 User-id, 2 Device-id , 3 partner-id, 4 api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_deviceId", values[2]);
		request.addProperty("a_s_partnerId", values[3]);
		request.addProperty("a_s_apiKeyId", values[4]);

		return request;
	}
	

	//GCM

	
	public static SoapObject WS_insertGcmSoapMsg(String... values){
		
		// Index 3 fills a_s_gcm, and the api key is last at index 4, so five values are needed.
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertGcm");
		
		//0 Aid 1 Uid 2 Pid 3 GCM 4 API Key
	
		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_gcm", values[3]);
		request.addProperty("a_s_apiKeyId", values[4]);
	
		return request;
	}

	public static SoapObject WS_UpdateGcmSoapMsg(String... values){
		
		// Takes six values. The old and new gcm strings occupy indexes 3 and 4, so swapping them
		// at the call site sends each under the other's name.
		SoapObject request = new SoapObject(NAMESPACE, "WS_UpdateGcm");
		
		//0 Aid 1 Uid 2 Pid 3 OLD GCM 4 New GCM 5 API KEY
	
		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_oldGcm", values[3]);
		request.addProperty("a_s_newGcm", values[4]);
		request.addProperty("a_s_apiKeyId", values[5]);
	
		return request;
	}
	
	public static SoapObject WS_DeleteGcmSoapMsg(String... values){
		
		// Uses the same five positions and names as WS_InsertGcm; only the method name differs.
		SoapObject request = new SoapObject(NAMESPACE, "WS_DeleteGcm");
		
		//0 Aid 1 Uid 2 Pid 3 GCM 4 API KEY
	
		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_gcm", values[3]);
		request.addProperty("a_s_apiKeyId", values[4]);
	
		return request;
	}

	
	public static SoapObject WS_ReverseGeocodingSoapMsg(String... values){
		
		// Latitude and longitude are forwarded as the given strings, with no parsing or range
		// check. Only three values are read.
		SoapObject request = new SoapObject(NAMESPACE, "WS_ReverseGeocoding");
		
		//0 -Latitude 1 -Longitude 2-API
		
	
		request.addProperty("a_s_latitude", values[0]);
		request.addProperty("a_s_longitude", values[1]);
		request.addProperty("a_s_apiKeyId", values[2]);
		
	
		return request;
	}

	
	public static SoapObject WS_GetDeviceDetailsSoapMsg(String... values){

		// Builds the WS_GetDeviceDetailsWithoutAddress operation. It takes four values and no
		// device id, unlike the test variant above, which needs five.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetDeviceDetailsWithoutAddress");
		
		//0 Account-id , 1 User-id, 2 partner-id, 3-api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetLastLocationSoapMsg(String... values){

		// Needs no user id: index 1 is the device id and index 3 the api key.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetLastLocation");
		
		//0 Account-id , 1 Device-id , 2 partner-id, 3 api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetGeofenceListSoapMsg(String... values){

		// Uses the same four-value layout as the alert getters: account, user, partner, api key.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetGeofenceList");
		
		//0 Account-id , 1 User-id,  2 partner-id, 3-api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	
	public static SoapObject WS_GetHistoryTrackDataSoapMsg(String... values){

		// Reads seven values. The from and to date-times at indexes 4 and 5 are forwarded as
		// strings in whatever format the caller produced; nothing here checks that from precedes
		// to.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetHistoryTrackData");
		
		//0 Account-id , 1 User-id, 
		//2 partner-id, 3-deviceid 
		// 4 - FROM_DATE_TIME
		// 5 - TO_DATE_TIME 
		//6api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_deviceId", values[3]);
		request.addProperty("a_s_fromDateTime", values[4]);
		request.addProperty("a_s_toDateTime", values[5]);
		request.addProperty("a_s_apiKeyId", values[6]);

		return request;
	}
	
	//Alerts
	
	//SOS
	public static SoapObject WS_InsertSosAlertsSoapMsg(String... values){

		// Indexes 2 to 4 fill the three a_b_alertBy flags, and index 6 fills a_s_vehicle. The
		// flags are strings here, so their form is whatever the caller passes; the append helpers
		// below instead send 1 or 0 as integers. Ten values are read, with the api key at index 9.
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertSosAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4 -gcm, 5-deviceid, 6-DeviceName, 7-UserEmail ,8-MobileNumber 9-api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_b_alertByGcm", values[4]);
		request.addProperty("a_s_deviceId", values[5]);
		request.addProperty("a_s_vehicle", values[6]);
		request.addProperty("a_s_emailId", values[7]);
		request.addProperty("a_s_mobileNumber", values[8]);
		request.addProperty("a_s_apiKeyId", values[9]);

		return request;
	}
	
	//OVERSPEED
	public static SoapObject WS_InsertOverSpeedAlertsSoapMsg(String... values){

		// Shares indexes 0 to 8 with the SOS insert, but the speed limit takes index 9 and the api
		// key moves to 10. A ten-value SOS-style array would therefore put its api key into
		// a_s_overSpeedLimit and throw at values[10].
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertOverSpeedAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4 -gcm, 5-deviceid, 6-DeviceName, 7-UserEmail ,8-MobileNumber 9-Overspeedlimit 10-api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_b_alertByGcm", values[4]);
		request.addProperty("a_s_deviceId", values[5]);
		request.addProperty("a_s_vehicle", values[6]);
		request.addProperty("a_s_emailId", values[7]);
		request.addProperty("a_s_mobileNumber", values[8]);
		request.addProperty("a_s_overSpeedLimit", values[9]);

		
		
		request.addProperty("a_s_apiKeyId", values[10]);

		return request;
	}
	
	//IGNITION
	public static SoapObject WS_InsertIgnitionAlertsSoapMsg(String... values){

		// The ignition on and off flags take indexes 9 and 10 and the api key takes 11, so twelve
		// values are needed.
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertIgnitionAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4 -gcm, 5-deviceid, 6-DeviceName, 7-UserEmail ,8-MobileNumber 9-onif, 10-offif 11-api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_b_alertByGcm", values[4]);
		request.addProperty("a_s_deviceId", values[5]);
		request.addProperty("a_s_vehicle", values[6]);
		request.addProperty("a_s_emailId", values[7]);
		request.addProperty("a_s_mobileNumber", values[8]);
		request.addProperty("a_b_alertAtIgnitionOn", values[9]);
		request.addProperty("a_b_alertAtIgnitionOff", values[10]);
		
		request.addProperty("a_s_apiKeyId", values[11]);

		return request;
	}
	
	//FUEL
	public static SoapObject WS_InsertFuelAlertsSoapMsg(String... values){

		// Reads sixteen values. The three alert flags at indexes 9 to 11 are followed by their
		// three limits at 12 to 14, both in withdrawn, refilling, low-fuel order, and the api key
		// is at 15.
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertFuelAlerts");
		
		//0 Account-id , 1 Partner-id, 
		//2-email, 3-msg, 4 -gcm, 5-deviceid,
		//6-DeviceName, 7-UserEmail ,
		//8-MobileNumber 9-fuelwithdrawn,
		//10-fuelrefill 11-lowfuel 12-fwlimit
		//13-flimit 14-lowfuellimit 15-api-key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_b_alertByGcm", values[4]);
		request.addProperty("a_s_deviceId", values[5]);
		request.addProperty("a_s_vehicle", values[6]);
		request.addProperty("a_s_emailId", values[7]);
		request.addProperty("a_s_mobileNumber", values[8]);
		request.addProperty("a_b_alertAtFuelWithdrawn", values[9]);
		request.addProperty("a_b_alertAtFuelRefilling", values[10]);
		request.addProperty("a_b_alertAtLowFuel", values[11]);
		
		request.addProperty("a_s_fuelWithDrawnLimit", values[12]);
		request.addProperty("a_s_fuelRefillingLimit", values[13]);
		request.addProperty("a_s_lowFuelLimit", values[14]);
		
		request.addProperty("a_s_apiKeyId", values[15]);

		return request;
	}
	
	//GEOFENCE
	
	public static SoapObject WS_InsertGeofenceAlertsSoapMsg(String... values){

		// Reads sixteen values. The geofence name at index 11 precedes the id at 12. Index 14
		// fills a_b_alertOnOverStay, after the duration at 13.
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertGeofenceAlerts");
		
		//0 Account-id , 1 Partner-id, 
		//2-email, 3-msg, 4 -gcm, 5-deviceid,
		//6-DeviceName, 7-UserEmail ,
		//8-MobileNumber 9-geofencein,
		//10-geofenceout 11-geofencename 
		//12-geofenceid 13-overstayduration 14-overstaystatus 15 api key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_b_alertByGcm", values[4]);
		request.addProperty("a_s_deviceId", values[5]);
		request.addProperty("a_s_vehicle", values[6]);
		request.addProperty("a_s_emailId", values[7]);
		request.addProperty("a_s_mobileNumber", values[8]);
		request.addProperty("a_b_alertAtGeofenceIn", values[9]);
		request.addProperty("a_b_alertAtGeofenceOut", values[10]);
		
		request.addProperty("a_s_geofenceName", values[11]);
		request.addProperty("a_s_geofenceId", values[12]);
		request.addProperty("a_s_overStayDuration", values[13]);
		request.addProperty("a_b_alertOnOverStay", values[14]);
		
		request.addProperty("a_s_apiKeyId", values[15]);

		return request;
	}
	
	public static SoapObject WS_InsertAcAlertsSoapMsg(String... values){

		// Reads twelve values, in the same layout as the ignition insert but with the AC flags at
		// indexes 9 and 10.
		SoapObject request = new SoapObject(NAMESPACE, "WS_InsertAcAlerts");
		
		//0 Account-id , 1 Partner-id, 
		//2-email, 3-msg, 4 -gcm, 5-deviceid,
		//6-DeviceName, 7-UserEmail ,
		//8-MobileNumber 9-acon,
		//10-acoff
		//11-api key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_b_alertByGcm", values[4]);
		request.addProperty("a_s_deviceId", values[5]);
		request.addProperty("a_s_vehicle", values[6]);
		request.addProperty("a_s_emailId", values[7]);
		request.addProperty("a_s_mobileNumber", values[8]);
		request.addProperty("a_b_alertAtAcOn", values[9]);
		request.addProperty("a_b_alertAtAcOff", values[10]);
		
		
		
		request.addProperty("a_s_apiKeyId", values[11]);

		return request;
	}
	
	//UPDATE
	
	public static SoapObject WS_UpdateSosAlertsSoapMsg(String... values){

		// The update builders send no gcm flag, device id or vehicle, so email and mobile move to
		// indexes 4 and 5, and a_s_alertId names the alert to change. Eight values are read here.
		SoapObject request = new SoapObject(NAMESPACE, "WS_UpdateSosAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4UserEmail ,5 MobileNumber 6-alertid, 7-apikey


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_s_emailId", values[4]);
		request.addProperty("a_s_mobileNumber", values[5]);
		request.addProperty("a_s_alertId", values[6]);
		
		
		request.addProperty("a_s_apiKeyId", values[7]);

		return request;
	}
	
	public static SoapObject UpdateOverSpeedAlertsSoapMsg(String... values){

		// Reads nine values: the speed limit at index 6, the alert id at 7 and the api key at 8.
		SoapObject request = new SoapObject(NAMESPACE, "UpdateOverSpeedAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4UserEmail ,5 MobileNumber 6-overspeedl 7- alertid, 8- apikey


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_s_emailId", values[4]);
		request.addProperty("a_s_mobileNumber", values[5]);
		request.addProperty("a_s_overSpeedLimit", values[6]);
		
		request.addProperty("a_s_alertId", values[7]);
		
		
		request.addProperty("a_s_apiKeyId", values[8]);

		return request;
	}
	
	public static SoapObject WS_UpdateIgnitionAlertsSoapMsg(String... values){

		// Reads ten values. The on and off flags at indexes 6 and 7 come before the alert id at 8.
		SoapObject request = new SoapObject(NAMESPACE, "WS_UpdateIgnitionAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4UserEmail ,5 MobileNumber 6-onif 7-offif 8- alertid, 9- apikey


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_s_emailId", values[4]);
		request.addProperty("a_s_mobileNumber", values[5]);
		request.addProperty("a_b_alertAtIgnitionOn", values[6]);
		request.addProperty("a_b_alertAtIgnitionOff", values[7]);
		
		
		request.addProperty("a_s_alertId", values[8]);
		
		request.addProperty("a_s_apiKeyId", values[9]);

		return request;
	}
	
	public static SoapObject WS_UpdateGeofenceAlertsSoapMsg(String... values){

		// Uses the same ten-position layout as the ignition update, with indexes 6 and 7 filling
		// the geofence in and out flags. No geofence id or name is sent on update.
		SoapObject request = new SoapObject(NAMESPACE, "WS_UpdateGeofenceAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4UserEmail ,5 MobileNumber 6-onif 7-offif 8- alertid, 9- apikey


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_s_emailId", values[4]);
		request.addProperty("a_s_mobileNumber", values[5]);
		request.addProperty("a_b_alertAtGeofenceIn", values[6]);
		request.addProperty("a_b_alertAtGeofenceOut", values[7]);
		
		
		request.addProperty("a_s_alertId", values[8]);
		
		request.addProperty("a_s_apiKeyId", values[9]);

		return request;
	}
	
	public static SoapObject WS_UpdateAcAlertsSoapMsg(String... values){

		// Uses the same ten-position layout again, with the AC on and off flags at indexes 6 and
		// 7.
		SoapObject request = new SoapObject(NAMESPACE, "WS_UpdateAcAlerts");
		
		//0 Account-id , 1 Partner-id, 2-email, 3-msg, 4UserEmail ,5 MobileNumber 6-onif 7-offif 8- alertid, 9- apikey


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_partnerId", values[1]);
		request.addProperty("a_b_alertByEmail", values[2]);
		request.addProperty("a_b_alertBySms", values[3]);
		request.addProperty("a_s_emailId", values[4]);
		request.addProperty("a_s_mobileNumber", values[5]);
		request.addProperty("a_b_alertAtAcOn", values[6]);
		request.addProperty("a_b_alertAtAcOff", values[7]);
		
		
		request.addProperty("a_s_alertId", values[8]);
		
		request.addProperty("a_s_apiKeyId", values[9]);

		return request;
	}

	
	//GET
	
	public static SoapObject WS_GetSosAlertsSoapMsg(String... values){

		// getSetting calls this getter and the overspeed, ignition, geofence, AC and fuel getters.
		// Each reads four values in the order account, user, partner, api key.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetSosAlerts");

		//0 Account-id , 1 User-id, 2,Partner, 3 api key


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetOverSpeedAlertsSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetOverSpeedAlerts");

		//0 Account-id , 1 User-id, 2,Partner-id, 3 api key


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetIgnitionAlertsSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetIgnitionAlerts");

		//0 Account-id , 1 User-id, 2,Partner-id, 3 api key


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetAlertsDeviceWiseSoapMsg(String... values){

		// Unlike the other alert getters, index 1 is the device id and the user id moves to index
		// 2, so five values are needed.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetAlertsDeviceWise");

		//0 Account-id , 1 Device-id,  2 User-id, 3, partner, 4, apikey
		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_userId", values[2]);
		request.addProperty("a_s_partnerId", values[3]);
		request.addProperty("a_s_apiKeyId", values[4]);

		return request;
		
		
	}
	
	public static SoapObject WS_GetGeofenceAlertsSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetGeofenceAlerts");

		//0 Account-id , 1 User-id, 2,Partner-id, 3 api key


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetAcAlertsSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetAcAlerts");

		//0 Account-id , 1 User-id, 2,Partner-id, 3 api key


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	public static SoapObject WS_GetFuelAlertsSoapMsg(String... values){

		// getSetting builds this request when messageType is 6.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetFuelAlerts");

		//0 Account-id , 1 User-id, 2,Partner-id, 3 api key


		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_apiKeyId", values[3]);

		return request;
	}
	
	//Delete
	public static SoapObject WS_DeleteAlertsSoapMsg(String... values){

		// Reads six values. a_s_alertType at index 3 is a caller-given string, and nothing here
		// checks it against a known set.
		SoapObject request = new SoapObject(NAMESPACE, "WS_DeleteAlerts");

		//0 Account-id , 1 User-id, 2Partner, 3 alerttype 4 alertid 5 api key

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_userId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_alertType", values[3]);
		request.addProperty("a_s_alertId", values[4]);
		request.addProperty("a_s_apiKeyId", values[5]);
		return request;
	}
	
	//Report
	//Idle
	public static SoapObject WS_GetIdlingReportSoapMsg(String... values){

		// Reads five values and adds no api key property. WS_GetStoppageReport,
		// WS_GetOverSpeedReport, WS_GetDistanceReport, WS_GetFuelReport and WS_GetDetailedReport
		// get the same five properties, and only the method name changes.
		SoapObject request = new SoapObject(NAMESPACE, "WS_GetIdlingReport");

		//0 Account-id , 1 device id, 2 partner id 3 from date-time, 4 to date-time

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_fromDateTime", values[3]);
		request.addProperty("a_s_toDateTime", values[4]);
		
		return request;
	}
	
	// Picks the report method from the report type name; null for unknown types
	public static SoapObject WS_ReportTypeSoapMsg(String... values){

		// Stays null when no branch matches, so an unrecognised report name returns null.
		SoapObject request = null;

		// contentEquals is an exact, case-sensitive comparison. For example, "FUEL REPORT" gives
		// WS_GetFuelReport, while "Fuel Report" or a trailing space gives null. A null values[0]
		// throws NullPointerException, and an empty array throws ArrayIndexOutOfBoundsException.
		// Only values[0] is read, and the returned object has no properties, so any parameters
		// must be appended afterwards, as the helpers below do.
		if(values[0].contentEquals("DISTANCE REPORT")){
			request = new SoapObject(NAMESPACE, "WS_GetDistanceReport");
		}
		else if(values[0].contentEquals("DETAIL REPORT")){
			request = new SoapObject(NAMESPACE, "WS_GetDetailedReport");
		}
		else if(values[0].contentEquals("IDLING REPORT")){
			request = new SoapObject(NAMESPACE, "WS_GetIdlingReport");
		}
		else if(values[0].contentEquals("OVERSPEED REPORT")){
			request = new SoapObject(NAMESPACE, "WS_GetOverSpeedReport");
		}
		else if(values[0].contentEquals("STOPPAGE REPORT")){
			request = new SoapObject(NAMESPACE, "WS_GetStoppageReport");
		}
		else if(values[0].contentEquals("FUEL REPORT")){
			request = new SoapObject(NAMESPACE, "WS_GetFuelReport");
		}

		return request;
	}
	
	public static SoapObject WS_GetStoppageReportSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetStoppageReport");

		//0 Account-id , 1 device id, 2 partner id 3 from date-time, 4 to date-time

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_fromDateTime", values[3]);
		request.addProperty("a_s_toDateTime", values[4]);
		
		return request;
	}
	
	public static SoapObject WS_GetOverSpeedReportSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetOverSpeedReport");

		// Lacks an index comment; it reads the same five positions as the idling and stoppage
		// builders: account, device, partner, from, to.
		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_fromDateTime", values[3]);
		request.addProperty("a_s_toDateTime", values[4]);
		
		return request;
	}
	
	public static SoapObject WS_GetDistanceReportSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetDistanceReport");

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_fromDateTime", values[3]);
		request.addProperty("a_s_toDateTime", values[4]);
		
		return request;
	}
	
	public static SoapObject WS_GetFuelReportSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetFuelReport");

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_fromDateTime", values[3]);
		request.addProperty("a_s_toDateTime", values[4]);
		
		return request;
	}
	
	public static SoapObject WS_GetDetailedReportSoapMsg(String... values){

		SoapObject request = new SoapObject(NAMESPACE, "WS_GetDetailedReport");

		request.addProperty("a_s_accountId", values[0]);
		request.addProperty("a_s_deviceId", values[1]);
		request.addProperty("a_s_partnerId", values[2]);
		request.addProperty("a_s_fromDateTime", values[3]);
		request.addProperty("a_s_toDateTime", values[4]);
		
		return request;
	}
	
	
	//SETINGS
	
	// messageType: 1 ignition, 2 overspeed, 3 geofence, 4 AC, 5 SOS
	public static SoapObject getSetting(Context context, int messageType){
		// Calls the four SharedPrefUtil getters on every call rather than caching their results
		// here. For example, messageType 3 gives a WS_GetGeofenceAlerts request with those four
		// values.
		SoapObject packet = null;
		
		// Each branch reads account, user, partner and api key from shared preferences in the
		// order the getters expect. Types 1 to 6 are handled; any other messageType returns null.
		if(messageType == 1){

			// The argument order must match the getter's index layout: account at 0, user at 1,
			// partner at 2 and api key at 3, which getApiId supplies.
			packet = WS_GetIgnitionAlertsSoapMsg(SharedPrefUtil.getAccountId(context),	SharedPrefUtil.getUserId(context),
					SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context));	

		}
		else if(messageType == 2){

			packet = WS_GetOverSpeedAlertsSoapMsg(SharedPrefUtil.getAccountId(context), SharedPrefUtil.getUserId(context),
					SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context));     
		}
		else if(messageType == 3){

			packet = WS_GetGeofenceAlertsSoapMsg(SharedPrefUtil.getAccountId(context), SharedPrefUtil.getUserId(context),
					SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context)); 
		}
		else if(messageType == 4){

			packet = WS_GetAcAlertsSoapMsg(SharedPrefUtil.getAccountId(context), SharedPrefUtil.getUserId(context),
					SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context)); 
		}
		else if(messageType == 5){

			packet = WS_GetSosAlertsSoapMsg(SharedPrefUtil.getAccountId(context), SharedPrefUtil.getUserId(context),
					SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context)); 
		}
		else if(messageType == 6){

			// Type 6 builds the fuel alert getter.
			packet = WS_GetFuelAlertsSoapMsg(SharedPrefUtil.getAccountId(context), SharedPrefUtil.getUserId(context),
					SharedPrefUtil.getPartnerId(context), SharedPrefUtil.getApiId(context));
		}
		return packet;
		
	}
	
	public static SoapObject addVehicleValues(SoapObject request, String deviceId, String deviceName){
		
		// Appends rather than replaces: ksoap2 keeps every addProperty call, so a request that
		// already has a_s_deviceId ends up with two such elements. The same request is returned
		// for chaining.
		request.addProperty("a_s_deviceId", deviceId);
		request.addProperty("a_s_vehicle", deviceName);

		return request;
	}
	
	public static SoapObject addIgnitionValues(SoapObject request,  boolean onif,  boolean offif){
		
		// Booleans become Integer 1 or 0. The off flag is added before the on flag, and the body
		// order follows these calls. For example, onif true and offif false add
		// a_b_alertAtIgnitionOff 0, then a_b_alertAtIgnitionOn 1.
		request.addProperty("a_b_alertAtIgnitionOff", (offif) ? 1 : 0);
		request.addProperty("a_b_alertAtIgnitionOn", (onif) ? 1 : 0);
		
		return request;
	}
	
	public static SoapObject addOverSpeedValues(SoapObject request,  boolean status,  String overspeed){
		
		// The status is sent as 1 or 0, while the limit is the caller's string unchanged.
		request.addProperty("a_b_alertAtOverSpeed", (status) ? 1 : 0);
		request.addProperty("a_s_overSpeedLimit", overspeed);

		return request;
	}
	
	public static SoapObject addGefenceValues(SoapObject request,  boolean onif,  boolean offif, String geofenceId, String geofenceName){
		
		// The id and name are added first, then the in and out flags as 1 or 0.
		request.addProperty("a_s_geofenceId", geofenceId);
		request.addProperty("a_s_geofenceName", geofenceName);
		
		request.addProperty("a_b_alertAtGeofenceIn", (onif) ? 1 : 0);
		request.addProperty("a_b_alertAtGeofenceOut", (offif) ? 1 : 0);
		
		return request;
	}
	
	public static SoapObject addAcValues(SoapObject request,  boolean onif,  boolean offif){
		
		request.addProperty("a_b_alertAtAcOn", (onif));
		request.addProperty("a_b_alertAtAcOff", (offif) ? 1 : 0);
		
		return request;
	}
	
	public static SoapObject addFuelValues(SoapObject request,  boolean refilling,  boolean withdrawn){
		
		// Adds refilling first, then withdrawn. This helper does not set low fuel or any of the
		// three fuel limits.
		request.addProperty("a_b_alertAtFuelRefilling", (refilling) ? 1 : 0);
		request.addProperty("a_b_alertAtFuelWithdrawn", (withdrawn) ? 1 : 0);
		
		return request;
	}
	
	public static SoapObject addSosValues(SoapObject request, boolean status){
		
		request.addProperty("sos", (status) ? 1 : 0); 
		
		return request;
	}
	
	
	// The gcm flag is accepted but not sent
	public static SoapObject alertBy(SoapObject request, boolean email, boolean sms,  boolean gcm){
		
		// The flags become 1 or 0. For example, email true and sms false add a_b_alertByEmail 1,
		// then a_b_alertBySms 0.
		request.addProperty("a_b_alertByEmail", (email) ? 1 : 0);
		request.addProperty("a_b_alertBySms", (sms) ? 1 : 0);
		
		return request;
		
	}
	
	public static SoapObject reportBy(SoapObject request, boolean phone,  boolean email, String emailIds, String apikey){
		
		// The phone and email flags go in as boolean values rather than being mapped to 1 or 0.
		// The api key is appended last, after the email ids.
		request.addProperty("a_b_displayOnMobile", (phone));
		request.addProperty("a_b_reportByEmail", (email));
		request.addProperty("a_s_emailId", emailIds);
		
		request.addProperty("a_s_apiKeyId", apikey);
		
		return request;
		
	}
	
	public static SoapObject OSreportBy(SoapObject request, boolean phone,  boolean email, String emailIds, String value, String apikey){
		
		// Same as reportBy, except that the caller's speed-limit string is added between the email
		// ids and the api key.
		request.addProperty("a_b_displayOnMobile", (phone));
		request.addProperty("a_b_reportByEmail", (email));
		request.addProperty("a_s_emailId", emailIds);
		request.addProperty("a_s_overSpeedLimit", value);
		
		request.addProperty("a_s_apiKeyId", apikey);
		
		return request;
		
	}
}
