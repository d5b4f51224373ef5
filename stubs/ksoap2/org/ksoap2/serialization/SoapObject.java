// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace, name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) { this.namespace = namespace; this.name = name; }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getName() { return name; }

    public String getNamespace() { return namespace; }

    public int getPropertyCount() { return values.size(); }

    public Object getProperty(int index) { return values.get(index); }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) throw new RuntimeException("illegal property: " + name);
        return values.get(i);
    }
}
