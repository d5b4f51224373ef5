// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object type;
}
