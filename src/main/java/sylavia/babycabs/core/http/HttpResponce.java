/*
 * Holds the raw text of one SOAP reply, with static helpers that test a reply string for success
 * and append a readable message for known numeric codes.
 */
package sylavia.babycabs.core.http;

public class HttpResponce {
    String responseString = null;

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    /**
     * Case-insensitive substring test, so "Success" and "SUCCESS:1" both return true; a null
     * string throws NullPointerException.
     */
    public static boolean hasSuccess(String responseString){
        if(responseString.toLowerCase().contains("success") ){
            return true;
        }else
            return false;
    }
    /**
     * Codes are tested as substrings in the order 101 to 104, and the first match wins, so "Error
     * 1013" gets the 101 message; text with no known code is returned unchanged.
     */
    public static String getErrorMessage(String responseString){

        if(responseString.contains("101")){
            responseString += " User details not exist in the system.";
        }else if(responseString.contains("102")){
            responseString += " Tracker Licence expired.";
        }else if(responseString.contains("103")){
            responseString += " Last Location not exist.";
        }else if(responseString.contains("104")){
            responseString += " Last location can't use as a parking.";
        }else if(responseString.contains("104")){
            responseString += " Last location can't use as a parking.";
        }
        return responseString;
    }
}
