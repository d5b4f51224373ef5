/*
 * Logs the user out when this broadcast arrives. It reads the stored account, user, partner, GCM
 * and API ids, then asks the SOAP service to delete the device's GCM token. It wipes the app
 * preferences and opens the login screen in a fresh task. If a remembered login was set, the
 * account id, user id and password are written back after the wipe. It then deletes the vehicles
 * rows through the content provider, clears the local database and ends the process.
 */
package sylavia.babycabs.core.ui.splashlogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.MyDatabase;
import sylavia.babycabs.core.utils.HUtils;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LogoutAfterTimer extends BroadcastReceiver
{
	/**
	 * These are filled in onReceive and read by GcmDeleteTask on its background thread, so they
	 * must be set before DeleteGcm runs.
	 */
	String mAccId, mUsrId,mPartner,mGcm,mApi;
	GcmDeleteTask gcmTask;
	/**
	 * Holds the remembered password; it is set only when the stored login flag is on.
	 */
	String mPass=null;
	boolean saveId=false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Log.v("Dana", "Timer Expired logout");
    	// startActivity below is called on this application context rather than an activity, which
    	// is why FLAG_ACTIVITY_NEW_TASK is added.
    	context = context.getApplicationContext();
    	mAccId = SharedPrefUtil.getAccountId(context);
		mUsrId = SharedPrefUtil.getUserId(context);
		mPartner = SharedPrefUtil.getPartnerId(context);
		mGcm = SharedPrefUtil.getGcmId(context);
		mApi =  SharedPrefUtil.getApiId(context);

		MyDatabase database = new MyDatabase(context);
		Uri vehiclesUri = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("vehicles").build();

		// These values must be read now because editor.clear() below erases them; saveId records
		// whether to write them back.
		if(SharedPrefUtil.getLogin(context)){
			saveId = SharedPrefUtil.getLogin(context);
			mAccId = SharedPrefUtil.getAccountId(context);
			mUsrId = SharedPrefUtil.getUserId(context);
			mPass = SharedPrefUtil.getPasswordId(context);
		}

		// Runs while the ids are still in the fields and before the preferences are cleared,
		// blocking until the server call returns.
		DeleteGcm(context);

    	SharedPreferences.Editor editor = SharedPrefUtil.getAppPreference(context).edit();
        editor.clear();
        editor.apply();
        // restore the remembered login after the preferences were wiped
        if(saveId){

        	SharedPrefUtil.saveLogin(context, true);
        	SharedPrefUtil.saveAccountId(context, mAccId);
        	SharedPrefUtil.saveUserId(context, mUsrId);
        	SharedPrefUtil.savePasswordId(context, mPass);
        }else{
        	SharedPrefUtil.saveLogin(context, false);
        }

        Intent goLogin = new Intent(context, LoginActivity.class);
		goLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TASK with NEW_TASK removes every existing activity of the app, so the login screen
		// becomes the only one in its task.
		goLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		goLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(goLogin);
		context.getContentResolver().delete(vehiclesUri, null, null);
		database.close();
		database.deleteAll();
		// Ends the process, so nothing runs after this line and all in-memory state is dropped.
		System.exit(0);


    }

    public void DeleteGcm(Context context){
	  	 // A new task is created only if there is none or the last one finished, because an
	  	 // AsyncTask instance can be executed just once.
	  	 if(gcmTask==null || gcmTask.getStatus() == AsyncTask.Status.FINISHED)
	        {
		    	gcmTask = new GcmDeleteTask();
		    	gcmTask.execute(context);
	        }
		// The process ends right after this, so the server's copy of the token is deleted first.
		try {
			gcmTask.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	private class GcmDeleteTask extends AsyncTask<Context, Void, String>
	 {

		 @Override
		 protected void onPreExecute()
		 {
			 super.onPreExecute();

		 }

		 /**
		  * Returns "SUCCESS" when the reply says success or has no m_s_result. It returns "GCM
		  * Delete FAILED!!" on an error result or any exception, and the no-internet text when
		  * offline. The success, error and exception paths all mark the token as not stored on the
		  * server.
		  */
		 @Override
		  protected String doInBackground(Context... params)
		 {
							String strResult;

					    	if(HUtils.isConnectedToInternet(params[0])==false)
							{
								strResult="No Internet Please try again.";

							}
							else
							{
							    SoapObject request=SoapPacketBuilder.WS_DeleteGcmSoapMsg(mAccId, mUsrId,
                                        mPartner, mGcm, mApi);
								SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
								envelope.dotNet = true;
								envelope.setOutputSoapObject(request);
								HttpTransportSE androidhttpTransport = new HttpTransportSE("https://service.example/HMOBService.asmx");

							    try
							    {
							    	androidhttpTransport.call("http://tempuri.org/"+request.getName(), envelope);
									SoapPrimitive response=(SoapPrimitive)envelope.getResponse();
									String resp = response.toString();
									// The SOAP response body is a JSON string, and its m_s_result
									// value decides the outcome.
									JSONObject jsonobject = new JSONObject(resp);

									if(!jsonobject.isNull("m_s_result"))
									{
										if(jsonobject.getString("m_s_result").equals("success"))
										{
											SharedPrefUtil.setGcmIdStoredOnServer(params[0], false);
										}
										else
										{
											String errMsg = jsonobject.getString("m_s_errorMessage");
											SharedPrefUtil.setGcmIdStoredOnServer(params[0], false);
											return "GCM Delete FAILED!!";

										}

									}

								}
								catch(Exception e)
								{
									e.printStackTrace();
									SharedPrefUtil.setGcmIdStoredOnServer(params[0], false);
									return "GCM Delete FAILED!!";
								}

								strResult="SUCCESS";

							}

							return strResult;
		 }

		 @Override
		 protected void onPostExecute(String strResult)
		 {
			 super.onPostExecute(strResult);
			 if(!strResult.equals("SUCCESS")){
			 }

		 }

	 }

}
