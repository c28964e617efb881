/*
 * Wraps one shared Volley request queue for JSON POST requests and hands file uploads to
 * UploadService. The queue is set up lazily, and cookie handling is installed just before it is
 * created. sendPostRequest first checks connectivity, then sends an HttpRequest and routes each
 * reply to an HttpRequestCallBack. When the server reports errorCode 1000, the code signs in again
 * with the stored phone and password and resends the original request once. Both of those
 * follow-up requests carry TAG, which stops them from triggering another sign-in. uploadImage
 * rejects files of 10 MB or more and queues the rest with UploadService.
 */
package com.selvelix.jingyingquanzi.network;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.network.uploadService.UploadRequest;
import com.selvelix.jingyingquanzi.network.uploadService.UploadService;
import com.selvelix.jingyingquanzi.utils.JSONUtils;
import com.selvelix.jingyingquanzi.utils.L;
import com.selvelix.jingyingquanzi.utils.NetworkUtils;
import com.selvelix.jingyingquanzi.utils.PreferencesUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求服务请类 
 *
 * 使用volley封装类 HttpUtils
 */
public class HttpUtils_2 {
	
	public static final String TAG = "Volley";
	
	/**
	 * Only the first getInstance call builds this, so the Context given then is the one kept.
	 */
	private static HttpUtils_2 instance;
	/**
	 * Static and written by every constructor call, so a directly constructed HttpUtils_2 replaces
	 * the context the singleton uses.
	 */
	private static Context context;
    private RequestQueue requestQueue;
    
    public HttpUtils_2(Context c) {
    	context = c.getApplicationContext();
     	requestQueue = getRequestQueue();
	}
    
    public static synchronized HttpUtils_2 getInstance(Context c) {
        if (instance == null) {
            instance = new HttpUtils_2(c);
        }
        return instance;
    }

