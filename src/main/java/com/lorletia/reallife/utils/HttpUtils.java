/*
 * Wraps an Apache DefaultHttpClient for form POSTs and GET streams, using a 10 s connect timeout
 * and a 30 s read timeout. Requests go through NetworkState.proxy when the APN type is known. On
 * failure, doPost records a type and message in the static ExceptionType and then rethrows, so
 * callers can read what went wrong. doPost also shuts the client down in finally. The class also
 * unzips GBK text and reads URLs from config.properties.
 */
package com.lorletia.reallife.utils;

import android.content.Context;

import com.lorletia.reallife.pojo.ExceptionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    
	private static HttpUtils instance = null;
	private DefaultHttpClient httpclient = null;
    
    public static Cookie cookie=null;
    private HttpUtils() {    
    	
    	HttpParams params=new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(params, 10000);
    	HttpConnectionParams.setSoTimeout(params, 30000);
    	HttpConnectionParams.setSocketBufferSize(params, 5120);//set buffer size
		httpclient = new DefaultHttpClient(params);

       
    }
   
    public static HttpUtils getHttpClient() {
        // instance is not assigned in this class, so each call builds a new object with its own
        // client.
        return instance == null ? new HttpUtils() : instance;
    }
    
    public String doPost(List<NameValuePair> parameters,Context context,String url) throws Exception, ConnectTimeoutException {
    	
    	    //If the APN type is "not unknow", then sets the proxy  
    	if (NetworkState.apnType != NetworkState.APNType.Unknow) {
    		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, NetworkState.proxy);
    	}
    	HttpPost httppost = new HttpPost(url);
    	
    	
        
        String result="";
    	try {
			httppost.setEntity(new UrlEncodedFormEntity(parameters,HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			// A status other than 200 is not thrown; it records CONNECT_TIMEOUT_EXCEPTION and
			// returns the empty string.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				result = EntityUtils.toString(response.getEntity()
						,HTTP.UTF_8);
			}else{
				ExceptionType.setExceptionType(ExceptionType.CONNECT_TIMEOUT_EXCEPTION);
			}
		} catch (ConnectTimeoutException e) {
			ExceptionType
			.setExceptionType(ExceptionType.CONNECT_TIMEOUT_EXCEPTION);
			ExceptionType.setExceptionMsg(e.toString());
			throw e;
		}
		catch (InterruptedIOException e) {
			ExceptionType.setExceptionType(ExceptionType.REQUEST_TIMEOUT_EXCEPTION);
			ExceptionType.setExceptionMsg(e.toString());
			throw e;
		} 
		catch (ClientProtocolException e) {
			ExceptionType.setExceptionType(ExceptionType.REQUEST_EXCEPTION);
			ExceptionType.setExceptionMsg(e.toString());
			throw e;
		}
		catch (UnsupportedEncodingException e) {
			ExceptionType.setExceptionType(ExceptionType.REQUEST_EXCEPTION);
			ExceptionType.setExceptionMsg(e.toString());
			throw e;
		}
		catch (IOException e) {
			ExceptionType.setExceptionType(ExceptionType.CONNECT_TIMEOUT_EXCEPTION);
			ExceptionType.setExceptionMsg(e.toString());
			throw e;
		}finally{
			// After the shutdown the field is null, so this object must not be used for another
			// request; get a fresh one from getHttpClient.
			httpclient.getConnectionManager().shutdown();
			httpclient=null;
		}
        
         
        return result;
    }
    
    public void cancelPost(){
    	if(httpclient!=null){
    		httpclient.clearResponseInterceptors();
    		httpclient=null;
    	}
    }
    public  InputStream getInputStream(String url,Context context) throws Exception{
    	   	
    	if (NetworkState.apnType != NetworkState.APNType.Unknow) {
    		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, NetworkState.proxy);
    	}
    	
    	InputStream is=null;
    	
    	    	
    	HttpGet httpGet = new HttpGet(url);
    	
    	try {
    		   		
    		HttpResponse response=  httpclient.execute(httpGet);
			// Any status other than 200 returns null. The stream reads from the open connection,
			// so the caller must consume it and close it.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				HttpEntity responseEntity=response.getEntity();
				is=responseEntity.getContent();
            }
    	}catch (UnsupportedEncodingException e) {
			throw e;
		}
          
    	return is;
    }
   
    public String uncompress(String src) throws IOException {  
        if(src==null||src.length()==0){  
            return src;  
        }  
          
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, which recovers the
        // compressed bytes when the string was built that way. The unzipped bytes are then decoded
        // as GBK.
        ByteArrayInputStream in = new ByteArrayInputStream(src.getBytes("ISO-8859-1"));  
        GZIPInputStream gunzip = new GZIPInputStream(in);  
        byte[] buffer = new byte[256];  
        int n;  
        while ((n = gunzip.read(buffer)) >= 0){ 
            out.write(buffer, 0, n);  
        }  
        return out.toString("GBK");  
    }      

    /**
     * 用来从配置文件中获取URL；
     * @param context
     * @param type　需要获取的URL标签；
     * @return 
     */
    public static String getUrl(Context context,String type){
    	String url = null;
    	try{
    		Properties prop = new Properties();
 		    InputStream is = context.getClassLoader().getResourceAsStream("config.properties");
 		    prop.load(is);
 		    is.close();
 		    url = prop.getProperty(type);
    	}catch(Exception ex){
    	}
 		// An absent key, an absent file and any load error all give the empty string instead of
 		// null.
 		if(url==null)
 			url= "";
    	return url;
    }
}
