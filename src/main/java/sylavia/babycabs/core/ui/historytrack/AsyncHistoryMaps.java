/*
 * Replays a vehicle's recorded track on a Google map. onCreate reads the device id and date range
 * from the launching intent and starts a background task that asks a SOAP service for the range in
 * slices of sampleTime minutes. Each slice's JSON is parsed into a holder of parallel point lists,
 * and each slice with points is appended on the UI thread and rebinds the play button. Play drops
 * a start pin, then a Handler tick draws one segment per run, walking points within a chunk and
 * then chunks, with its delay in lapse changed by forward and rewind. chunkIndex and the date
 * cursor are static and outlive the activity, so onCreate and both back paths reset the replay
 * position.
 */
package sylavia.babycabs.core.ui.historytrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.ui.home.HistorySingleActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncHistoryMaps extends FragmentActivity
		implements OnMapReadyCallback
{
	private static final int NONE = -1;
	
	/**
	 * Delay in milliseconds between animation ticks, read each time the tick reposts itself. Pause
	 * sets it to 1000000 so the next tick waits that long instead of being removed.
	 */
	int lapse = 600;
	/**
	 * Holds the running delay while paused; resuming copies it back into lapse.
	 */
	int mlapse = lapse;
	public String deviceid,fromDate,toDate,vehiclename;
	/**
	 * Written by getHistoryData on the background thread and read on the UI thread by
	 * onPostExecute and plotmarker.
	 */
	private boolean lastResultSuccess = false;
	GoogleMap maps;
	public PolylineOptions polylineOptions;
	MarkerOptions markerOptions;
	ImageView forward, rewind, play;
	public static boolean playPause;
	private Handler handler;
	private Runnable myRunnable;
	private HistoryRecords history;
	public static Date dateFromDate;
	public static Date dateToDate;
	public static Calendar calFromDate;
	public static Calendar calToDate;

	/**
	 * Minutes per request slice. With from 10:00, to 12:30 and 60, the loop asks for 10:00–11:00,
	 * 11:00–12:00 and 12:00–13:00, because it only checks that a slice starts before the end date.
	 */
	public static int sampleTime = 60;
	private ArrayList<VehicleHistoryHolder> historyDataArray = new ArrayList<VehicleHistoryHolder>();


	public static String strFromDate;
	public static String strToDate;
	/**
	 * Slice number stored in each holder's identifier; reset to 0 before each fetch loop.
	 */
	public static int ident = 0;
	// index of the history chunk currently being animated
	public static int chunkIndex = 0;
	/**
	 * Keeps plotmarker's zoom animation to its first call; cameraZoomCount does the same for the
	 * tick.
	 */
	private int initialZoomApplied = 0;
	private int  cameraZoomCount = 0;
	/**
	 * Start point of the next segment in the current chunk; each tick draws pointIndex to
	 * pointIndex+1.
	 */
	private int pointIndex = 0;
	/**
	 * lats/lngs hold the segment start and lat/lng its end for the current tick.
	 */
	double lat,lng,lats,lngs;
	/**
	 * Cleared at the start of every tick, so it only ever holds the marker added in that tick.
	 */
	private final ArrayList<Marker> markers = new ArrayList<Marker>();

	ImageView back;
	ProgressDialog barProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_maps);
		playPause = false;
		chunkIndex = 0;
		// Keeps the screen on during replay; both back paths clear the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		// The "from" and "to" extras must match the yyyy-MM-dd HH:mm:ss pattern parsed in
		// doInBackground.
		Intent retrieve = getIntent();
		vehiclename = retrieve.getStringExtra("title");
		deviceid = retrieve.getStringExtra("deviceid");
		fromDate = retrieve.getStringExtra("from");
		toDate = retrieve.getStringExtra("to");

		back = (ImageView) findViewById(R.id.button_history);
		back.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				// chunkIndex and pointIndex must be reset here. chunkIndex is static and outlives this
				// activity, so the next replay would otherwise resume mid-track.
				chunkIndex = 0;
				pointIndex=0;

				if(myRunnable!=null){
					handler.removeCallbacks(myRunnable);
					handler.removeCallbacksAndMessages(null);
				}
				// The list is nulled while the task may still publish slices; onProgressUpdate
				// recreates it in that case.
				historyDataArray = null;

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				finish();
			}
		});

		play = (ImageView) findViewById(R.id.button_play);
		// Shown in onPreExecute and dismissed by the first slice processed, whether or not it had
		// points.
		barProgressDialog = new ProgressDialog(this);

		barProgressDialog.setMessage("Download in progress ...");
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		history = new HistoryRecords();

		history.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) 
	{


		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onMapReady(GoogleMap map) 
	{
		// plotmarker reassigns maps from the fragment before drawing, so drawing does not rely on
		// this callback.
		maps = map;
	}
	/**
	 * Publishes one holder per slice to the UI thread; the GoogleMap result it returns is always
	 * null.
	 */
	private class HistoryRecords extends AsyncTask<Void, VehicleHistoryHolder, GoogleMap>	
	{

		@Override
		protected GoogleMap doInBackground(Void... params)
		{
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date endDate = null;
			try 
			{
				endDate = curFormater.parse(toDate);
				strFromDate = fromDate;
				dateFromDate = curFormater.parse(strFromDate);
				calFromDate = Calendar.getInstance();
				calFromDate.setTime(dateFromDate);
				// The end cursor starts at the from date; the loop adds sampleTime minutes to it
				// before each request.
				strToDate = fromDate;
				dateToDate = curFormater.parse(strToDate);
				calToDate = Calendar.getInstance();
				calToDate.setTime(dateToDate);
				ident = 0;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// fetch the history in slices of sampleTime minutes
			while(dateFromDate.before(endDate)) {
				calToDate.add(Calendar.MINUTE, sampleTime);
				dateToDate = calToDate.getTime();
				strToDate =  curFormater.format(dateToDate);
				// getHistoryData runs synchronously here, so slices are requested one after
				// another and published in order.
				publishProgress(getHistoryData(ident,strFromDate,strToDate));
				ident++;

				strFromDate = strToDate;
				dateFromDate = dateToDate;
				// From here on calFromDate and calToDate are the same Calendar object; only
				// calToDate is advanced, and dateFromDate is taken from the new Date.
				calFromDate =calToDate;
			}  
			return null;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			barProgressDialog.show();
			barProgressDialog.setCanceledOnTouchOutside(false);
		}
		@Override
		protected void onProgressUpdate(VehicleHistoryHolder... data) 
		{
			super.onProgressUpdate(data);
			// Guards against the back handler having nulled the list while the task was still
			// running.
			if(historyDataArray == null) 
			{
				historyDataArray = new ArrayList<VehicleHistoryHolder>();
			}
			// Only slices with points are kept, so chunkIndex indexes non-empty chunks only. The
			// play listener is re-bound on every kept slice.
			if(data[0].latitude.size()!=0)
			{
				historyDataArray.add(data[0]);
				barProgressDialog.dismiss();
				play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) 
					{
						// Pausing leaves the tick queued: one tick already posted still runs at
						// the old delay and draws a segment, then reposts with 1000000 ms.
						if( playPause ){
							mlapse=lapse;
							lapse = 1000000;
							playPause= false;

							play.setImageResource(R.drawable.ic_media_play);
						}else{
							// Resuming restores the saved delay; loopAnimateMarker then removes
							// the long pending tick and posts a new one at once.
							lapse=mlapse;
							playPause= true;

							play.setImageResource(R.drawable.ic_media_pause);


							// The start pin is drawn only when playing from the very start of the
							// first chunk.
							if(chunkIndex==0&&pointIndex==0){
								plotmarker(historyDataArray.get(chunkIndex));
							}
							loopAnimateMarker();
						}
					}
				});
			}

			else
			{
				barProgressDialog.dismiss();
			}
		}
		@Override
		protected void onPostExecute(GoogleMap result) 
		{
			// lastResultSuccess holds the outcome of the last response that had a result field, so
			// this toast reflects the final slice, not the whole range.
			if(!lastResultSuccess)
			{
				barProgressDialog.dismiss();
				Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Runs on the background thread. On any parse or transport failure it returns the holder with
	 * whatever points were read, possibly none, and lastResultSuccess keeps its previous value.
	 */
	public VehicleHistoryHolder getHistoryData(int identifier,String localfromdate,String localtodate)
	{
		// The five lists are parallel: index i in each one describes the same point.
		VehicleHistoryHolder vehicleHistoryHolder = new VehicleHistoryHolder();
		vehicleHistoryHolder.latitude = new ArrayList<Double>();
		vehicleHistoryHolder.longitude = new ArrayList<Double>();
		vehicleHistoryHolder.speed = new ArrayList<String>();
		vehicleHistoryHolder.timeStamp = new ArrayList<String>();
		vehicleHistoryHolder.status=new ArrayList<String>();
		vehicleHistoryHolder.identifier = identifier;
		// The request carries the stored account, user, partner and API ids plus this slice's
		// bounds.
		SoapObject request = SoapPacketBuilder.WS_GetHistoryTrackDataSoapMsg(
				SharedPrefUtil.getAccountId(this),
				SharedPrefUtil.getUserId(this),
				SharedPrefUtil.getPartnerId(this),deviceid,
				localfromdate,localtodate, SharedPrefUtil.getApiId(this));
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// ksoap2's dotNet flag shapes the envelope for an ASP.NET service.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE("https://tracking-service.example/MobileService.asmx");
		try 
		{
			transport.call("http://tempuri.org/WS_GetHistoryTrackData", envelope);
			// The service answers with a primitive whose text is a JSON object.
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			String res = response.toString();

			JSONObject jsonObj = new JSONObject(res);
			// A missing or null m_s_result adds no points and leaves lastResultSuccess unchanged.
			if(jsonObj.isNull("m_s_result"))
			{
			}
			else
			{
				if(jsonObj.getString("m_s_result").equals("success") )
				{
					JSONArray location = jsonObj.getJSONArray("m_o_dataForClient");
					// A success with an empty array still counts as success below, after the "No
					// Data Received" toast.
					if(location.length() > 0)
					{
						for (int i = 0; i < location.length(); i++) 
						{
							JSONObject locate = location.getJSONObject(i);
							if(locate!=null)
							{
								// A missing field throws JSONException, which ends the loop;
								// points already added stay in the holder.
								vehicleHistoryHolder.latitude.add(locate.getDouble("m_s_latitude"));
								vehicleHistoryHolder.longitude.add(locate.getDouble("m_s_longitude"));
								vehicleHistoryHolder.status.add(locate.getString("m_s_status"));
								vehicleHistoryHolder.timeStamp.add(locate.getString("m_s_timestamp"));
								vehicleHistoryHolder.speed.add(locate.getString("m_s_speed"));
							}
						}
					}
					else
					{
						// called from the background task, so show the toast on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "No Data Received", Toast.LENGTH_LONG).show();
							}
						});
					}
					lastResultSuccess = true;
				}
				else
				{
					lastResultSuccess = false;
				}
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		} 
		catch (SoapFault e1) 
		{
			e1.printStackTrace();
		} 
		catch (HttpResponseException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return vehicleHistoryHolder;
	}
	/**
	 * Points of one slice as parallel lists, plus the slice number.
	 */
	public static class VehicleHistoryHolder 
	{
		ArrayList<Double> latitude;
		ArrayList<Double> longitude;
		ArrayList<String> speed;
		ArrayList<String> timeStamp;
		int identifier;
		ArrayList<String> status;
	}

	/**
	 * Draws the start pin at the chunk's first point and centres the camera there. The check uses
	 * lastResultSuccess, which reflects the latest response received, possibly from a later slice.
	 */
	private void plotmarker(VehicleHistoryHolder vehicleHistorydata)
	{
		markerOptions = new MarkerOptions();
		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map); 
		maps = mapFragment.getMap();


		if(lastResultSuccess && vehicleHistorydata.latitude.size()!=0)
		{
			// Add a marker for the start position and move the camera
			LatLng startPoint = new LatLng(vehicleHistorydata.latitude.get(0), vehicleHistorydata.longitude.get(0));
			// markerOptions is shared with the tick, which changes its position and icon for later
			// markers.
			maps.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_start)).position(startPoint));

			maps.moveCamera(CameraUpdateFactory.newLatLng(startPoint));
			
			if(initialZoomApplied < 1)
			{
				initialZoomApplied++;
				maps.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
			}

		}
		else if(!lastResultSuccess)
		{
			Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Each tick draws one segment in red, adds a status-coloured marker at its start unless that
	 * point matches a chunk endpoint, and at a chunk's last point bridges to the next chunk or
	 * drops the end pin.
	 */
	public void loopAnimateMarker(){

		if(handler==null){
			handler=new Handler();
		}
		// A play after a pause replaces the paused tick instead of running beside it.
		handler.removeCallbacks(myRunnable);
		myRunnable =  new Runnable()
		{

			@Override
			public void run() 
			{
				// Once chunkIndex passes the last chunk, each tick only rebinds the buttons and
				// reposts.
				if( chunkIndex < historyDataArray.size() )
				{  
					VehicleHistoryHolder vehicleHistorydata = historyDataArray.get(chunkIndex);
					// A fresh polyline per tick, so each addPolyline call draws only this tick's
					// points.
					polylineOptions = new PolylineOptions();
					markers.clear();

					// A chunk with a single point skips drawing: 0 is not below size-1 = 0, and
					// the branch at the end moves straight to the next chunk.
					if(pointIndex < vehicleHistorydata.latitude.size() - 1)
					{
						lats=vehicleHistorydata.latitude.get(pointIndex);
						lngs=vehicleHistorydata.longitude.get(pointIndex);

						lat = vehicleHistorydata.latitude.get(pointIndex+1);
						lng = vehicleHistorydata.longitude.get(pointIndex+1);

						// The camera follows the segment end except on the chunk's final segment,
						// whose end equals the last point.
						if (lat != vehicleHistorydata.latitude.get(vehicleHistorydata.latitude.size() - 1) ||
								lng != vehicleHistorydata.longitude.get(vehicleHistorydata.longitude.size() - 1)) {
							maps.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
							if(cameraZoomCount < 1)
							{
								cameraZoomCount++;
								maps.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
							}
						}

						LatLng segmentStart = new LatLng(lats,lngs);

						// All four tests must hold, so a segment start sharing only its latitude
						// with the first point still gets no marker.
						if (segmentStart.latitude != vehicleHistorydata.latitude.get(0) &&
								segmentStart.longitude != vehicleHistorydata.longitude.get(0) &&
								segmentStart.latitude != vehicleHistorydata.latitude.get(vehicleHistorydata.latitude.size() - 1) &&
								segmentStart.longitude != vehicleHistorydata.longitude.get(vehicleHistorydata.longitude.size() - 1)) {

							int resourceId = R.drawable.ic_map_pin_red;
							// Any status other than In_Motion, Dormant or Stop keeps the red pin.
							if (vehicleHistorydata.status.get(pointIndex).equals("In_Motion"))
								resourceId = R.drawable.ic_map_pin_green;
							else if (vehicleHistorydata.status.get(pointIndex).equals("Dormant"))
								resourceId = R.drawable.ic_map_pin_yellow;
							else if (vehicleHistorydata.status.get(pointIndex).equals("Stop"))
								resourceId = R.drawable.ic_map_pin_red;

							Marker marker = maps.addMarker(markerOptions.position(segmentStart).icon(BitmapDescriptorFactory.fromResource(resourceId)));
							markers.add(marker);
						}

						polylineOptions.add(new LatLng(lats,lngs), new LatLng(lat, lng));

						maps.addPolyline(polylineOptions.width(15).color(Color.RED));

						pointIndex++;
					}

					// With three points, tick one draws 0→1, tick two draws 1→2 and lands here in
					// the same run.
					if(pointIndex==vehicleHistorydata.latitude.size()-1)
					{
						if(chunkIndex < (historyDataArray.size()-1))
						{
							LatLng chunkEnd = new LatLng(vehicleHistorydata.latitude.get(pointIndex), vehicleHistorydata.longitude.get(pointIndex));
							LatLng nextChunkStart = new LatLng(historyDataArray.get(chunkIndex+1).latitude.get(0), historyDataArray.get(chunkIndex+1).longitude.get(0));
							// This reuses polylineOptions, which already holds the segment drawn
							// this tick, so the new polyline runs through A, B, B, C.
							maps.addPolyline(polylineOptions.add(chunkEnd, nextChunkStart).width(15).color(Color.RED));
						}
						else
						{
							// Add a marker for end position
							LatLng endPoint = new LatLng(historyDataArray.get(chunkIndex).latitude.get(pointIndex), historyDataArray.get(chunkIndex).longitude.get(pointIndex));
							maps.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_end)).position(endPoint));
						}

						// Moving to the next chunk restarts its points at 0.
						chunkIndex++;
						pointIndex = 0;

					} 

				}
				// The listeners are rebound on every tick; setOnClickListener replaces the
				// previous one.
				forward=(ImageView)findViewById(R.id.button_farword);
				{
					forward.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							// From 600 the delay steps to 400 and then 200 and goes no lower;
							// rewind below has no upper bound.
							if(lapse>200)
							{
								lapse =lapse -200;
							}
						}
					});
				}
				rewind=(ImageView)findViewById(R.id.button_rewind);
				{
					rewind.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							lapse =lapse +200;
						}
					});
				}
				// The tick reposts itself unconditionally, even after the last chunk, so it only
				// stops when the back actions or onDestroy remove it.
				handler.postDelayed(this, lapse);
			}
		};


		// The first tick runs as soon as the looper is free, without waiting for lapse.
		handler.post(myRunnable);

	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(handler!=null){
			// Drops every pending tick so the runnable stops touching the map and views after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
		// cancel(true) may interrupt the worker thread, but the fetch loop itself never checks
		// isCancelled.
		history.cancel(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// The intent to HistorySingleActivity is both set as the result and started before
		// finishing.
		Intent intent = new Intent(this, HistorySingleActivity.class);
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// Same reset as the on-screen back button. The static chunkIndex would otherwise carry
			// into the next replay.
			chunkIndex = 0;
			pointIndex=0;

			if(myRunnable!=null){
				handler.removeCallbacks(myRunnable);
				handler.removeCallbacksAndMessages(null);
			}

			historyDataArray = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setResult(RESULT_OK, intent);
			startActivity(intent);
			finish();
			// The key is consumed only for a first back press; other keys and repeats return
			// false.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
