/*
 * Performs a blocking form-encoded POST and returns the response body as one string. It logs each
 * parameter name and the status code, then tries to parse the body and a fixed sample into
 * ResultForRegister so that their error fields appear in the log. Handled network failures return
 * an empty string, and the client is shut down on every path.
 */
package com.meltazo.net;

import android.util.Log;

import com.meltazo.entity.ResultForRegister;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewNet {
	
	private static final String TAG = "NewNet";
	
	/**
	 * Runs on the calling thread and returns only after the full body is read. A null params
	 * throws NullPointerException out of the method.
	 */
	public String HttpConnection(String uri,List<NameValuePair> params){  
	      String endResult="";  
	      DefaultHttpClient client = null;
	     try{  
	         // Only parameter names are logged, never their values.
	         for (int i = 0; i < params.size(); i++) {
	        	String name =  params.get(i).getName();
	        	Log.e(TAG, "name ="+name );
			}
	    	 client = new DefaultHttpClient();
				HttpPost request = new HttpPost(uri);
				// The pairs are URL-encoded as UTF-8 into the request body.
				request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		        HttpResponse httpResp=client.execute(request);
		         // The status code is only logged; a reply that is not 200 still has its body
		         // returned.
		         Log.e("response.getStatusLine().getStatusCode()", httpResp.getStatusLine().getStatusCode()+"");
		         InputStream is=httpResp.getEntity().getContent();
		         BufferedReader in = new BufferedReader(new InputStreamReader(is));
		         String line = null;
		         try {
		         	// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
		         	// The reader uses the platform default charset, not the one the request was
		         	// encoded with.
		         	while( (line = in.readLine()) != null){
		         		endResult+= line;
		         	}
		         } finally {
		         	in.close();
		         }
		         // Debug output: parse the response and a sample error payload and log their error fields
		         try {
		         	String sampleErrorJson = "{code:200,datas:{error:登录失败}}";
		         	Gson gson = new Gson();
		         	// An empty body makes fromJson return null, so getDatas throws
		         	// NullPointerException; that and any parse error are caught below, and logging
		         	// never changes the returned text.
		         	ResultForRegister parsedResult = gson.fromJson(endResult,ResultForRegister.class);
		         	ResultForRegister sampleResult = gson.fromJson(sampleErrorJson,ResultForRegister.class);
		         	Log.e(TAG, "endResult = "+parsedResult.getDatas().getError());
		         	Log.e(TAG, "sampleErrorJson = "+sampleResult.getDatas().getError());
		         } catch (RuntimeException e) {
		         	Log.e(TAG, "parse = "+e.toString());
		         }
	     }
	     catch (ClientProtocolException e) {   
	    	   e.printStackTrace(); 
	    	   Log.e(TAG, "ClientProtocolException = "+e.toString());
	    	   endResult = "";
	     }
	     catch (ConnectTimeoutException e1){
	    	 Log.e(TAG, "ConnectTimeoutException = "+e1.toString());
	    	 endResult = "";
	     }
	     catch (IOException e) {   
	    	 e.printStackTrace(); 
	    	 Log.e(TAG, "IOException = "+e.toString());
	    	 endResult = "";
	     }   
	     finally {
	    	 // client is still null if the name loop threw first. Shutting down its connection
	    	 // manager releases the connection even when an exception escapes.
	    	 if (client != null) {
	    		 client.getConnectionManager().shutdown();
	    	 }
	     }
	     return endResult;   
	  }   

}
