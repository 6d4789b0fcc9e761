/*
 * Keeps one ApolloConnection to a push gateway and passes its inbound packets to PushService.
 * startConnect refreshes the gateway list over HTTP when the stored copy is over an hour old and
 * rebuilds the ConnectionConfiguration list when needed. It then connects through
 * onConnectionBehaviorRequest, and disconnect goes through the same method with another request
 * type. currentConnection and currentConnectionStatus are shared by connect, the send methods and
 * the error listener. init should run first, since startConnect and packet delivery use the
 * Context it stores.
 */
package com.elvano.push.apollo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.SystemClock;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.push.PushService;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPingC2S;
import com.elvano.push.common.utils.IpPort;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.util.ArrayList;

public class ConnectionManager {
	private static final String TAG = "ConnectionManager";

	private Context mContext = null;
	/**
	 * Held only while connect runs. It stays null if init cannot create it, and the acquire and
	 * release helpers then do nothing.
	 */
	private PowerManager.WakeLock sWakeLock = null;

	public ApolloConnection currentConnection;

	public static final int STATUS_CONNECTED = 1;
	public static final int STATUS_CONNECTING = 0;
	public static final int STATUS_DISCONNECTED = -1;
	/**
	 * connect refuses a second attempt while this is CONNECTING, and its finally block turns any
	 * outcome other than CONNECTED back into DISCONNECTED.
	 */
	public int currentConnectionStatus = STATUS_DISCONNECTED;

	private ArrayList<ConnectionConfiguration> mConfigArray = new ArrayList<ConnectionConfiguration>();

	class ConnectionErrorListener implements ConnectionListener {

		@Override
		public void connectionClosed() {

		}

		/**
		 * Only an error close clears currentConnection, so isConnected and sendPacket report no
		 * connection until startConnect builds a new one. The status field is left as it was.
		 */
		@Override
		public void connectionClosedOnError(Exception e) {
			currentConnection = null;
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}

		@Override
		public void reconnectionSuccessful() {
		}
	}