    /**
     * On first use, turns on webkit cookie acceptance and installs a process-wide CookieHandler
     * that accepts all cookies before the queue is made.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
        	CookieSyncManager.createInstance(context);
    		CookieManager.getInstance().setAcceptCookie(true);		// 接受cookie
    		WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
    		CookieHandler.setDefault(coreCookieManager);
    		
            requestQueue = Volley.newRequestQueue(context);
        }
        // Runs on every call, including each addToRequestQueue, so the Volley cache is emptied
        // before every request is added.
        requestQueue.getCache().clear();
        return requestQueue;
    }
    
	/**
	 * 发送post请求的方法（使用HttpRequest类）
	 * 
	 * @param tag 网络联接标记
	 * @param url 请求地址
	 * @param paramJSONObject 请求参数
	 * @param callBack 回调
	 */
	public void sendPostRequest(String tag, final String url, final JSONObject paramJSONObject, final HttpRequestCallBack callBack){
		// Without a network the request is never built, and the caller gets NETWORK_ERROR with
		// code 0 straight away.
		if (NetworkUtils.isNetworkAvailable(context)) {
	    	HttpRequest jsonObjectRequest = new HttpRequest(HttpRequest.Method.POST, 
                    url, paramJSONObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject resultObj) {
							L.i(" =========== " + resultObj.toString());
							// Only a reply whose error field reads as false is a success; true is
							// passed as the fallback value.
							if(!JSONUtils.getBoolean(resultObj, "error", true)) {
								callBack.onSucceed(resultObj);
							} else {
								// TOCKEN失效，重新登录后再次发送原请求（只重发一次：重新登录和重发的请求以TAG发送，不再重新登录）
								if(JSONUtils.getInt(resultObj, "errorCode", 0) == 1000
										&& !TAG.equals(tag) && !"https://app-server.example/app/user/signIn".equals(url)) {
									// A session can be renewed only while the user is logged in;
									// otherwise the 1000 error goes to the caller like any other
									// server error.
									if(GlobalValue.getInstance().getLoginBean().isLogin()) {
										String account = PreferencesUtils.getString(context, "phone", "");
										String password = PreferencesUtils.getString(context, "password", "");
										Map<String, String> paramsMap = new HashMap<String, String>();
										paramsMap.put("phone", account);
										paramsMap.put("password", password);
										// The sign-in is tagged TAG, and its URL is excluded by
										// the check above, so a 1000 on the sign-in itself cannot
										// start another sign-in.
										sendPostRequest(HttpUtils_2.TAG, "https://app-server.example/app/user/signIn", new JSONObject(paramsMap), new HttpRequestCallBack(){

											@Override
											public void onFailed(int errorType,
													int errorCode, String msg) {
												super.onFailed(errorType, errorCode, msg);
												callBack.onFailed(errorType, errorCode, msg);
											}

											@Override
											public void onSucceed(JSONObject resultObj) {
												super.onSucceed(resultObj);
												// The resend also uses TAG. Example: a request
												// tagged "feed" gets 1000, then sign-in succeeds,
												// then the resend gets 1000 again. Now
												// TAG.equals(tag) holds, so callBack.onFailed fires
												// instead of a loop.
												sendPostRequest(HttpUtils_2.TAG, url, paramJSONObject, callBack);
											}
											
										});
									}
									else
										callBack.onFailed(HttpRequestCallBack.SERVER_ERROR, JSONUtils.getInt(resultObj, "errorCode", 0), JSONUtils.getString(resultObj, "msg", ""));
								}
								else
									callBack.onFailed(HttpRequestCallBack.SERVER_ERROR, JSONUtils.getInt(resultObj, "errorCode", 0), JSONUtils.getString(resultObj, "msg", ""));
							}
						}
	            },
                new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    // Volley-level failures are all reported as SERVER_ERROR with code 0, and
	                    // a fixed message replaces a null error or null message.
	                    callBack.onFailed(HttpRequestCallBack.SERVER_ERROR, 0, error == null ? "未知网络异常":(error.getLocalizedMessage() == null ? "未知网络异常" :error.getLocalizedMessage()));
	                }
	            });
	    	// A 20 s timeout with one retry, so a request can take roughly two timeouts before
	    	// onErrorResponse fires.
	    	jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    	
		    addToRequestQueue(jsonObjectRequest, tag);
    	} else {
    		callBack.onFailed(HttpRequestCallBack.NETWORK_ERROR, 0, "网络不可用");
    	}
	}
	
    //获取get方法的url
    private String genGetUrlWithParams(String url, List<HttpParameter> params) {
        StringBuilder sb = null;
        if (null != params) {
            sb = new StringBuilder();
            try {
                sb.append(url).append("?");
                for (int i = 0; i < params.size(); i++) {
                    sb.append(params.get(i).key).append("=")
                            .append(URLEncoder.encode(params.get(i).value, "utf-8"))
                            .append("&");

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            L.i("=============URL " + sb.substring(0, sb.length() - 1));
            // Cuts the trailing '&' or '?'. For example, "u" with a=1 and b="x y" becomes
            // "u?a=1&b=x+y", and an empty list gives "u".
            return sb.substring(0, sb.length() - 1);
        } else {
            return url;
        }
    }
    
	//上传文件
    public void uploadImage(String tag, String urlString, String serverFieldName, String filePath, final List<HttpParameter> params){

        L.i("上传文件："+filePath);

        final UploadRequest request = new UploadRequest(HttpUtils_2.context, tag, urlString);
        try {
            File file = new File(filePath);
            // Paths that are missing or not regular files are skipped with no toast and no
            // callback.
            if (file.exists()&&file.isFile()){
				// The limit is 10,485,760 bytes; a file that size or larger shows a toast and is
				// not uploaded.
				if(file.length()>=10*1024*1024){
					ToastUtils.showErrorToast("亲，文件大于10M，请压缩后再上传");
					return ;
				}
                // The remote file name is whatever follows the last '/' in the path, and the
                // upload is always labelled image/jpeg.
                request.addFileToUpload(filePath, serverFieldName, filePath.substring(filePath.lastIndexOf("/") + 1), "image/jpeg");
                request.setCustomUserAgent(BaseApplication.getInstance().getAgent());
                request.setMaxRetries(2);
                // The result is not returned here; progress, completion and errors arrive as
                // UploadService broadcasts, read by AbstractUploadServiceReceiver subclasses.
                UploadService.startUpload(request);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            L.e("AndroidUploadService", ex.getLocalizedMessage(), ex);
        }
    }
    
    public <T> void addToRequestQueue(Request<T> req, String tag) {
    	req.setShouldCache(false);	// 关闭缓存
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    
    public void cancelPendingRequests(Object tag) {
        // Before the queue exists there is nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

}
