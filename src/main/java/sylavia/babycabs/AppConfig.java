/*
 * Holds static constants naming a content authority, a database file and that database's schema
 * version.
 */
package sylavia.babycabs;

public class AppConfig {
    public static final String CONTENT_AUTHORITY = "com.babycabs.provider.babycabs";    // content authority
    public static final int DATABASE_VERSION = 24;    // database version
    public static final String DATABASE_NAME = "dynamex.db";
}
