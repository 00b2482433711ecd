package cn.calvito.le_android_sdk.NET.http.callback;

import cn.calvito.le_android_sdk.NET.http.entity.AppException;

import java.net.HttpURLConnection;

/**
 * http请求回调接口
 * 
 */
public interface HttpCallback<T>
{
	/**
	 * 全局异常捕获
	 * 
	 * @param err
	 *            http请求异常
	 */
	void onError(AppException err);

	/**
	 * 操作正常完成
	 */
	void onSuccess(T result);

	/**
	 * 处理返回响应，并且可以向外传递入度信息
	 * 
	 * @param conn
	 *            http连接，保存返回结果
	 * @param callback
	 *            回调接口
	 * @return 返回预期结果
	 */
	T handleResponse(HttpURLConnection conn, ProgressCallback callback) throws AppException;

	/**
	 * 保存响应结果
	 * 
	 * @return 反馈结果
	 */
	T handleResponse(HttpURLConnection conn) throws AppException;

	/**
	 * 获取结果集
	 * 
	 * @return 保存处理结果
	 */
	T getResult();

	/**
	 * 进度回调
	 * 
	 * @param bytesSoFar
	 * @param bytesTotal
	 */
	void onProgress(int bytesSoFar, int bytesTotal);

}
