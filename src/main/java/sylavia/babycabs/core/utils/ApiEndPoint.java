/*
 * Holds the SOAP namespace and service address that the reverse-geocoding call in HUtils posts to.
 */
package sylavia.babycabs.core.utils;

public class ApiEndPoint {
    public final static String NAMESPACE = "http://tempuri.org/";
   public final static String URL_HURO = "https://tracking-api.example/HMOBService.asmx";
}
