/*
 * Holds one HTTP request's settings as public fields. The method and URL come from the
 * constructor; the body, headers, retry count, cache-skip flag, optional file path and the
 * callbacks to notify are set directly.
 */
package cn.calvito.le_android_sdk.NET.http.entity;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback;
import cn.calvito.le_android_sdk.NET.http.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求入口参数类
 * 
 */
public class Request
{

	/**
	 * 请求方式
	 */
	public RequestMethod method;

	/**
	 * 请求地址
	 */
	public String url;

	/**
	 * 请求内容参数，只在post方式是生效
	 */
	public String body;

	/**
	 * 失败是否重试，默认3次
	 */
	public int retryCount = 3;
	
	/**
	 * 是否跳过本地缓存
	 */
	public boolean skipCache = false;

	/**
	 * 头信息
	 */
	public Map<String, String> headers = new HashMap<String, String>();

	/**
	 * 请求是否取消
	 */
	public volatile boolean cancelled;

	/**
	 * 回调接口
	 */
	public HttpCallback callback;

	/**
	 *数据回调
	 */
	public ResponseListener listener;
	
	/**
	 * 文件路径
	 */
	public String filePath;

	public Request(String url, RequestMethod method)
	{
		super();
		this.url = url;
		this.method = method;
	}

	/**
	 * 检测请求是否取消
	 * 
	 * @throws AppException
	 */
	public void checkCancelled() throws AppException
	{
		// cancelled is volatile, so a cancel set on another thread is seen here, and each call
		// throws a CANCEL AppException while the flag is set.
		if (cancelled)
		{
			throw new AppException(AppException.ErrorType.CANCEL, "the request has cancel");
		}
	}

	
	/**
	 * 方法回调参数
	 * @param callBack
	 */
	public void setCallback(HttpCallback callBack)
	{
		this.callback = callBack;
	}

	/**
	 * 请求方法
	 * 
	 */
	public enum RequestMethod
	{
		GET, POST, PUT, DELETE
	}
}
