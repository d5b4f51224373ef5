/*
 * Holds shared string keys: preference names and keys, plus the three vehicle status values that
 * HUtils compares against to choose marker hues, pins and drawables.
 */
package sylavia.babycabs.core.utils;

public class HConstants {
    
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String REMEMBER_ME="REMEMBER_ME";


    public static final String IS_DATA_ONCE = "IS_DATA_ONCE";
    public static final String PREF_NAME = "heuristicpref";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String HC1 = "HC1";
    public static final String HC2 = "HC2";
    public static final String HC3 = "HC3";
    public static final String HC4 = "HC4";
    public static final String HC5 = "HC5";
    public static final String HC6 = "HC6";
    public static final String HC7 = "HC7";
    public static final String HC8 = "HC8";

    /**
     * HUtils matches these case-insensitively, and any other status text falls into its
     * unknown-status branch.
     */
    public static final String IN_MOTION = "In_Motion";
    public static final String DORMANT = "Dormant";
    public static final String STOP = "Stop";

}
