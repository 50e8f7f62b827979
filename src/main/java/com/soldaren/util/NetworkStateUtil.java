/*
 * Caches the device's connectivity state in static volatile fields and keeps it current as a
 * connectivity-change receiver. register adds the single receiver instance and fills the cache
 * straight away. onReceive refreshes it through ThreadUtils and posts an app-wide event when
 * availability or the WiFi flag changes. The static getters only read this cache. Two helpers also
 * report addresses: getPublicIp reads the public IP from a configurable web page, and
 * getWifiIpAddress formats the WiFi-assigned address.
 */
package com.soldaren.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.soldaren.base.log.Logger;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.PlaybackListener;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkStateUtil extends BroadcastReceiver {

	public static final int LEVEL_UNKNOWN = 0;
	public static final int LEVEL_2G = 1;
	public static final int LEVEL_3G = 2;
	public static final int LEVEL_4G = 3;

	/**
	 * These values double as indexes into NETWORK_TYPE_NAMES, so 0..3 must stay aligned with that
	 * array's order.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_2G = 1;
	public static final int TYPE_3G = 2;
	public static final int TYPE_4G = 3;

	private static final String TAG = "NetworStateUtil"; 
	private static final String[] NETWORK_TYPE_NAMES = {
			"UNKNOWN", "2G", "3G", "4G"
	};

	/**
	 * Set only after registerReceiver succeeds, which stops a second register call from adding the
	 * receiver twice.
	 */
	private static boolean registered = false;

	// 按 NetworkInfo.getSubtype() 索引
	private static final int[][] SUBTYPE_TABLE = {
			// { 网络类型, 等级 },
			{ TYPE_UNKNOWN, LEVEL_UNKNOWN },	// TelephonyManager.NETWORK_TYPE_UNKNOWN 	0
			{ TYPE_2G, 		LEVEL_3G 	},	// TelephonyManager.NETWORK_TYPE_GPRS		1
			{ TYPE_2G, 		LEVEL_2G 	}, 	// TelephonyManager.NETWORK_TYPE_EDGE		2
			{ TYPE_3G, 		LEVEL_3G 	}, 	// TelephonyManager.NETWORK_TYPE_UMTS 		3
			{ TYPE_2G, 		LEVEL_4G 	}, 	// TelephonyManager.NETWORK_TYPE_CDMA 		4
			{ TYPE_3G, 		LEVEL_4G 	}, 	// TelephonyManager.NETWORK_TYPE_EVDO_0 	5
			{ TYPE_3G, 		LEVEL_4G 	}, 	// TelephonyManager.NETWORK_TYPE_EVDO_A 	6
			{ TYPE_2G, 		LEVEL_UNKNOWN }, 	// TelephonyManager.NETWORK_TYPE_1xRTT 		7
			{ TYPE_3G, 		LEVEL_3G 	}, 	// TelephonyManager.NETWORK_TYPE_HSDPA 		8
			{ TYPE_3G, 		LEVEL_UNKNOWN }, 	// TelephonyManager.NETWORK_TYPE_HSUPA 		9
			{ TYPE_3G, 		LEVEL_UNKNOWN }, 	// TelephonyManager.NETWORK_TYPE_HSPA 		10
			{ TYPE_2G, 		LEVEL_UNKNOWN }, 	// TelephonyManager.NETWORK_TYPE_IDEN		11
			{ TYPE_3G, 		LEVEL_4G 	}, 	// TelephonyManager.NETWORK_TYPE_EVDO_B		12
			{ TYPE_4G,		LEVEL_UNKNOWN },	// TelephonyManager.NETWORK_TYPE_LTE 		13
			{ TYPE_3G, 		LEVEL_UNKNOWN }, 	// TelephonyManager.NETWORK_TYPE_EHRPD 		14
			{ TYPE_3G, 		LEVEL_UNKNOWN }, 	// TelephonyManager.NETWORK_TYPE_HSPAP 		15
	};


	/**
	 * updateNetworkState writes these fields one at a time, possibly off the main thread, while
	 * the getters read them. A reader may see some fields updated and others not yet.
	 */
	private static volatile boolean networkAvailable = false;
	private static volatile boolean wifiAvailable = false;
	private static volatile int networkType = TYPE_UNKNOWN;
	private static volatile int networkLevel = LEVEL_UNKNOWN;
	private static volatile String networkTypeName = "UNKNOWN";
	private static volatile String networkName = "None";

	private static NetworkStateUtil INSTANCE = new NetworkStateUtil();

	public static void register(Context context) {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		try {
			context.registerReceiver(INSTANCE, filter);
			registered = true;
		} catch (Exception e) {}
		
		// Runs even if registration threw, so the cache is filled at least once. A repeated
		// register call returns early and skips this refresh.
		updateNetworkState(context);
	}

	public static void unregister(Context context) {
		if (registered) {
			try {
				context.unregisterReceiver(INSTANCE);
			} catch (Exception e) {}
			// The flag is cleared even if unregisterReceiver threw, so register can try again
			// later.
			registered = false;
		}
	}

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}
	
	public static boolean isNetworkLocked(){
		return false;
	}

	public static boolean isWifiConnected() {
		return isNetworkAvailable() && wifiAvailable;
	}

	public static boolean isMobileConnected() {
		// Any connected network other than WiFi counts here, including types that
		// updateNetworkState names "UNKNOWN".
		return isNetworkAvailable() && !isWifiConnected();
	}

	public static boolean isMobile3G() {
		return isNetworkAvailable() && getNetworkType() == TYPE_3G;
	}

	public static boolean isMobile2G() {
		return isNetworkAvailable() && getNetworkType() == TYPE_2G;
	}

	public static boolean isHighSpeedNetwork() {
		// Only WiFi, or a mobile network whose type is TYPE_3G, qualifies.
		return isWifiConnected() || isMobile3G();
	}

	public static int getNetworkType() {
		return networkType;
	}

	public static String getNetworkTypeName() {
		return networkTypeName;
	}

	public static int getNetworkLevel() {
		return networkLevel;
	}

	public static String getNetworkName() {
		return networkName;
	}




	/**
	 * Takes the first connected network in the list, but a connected WiFi anywhere in the list is
	 * taken first. WiFi returns early, mobile sets its type and
	 * level from SUBTYPE_TABLE, and any other type ends the scan with name "UNKNOWN". If nothing
	 * is connected, availability becomes false, but type, level and names keep their old values.
	 */
	public static void updateNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return;
		}
		// Android 5.0 及以上通过 getAllNetworks 获取网络信息
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Network[] nts = null;
			try {
				nts = manager.getAllNetworks();
			} catch (Exception e) {
			}
			// If the network list cannot be read, every cached field keeps its previous value.
			if (nts == null)
				return;

			// The flags are reset before scanning, so they stay false when no network is
			// connected.
			networkAvailable = false;
			wifiAvailable = false;
			boolean hasWifi = false;
			// The first pass only finds out whether any WiFi is connected. The second pass then
			// skips non-WiFi entries when one is.
			for (Network nt : nts) {
				NetworkInfo wi = manager.getNetworkInfo(nt);
				hasWifi |= wi != null && wi.isConnected() && wi.getType() == ConnectivityManager.TYPE_WIFI;
			}
			for (int i = 0; i < nts.length; ++i) {
				NetworkInfo info = manager.getNetworkInfo(nts[i]);
				if (info != null && info.isConnected()
						&& (!hasWifi || info.getType() == ConnectivityManager.TYPE_WIFI)) {
					
					networkAvailable = true;
					networkName = info.getTypeName();
					
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						wifiAvailable = true;
						networkTypeName = "WIFI";
						return;
					}
					else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						int subtype = info.getSubtype();
						// Example: subtype 13 gives type TYPE_4G, level LEVEL_UNKNOWN and name
						// "4G". A subtype of 16 or more is reported as 3G and keeps the old level.
						if (subtype < SUBTYPE_TABLE.length) {
							// For mobile entries covered by the table, the network name is
							// replaced by the NetworkInfo extra info instead of the type name.
							networkName = info.getExtraInfo();
							networkType = SUBTYPE_TABLE[subtype][0];
							networkLevel = SUBTYPE_TABLE[subtype][1];
							networkTypeName = NETWORK_TYPE_NAMES[networkType];
						} else {
							networkType = TYPE_3G;
							networkTypeName = "3G";
						}
						
						return;
					}

					// A connected entry that is neither WiFi nor mobile still sets the network as
					// available, but keeps the old type and level.
					networkTypeName = "UNKNOWN";
					
					break;
				}
			}
		}
		else {
			// Before Lollipop, the same two-pass selection runs over getAllNetworkInfo.
			NetworkInfo[] infos = null;
			try {
				infos = manager.getAllNetworkInfo();
			} catch (Exception e) {
			}
			if (infos == null)
				return;

			networkAvailable = false;
			wifiAvailable = false;
			boolean hasWifi = false;
			for (NetworkInfo wi : infos) {
				hasWifi |= wi.isConnected() && wi.getType() == ConnectivityManager.TYPE_WIFI;
			}
			for (int i = 0; i < infos.length; ++i) {
				if (infos[i].isConnected()
						&& (!hasWifi || infos[i].getType() == ConnectivityManager.TYPE_WIFI)) {
					
					networkAvailable = true;
					networkName = infos[i].getTypeName();
					
					if (infos[i].getType() == ConnectivityManager.TYPE_WIFI) {
						wifiAvailable = true;
						networkTypeName = "WIFI";
						return;
					}
					else if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						int subtype = infos[i].getSubtype();
						if (subtype < SUBTYPE_TABLE.length) {
							networkName = infos[i].getExtraInfo();
							networkType = SUBTYPE_TABLE[subtype][0];
							networkLevel = SUBTYPE_TABLE[subtype][1];
							networkTypeName = NETWORK_TYPE_NAMES[networkType];
						} else {
							networkType = TYPE_3G;
							networkTypeName = "3G";
						}
						
						return;
					}

					networkTypeName = "UNKNOWN";

					break;
				}
			}
		}
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Takes a snapshot of the old flags before refreshing, so the event is sent only
				// on a real change. Changes to type or level alone do not post it.
				boolean oldNetwork = networkAvailable;
				boolean oldWifi = wifiAvailable;
				updateNetworkState(context);
				Logger.log(TAG, "networkAvaliable:" + networkAvailable + ", wifiAvailable:" + wifiAvailable);
				
				if (oldNetwork != networkAvailable || oldWifi != wifiAvailable) {
					EventCenter.getInstance().post(ObserverType.OBSERVER_APP, new EventCenter.ObserverCallback<PlaybackListener>() {
						@Override
						public void call() {
							this.observer.onStateChanged(networkAvailable, wifiAvailable);
						}
					});
				}
			}
		});
	}
	/**
	 * 用户网络ip地址
	 */
	public static String getPublicIp(final Context context){
		try {
			// Uses the remote "ip138" setting as the URL and falls back to a built-in address when
			// it is empty.
			String value = OnlineConfigAgent.getInstance().getConfigParams(context, "ip138");
			
			if(StringUtils.isNullOrEmptyString(value)){
				//无效value
				value = "http://1212.ip138.com/ic.asp";
			}

			URL url;
			HttpURLConnection httpURLConnection;
			url = new URL(value);
			httpURLConnection = (HttpURLConnection) url.openConnection();				
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = httpURLConnection.getInputStream();
				BufferedReader bufr = new BufferedReader(
						new InputStreamReader(in,"utf-8"));
				StringBuilder sb =new StringBuilder();
				String line = null;
				// Reads the whole body. The IP is the text between the first '[' and the next ']',
				// so a body containing "[abc]" returns "abc".
				while ((line=bufr.readLine())!=null) {
					sb.append(line+"\n");
				}
				in.close();			
				//--开始解析IP		
				int start = sb.indexOf("[");
				if(start != -1){
					int end = sb.indexOf("]", start + 1);
					if(end != -1){
						return sb.substring(start+1, end);
					}
				}
			}
			// An empty string is returned for a non-200 response, for missing brackets, or when an
			// IOException (including a malformed URL) is caught.
			return "";
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";		
	}
	/**
	 * 获取wifi 分配的ip地址
	 */
	public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        // A value of 0 means no address is assigned.
        if (ipAddress == 0)
            return "";

        return ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "."
                + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff));
    }
}
