/*
 * Sends REST requests on background threads and routes each reply to a KandyBaseResponseHandler.
 * The public async methods wrap one Runnable that calls execute, either on the shared executor or
 * registered under a UUID so that cancel can stop it. execute builds a KandyHttp through create,
 * runs it on the calling worker thread, then sorts the result. A 200 reply is unwrapped from its
 * JSON status/result envelope or streamed to a file handler, and 403, 419 and 426 also notify the
 * registration service held by KandyCore. Every other outcome ends in onResponseFailed, and all
 * handler callbacks run on the worker thread.
 */
package com.ixroto.kandy.communication;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.services.base.KandyBaseResponseHandler;
import com.ixroto.kandy.core.services.base.KandyFileResponseHandler;
import com.ixroto.kandy.core.services.base.KandyFileUploadHandler;
import com.ixroto.kandy.core.services.base.KandyResponseBodyStatus;
import com.ixroto.kandy.port.network.IKandyConnectivity;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {

    /**
     * Log tag shared by every KandyLog call in this class.
     */
    private static final String TAG = HttpRequestHelper.class.getSimpleName();
    
    /**
     * HTTP status codes that execute branches on; INTERNAL_ERROR is also used for failures found
     * locally, such as a missing URL or a body that is not JSON.
     */
    public class ResponseCodes {
        public static final int NO_ERROR = 200;
        public static final int ACCESS_TOKEN_NOT_EXIST = 403;
        public static final int SDK_VERSION_NOT_SUPPORTED = 426;
        public static final int ACCESS_TOKEN_EXPIRED = 419;
        public static final int INTERNAL_ERROR = 501;
        public static final int INVALID_ACCESS_TOKEN_ERROR = 510;
        public static final int INVALID_PARAMETER_ERROR = 511;
    }

    /********************************** Methods ************************************/
    public static final void cancel(UUID uuid, KandyResponseCancelListener responseListener) {
        // Only tasks started through getAsyncCancelable or postAsyncCancelable are registered
        // under a UUID, so only those can be matched here.
        HttpRequestExecutor.getInstance().cancel(uuid, responseListener);
    }

    /**
     * JSON accept and Content-Type headers are added only when a body is given. A file adds a
     * multipart entity whose progress goes to the handler, so the handler must then be a
     * KandyFileUploadHandler or the cast fails.
     */
    private final static KandyHttp create(final IKandyConnectivity.HttpMethod method, final String baseURL, final String path, final JSONObject body, final File file, final KandyBaseResponseHandler responseHandler) {
        KandyHttp http = new KandyHttp(baseURL, path);
        http.setHttpMethod(method);
        
        if (body != null) {
            http.addHeader("accept", "application/json");
            http.addHeader("Content-Type", "application/json");
            http.setBody(body.toString());
        }

        if (file != null) { 
        	http.setHttpEntityForMultipart(new ProgressiveEntity(file, ((KandyFileUploadHandler)responseHandler).getUploadProgressLIstener()));
        }
        
        return http;
    }
    
    /**
     * Returns at once; the request and all handler callbacks run later on the executor thread.
     */
    public final static void deleteAsync(final String baseURL, final String path, final HttpQuery query, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	HttpRequestExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.DELETE, baseURL, path, query, body, responseHandler);
			}
		});
    }
    
    
    /**
     * Synchronous: blocks the calling thread until the reply is handled, and never sends a file.
     */
    public final static void execute(final IKandyConnectivity.HttpMethod method, final String baseURL, final String path, final HttpQuery query, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	execute(method, baseURL, path, query, body, null, responseHandler, true);
    }

	private final static void execute(final IKandyConnectivity.HttpMethod method, final String baseURL, final String path, final HttpQuery query, final JSONObject body, final File file, final KandyBaseResponseHandler responseHandler, final boolean isTryNewTokenIfNeeded) {
    	// The query string is appended after "?", so a path of "users" whose query parses to "a=1"
    	// becomes "users?a=1".
    	String http_path = query != null ? path + "?" + query.parse() : path;
    	KandyLog.d(TAG, "execute: method: " + method + " URL: " + baseURL + "/" + path + " body: " + body);
    	// A null baseURL, or a null path with no query, skips the request and reports
    	// INTERNAL_ERROR below.
    	if(baseURL != null && http_path != null) {
    		KandyHttp http = create(method, baseURL, http_path, body, file, responseHandler);
        	try {
                // Blocks until the response is read; transport failures surface as the exceptions
                // caught at the end.
                http.excecute();

                final int responseCode = http.getmResponseCode();
                KandyLog.d(TAG, "execute:  responseCode: " + responseCode);
                String responseReason = http.getmResponseReason();
                KandyLog.d(TAG, "execute:  responseReason: " + responseReason);
                String responseData = http.getmResponseBody();
                KandyLog.d(TAG, "execute:  responseBody received: " + (responseData != null));
                // Only 200 is treated as success; every other code goes to the branches below.
                if (responseCode == HttpRequestHelper.ResponseCodes.NO_ERROR) {
                    // Response code of Success.
                    if (http.isKandyFileMessage())
                    {
                    	((KandyFileResponseHandler)responseHandler).parseResponse(http.getResponseFileInputStream(), http.getContentLength());
                    }
                    else {
                        // Create response object.
                        if (responseData != null) {
                            JSONObject jsonResponse = null;
                            // Starts as INTERNAL_ERROR so that a parse failure before "status" is
                            // read is reported with 501.
                            int status = HttpRequestHelper.ResponseCodes.INTERNAL_ERROR;
                            // Kept empty rather than null so the catch block can append the
                            // exception text to it.
                            String message = "";
                            try {
                                jsonResponse = new JSONObject(responseData);
                                status = jsonResponse.getInt("status");
                                if (jsonResponse.has("message")) {
                                    message = jsonResponse.getString("message");
                                }

                                // Check response status (what is the result of the action).
                                if (status == KandyResponseBodyStatus.OK.toCode()) {
                                    // A success envelope without "result" still counts as success,
                                    // and the handler then receives a null object.
                                    if (jsonResponse.has("result"))
                                        responseHandler.parseResponse(jsonResponse.getJSONObject("result"));
                                    else {
                                        JSONObject resultJSON = null;
                                        responseHandler.parseResponse(resultJSON);
                                    }
                                }
                                else {
                                    // Reports the status from the JSON envelope, not the HTTP
                                    // code, which was 200.
                                    responseHandler.onResponseFailed(status, message);
                                }
                            } catch (JSONException e) {
                                // The body is not valid JSON or has no status.
                                KandyLog.e(TAG, "execute:  " + e.getLocalizedMessage(), e);
                                // If status was already read as OK, for example when "result" is
                                // not a JSON object, the code becomes INTERNAL_ERROR. Otherwise
                                // the parsed status, or the 501 default, is kept.
                                responseHandler.onResponseFailed(status == KandyResponseBodyStatus.OK.toCode() ? HttpRequestHelper.ResponseCodes.INTERNAL_ERROR : status, message + " " + e.getLocalizedMessage());
                            }
                        } else {
                            /*
                             * No response body was received with response code 200.
                             */
                            responseHandler.onResponseFailed(HttpRequestHelper.ResponseCodes.INTERNAL_ERROR, "empty json on response: "+responseCode + " responseData:"+responseData);
                        }
                    }
                } else if (responseCode == HttpRequestHelper.ResponseCodes.ACCESS_TOKEN_NOT_EXIST) {
                	// A 403 first tells the registration service the user is invalid, passing the
                	// body or "" when none came. It assumes that service implements
                	// KandyConnectServiceNotificationListener.
                	String responseText = responseData == null ? "" : responseData;
                    ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getRouting().getRegistrationService()).onInvalidUser(responseText);
                	// The handler is still failed after the notification, with the HTTP code and
                	// reason.
                	responseHandler.onResponseFailed(responseCode, responseReason);
                } else if (responseCode == HttpRequestHelper.ResponseCodes.ACCESS_TOKEN_EXPIRED) {
                	// A 419 notifies the registration service that the session expired, passing
                	// the body or "".
                	String responseText = responseData == null ? "" : responseData;
                    ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getRouting().getRegistrationService()).onSessionExpired(responseText);
                	// As with 403, the handler is failed after the notification.
                	responseHandler.onResponseFailed(responseCode, responseReason);
                }  else if (responseCode == HttpRequestHelper.ResponseCodes.SDK_VERSION_NOT_SUPPORTED) {
                    // A 426 notifies the registration service that the SDK version is not
                    // supported, passing the body or "".
                    responseData = responseData != null ? responseData : "";
                    ((KandyConnectServiceNotificationListener)KandyCore.getInstance().getRouting().getRegistrationService()).onSDKNotSupported(responseData);
                    // The handler gets the 426 code and the HTTP reason phrase.
                    responseHandler.onResponseFailed(responseCode, responseReason);
                } else {
                    if (responseData != null) {
                        JSONObject jsonResponse = null;
                        try {
                            // For any other code, a JSON body is handed to the handler alongside
                            // the HTTP code and reason.
                            jsonResponse = new JSONObject(responseData);
                            responseHandler.onResponseFailed(responseCode, responseReason, jsonResponse);
                        } catch (JSONException e) {
                            // A body that is not JSON replaces the reason with this text, and the
                            // code with INTERNAL_ERROR.
                            responseReason = "failed create json from response:"+responseCode + " responseData:"+responseData;
                            KandyLog.w(TAG, "execute:  " + e.getLocalizedMessage() + " responseReason:"+responseReason, e);
                            responseHandler.onResponseFailed(HttpRequestHelper.ResponseCodes.INTERNAL_ERROR, responseReason);
                        }
                    } else {
                        // No body: the raw HTTP code and reason go to the handler.
                        responseHandler.onResponseFailed(responseCode, responseReason);
                    }
                }
            }
            catch (IllegalArgumentException e) {
            	// Errors from building or running the request are reported as INTERNAL_ERROR.
            	responseHandler.onResponseFailed(HttpRequestHelper.ResponseCodes.INTERNAL_ERROR, "http execution failed " + e.getLocalizedMessage());
            	KandyLog.e(TAG, "execute:  " + e.getLocalizedMessage(), e);
            }
            catch (KandyTransferDataCanceledException e) {
            	// A cancelled transfer is only logged; the handler gets no callback for it.
            	KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
            	e.printStackTrace();
            }
            catch (IOException e) {
            	KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
            	// I/O failures are reported with code 1408 and the exception message.
            	responseHandler.onResponseFailed(1408, e.getLocalizedMessage());
            }
    	} else {
    		KandyLog.e(TAG, "execute:  " + "error:" + "failed to send request cause missing URL");
    		// Keeps the contract that every call path ends in a handler callback except
    		// cancellation.
    		responseHandler.onResponseFailed(HttpRequestHelper.ResponseCodes.INTERNAL_ERROR, "failed to send request cause missing URL");
    	}
    }
    
    /**
     * Runs a GET on the shared executor; a non-null body is still serialised and sent with JSON
     * headers.
     */
    public final static void getAsync(final String baseURL, final String path, final HttpQuery query, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	HttpRequestExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
                HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.GET, baseURL, path, query, body, responseHandler);
			}
		});
    }
    
    /**
     * Registers the GET under uuid so that cancel(uuid, ...) can reach it.
     */
    public final static void getAsyncCancelable(final UUID uuid, final String baseURL, final String path, final HttpQuery query, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	KandyLog.d(TAG, "HttpRequestExecutor.getInstance().download(): uuid: " + uuid);
    	HttpRequestExecutor.getInstance().cancelableExecute(uuid, new Runnable() {
			@Override
			public void run() {
                HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.GET, baseURL, path, query, body, responseHandler);
			}
		});
    }
    
    /**
     * POST on the shared executor without a file.
     */
    public final static void postAsync(final String baseURL, final String path, final HttpQuery query, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	HttpRequestExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
                HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.POST, baseURL, path, query, body, responseHandler);
			}
		});
    }
    
    /**
     * POST with an optional file; a non-null file requires a KandyFileUploadHandler, because
     * create casts the handler.
     */
    public final static void postAsync(final String baseURL, final String path, final HttpQuery query, final JSONObject body, final File file, final KandyBaseResponseHandler responseHandler) {
    	HttpRequestExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.POST, baseURL, path, query, body, file, responseHandler, true);
			}
		});
    }
    
    /**
     * Shorthand for postAsync with no query string.
     */
    public final static void postAsync(final String baseURL, final String path, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	postAsync(baseURL, path, null, body, responseHandler);
    }
    
    /**
     * Cancelable POST with an optional file, registered under uuid like getAsyncCancelable.
     */
    public final static void postAsyncCancelable(final UUID uuid, final String baseURL, final String path, final HttpQuery query, final JSONObject body, final File file, final KandyBaseResponseHandler responseHandler) {
    	HttpRequestExecutor.getInstance().cancelableExecute(uuid, new Runnable() {
			@Override
			public void run() {
				HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.POST, baseURL, path, query, body, file, responseHandler, true);
			}
		});
    }
    
    /**
     * PUT on the shared executor, with the same body and handler rules as postAsync.
     */
    public final static void putAsync(final String baseURL, final String path, final HttpQuery query, final JSONObject body, final KandyBaseResponseHandler responseHandler) {
    	HttpRequestExecutor.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				HttpRequestHelper.execute(IKandyConnectivity.HttpMethod.PUT, baseURL, path, query, body, responseHandler);
			}
		});
    }
    
}
