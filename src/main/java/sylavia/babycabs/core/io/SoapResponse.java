package sylavia.babycabs.core.io;

public class SoapResponse
{
	public String m_s_errorMessage;
	public HistoryTrack[] vehicleInfo;
	public String m_s_result;
}
