/*
 * Uploads an image file as a user's picture in a multipart POST on a background thread.
 * doInBackground creates an HTTP/1.1 client and posts the file, with the user id and Authorization
 * header, to the session's API base plus the picture endpoint. It passes the reply to
 * PhotoUploadResponseHandler, which only logs the body.
 */
package com.ixdebex.main.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdebex.main.communication.Urls;
import com.ixdebex.main.session.SessionManager;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UploadUserImage extends AsyncTask <String, Void, String>{
	 
	/** Defining Variables */
	Urls url = new Urls();
	DefaultHttpClient mHttpClient;
	SessionManager sm;
	File image;
	Context context;

	String userId;
	String response=null;
	String getUrl;

	public UploadUserImage(Context context,String userId,File image) {
		this.context = context;
		this.userId = userId;
		this.getUrl = userId;
		this.image = image;
		
		sm = new SessionManager(context);
	}
	
	@Override
	protected String doInBackground(String... par) {
		
		try{

			HttpParams params = new BasicHttpParams();
			params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			// The client is kept in a field so that finally can shut it down; the null check there
			// covers an exception thrown before the client exists.
			mHttpClient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(sm.getApi()+url.put_user_picture + "userId="+userId);
			httppost.setHeader("Authorization", SessionManager.getAuth());
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			// The part is named Image and labelled image/jpeg, whatever the file's actual format.
			multipartEntity.addPart("Image", new FileBody(image, "image/jpeg"));
			httppost.setEntity(multipartEntity.build());
			mHttpClient.execute(httppost, new PhotoUploadResponseHandler());

		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (mHttpClient != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		}
		
		// The handler only logs, so the result is whatever the response field holds.
		return response;
		
	}
	
	
	
	

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}
	
	

	// Logs the server reply to the upload
	private class PhotoUploadResponseHandler implements ResponseHandler<Object> {

	    @Override
	    public Object handleResponse(HttpResponse response)
	            throws IOException {

	        HttpEntity r_entity = response.getEntity();
	        // Reads the whole body as text, which also consumes the entity so that the connection
	        // can be released.
	        String responseString = EntityUtils.toString(r_entity);
	        Log.d("UPLOAD", responseString);
	        return null;
	    }

	}


}
