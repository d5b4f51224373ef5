package sylavia.babycabs.core.io;

public class HistoryTrack
{
	public double Latitude;
	public double Longitude;
	public double Speed;
	public String DateTime;
	public String StatusCode;
	public String DisplayName;
	public double Distance;
}
