package com.ixroto.mobile.core.RestManager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * <p>Rest manager class is responsible for executing Rest request. 
 * Both GET and POST request will be handled asynchronously.
 *
 */
@SuppressWarnings("rawtypes")
public class RestManager { 

    /**
     * Created lazily by getInstance. setInstance and reset replace or clear it.
     */
    private static RestManager manager = null;
    private final String TAG = "RestManager";
    private ThreadDispatcher threadDispatcher;

    /**
     * Creates a new instance of RestManager. 
     */
    private RestManager() {

        threadDispatcher = new ThreadDispatcher();
    }

    /**
     * Returns the instance of RestManager. Only one instance of this class will be
     * created approach has been taken to make that sure only once instance of this
     * class instantiated. 
     * @return Instance of this class.
     */
    public synchronized static RestManager getInstance() {

        // The method is synchronized so racing first calls create only one manager. setInstance
        // and reset write the field without this lock.
        if(manager == null) {
        	
            manager = new RestManager();
        }
        return manager;
    }

    /**
     * Sets the current {@link RestManager} instance.
     * @param restManager Instance to be used
     */
    public static void setInstance(RestManager restManager) {

        RestManager.manager = restManager;
    }

    /**
     * This method will set the object of httpUrlConnection and appropriate header file with the request 
     * and then execute it in separate threads.
     * @param request Request object that needs to sent
     * @param serviceUrl 
     * @return Returns RestResponse object which encapsulate the response from server
     * @throws MobileException if there is an error while executing the request
     */
    private RestResponse executeRequest(HttpUriRequest request, String serviceUrl) throws MobileException {

        // Runs on the AsyncTask worker thread. Every failure surfaces as MobileException: code 7
        // for a bad URL or an I/O error during the exchange, and code 9 when opening or TLS setup
        // fails.
        RestResponse response = new RestResponse();
        URL url;
        HttpURLConnection httpUrlConnection = null;
        
        try {
			url = request.getURI().toURL();
		} catch (MalformedURLException e) {
			throw new MobileException(
	                7,
	                e.getMessage());
		}
        try {
			
			// Get SSLSocketFactory from file that is passed at runtime and prepare HttpsURLConnection for MTLS.
			if(! Config.requestHttpProtocol){
			    // The client key and the trusted certificates both come from this one key store.
			    // Without certificate values the connection keeps its default socket factory.
			    SSLContext sslContext = null;
			    if (Config.certificateValues != null)
			    {
    			    KeyStore keyStore = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
                    FileInputStream keyStoreStream = new FileInputStream(Config.certificateValues.KEY_STORE_FILE);
                    try {
                        keyStore.load(keyStoreStream, Config.certificateValues.STORE_PASSWORD.toCharArray());
                    } finally {
                        keyStoreStream.close();
                    }
    
                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
                    keyManagerFactory.init(keyStore, Config.certificateValues.KEY_PASSWORD.toCharArray());
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                    trustManagerFactory.init(keyStore);
                    
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
			    }
				// When requestHttpProtocol is false the URL must be https. An http URL fails this
				// cast and is reported as code 9.
				httpUrlConnection = (HttpsURLConnection)url.openConnection();
				if (Config.certificateValues != null)
				{
    	            ((HttpsURLConnection)httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
				}
			}
			else{
				httpUrlConnection = (HttpURLConnection)url.openConnection();
			}		
		}catch(Exception e) {
			// Release a connection that was opened before the failure.
			if(httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}

			throw new MobileException(
	                9,
	                e.getLocalizedMessage());
		}
		
        String method = request.getMethod();
        Header[] headers = request.getAllHeaders();
        String requestString = null;
        try {
			// Only POST and PUT carry a body. Output must be enabled before
			// writeOutputStreamAndFlush opens the stream.
			if(method.equals("POST")) {
				
			    httpUrlConnection.setDoOutput(true);
			    HttpPost post = ((HttpPost)request);
			    if(post.getEntity() != null) {
			        requestString = EntityUtils.toString(post.getEntity());
			    }
			}
			else if(method.equals("PUT")) {
				
			    httpUrlConnection.setDoOutput(true);
			    HttpPut put = ((HttpPut)request);
			    if(put.getEntity() != null) {
			        requestString = EntityUtils.toString(put.getEntity());
			    }
			}
			
			
			// Timeouts are in milliseconds: 20 s to connect and 30 s between reads.
			httpUrlConnection.setRequestMethod(method);
			httpUrlConnection.setReadTimeout(30000);
			httpUrlConnection.setConnectTimeout(20000);
			// setRequestProperty replaces an earlier value of the same name, so for a repeated
			// name the last one wins. For example, the Content-Type added in execute overrides the
			// default one.
			for(Header header:headers) {
				httpUrlConnection.setRequestProperty(header.getName(),header.getValue());
			}
			
			// The body must be written before getInputStream, which sends the request.
			if(requestString != null){
				writeOutputStreamAndFlush(httpUrlConnection, requestString);
			}
			
		    InputStream is;
            // A status of 400 or above makes getInputStream throw. The body then comes from the
            // error stream, so the handler still gets the code and body.
            try {
                is = httpUrlConnection.getInputStream();
            } catch (IOException e) {
                is = httpUrlConnection.getErrorStream();
                if(is == null) {
                    throw e;
                }
            }
            
            String responseString = convertStreamToString(is);
            if(responseString == null) {
                throw new IOException("response body could not be read");
            }
			
			httpUrlConnection.disconnect();
			
			response.setResponseCode(httpUrlConnection.getResponseCode());
			response.setResponseBody(responseString);
			RestHeader responseHeaders = new RestHeader();
			Map<String, List<String>> headerFields = httpUrlConnection.getHeaderFields();
			Iterator<String> iterator = headerFields.keySet().iterator();
			// The first header field holds the status line
			response.setReasonPhrase(headerFields.get(iterator.next()).get(0));
			// Only the first value of each remaining header name is kept.
			while(iterator.hasNext()){
				String next = iterator.next();
				List<String> headerValue = headerFields.get(next);			
				responseHeaders.addHeaderItem(next, headerValue.get(0));
			}
			
			response.setResponseHeader(responseHeaders);
			return response;
		} catch (IOException e) {

			// Disconnect on any I/O failure during the write or the read.
			httpUrlConnection.disconnect();
			throw new MobileException(
	                7,
	                e.getLocalizedMessage());
		}
    }

    /**
     * Will set output stream of the input object with given string and flush the object.
     * @param httpUrlConnection UrlConnection object
     * @param urlParameters Strin which we need to add in OutputStream 
     * @throws IOException Will throw IOException if there is an error writing to OutputStream
     */
    private void writeOutputStreamAndFlush(HttpURLConnection httpUrlConnection,String urlParameters) throws IOException{
		
    	// Encodes with the platform default charset and closes the stream, so call it only once
    	// per connection.
    	OutputStream out = httpUrlConnection.getOutputStream();		
		out.write(urlParameters.getBytes());
		out.flush();
		out.close();
    }
    
     /**
      * This method will read the inputstream and convert it into string
      * @param inputStream
      * @return
      */
    private String convertStreamToString(InputStream inputStream) {

        // Appends '\n' after every line, so CRLF becomes LF and a trailing newline is always
        // added: "a\r\nb" gives "a\nb\n". A read error is logged and null is
        // returned. The stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try{
            while((line = reader.readLine()) != null) {
                stringBuilder.append(line + '\n');
            }
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
            return null;
            
        } finally {
            
                try {
					inputStream.close();
				} catch (IOException e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
				}
            
        }
        
        return stringBuilder.toString();
    }

