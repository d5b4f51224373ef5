/*
 * Builds ksoap2 request objects for the remote tracking service. Each factory creates a SoapObject
 * named after one remote operation in the tempuri namespace and adds parameters in a fixed order,
 * taken by position from varargs or from named arguments. A too-short varargs array throws
 * ArrayIndexOutOfBoundsException. The resulting objects suit HeuroAsyncTask and LoginAsyncTask,
 * which use the SoapObject name as the SOAP action. Alert settings are built in steps: getSetting
 * starts the object and tags it with a message-type key, then the add and alertBy helpers append
 * more fields to that same object and return it for chaining.
 */
package sylavia.babycabs.core.http;

import android.content.Context;
import android.text.TextUtils;

import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.utils.HUtils;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class OldSoapPacketBuilder {

    private static String NAMESPACE = "http://tempuri.org/";

    /**
     * Builds a soapLoginHeader element whose soapUser and soapPass children hold text nodes, all
     * in the tempuri namespace, for use as a SOAP header.
     */
    public static Element buildAuthHeader(){
        Element loginHeader = new Element().createElement(NAMESPACE, "soapLoginHeader");

        Element soapUser = new Element().createElement(NAMESPACE, "soapUser");
        soapUser.addChild(Node.TEXT, "soapAndroid");
        loginHeader.addChild(Node.ELEMENT, soapUser);

        Element soapPass = new Element().createElement(NAMESPACE, "soapPass");
        soapPass.addChild(Node.TEXT, "YOUR_SOAP_PASSWORD");
        loginHeader.addChild(Node.ELEMENT, soapPass);

        return loginHeader;
    }

    /**
     * Wraps SoapPacketBuilder's header, not the one built above, in the one-element array that
     * envelope.headerOut expects.
     */
    public static Element[] buildHeader(){
        Element[] header = new Element[1];
        header[0] = SoapPacketBuilder.buildAuthHeader();
        return header;
    }

    /**
     * params must hold at least eight values in this order: IMEI, device id, name, mobile number,
     * email, device type, display name and SIM phone number. Properties are added in that same
     * order.
     */
    public static SoapObject getRegisterMobileDevice(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "registerDeviceMobile");

        PropertyInfo mobileIMEI = new PropertyInfo();
        mobileIMEI.name="mobileIMEI";
        mobileIMEI.type=String.class;
        soapObject.addProperty(mobileIMEI.name, params[0]);

        PropertyInfo deviceID = new PropertyInfo();
        deviceID.name="deviceID";
        deviceID.type=String.class;
        soapObject.addProperty(deviceID.name, params[1]);

        PropertyInfo name = new PropertyInfo();
        name.name="name";
        name.type=String.class;
        soapObject.addProperty(name.name, params[2]);

        PropertyInfo mobileNumber = new PropertyInfo();
        mobileNumber.name="mobileNumber";
        mobileNumber.type=String.class;
        soapObject.addProperty(mobileNumber.name, params[3]);

        PropertyInfo email = new PropertyInfo();
        email.name="email";
        email.type=String.class;
        soapObject.addProperty("email", params[4]);

        PropertyInfo deviceType = new PropertyInfo();
        deviceType.name="deviceType";
        deviceType.type=String.class;
        soapObject.addProperty("deviceType", params[5]);

        PropertyInfo dispName = new PropertyInfo();
        dispName.name="displayName";
        dispName.type=String.class;
        soapObject.addProperty("displayName", params[6]);

        PropertyInfo simPhnNumber = new PropertyInfo();
        simPhnNumber.name="deviceSIMPhoneNumber";
        simPhnNumber.type=String.class;
        soapObject.addProperty("deviceSIMPhoneNumber", params[7]);

        return soapObject;
    }

    /**
     * params are IMEI, device OS and device type, sent in that order.
     */
    public static SoapObject getLoginSoapMsg(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "getLogin");

        PropertyInfo mobileIMEI = new PropertyInfo();
        mobileIMEI.name="mobileIMEI";
        mobileIMEI.type=String.class;
        soapObject.addProperty("mobileIMEI", params[0]);

        soapObject.addProperty("deviceOS", params[1]);

        PropertyInfo deviceType = new PropertyInfo();
        deviceType.name="deviceType";
        deviceType.type=String.class;
        soapObject.addProperty("deviceType", params[2]);

        return soapObject;
    }

    /**
     * params are account id, user id and password, sent as AccId, UsrId and Pwd.
     */
    public static SoapObject getLogin(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "LoginApi");
        soapObject.addProperty("AccId", params[0]);
        soapObject.addProperty("UsrId", params[1]);
        soapObject.addProperty("Pwd", params[2]);
        return soapObject;
    }

    /**
     * Sends getDeviceDetails with params[0] as AccId and params[1] as UsrId.
     */
    public static SoapObject getDeviceList(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "getDeviceDetails");

        soapObject.addProperty("AccId", params[0]);
        soapObject.addProperty("UsrId", params[1]);

        return soapObject;
    }
    /**
     * Builds exactly the same getDeviceDetails request as getDeviceList.
     */
    public static SoapObject getDeviceFullList(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "getDeviceDetails");

        soapObject.addProperty("AccId", params[0]);
        soapObject.addProperty("UsrId", params[1]);

        return soapObject;
    }

    /**
     * params are account id, then device id.
     */
    public static SoapObject getLocationSoapMsg(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "getLocation");

        PropertyInfo accountID = new PropertyInfo();
        accountID.name="accountID";
        accountID.type=String.class;
        soapObject.addProperty(accountID.name, params[0]);

        PropertyInfo deviceID = new PropertyInfo();
        deviceID.name="deviceID";
        deviceID.type=String.class;
        soapObject.addProperty(deviceID.name, params[1]);

        return soapObject;
    }

    /**
     * All three values are sent as given, in the order deviceID, mobileIMEI, alerton.
     */
    public static SoapObject getParkingSetMsg(String deviceID, String mobileIMEI, String alerton){
        SoapObject soapObject = new SoapObject(NAMESPACE, "setParkingAlert");

        PropertyInfo deviceID_ = new PropertyInfo();
        deviceID_.name="deviceID";
        deviceID_.type=String.class;
        soapObject.addProperty(deviceID_.name, deviceID);

        PropertyInfo mobileIMEI_ = new PropertyInfo();
        mobileIMEI_.name="mobileIMEI";
        mobileIMEI_.type=String.class;
        soapObject.addProperty(mobileIMEI_.name, mobileIMEI);

        PropertyInfo alerton_ = new PropertyInfo();
        alerton_.name="alerton";
        alerton_.type=String.class;
        soapObject.addProperty(alerton_.name, alerton);

        return soapObject;
    }
    /**
     * Same shape as getParkingSetMsg, without the alerton value.
     */
    public static SoapObject getParkingDisArmMsg(String deviceID, String mobileIMEI){
        SoapObject soapObject = new SoapObject(NAMESPACE, "disArmParkingAlert");

        PropertyInfo deviceID_ = new PropertyInfo();
        deviceID_.name="deviceID";
        deviceID_.type=String.class;
        soapObject.addProperty(deviceID_.name, deviceID);

        PropertyInfo mobileIMEI_ = new PropertyInfo();
        mobileIMEI_.name="mobileIMEI";
        mobileIMEI_.type=String.class;
        soapObject.addProperty(mobileIMEI_.name, mobileIMEI);

        return soapObject;
    }

    /**
     * params are IMEI, device id and duration. The other fields are added with null values rather
     * than left out, so the element order stays fixed.
     */
    public static SoapObject setAutoParking(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "setParkingAlertEnablingDuration");
        soapObject.addProperty("mobileNumber", null);
        soapObject.addProperty("mobileImei1", params[0]);
        soapObject.addProperty("mobileImei2", null);
        soapObject.addProperty("deviceId", params[1]);
        soapObject.addProperty("duration", params[2]);
        soapObject.addProperty("latitude", null);
        soapObject.addProperty("longitude", null);
        soapObject.addProperty("address", null);

        return soapObject;
    }
    /**
     * params need seven values: IMEI, device id, from and to date-times, report type, email and
     * schedule. mobileImei2 is always null.
     */
    public static SoapObject sendReport(String... params){

        SoapObject soapObject = new SoapObject(NAMESPACE, "insertReportsDownloadDetails");

        soapObject.addProperty("mobileImei1", params[0]);
        soapObject.addProperty("mobileImei2", null);
        soapObject.addProperty("deviceId", params[1]);
        soapObject.addProperty("fromDateTime", params[2]);
        soapObject.addProperty("toDateTime", params[3]);
        soapObject.addProperty("reportType", params[4]);
        soapObject.addProperty("emailId", params[5]);
        soapObject.addProperty("schedule", params[6]);

        return soapObject;
    }

    /**
     * params are account id, phone IMEI and GCM id.
     */
    public static SoapObject getUpdateGcmSoapMsg(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "GCMApiUpdate");

        soapObject.addProperty("accountId", params[0]);
        soapObject.addProperty("IMEIID", params[1]);
        soapObject.addProperty("gcmId", params[2]);

        return soapObject;
    }

    /**
     * params needs eleven values, index 0 to 10, mapped in order from Name through ExpiryDays.
     */
    public static SoapObject getRegister(String... params){
        SoapObject soapObject = new SoapObject(NAMESPACE, "UserRegistration");

        soapObject.addProperty("Name", params[0]);
        soapObject.addProperty("subUserName", params[1]);
        soapObject.addProperty("mob1", params[2]);
        soapObject.addProperty("EMailId", params[3]);
        soapObject.addProperty("MIemi1", params[4]);
        soapObject.addProperty("MIemi2", params[5]);
        soapObject.addProperty("DeviceImei", params[6]);
        soapObject.addProperty("displayName", params[7]);
        soapObject.addProperty("SimPhoneNumber", params[8]);
        soapObject.addProperty("flag", params[9]);
        soapObject.addProperty("ExpiryDays", params[10]);

        return soapObject;
    }



    /**
     * vehicleId is sent under the key deviceID.
     */
    public static SoapObject getHistoryTrack(String accId, String vehicleId, String from, String to){
        SoapObject soapObject = new SoapObject(NAMESPACE, "getHistoryTrackDtl");

        soapObject.addProperty("accountId", accId);
        soapObject.addProperty("deviceID", vehicleId);
        soapObject.addProperty("fromDate", from);
        soapObject.addProperty("toDate", to);

        return soapObject;
    }


    /**
     * Starts from SoapPacketBuilder.WS_GetAcAlertsSoapMsg() and adds the message type under its
     * own key, e.g. 3 gives geofenceType=3. It then adds the phone IMEI and the stored account id.
     * For a type outside 1 to 5 the key passed here is null.
     */
    public static SoapObject getSetting(Context context, int messageType){
        SoapObject soapObject = SoapPacketBuilder.WS_GetAcAlertsSoapMsg();


        soapObject.addProperty(getKeyMsgType(messageType), messageType);

        soapObject.addProperty("mobIME", HUtils.getEMEINumber(context));

        soapObject.addProperty("accountId", SharedPrefUtil.getAccountId(context));

        return soapObject;
    }


    /**
     * Maps 1 to 5 to the alert-type keys; any other value returns null.
     */
    public static String getKeyMsgType(int messageType){
        return messageType == 1 ? "ignitionType"
                :messageType == 2 ? "overspeedType"
                :messageType == 3 ? "geofenceType"
                :messageType == 4 ? "acType"
                :messageType == 5 ? "sosType"
                :null;
    }

    /**
     * Appends to the given object and returns that same object, so the calls can be chained after
     * getSetting.
     */
    public static SoapObject addVehicleValues(SoapObject soapObject, String vehicleId, String vehicleNo){
        soapObject.addProperty("deviceID", vehicleId);
        soapObject.addProperty("VehicleNumber", vehicleNo);
        return soapObject;
    }

    /**
     * Email and SMS choices are encoded as 1 or 0.
     */
    public static SoapObject alertBy(SoapObject soapObject, boolean email, boolean sms, boolean notification ){
        soapObject.addProperty("AlertByEmail", email ? 1 :0);
        soapObject.addProperty("AlertBySMS", sms ? 1 :0);

        return soapObject;
    }

    /**
     * Off is added before on, and each is encoded as 1 or 0.
     */
    public static SoapObject addIgnitionValues(SoapObject soapObject, boolean ignitionon, boolean ignitionoff){
        soapObject.addProperty("AlertAtIgnitionOff", ignitionoff ? 1 :0);
        soapObject.addProperty("AlertAtIgnitionOn", ignitionon ? 1 :0);
        return soapObject;
    }

    /**
     * Appends the boolean as a 1/0 flag and the speed limit as the string given.
     */
    public static SoapObject addOverSpeedValues(SoapObject soapObject, boolean ignitionon, String ovSpeedLimit){
        soapObject.addProperty("AlertAtIgnitionOff", ignitionon ? 1 :0);
        soapObject.addProperty("OverspeedLimit", ovSpeedLimit);

        return soapObject;
    }

    /**
     * Id and name go before the in and out flags, which are encoded as 1 or 0.
     */
    public static SoapObject addGefenceValues(SoapObject soapObject, boolean gefenceIn, boolean gefenceOut, String gefenceId, String gefenceName){

        soapObject.addProperty("GeofenceID", gefenceId);
        soapObject.addProperty("GeofenceName", gefenceName);
        soapObject.addProperty("AlertAtGeofenceIn", gefenceIn ? 1 :0);
        soapObject.addProperty("AlertAtGeofenceOut", gefenceOut ? 1 :0);

        return soapObject;
    }

    /**
     * Each AC state is encoded as 1 or 0.
     */
    public static SoapObject addAcValues(SoapObject soapObject, boolean acOn, boolean acOff){
        soapObject.addProperty("AlertAtAcOn", acOn ? 1 :0);
        soapObject.addProperty("AlertAtAcOff", acOff ? 1 :0);

        return soapObject;
    }

    public static SoapObject addSosValues(SoapObject soapObject, boolean sos){
        soapObject.addProperty("sos", sos ? 1 :0);
        return soapObject;
    }

    /**
     * parkingOn is added as a raw boolean, not converted to 1 or 0 as in the other helpers.
     */
    public static SoapObject addParkingValues(SoapObject soapObject, boolean parkingOn, String auto){
        soapObject.addProperty("parkingOn", parkingOn);
        soapObject.addProperty("auto", auto);

        return soapObject;
    }

    public static SoapObject getGeofence(Context context, double latitude, double longitude, String address, String vehicleId, String geofenceId){
        SoapObject soapObject = new SoapObject(NAMESPACE, "geofenceInsertUpdate");
        soapObject.addProperty("deviceID", vehicleId);
        soapObject.addProperty("geofenceAddress", address);

        // Coordinates are sent as decimal strings, e.g. 12.5 becomes "12.5".
        soapObject.addProperty("lat", latitude + "");
        soapObject.addProperty("lng", longitude + "");

        soapObject.addProperty("phoneIMEI", HUtils.getEMEINumber(context));
        // geofenceID is sent only when updating an existing geofence
        if(!TextUtils.isEmpty(geofenceId)){
            soapObject.addProperty("geofenceID", geofenceId);
        }
        return soapObject;
    }
}
