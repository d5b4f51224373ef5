/*
 * Repeats the content authority, database name and version constants of AppConfig, with the same
 * values, under another package.
 */
package sylavia.babycabs.clients;

public class HeuocopInfo {
    public static final String CONTENT_AUTHORITY = "com.babycabs.provider.babycabs";
    public static final int DATABASE_VERSION = 24;
    public static final String DATABASE_NAME = "dynamex.db";

}
