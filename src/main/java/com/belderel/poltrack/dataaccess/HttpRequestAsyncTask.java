/*
 * Runs one HTTP request off the UI thread and hands the body to a method on the repository that
 * started it. The execute arguments carry the target object, a success Method, a failure Method,
 * the base URL and the parameter list. doInBackground appends the parameters to the URL, sends GET
 * or POST and records whether it failed. onPostExecute then invokes one of the two methods on the
 * main thread, passing the body or the exception message.
 */
package com.belderel.poltrack.dataaccess;

import android.content.Context;
import android.os.AsyncTask;

import com.belderel.poltrack.businesslogic.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestAsyncTask extends AsyncTask<Object, Void, String> {

	private Context mContext;
	private String mUrl;
	private List<NameValuePair> mUrlParams;
	private HttpMethod mHttpMethod = HttpMethod.GET;
	/**
	 * Cleared in onPreExecute and set when the background request throws. onPostExecute reads it
	 * to pick the callback.
	 */
	private boolean mConnectionWithServerError;
	private Object mRepository;
	private Method mMethod;
	private Method mNoConnectionWithServerMethod;
	
	public HttpRequestAsyncTask(Context context)
    {
		setContext(context);
    }
	
	@Override
	protected void onPreExecute()
	{
		mConnectionWithServerError = false;
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) 
	{
		// A wrong argument type or order throws here, before the try below.
		mRepository = params[0];
		mMethod = (Method)params[1];
		mNoConnectionWithServerMethod = (Method)params[2];
		mUrl = params[3].toString();
		mUrlParams = (List<NameValuePair>) params[4];
		
		String data = null;
		// Parameters always go in the URL query, for POST as well as GET, so a POST carries no
		// body.
		String url = mUrl + Settings.createUrlParamsString(mUrlParams);
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			
			if (mHttpMethod.equals(HttpMethod.GET) )
			{
				HttpGet httpGet = new HttpGet(url);
				response = httpClient.execute(httpGet);
			}
			else
			{
				HttpPost httpPost = new HttpPost(url);
			    response = httpClient.execute(httpPost);
			}

			// An error status is a failed request, whatever its body says.
			if (response.getStatusLine().getStatusCode() >= 400)
			{
				throw new IOException(response.getStatusLine().toString());
			}

			HttpEntity entity = response.getEntity();
			
			if (entity != null)
			{
				// With no entity, data stays null and the success method receives null.
				InputStream instream = entity.getContent();
				data = convertStreamToString(instream);
				instream.close();
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();

			mConnectionWithServerError = true;

			// The failure callback gets the exception message, which may be null.
			data = e.getMessage();
		}

		return data;
	}

	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			// Exceptions thrown by either callback are caught and printed here, not rethrown.
			if (mConnectionWithServerError)
			{
				mNoConnectionWithServerMethod.invoke(mRepository, result);
			}
			else
			{
				mMethod.invoke(mRepository, result);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads line by line with the platform default charset. Line endings become "\n", and a
	 * trailing "\n" is always added.
	 */
	private static String convertStreamToString(InputStream is) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	// a body cut off midway is a failed request, not a shorter answer
        	throw e;
        }

        return sb.toString();
	}

	/**
	 * Only affects the request if called before execute, since doInBackground reads it.
	 */
	public void setHttpMethod(HttpMethod mHttpMethod)
	{
		this.mHttpMethod = mHttpMethod;
	}
	
	public Context getContext()
	{
		return mContext;
	}

	public void setContext(Context mContext)
	{
		this.mContext = mContext;
	}
}
