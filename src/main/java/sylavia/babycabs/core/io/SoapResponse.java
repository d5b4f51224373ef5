/*
 * Gson target for a service reply, holding a result string, an error message and an array of
 * HistoryTrack entries.
 */
package sylavia.babycabs.core.io;

import com.google.gson.annotations.SerializedName;

public class SoapResponse
{
	public String m_s_errorMessage;
	@SerializedName("m_o_dataForClient") public HistoryTrack[] vehicleInfo;
	public String m_s_result;
}
