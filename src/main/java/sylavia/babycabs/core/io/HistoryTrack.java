/*
 * Holds one tracked position read from JSON by Gson; the first five fields take their JSON keys
 * from @SerializedName, and DisplayName and Distance use their own field names.
 */
package sylavia.babycabs.core.io;

import com.google.gson.annotations.SerializedName;

public class HistoryTrack
{
	@SerializedName("m_s_latitude") public double Latitude;
	@SerializedName("m_s_longitude") public double Longitude;
	@SerializedName("m_s_speed") public double Speed;
	@SerializedName("m_s_timestamp") public String DateTime;
	@SerializedName("m_s_status") public String StatusCode;
	public String DisplayName;
	public double Distance;
}
