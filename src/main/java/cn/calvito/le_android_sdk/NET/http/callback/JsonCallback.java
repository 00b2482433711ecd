/*
 * Parses the response text with Gson into the type argument given by the concrete subclass. Null,
 * empty or "[]" bodies and any parse failure all end as a JSON AppException.
 */
package cn.calvito.le_android_sdk.NET.http.callback;

import cn.calvito.le_android_sdk.NET.http.entity.AppException;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * json处理回调抽象类
 * 
 */
public abstract class JsonCallback<T> extends AbstractHttpCallback<T>
{

	/**
	 * 解析返回结果
	 */
	@Override
	protected T parseBody(String body) throws AppException
	{
		try
		{

			if (body == null || body.length() <= 0 || body.equals("[]"))
			{
				throw new AppException(AppException.ErrorType.JSON, "result is null");
			}
			Gson gson = new Gson();
			@SuppressWarnings("unchecked")
			Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			return gson.fromJson(body.trim(), type);
		} catch (Exception e)
		{
			throw new AppException(AppException.ErrorType.JSON, e.getMessage());
		}

	}
}
