// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2;

public class HeaderProperty {
    private final String key, value;

    public HeaderProperty(String key, String value) { this.key = key; this.value = value; }

    public String getKey() { return key; }

    public String getValue() { return value; }
}
