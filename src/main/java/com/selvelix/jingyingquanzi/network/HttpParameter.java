/*
 * A mutable key/value pair that HttpUtils_2 turns into one query parameter of a GET URL, with the
 * value URL-encoded.
 */
package com.selvelix.jingyingquanzi.network;

/**
 * Http参数封装类
 *
 */
public class HttpParameter {
	
	public String key;
	public String value;

	public HttpParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

}
