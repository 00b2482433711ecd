/*
 * Turns an open HttpURLConnection into a typed result for subclasses. handleResponse reads the
 * status code first. A 200 body is either buffered into a string or streamed to filePath, a 302
 * hands over its Location header, and any other code becomes an AppException carrying the code and
 * message. The resulting text goes through the subclass's parseBody and then postProcess. The
 * cancelled flag is polled before reading and after each chunk, and every failure leaves as an
 * AppException.
 */
package cn.calvito.le_android_sdk.NET.http.callback;

import cn.calvito.le_android_sdk.NET.http.entity.AppException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * http回调抽象类
 * 
 */
public abstract class AbstractHttpCallback<T> implements HttpCallback<T>
{


	/**
	 * volatile so that a cancel written from another thread is seen by the read loop between
	 * chunks.
	 */
	private volatile boolean cancelled;

	private String filePath;

	@Override
	public T handleResponse(HttpURLConnection conn) throws AppException
	{
		return handleResponse(conn, null);
	}

	@Override
	public T handleResponse(HttpURLConnection conn, ProgressCallback cb) throws AppException
	{

		try
		{
			checkCancelled();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)//200
			{
				conn.getHeaderField("Location");
				if (filePath == null)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					try
					{
						byte[] buf = new byte[2048];
						int len;
						while ((len = in.read(buf)) != -1)
						{
							checkCancelled();
							baos.write(buf, 0, len);
						}
					} finally
					{
						in.close();
					}
					baos.flush();
					baos.close();

					// The bytes are decoded with the platform default charset.
					String entity = new String(baos.toByteArray());
					return postProcess(parseBody(entity));
				} else
				{
					FileOutputStream fos = new FileOutputStream(filePath);
					try
					{
						InputStream in = conn.getInputStream();
						try
						{
							// getContentLength returns -1 when the length is unknown, so the
							// progress total can be -1 while count keeps growing.
							int total = conn.getContentLength();
							int count = 0;
							int len;
							byte[] buf = new byte[2048];
							while ((len = in.read(buf)) != -1)
							{
								checkCancelled();
								fos.write(buf, 0, len);
								count += len;
								cb.onProgress(count, total);
							}
						} finally
						{
							in.close();
						}
						fos.flush();
					} finally
					{
						fos.close();
					}
					// In this branch parseBody receives the file path, not the downloaded content.
					return postProcess(parseBody(filePath));
				}
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)//302
			{
				String location = conn.getHeaderField("Location");
				return postProcess(parseBody(location));
			} else//失败
			{
				String error = conn.getResponseMessage();
				throw new AppException(responseCode, error);
			}
		} catch (AppException e)
		{
			// This catch comes first so that a CANCEL or HTTP status error keeps its type instead
			// of being rewrapped by the SERVER catch below.
			throw e;
		} catch (InterruptedIOException e) // timeout
		{
			// Socket and read timeouts are InterruptedIOException subclasses, so they map to
			// TIMEOUT.
			throw new AppException(AppException.ErrorType.TIMEOUT, e.getMessage());
		} catch (Exception e)
		{
			throw new AppException(AppException.ErrorType.SERVER, e.getMessage());
		}
	}

	/**
	 * 解析body
	 * 
	 * @param body
	 * @return
	 */
	protected abstract T parseBody(String body) throws AppException;

	/**
	 * 检测请求是否有效
	 * 
	 * @throws AppException
	 */
	protected void checkCancelled() throws AppException
	{
		if (cancelled)
		{
			throw new AppException(AppException.ErrorType.CANCEL, "the request has cancelled");
		}
	}

	@Override
	public void onProgress(int bytesSoFar, int bytesTotal)
	{
	}

	@Override
	public T getResult()
	{
		return null;
	}

	public T postProcess(T result)
	{
		return result;

	}

}
