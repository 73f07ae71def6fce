/*
 * Builds a signed POST to the router held by OpenApi and parses the JSON reply into the caller's
 * BaseModel subclass with Gson. The constructor adds format=json to the caller's map, copies the
 * map, and lets ParamParser add common parameters and the signature; getParams then returns that
 * signed copy. A reply whose code equals OpenApi.ERROR_CODE_FOR_LOGIN triggers a broadcast but is
 * still delivered as a success. Network failures are given messages according to their cause.
 */
package com.dravidor.net;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.telmetor.bnf.model.BaseModel;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/***
 * 公用请求的Request封装类
 * @param <T>
 */
public class GewaraJSONRequest<T extends BaseModel> extends Request<T> {
	private Class<T> clazz;
	private HashMap<String,String> reqMap;

	public GewaraJSONRequest(Class<T> clazz, Map<String,String> reqMap, Response.Listener<T> listener) {
		super(Method.POST, OpenApi.getRouter(), listener);
		this.clazz = clazz;	
		
		// This put writes into the caller's own map; the common parameters and signature added
		// later go only into the copy.
		reqMap.put("format", "json");
		this.reqMap= ParamParser.ParserParamsAPI(new HashMap<String,String>(reqMap));
		setShouldCache(false);
		setAllowRetry(false);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headrers = new HashMap<String, String>();
		headrers.put("Accept-Encoding", "gzip");
		headrers.put("Connection", "Keep-Alive");
		return headrers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String charset = HttpHeaderParser.parseCharset(response.headers);
			String jsonString = new String(response.data, charset);
			// Without a target class the reply is not parsed and is reported as a parse error.
			if (clazz != null) {
				Gson gson = new Gson();
				T entry = gson.fromJson(jsonString, clazz);
				if(entry != null && com.dravidor.net.OpenApi.ERROR_CODE_FOR_LOGIN.equalsIgnoreCase(entry.code)){
					//由接口返回直接判定用户码已失效
					contxt.sendBroadcast(new Intent("MEMBERENCODE_ILLEGAL"));
				}
				result = Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				result = Response.error(new ParseError("解析错误"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = Response.error(new ParseError("网络连接错误"));
		}catch(Exception e){
			e.printStackTrace();
			result = Response.error(new ParseError("网络连接错误"));
		} catch (OutOfMemoryError e) {
			// 回收
			e.printStackTrace();
			System.gc();
			result = Response.error(new ParseError("解析错误"));
		}

		return result;
	}

	public Map<String,String> getParams() throws com.android.volley.AuthFailureError {
		return reqMap;
	}	
	
	@Override
	public void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		Throwable throwable = volleyError.getCause();
		// ConnectTimeoutException and UnknownHostException are both IOExceptions, so they must be
		// tested before the general IOException branch to keep their own messages.
		if(throwable instanceof ConnectTimeoutException) {
			return new VolleyError("网络连接超时", throwable);
		} else if(throwable instanceof UnknownHostException) {
			return new VolleyError("无法连接网络", throwable);
		}else if(throwable instanceof IOException) {
			return new VolleyError("网络异常", throwable);
		}
		return super.parseNetworkError(volleyError);
	}
}
