package com.selvelix.jingyingquanzi.network;

import org.json.JSONObject;

/**
 * 请求结果回调
 *
 */
public abstract class HttpRequestCallBack {
	
	public static final int NETWORK_ERROR = 0;
	public static final int SERVER_ERROR = 1;
	public static final int JSONPARSE_ERROR = 2;
	
	/** 返回结果成功 */
	public void onSucceed(JSONObject resultObj){}
	
	/** 返回结果失败
	 * @param errorType 错误类型  NETWORK_ERROR, SERVER_ERROR, JSONPARSE_ERROR 分别为 网络环境失败、服务器请求错误、JSON解析错误
	 * @param errorCode 错误码
	 * @param msg 错误信息
	 * */
	public void onFailed(int errorType, int errorCode, String msg){}
	
}