    /**
     * Execute the supplied Rest delete request asynchronously. In-case of response success
     * appropriate callback method will be invoked or else failure callback method will
     * be called.
     */
    public void execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) throws Exception {

    	// With no network this throws code 12 on the calling thread before anything is queued.
    	executeCheck();
        // The order (request, URL, handler) must match the indexes read in
        // RequestTask.runInBackground.
        Object[] request = {getHttpDeleteRequest(restDeleteRequest.getServiceUrl(),
        		restDeleteRequest), restDeleteRequest.getServiceUrl(), handler};

        LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) :: Method invoked");
        // Each call uses a fresh task, since an AsyncTask instance can run only once.
        getBackgroundProcessor().execute(request);
    }

    /**
     * Execute the supplied Rest get request asynchronously. In-case of response success
     * appropriate callback method will be invoked or else failure callback method will
     * be called.
     */
    public void execute(RestGetRequest restGetRequest, RestResponseHandler handler) throws Exception {

    	executeCheck();
        Object[] request = {getHttpGetRequest(restGetRequest.getServiceUrl(), restGetRequest),
        		restGetRequest.getServiceUrl(), handler};

        LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestGetRequest restGetRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(request);
    }

    /**
     * Execute the supplied Rest post request asynchronously. In-case of response success
     * appropriate callback method will be invoked or else failure callback method will
     * be called.
     */
    public void execute(RestPostRequest restPostRequest, RestResponseHandler handler) throws Exception {

    	executeCheck();
    	
    	HttpPost httpPostRequest = getHttpPostRequest(restPostRequest.getServiceUrl(), restPostRequest);
    	
    	JSONObject jsonObject = restPostRequest.getMessageBody();
    	
    	
    		// Without a body, neither an entity nor the extra Content-Type is added. The JSON is
    		// encoded as UTF-8.
    		if(restPostRequest.getMessageBody() != null){
				httpPostRequest.addHeader("Content-Type", "application/json");
				httpPostRequest.setEntity(new StringEntity(jsonObject.toString(),"UTF-8"));
			}
    	
    	
        Object[] request = {httpPostRequest, restPostRequest.getServiceUrl(), handler};

        LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestPostRequest restPostRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(request);
    }
    
    /**
     * Execute the supplied Rest put request asynchronously. In-case of response success
     * appropriate callback method will be invoked or else failure callback method will
     * be called.
     */
    public void execute(RestPutRequest restPutRequest, RestResponseHandler handler) throws Exception {

    	executeCheck();
    	
    	HttpPut httpPutRequest = getHttpPutRequest(restPutRequest.getServiceUrl(), restPutRequest);
    	
    	JSONObject jsonObject = restPutRequest.getMessageBody();
    	
    	
    		// Same rule as POST: with no body, no entity and no extra Content-Type are added.
    		if(restPutRequest.getMessageBody() != null){
				httpPutRequest.addHeader("Content-Type", "application/json");
				httpPutRequest.setEntity(new StringEntity(jsonObject.toString(),"UTF-8"));
			}
    	
    	
        Object[] request = {httpPutRequest, restPutRequest.getServiceUrl(), handler};

        LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestPutRequest restPutRequest, RestResponseHandler handler) :: Method invoked");
        getBackgroundProcessor().execute(request);
    }

    /**
     * Executes check before actual request execution of rest manager.
     * Supports unit test.
     * 
     * @throws MobileException
     */
    protected void executeCheck() throws Exception {

    	// Protected so a subclass can replace the network check.
    	if(!NetworkUtility.getInstance().isNetworkAvailable()) {
    		
    		throw new MobileException(12, "network is not available");
		}
    }

    /**
     * Resets the current {@link RestManager} instance.
     * Supports unit test.
     */
    public static void reset() {

        RestManager.manager = null;
    }

    /**
     * Gets background processor to execute asynchronously.
     * 
     * @return Returns background processor to execute asynchronous request.
     */
    protected RequestTask getBackgroundProcessor() {

        // Returns a new task on every call. Protected so a subclass can supply its own.
        return new RequestTask();
    }

    /**
     * Gets new HTTP delete request of apache by adding rest header parameters.
     * 
     * <p>Supports Junit test.</p>
     * 
     * @param serviceUrl
     * @return New HTTP Delete request.
     * @throws Exception 
     */
    protected HttpDelete getHttpDeleteRequest(String serviceUrl, RestDeleteRequest restDeleteRequest) throws Exception {

        return (HttpDelete) addHeaderParameters(new HttpDelete(serviceUrl), restDeleteRequest);
    }

    /**
     * Gets new HTTP get request of apache by adding rest header and GET parameters.
     * 
     * <p>Supports Junit test.</p>
     *
     * @param serviceUrl
     * @return New HTTP get request.
     * @throws Exception 
     */
    protected HttpGet getHttpGetRequest(String serviceUrl, RestGetRequest restGetRequest) throws Exception {

        // The query string is appended before the request is built. An empty parameter list leaves
        // the URL unchanged.
        String urlStr = serviceUrl + this.addGetParameters(restGetRequest);
        return (HttpGet) addHeaderParameters(new HttpGet(urlStr), restGetRequest);
    }

    /**
     * Gets new HTTP post request of apache by adding rest header parameters.
     * 
     * <p>Supports Junit test.</p>
     * 
     * @param serviceUrl
     * @return New HTTP post request.
     * @throws Exception 
     */
    protected HttpPost getHttpPostRequest(String serviceUrl, RestPostRequest restPostRequest) throws Exception {

        return (HttpPost) addHeaderParameters(new HttpPost(serviceUrl), restPostRequest);
    }
    
    /**
     * Gets new HTTP put request of apache by adding rest header parameters.
     * 
     * <p>Supports Junit test.</p>
     * 
     * @param serviceUrl
     * @return New HTTP put request.
     * @throws Exception 
     */
    protected HttpPut getHttpPutRequest(String serviceUrl, RestPutRequest restPutRequest) throws Exception {

        return (HttpPut) addHeaderParameters(new HttpPut(serviceUrl), restPutRequest);
    }

    /**
     * Adds header parameters from rest request object to httpUriRequest object.
     * @param httpUriRequest
     * @param restRequest
     * @return
     * @throws Exception 
     */
    private HttpUriRequest addHeaderParameters(HttpUriRequest httpUriRequest, RestRequest restRequest) throws Exception {

        // Headers are added in list order, and repeated names stay as separate headers on the
        // request.
        List<BasicNameValuePair> headerList = restRequest.getMessageHeader().getMessageHeader();
        for(BasicNameValuePair headerItem : headerList) {
        	
        	httpUriRequest.addHeader(headerItem.getName(), headerItem.getValue());
        }
        return httpUriRequest;
    }

    /**
     * Adds GET parameters from rest request object.
     * @param restGetRequest
     * @return
     * @throws Exception 
     */
    private String addGetParameters(RestGetRequest restGetRequest) throws Exception {

        // Names are inserted as given and values are UTF-8 URL-encoded: a="x y", b="1&2" gives
        // "?a=x+y&b=1%262".
        String params = "";
        List<BasicNameValuePair> httpParameter = restGetRequest.getHttpParameters().getParams();
        if(!httpParameter.isEmpty()) {
        	
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("?");
            for(BasicNameValuePair httpParam : httpParameter) {
            	
                // A length above 1 means a pair already follows the '?', so '&' is needed.
                String delimeter = (strBuffer.length() > 1) ? "&" : "";
                strBuffer.append(delimeter + httpParam.getName() + "=" + URLEncoder.encode(httpParam.getValue(), "UTF-8"));
            }
            params = strBuffer.toString();
            LogManager.log(Constants.LogLevel.INFO, TAG, "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
        }
        return params;
    }

    /**
     * This class provides API to do asynchronous operation which will send Rest request call
     * to service and get the response back.
     */
    class RequestTask extends  AsyncTask {

    	/**
    	 * Set in runInBackground and read in postResult. One task serves one request.
    	 */
    	RestResponseHandler handler;
    	
    	/**
    	 * Only MobileException becomes an outcome. Any other exception leaves this method.
    	 */
    	protected TaskOutcome runInBackground(Object... params) {
    		 HttpUriRequest request = (HttpUriRequest) params[0];
             final String serviceUrl = (String) params[1];
             handler = (RestResponseHandler) params[2];
             TaskOutcome outcome = new TaskOutcome();
             
             try {
				RestResponse response = executeRequest(request, serviceUrl);
				outcome.setResponse(response);
			} catch (MobileException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"doInBackground(Object... params) :: Exception : "
								+ e.getLocalizedMessage());
				
				outcome.setException(e);
			}
             
            return outcome;
             
    	}
    	
    	protected void postResult(final TaskOutcome outcome){
    		// The handler is called through threadDispatcher, not directly from onPostExecute.
    		threadDispatcher.dispatchTask(new Runnable() {

				@Override
				public void run() {
					LogManager.log(Constants.LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");
		             
		             // Exactly one of exception and response is set, and the exception is checked
		             // first.
		             if(outcome.getException() != null) {
						 handler.onException(outcome.getException());
					} else {
						 handler.onFinish(outcome.getResponse());
					}
				}
			});
    	}
    	
        @Override
        protected Object doInBackground(Object[] objects) {

        	return runInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object outcome) {

        	postResult((TaskOutcome)outcome);
        }
    }
    
    /**
     * Carries either the response or the exception from the worker thread to postResult.
     */
    class TaskOutcome{
    	private RestResponse response;
    	private Exception exception;
		public RestResponse getResponse() {
			return response;
		}
		public void setResponse(RestResponse response) {
			this.response = response;
		}
		public void setException(Exception exception) {
			this.exception = exception;
		}
		public Exception getException() {
			return exception;
		}
    }
}