	public void init(Context context) {
		mContext = context;
		try {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
							.getCanonicalName());
		} catch (Exception e) {
		}

	}

	public void startConnect() {
		LogUtils.print("startConnect "
				+ "Tools.isConnectIPPortReset()"
				+ Tools.isConnectIPPortReset());
		try {
			// refresh the gateway list at most once an hour
			if (System.currentTimeMillis()
					- Tools.getLastHttpIPTime(mContext) > 1000*60*60) {
				RequestParams params = new RequestParams();
				HttpUtils httpUtils = new HttpUtils();
				// One attempt only. On HttpException the result stays empty, so nothing is stored
				// and the timestamp is not updated, and the next startConnect tries again.
				httpUtils.configRetryTimes(0);
				String result = "";
				try {
					result = httpUtils.sendSync(HttpRequest.HttpMethod.GET,
							"http://g1.push.example:38422/gates", params, String.class);
				} catch (HttpException e) {
					e.printStackTrace();
				}
				LogUtils.print("service startConnect" + ": result = " + result);

				if (result != null && !result.equals("")) {

					// A body of "hostA:80,hostB:81\n" loses the newline, splits into two entries
					// and is stored as hostA_80 and hostB_81.
					result = result.replace("\n", "");

					String[] iparray = result.split(",");
					if (iparray.length != 0) {
						ArrayList<String> ipPortList = new ArrayList<String>();
						for (int i = 0; i < iparray.length; i++) {
							ipPortList.add(iparray[i].replace(":", "_"));
						}
						Tools.setIP2Pre(mContext, ipPortList);
						Tools.setLastHttpIPTime(mContext,
								System.currentTimeMillis());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is rebuilt only when the reset flag is set or no configurations exist;
		// otherwise each call reuses the same list.
		if (Tools.isConnectIPPortReset() || mConfigArray.size() == 0) {
			mConfigArray.clear();
			ArrayList<IpPort> connectIPPort = Tools.getConnectIPPort();
			if (connectIPPort.size() == 0) {
				Tools.setConnectIPPortFromPre(mContext);
				connectIPPort = Tools.getConnectIPPort();
			}
			try {
				LogUtils.print("startConnect " + "connectIPPort.size()"
						+ connectIPPort.size());
				for (int i = 0; i < connectIPPort.size(); i++) {
					String host = connectIPPort.get(i).getIp();
					int port = connectIPPort.get(i).getPort();
					// Entries with an empty host or port 0 are skipped. Each kept entry gets
					// network type 2 instead of the default 7 and an empty app id.
					if (host != null && !host.equals("") && port != 0) {
						ConnectionConfiguration config = new ConnectionConfiguration(
								host, port, "");
						config.setAllowNetworkType(2);
						mConfigArray.add(config);
					}
				}
			} catch (Exception e) {
			}
			// Once the flag is cleared, later calls keep mConfigArray. If every entry was invalid,
			// the list stays empty and the next call rebuilds it anyway.
			Tools.setConnectIPPortReset(false);
		}
		ConnectionBehaviorRequest br = new ConnectionBehaviorRequest();
		br.requestType = 1;
		onConnectionBehaviorRequest(br);
	}

	/**
	 * Request type 1 connects and type 2 drops the current connection; any other value does
	 * nothing.
	 */
	private void onConnectionBehaviorRequest(ConnectionBehaviorRequest br) {

		LogUtils.print("onConnectionBehaviorRequest" + ":"
				+ "br.requestType=" + br.requestType);

		if (br.requestType == 1) {

			LogUtils.print("onConnectionBehaviorRequest");

			NetworkInfo netInfo = null;
			ConnectivityManager connectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				netInfo = connectivity.getActiveNetworkInfo();
			}

			// A connection is attempted unless the active network is known and not connected, so a
			// missing ConnectivityManager or no active network still leads to an attempt.
			if ((netInfo != null && netInfo.isConnected()) || netInfo == null) {
				connect();
			}
		} else if (br.requestType == 2) {

			if (currentConnection != null) {
				currentConnection.disconnectWithoutPresence();
				currentConnection = null;
			}
		}
	}

	/**
	 * The wake lock is taken before the attempt and released in finally, so the device stays awake
	 * through the whole attempt even when it throws.
	 */
	private void connect() {
		try {
			acquireWakeLock();
			if (currentConnectionStatus != STATUS_CONNECTING) {
				if (currentConnection != null) {
					currentConnection.disconnectWithoutPresence();
				}
				currentConnection = null;
				currentConnectionStatus = STATUS_CONNECTING;

				try {
					currentConnection = new ApolloConnection(mContext,
							mConfigArray);
					currentConnection.addPacketListener(mPacketListener, null);
					currentConnection
							.addConnectionListener(new ConnectionErrorListener());
					currentConnection.connect();
					currentConnectionStatus = STATUS_CONNECTED;

				} catch (Exception e) {
					e.printStackTrace();
					currentConnection.disconnectWithoutPresence();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (currentConnectionStatus != STATUS_CONNECTED) {
				currentConnectionStatus = STATUS_DISCONNECTED;
			}
			releaseWakeLock();
		}
	}

	public boolean isConnected() {
		if (currentConnection == null)
			LogUtils.print("isConnected:currentConnection == null");
		return currentConnection != null && currentConnection.isConnected();
	}

	/**
	 * Returns false without sending when there is no live connection; on a live one it also marks
	 * the status CONNECTED. An ApolloException from the send reaches the caller.
	 */
	public boolean sendPacket(AbstractApolloIOPacket packet)
			throws ApolloException {
		boolean succ = false;
		if (currentConnection != null && currentConnection.isConnected()) {
			currentConnectionStatus = STATUS_CONNECTED;
			currentConnection.sendPacket(packet);
			succ = true;
		}
		return succ;
	}

	public boolean sendPacket(AbstractApolloIOPacket packet, boolean flush)
			throws ApolloException {
		boolean succ = false;
		if (currentConnection != null && currentConnection.isConnected()) {
			currentConnectionStatus = STATUS_CONNECTED;
			currentConnection.sendPacket(packet, flush);
			succ = true;
		}
		return succ;
	}

	/**
	 * The boolean from sendPacket is discarded, so a ping with no live connection does nothing and
	 * raises no error.
	 */
	public void ping() throws ApolloException {
		sendPacket(new ApolloPingC2S());
	}

	public void disconnect() {
		ConnectionBehaviorRequest br = new ConnectionBehaviorRequest();
		br.requestType = 2;
		onConnectionBehaviorRequest(br);
	}

	/**
	 * With AlarmTime at 60000 ms, a connection last alive 120000 ms ago counts as alive, and one
	 * last alive 200000 ms ago does not.
	 */
	public boolean isConnectionAlived() {
		long now = SystemClock.elapsedRealtime();
		return currentConnection != null && (now - currentConnection.lastAliveTime) <= (AlarmTime * 3);
	}

	public static final int AlarmTime = 1000 * 60 * 1;

	/**
	 * Each non-null packet goes to PushService by starting the service with ACTION_RECEIVE_PACKET
	 * and the packet under KEY_RECEIVE_PACKET. On a failure the error is printed and the packet is
	 * dropped.
	 */
	private PacketListener mPacketListener = new PacketListener() {
		@Override
		public void processPacket(AbstractApolloIOPacket packet) {
			try {
				if (packet != null) {
					Intent intent = new Intent();
					intent.putExtra(PushService.KEY_RECEIVE_PACKET, packet);
					intent.setAction(PushService.ACTION_RECEIVE_PACKET);
					intent.setClass(mContext, PushService.class);
					mContext.startService(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The isHeld checks here and in acquireWakeLock keep acquire and release paired one to one.
	 */
	private synchronized void releaseWakeLock() {
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
	}

	private synchronized void acquireWakeLock() {
		if (sWakeLock != null && !sWakeLock.isHeld()) {
			sWakeLock.acquire();
		}
	}

}
