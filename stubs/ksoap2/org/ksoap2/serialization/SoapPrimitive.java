// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) { this.value = value; }

    @Override
    public String toString() { return value; }
}
