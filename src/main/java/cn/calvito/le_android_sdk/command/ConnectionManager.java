/*
 * Keeps one shared TCP connection to a gateway and sends byte packets over it on a background
 * thread pool. connect builds a new TcpConnection when the gateway changes or the current link is
 * idle, and hands it the Handler last given to setHandler, so setHandler should be called first.
 * sendData queues each packet on the pool, and the task writes it to whichever connection is
 * current when it runs.
 */
package cn.calvito.le_android_sdk.command;

import android.os.Handler;

import cn.calvito.le_android_sdk.connection.TcpConnection;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionManager {
	private TcpConnection connection;
	public static ConnectionManager instance;
	private Handler handler;
	private ExecutorService executor = Executors.newCachedThreadPool();

	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	public synchronized void connect(GatewayInfo info){
		if(connection != null){
			// The gateway counts as the same only when both id and ip match. Otherwise the old
			// link is closed with close(true) before the new one is made.
			if(connection.getGatewayInfo().getId().equals(info.getId()) && connection.getGatewayInfo().getIp().equals(info.getIp())){
				// same gateway: reconnect only if the connection is idle
				if(!connection.connecting && !connection.connected){
					connection = new TcpConnection(info,handler);
					connection.connect();
				}
			}else{
				connection.close(true);
				connection = new TcpConnection(info,handler);
				connection.connect();
			}
		}else{
			connection = new TcpConnection(info,handler);
			connection.connect();
		}
	}
	public void stopConnection(boolean flag){
		if(connection != null){
			connection.close(flag);
		}
	}
	public synchronized void sendData(final byte[] data, String gwid) {
		// Null data or a missing connection drops the packet without any error.
		if (data != null && connection != null && executor != null) {
			executor.execute(new Runnable() {
				public void run() {
					connection.send(data);
				}
			});
		}
	}

}
