/*
 * Fetches the full city list from the server each time the service is started and replaces the
 * local city table with it. onStartCommand posts an empty JSON body through the shared
 * HttpUtils_2. On success, the response goes to a CityRunnable on a private single-thread
 * executor, so parsing and database writes happen off the response callback. Failures reach only
 * the base callback, which does nothing, so the stored cities stay as they were.
 */
package com.selvelix.jingyingquanzi.service;

import android.content.Context;
import android.content.Intent;

import com.selvelix.jingyingquanzi.base.BaseService;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 获取全国各城市信息服务
 * 
 */
public class GetAllCityService extends BaseService {
	
    /**
     * One worker thread runs queued CityRunnables one after another, so the clear and insert steps
     * of two responses never interleave.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * 启动当前服务
	 * @param context
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, GetAllCityService.class);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app-server.example/app/area/getCities", new JSONObject(paramsMap), new HttpRequestCallBack(){
	
			@Override
			public void onFailed(int errorType, int errorCode, String msg) {
				super.onFailed(errorType, errorCode, msg);
			}
	
			@Override
			public void onSucceed(JSONObject resultObj) {
				super.onSucceed(resultObj);
				// Hands off the raw response; parsing happens inside the runnable.
				executorService.execute(new CityRunnable(resultObj));
				
			}
			
		});
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class CityRunnable implements Runnable {
		
		private JSONObject jsonObject;
	
		public CityRunnable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}
	
		@Override
		public void run() {
			ArrayList<LocationBean> locationBeans = JSONParser.getAllCities(jsonObject);
			// The table is cleared first, so after the insert it holds only the cities from this
			// response.
			DataBaseHelper.getInstance(GetAllCityService.this).clearCity();
			DataBaseHelper.getInstance(GetAllCityService.this).insertCity(locationBeans);
		}
	
	}

}
