/*
 * Single-method callback through which an HttpResponce object is handed to a listener.
 */
package sylavia.babycabs.core.listener;

import sylavia.babycabs.core.http.HttpResponce;

public interface HttpResponceListener
{

	public void httpResponce(HttpResponce responce);
}
