// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.util.List;
import org.ksoap2.HeaderProperty;

public interface ServiceConnection {
    List<HeaderProperty> getResponseProperties() throws IOException;
}
