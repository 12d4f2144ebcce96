/*
 * Keeps this client's session with the signalling server over a WSClient, the map of known buddies
 * (reachable over that socket, a direct LAN TCP socket or both), and multicast LAN discovery. A
 * third-party login runs requestServerIp, then a ServerIpThread, then fetchServerIp posted onto
 * the engine, then wsListener.onServerIp, then login, then connectWebSocket. Server text frames go
 * to engine.dispatchMessage, and onMessage(ICVSSMessage) merges buddy lists and device state into
 * buddies before forwarding the JSON to the ICVSSListener. A keepalive chain runs from login and
 * onPong: a delayed MSG_PING on the Handler, then ping with a 3 s timeout task, then the next ping
 * 120 s after each pong. Many buddy-map changes are wrapped in EngineTasks posted to the engine.
 */
package com.brivaro.icvss.core.module.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ServerUrls;
import com.brivaro.icvss.core.iface.ICVSSModule;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ControlChannel;
import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.ICVSSMessage;
import com.brivaro.icvss.core.module.discovery.DiscoveryClient;
import com.brivaro.icvss.core.module.discovery.DiscoveryService;
import com.brivaro.icvss.nio.base.SimpleWebSocket;
import com.brivaro.icvss.nio.base.SocketEventListener;
import com.brivaro.icvss.nio.simple.SimpleIncomeSocket;
import com.brivaro.icvss.nio.simple.SimpleServer;
import com.brivaro.icvss.nio.simple.SimpleSocket;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.HttpsUtils;
import com.brivaro.icvss.demo.UserInfoPrefs;
import com.brivaro.icvss.websocket.LoginError;
import com.brivaro.icvss.websocket.Session;
import com.brivaro.icvss.websocket.WSClient;
import com.brivaro.icvss.websocket.WSClientListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ICVSSModule methods onMessage, setRoleType and close are the interface entry points. All
 * other public methods are called directly by the owner.
 */
@SuppressWarnings("unused")
public class UserManager implements ICVSSModule {
	protected static final String USER_TAG = "user";
	public static final String USER_TYPE = "user";
	public static final String THIRD_PARTY_USER_TYPE = "third_party_user";
	public static final String DEVICE_TYPE = "device";
	/**
	 * Used both to post EngineTasks (login, buddy updates, socket cleanup) and to dispatch
	 * incoming socket text.
	 */
	private ICVSSEngineImpl engine;	
	/**
	 * Null before the first login and after logout. connectWebSocket replaces it on each login,
	 * closing the previous client first.
	 */
	private WSClient wsClient;
	/**
	 * Taken from Session.id in onLogin and embedded into URLs by buildUrl and buildSecureUrl.
	 */
	private String sessionId;
	private String serverName;
	private ICVSSRoleType roleType;
	private ControlChannel messenger;	
	/**
	 * Message codes for the Handler. MSG_GET_TOKEN is sent after a buddy list arrives, and
	 * MSG_PING drives the keepalive chain.
	 */
	private final int MSG_GET_TOKEN = 1;
	private final int MSG_PING = 2;
	private DiscoveryClient discoveryClient;

	private DiscoveryService discoveryService;
	private String userName;
	private String nodeId;
	/**
	 * Keys come from two sources. Server messages store entries under bid, while the LAN handshake
	 * in ClientTcpListener stores them under nid. Lookups in onFoundDevice and in LAN onClose use
	 * buddies.get(nid) directly.
	 */
	HashMap<String, Buddy> buddies = new HashMap<String, Buddy>();
	/**
	 * Receives a clone of the buddy on each successful LAN handshake. In this class it is only
	 * appended to.
	 */
	private List<Buddy> buddyList = new ArrayList<Buddy>();
	/**
	 * Whitelist for discovered devices. onDeviceFound only connects to nids in this list, so
	 * nothing is connected until setLocalNids supplies entries.
	 */
	private ArrayList<String> localNids = new ArrayList<String>();
	/**
	 * Most callbacks call this without a null check. Only wsListener.onDisconnect guards it, so
	 * the constructor is expected to receive a non-null listener.
	 */
	private ICVSSListener listener = null;
	/**
	 * Milliseconds handed to WSClient.connect. Changing it affects only logins started afterwards.
	 */
	private int timeout = 15000;
	private SimpleServer lanServer;
	/**
	 * Multicast group and port shared by DiscoveryClient and DiscoveryService. lanServerPort is
	 * both announced by the service and bound by lanServer.
	 */
	private String multicastAddress = "224.101.113.117";
	private int discoveryPort = 7020;
	private int lanServerPort = 8020;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread creating the
	 * UserManager, so construction must happen on a thread that has one. Pings and token requests
	 * then start from that thread, and the work itself is posted onto the engine.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_TOKEN:
				requestToken();
				break;
			case MSG_PING:				
				ping();
				break;
			default:
				break;
			}
		}
	};
	private String extraInfo;
	/**
	 * Used only in the CLIENT role. A discovered device is acted on only if its nid is non-blank
	 * and listed in localNids, and the connection decision is made inside an engine task.
	 */
	private DiscoveryClient.DeviceListener discoveryClientListener = new DiscoveryClient.DeviceListener() {		
		@Override
		public void onDeviceFound(String nid, String ip, int port) {	
			if (!StringUtils.isBlank(nid)) {
				if (localNids.contains(nid)) {
					ELog.i(USER_TAG, "found device: " + nid + ", " + ip
							+ ", " + port);
					engine.post(new EngineTask() {
						public String getName() {
							return "onFoundDevice";
						}

						@Override
						public void run() {
							Buddy bdy = buddies.get(nid);
							if (null == bdy || !bdy.isWLan()) {
								ELog.w(USER_TAG, "onFoundDevice, bdy is not connected. ");
								if (null != bdy) {
									ELog.w(USER_TAG, "bdy.isWLan(): ", bdy.isWLan());
								}
							} else {
								String lanIP = bdy.getLanIP();
								int lanPort = bdy.getLanPort();
								if (!(StringUtils.isBlank(lanIP) || lanPort <= 0)) {	
									if (ip.equals(lanIP) && port ==  lanPort) {
										ELog.w(USER_TAG, "this device is connected now.");
										return;
									} else {
										ELog.w(USER_TAG, "device's ip or port is changed in wlan. close old lan socket and connect device for a new lan socket.");
										//close old lan socket.
										bdy.getLanSocket().close();
									}
								}
							}
							connectToLanDevice(nid, ip, port);
						}
					});
				} else {
					ELog.w(USER_TAG, "local buddy nid list not contains devicename: ", nid);
				}
			}
		}
	};

	/**
	 * Callbacks from WSClient. Login results, errors and pongs are turned into JSON or codes for
	 * the ICVSSListener.
	 */
	private WSClientListener wsListener = new WSClientListener() {
		@Override
		public void onLogin(Session session) {
			// Server-provided ICE/file servers and public addresses are pushed into the
			// ControlChannel before the listener hears of the login.
			messenger.setServers(session.iceServer, session.fileServer);
			messenger.setPublicAddresses(session.mediaPublicIp, session.mediaPublicPort,
					session.messagePublicIp, session.messagePublicPort,
					session.mediaLocalPort);
			sessionId = session.id;
			// Reset so the first ping after login is not mistaken for an unanswered previous ping.
			isGetPong = true;			
			try {
				// Clears buddies so entries from a previous session do not survive; the server's
				// buddy list refills the map.
				onLoginSuccess();
				JSONObject obj = new JSONObject();
				obj.put("method", "login");
				// 4000 is the success code reported for login, alongside the serverIp obtained by
				// fetchServerIp.
				obj.put("code", 4000);
				obj.put("serverIp", serverIp);
				listener.onMeaasgeResponse(obj);
				
				// Removing first keeps at most one pending MSG_PING. The first ping fires 120000
				// ms (2 minutes) after login.
				handler.removeMessages(MSG_PING);
				handler.sendEmptyMessageDelayed(MSG_PING, 120000L);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		

		@Override
		public void onLoginError(LoginError e) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("method", "login");
				// Errors are reported under the same "login" method, with the code taken from
				// LoginError.
				obj.put("code", e.getCode());
				listener.onMeaasgeResponse(obj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onMessage(String message) {
			// Text frames go to the engine's dispatcher tagged with wsClient as their source
			// socket.
			engine.dispatchMessage(wsClient, null, message);
		}

		@Override
		public void onMessage(byte[] data) {
		}

		@Override
		public void onDisconnect(int code) {
			ELog.e(USER_TAG, "WebSocketListener: onDisconnect");
			if (null != listener) {
				// The listener hears of the disconnect at once, while buddy cleanup is deferred to
				// an engine task.
				listener.onDisconnect(code);
			}
			engine.post(new EngineTask() {
				public String getName() {
					return "WebServiceListener:onDisconnect";
				}

				@Override
				public void run() {						
					// For each buddy holding the server socket, the socket is dropped and the
					// buddy is marked OFFLINE. The buddy is removed only if it has no LAN socket
					// either, so LAN-only peers stay. Iterator.remove avoids a
					// ConcurrentModificationException.
					Iterator<Map.Entry<String, Buddy>> it = buddies.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Buddy> entry = it.next();
						Buddy bdy = entry.getValue();
						if (null != bdy.getWebSocket()) {
							bdy.setWebSocket(null);
							bdy.setStatus(BuddyStatus.OFFLINE);
							
							if (null == bdy.getLanSocket()) {
								it.remove();
							}
						}
					}		
				}				
			});
		}
		
		@Override
		public void onPong() {
			ELog.d(USER_TAG, "pong ok");
			// Cancelling also sets isGetPong back to true. After that the pong is reported as 4000
			// and the next ping is queued 120 s out.
			cancelPingTimeoutTask();			
			listener.onPingPong(4000);
			handler.sendEmptyMessageDelayed(MSG_PING, 120000L);
		}

		// 第三方登录在这里开始连接聊天
		@Override
		public void onServerIp(String userId, String serverToken) {
			// 第三方 鉴权失败
			if (userId == null || serverToken == null) {
				// If either argument is null, "login" with code 4005 is reported, and both
				// branches produce the same pair.
				try {
					JSONObject obj = new JSONObject();
					if (thirdPartyToken == null) {
						obj.put("method", "login");
						obj.put("code", 4005);
					} else {
						obj.put("method", "login");
						obj.put("code", 4005);
					}					
					listener.onMeaasgeResponse(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(thirdPartyToken != null) {
				// fetchServerIp calls this as onServerIp(serverIp, lastServerIp), so the "userId"
				// parameter holds the fetched server address and becomes login's appKey, which
				// connectWebSocket feeds to ServerUrls.buildWebSocketUrl. The stored field userId
				// becomes the login user name, and thirdPartyToken becomes the password.
				login(userId, THIRD_PARTY_USER_TYPE, UserManager.this.userId, thirdPartyToken, loginInfo);
			}
		}
	};

	/**
	 * roleType is assigned before setUserName because setUserName uses it to choose between a
	 * random nodeId and the user name.
	 */
	public UserManager(String userName, ICVSSRoleType roleType, ControlChannel messenger, ICVSSEngineImpl engine, ICVSSListener listener) {
		this.engine = engine;
		this.listener = listener;
		this.messenger = messenger;
		this.roleType = roleType;	
		
		setUserName(userName);
	}

	public String getNodeId() {
		return nodeId;
	}

	/**
	 * Logs the map, empties it, then logs again. The second loop prints nothing because the map is
	 * empty by then.
	 */
	public void onLoginSuccess() {
		for (HashMap.Entry<String, Buddy> i : this.buddies.entrySet())
			ELog.i(USER_TAG, " onLoginSuccess start buddies.get(i): " + i.getValue());
		this.buddies.clear();
		for (HashMap.Entry<String, Buddy> i : this.buddies.entrySet())
			ELog.i(USER_TAG, " onLoginSuccess end buddies.get(i): " + i.getValue());
	}

	/**
	 * Works only with the key an entry was stored under, which is bid for server entries and nid
	 * for LAN entries.
	 */
	public void removeBuddy(String bid) {
		buddies.remove(bid);
	}

	/**
	 * stopDiscovery runs first so a previously started singleton is stopped before it is
	 * restarted. CLIENT listens for announcements. Any other role announces its user name and LAN
	 * port, and opens lanServer on that port.
	 */
	public void startDiscovery(String userName) {
		setUserName(userName);
		
		//停止以前的服务
		stopDiscovery();
		
		//判断是客户端 还是 设备端 发现设备
		if (roleType == ICVSSRoleType.CLIENT) {			
			ELog.d(USER_TAG, "discoveryClient open");
			discoveryClient = DiscoveryClient.getInstance();
			discoveryClient.start(multicastAddress, discoveryPort, discoveryClientListener);
		} else {
			//创建服务
			ELog.d(USER_TAG, "discoveryService open");				
			discoveryService = DiscoveryService.getInstance();
			discoveryService.start(multicastAddress, discoveryPort, userName, lanServerPort);
			
			//创建本地服务
			lanServer = new SimpleServer();
			// A null host is passed to listen. Each accepted connection gets its own
			// ServerTcpListener, so per-connection state is not shared.
			lanServer.listen(null, lanServerPort, new SimpleServer.ServerHandlerProvider() {				
				@Override
				public SocketEventListener getHandler() {
					return new ServerTcpListener();
				}
			});
		}
	}
	
	/**
	 * Fields are nulled after stop, so the next startDiscovery takes a fresh getInstance
	 * reference.
	 */
	private void stopDiscovery() {
		//停止discoveryClient服务
		if (this.discoveryClient != null) {
			this.discoveryClient.stop();
			this.discoveryClient = null;			
		}
		
		//停止discoveryService服务
		if (null != discoveryService) {
			discoveryService.stop();
			discoveryService = null;
		}
	}

	/**
	 * nid is not passed to the socket. The buddy record is created only after the remote answers
	 * the lanlogin handshake in ClientTcpListener.
	 */
	public void connectToLanDevice(String nid, String ip, int port) {
		SimpleSocket client = new SimpleSocket();
		client.connect(ip, port, new ClientTcpListener());
	}

	/**
	 * Sends a ping on every buddy's LAN socket from the engine thread. Buddies without a LAN
	 * socket are skipped, and the server connection is not touched.
	 */
	public void pingDevices() {
		if (null == engine) {
			ELog.e(USER_TAG, "pingDevices, engine is null");
			return;
		}
		
		engine.post(new EngineTask() {
			@Override
			public void run() {
				Iterator<Map.Entry<String, Buddy>> it = buddies.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Buddy> entry = it.next();
					Buddy bdy = entry.getValue();
					// LAN sockets stored in buddies come from ClientTcpListener, which stores
					// SimpleSocket instances, so this cast matches that source.
					SimpleSocket lanSocket = (SimpleSocket) bdy.getLanSocket();
					if (null != lanSocket) {
						lanSocket.ping();
					}
				}				
			}
			
			@Override
			public String getName() {
				return "pingDevices";
			}
		});
	}

	/**
	 * In the CLIENT role a new id is 16 random letters and digits; otherwise the id is the user
	 * name itself. The id is kept unless it is blank or the name changes. Logging in twice as
	 * "alice" keeps the same random id, and switching to "bob" draws a new one. userName must be
	 * non-null, since equals is called on it.
	 */
	private void setUserName(String userName) {	
		String newNodeId = (roleType == ICVSSRoleType.CLIENT) ? RandomStringUtils.random(16, true, true) : userName;
		if (StringUtils.isBlank(nodeId) || !userName.equals(this.userName)) {
			nodeId = newNodeId;
		}
		this.userName = userName;
		if (null != discoveryService) {
			discoveryService.setFrom(userName);
		}
	}

	@Override
	public void setRoleType(ICVSSRoleType roleType) {
		this.roleType = roleType;
	}

	public WSClient getWsClient() {
		return wsClient;
	}

	/**
	 * Ignores nid and always returns the server client, even for buddies reached over LAN.
	 */
	public SimpleWebSocket getWebSocket(String nid) {
		return this.wsClient;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * Sends {"method":"awymsg"} only when a client exists. Otherwise nothing is sent and nothing
	 * is reported.
	 */
	public void sendAwyMessage() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "awymsg");
			if (null != wsClient) {
				wsClient.sendMessage(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends on the caller's thread rather than through the engine.
	 */
	public void sendMessage(String message) {
		if (null != wsClient) {
			wsClient.sendMessage(message);
		}
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public WSClient.State getState() {
		// UNKNOWN stands in for "no client yet" or "logged out".
		return null == wsClient ? WSClient.State.UNKNOWN : wsClient.getState();
	}

	public boolean isConnected() {
		return null == wsClient ? false : wsClient.isConnected();
	}

	/**
	 * nodeId is settled synchronously and written into the caller's loginInfo as "nid" before the
	 * connect is posted, so loginInfo must be non-null. The caller's object is modified.
	 */
	public void login(String appKey, String productionId, final String userName, String password, JSONObject loginInfo) {
		setUserName(userName);
		try {
			loginInfo.put("nid", nodeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		engine.post(new EngineTask() {
			public void run() {
				connectWebSocket(appKey, productionId, userName, password, loginInfo);
			}

			public String getName() {
				return "login";
			}
		});
	}

	/**
	 * Only closes and drops the server client. Buddies and any pending ping timeout are left as
	 * they are.
	 */
	public void logout() {
		ELog.v(USER_TAG, " userManager logout start..");
        if (null != wsClient) {
        	ELog.v(USER_TAG, " wsClient close start..");
            wsClient.close();
            wsClient = null;
        }
    }

	/**
	 * Closes any existing client before building a new one bound to wsListener. The first argument
	 * and the password form the WebSocket URL.
	 */
	private void connectWebSocket(String user, String productionId, String userName, String password, JSONObject loginInfo) {	
		if (wsClient != null) {
			ELog.w(USER_TAG, "Warning, this use is logined, try to relogin");
			wsClient.close();
		}

		wsClient = new WSClient(wsListener);
		String k = ServerUrls.buildWebSocketUrl(user, password);
		wsClient.connect(k, productionId, userName, loginInfo, timeout);
	}

	/**
	 * Linear scan over all buddies. With assertions disabled (the Java default) a null id simply
	 * matches nothing and yields null.
	 */
	public Buddy getBuddyByUid(String id) {
		assert (id != null);
		ELog.d(USER_TAG, "getBuddy buddy id: ", id);
				
		for (HashMap.Entry<String, Buddy> i : buddies.entrySet()) {
			Buddy bdy = i.getValue();
			if ((null != bdy.getUid()) && bdy.getUid().equals(id)) {
				return bdy;
			}
		}		
		return null;
	}

	public String getNidByUid(String id) {
		Buddy bdy = getBuddyByUid(id);
		return bdy == null ? null : bdy.getNid();
	}

	/**
	 * Scans values by their nid field, unlike onFoundDevice and LAN onClose, which use the map
	 * key.
	 */
	public Buddy getBuddyByNid(String id) {
		assert (id != null);
		ELog.d(USER_TAG, "getBuddy buddy id: ", id);		

		for (HashMap.Entry<String, Buddy> i : buddies.entrySet()) {
			Buddy bdy = i.getValue();
			if ((null != bdy.getNid()) && bdy.getNid().equals(id)) {						
				return bdy;
			}
		}				
		return null;
	}

	public String getUidByNid(String nid) {
		Buddy buddy = getBuddyByNid(nid);
		return buddy == null ? null : buddy.getUid();
	}

	public String getNidByBid(String id) {
		Buddy buddy = getBuddyByBid(id);
		return buddy == null ? null : buddy.getNid();
	}

	public String getBidByNid(String id) {
		Buddy buddy = getBuddyByNid(id);
		return buddy == null ? null : buddy.getBid();
	}

	/**
	 * Direct key lookup, so it finds entries by bid only when they were stored by server messages.
	 */
	public Buddy getBuddyByBid(String id) {
		return buddies.get(id);
	}

	/**
	 * Returns the live map, not a copy, so callers see and race with engine-task mutations.
	 */
	public HashMap<String, Buddy> getBuddies() {
		return buddies;
	}

	/**
	 * The JSON is built on the caller's thread and sent from the engine. The "getok" reply is
	 * handled in onMessage, which stores token for buildUrl.
	 */
	public void requestToken() {
		final JSONObject json = new JSONObject();
		try {
			json.put("method", "getok");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		engine.post(new EngineTask() {
			public void run() {
				if (null != wsClient) {
					wsClient.sendMessage(json.toString());
				} else {
					ELog.e(USER_TAG, "*** brivaro_sdk getToken wsClient is Null ***");
				}
			}

			public String getName() {
				return "getToken";
			}
		});
	}

	/**
	 * wsClient is not null-checked. With no client, the NullPointerException is caught and
	 * printed, and the request is dropped.
	 */
	public void requestBuddyList() {		
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "bdylist");
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "buddyList";
			}
		});		
	}

	/**
	 * Posts an "addbdy" request naming the user. It fails the same way as requestBuddyList when no
	 * client exists.
	 */
	public void addBuddy(final String name) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "addbdy");
					json.put("usr", name);
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "addBuddy";
			}
		});
	}

	/**
	 * Sends "addbdy_req" with the nickname under "bdyname".
	 */
	public void requestAddBuddy(final String nick) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "addbdy_req");
					json.put("bdyname", nick);
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "onAddbdyResp";
			}
		});
	}

	/**
	 * Answers an add request by its reqid. allow is sent as an integer.
	 */
	public void respondAddBuddy(final String reqid, final int allow) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "on_addbdy_resp");
					json.put("reqid", reqid);
					json.put("allow", allow);
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "onAddbdyResp";
			}
		});
	}

	/**
	 * Both passwords travel as plain JSON fields inside the socket message.
	 */
	public void changePassword(final String oldPassword, final String newPassword) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "repass");
					json.put("oldpass", oldPassword);
					json.put("newpass", newPassword);
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "repass";
			}
		});
	}

	/**
	 * Sends "setnick" for a buddy id. Local Buddy objects are not updated here.
	 */
	public void setNickName(final String nickname, final String bid) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "setnick");
					json.put("bid", bid);
					json.put("nick", nickname);
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "setNickName";
			}
		});
	}

	/**
	 * Only asks the server. The local buddies map changes when a later status message arrives.
	 */
	public void requestRemoveBuddy(final String bid) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("method", "rmbdy_req");
					json.put("bid", bid);
					wsClient.sendMessage(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getName() {
				return "rmbdy_req";
			}
		});
	}

	/**
	 * Stores the caller's list itself, so later changes by the caller affect discovery filtering.
	 */
	public void setLocalNids(ArrayList<String> localNids) {
		this.localNids = localNids;
	}

	/**
	 * Missing fields fall back as follows: nid becomes name, bid becomes uid, nickname becomes
	 * name, and the integer fields default to 0. A missing status becomes OFFLINE. For example,
	 * {"uid":"u1","name":"cam"} gives nid "cam", bid "u1", OFFLINE and no socket. The server
	 * socket is attached only when the status is online.
	 */
	private Buddy parseDevice(JSONObject bdyobj, SimpleWebSocket ws) {
		Buddy bdy = new Buddy();
		String uid = bdyobj.optString("uid", null);
		String nid = bdyobj.optString("nid", null);
		String bid = bdyobj.optString("bid", null);
		String name = bdyobj.optString("name", null);
		String nickname = bdyobj.optString("nick", null);
		int remoteupg = bdyobj.optInt("remoteupg");
		int dupg = bdyobj.optInt("dupg");
		int type = bdyobj.optInt("role");
		BuddyStatus status = BuddyStatus.UNKNOWN;
		try {
			int tmpStatus = bdyobj.optInt("status", -1);
			status = -1 == tmpStatus ? BuddyStatus.OFFLINE : BuddyStatus.code(tmpStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (nid == null)
			nid = name;
		if (bid == null)
			bid = uid;
		if (nickname == null)
			nickname = name;
		
		bdy.setNickname(nickname);
		bdy.setUid(uid);
		bdy.setNid(nid);
		bdy.setBid(bid);
		bdy.setName(name);
		bdy.setStatus(status);
		bdy.setDupg(dupg);
		bdy.setType(type);
		bdy.setRemoteupg(remoteupg);

		if (status.isOnline())
			bdy.setWebSocket(ws);
		return bdy;
	}

	/**
	 * In the CLIENT role the name is lowercased, which requires "name" to be present. Other roles
	 * default a missing nickname to the name.
	 */
	private Buddy parseAddedBuddy(JSONObject buddy) {
		Buddy bdy = new Buddy();
		String name = buddy.optString("name", null);
		String nick = buddy.optString("nick", null);
	    String bid = buddy.optString("bid", null);
		int type = buddy.optInt("role");
		
		if (roleType == ICVSSRoleType.CLIENT) {
			name = name.toLowerCase();
		} else {
			if (nick == null)
				nick = name;
		}
		bdy.setBid(bid);
		bdy.setName(name);
		bdy.setNickname(nick);
		bdy.setType(type);
		return bdy;
	}

	/**
	 * Holds only the fields the online list carries. A missing status means OFFLINE, and only
	 * online entries get the socket.
	 */
	private Buddy parseOnlineBuddy(JSONObject buddy, SimpleWebSocket ws) {
		Buddy bdy = new Buddy();
		String uid = buddy.optString("uid", null);
		String nid = buddy.optString("nid", null);
		String bid = buddy.optString("bid", null);
		int remoteupg = buddy.optInt("remoteupg");
		int stat = buddy.optInt("status", -1);
		BuddyStatus stt = -1 == stat ? BuddyStatus.OFFLINE : BuddyStatus.code(stat);
		bdy.setBid(bid);
		bdy.setNid(nid);
		bdy.setUid(uid);
		bdy.setRemoteupg(remoteupg);
		bdy.setStatus(stt);

		if (stt.isOnline()) {
			bdy.setWebSocket(ws);
		}		
		return bdy;
	}

	/**
	 * Devices come from json[cmd] as an array, or as a single object for "added_bdy", and
	 * "onlines" must be present. Each device is matched to online entries by bid. For example, dev
	 * {bid "b1", name "cam1"} with online {bid "b1", online, no nid} sets nid to "cam1" and stores
	 * the merged clone under "b1". Devices with no match are returned as clones without touching
	 * buddies.
	 */
	private List<Buddy> mergeBuddyList(String cmd, JSONObject json, SimpleWebSocket ws) {
		List<Buddy> merged = null;
		List<Buddy> devList = null;		
		if (!"added_bdy".equals(cmd)) {
			JSONArray array = json.optJSONArray(cmd);
			devList = new ArrayList<Buddy>(array.length());
			for (int i = 0; i < array.length(); i++)
				devList.add(parseAddedBuddy(array.optJSONObject(i)));
		} else {
			JSONObject tmp = json.optJSONObject(cmd);
			devList = new ArrayList<Buddy>(1);
			devList.add(parseAddedBuddy(tmp));
		}

		JSONArray array = json.optJSONArray("onlines");
		List<Buddy> onlineList = new ArrayList<Buddy>(array.length());
		for (int i = 0; i < array.length(); i++) {
			onlineList.add(parseOnlineBuddy(array.optJSONObject(i), ws));
		}

		merged = new ArrayList<Buddy>();
		for (int i = 0; i < devList.size(); i++) {
			Buddy dev = devList.get(i);
			boolean existsInOnline = false;
			for (int j = 0; j < onlineList.size(); j++) {
				Buddy online = onlineList.get(j);
				String bid = dev.getBid();
				if (bid.equals(online.getBid())) {
					if (online.getNid() == null)
						online.setNid(dev.getName());
					existsInOnline = true;
					Buddy bdy = dev.clone(roleType);
					bdy = bdy.merge(online);

					// Map update rule: an unknown buddy is added only if online. A known buddy
					// that went OFFLINE loses its server socket and is removed when it has no LAN
					// socket. Any other known buddy is merged in place.
					Buddy old = buddies.get(bdy.getBid());
					if (null == old) {
						ELog.i(USER_TAG, "[buddies] not found ", bdy.toString());
						if (bdy.getStatus().isOnline()) {
							buddies.put(bdy.getBid(), bdy);
						}
					} else {
						if (BuddyStatus.OFFLINE == bdy.getStatus()) {
							old.setWebSocket(null);
							old.setStatus(bdy.getStatus());
							if (null == old.getLanSocket()) {
								buddies.remove(bdy.getBid());
							}
						} else {
							old.merge(bdy);
						}
					}
					merged.add(bdy.clone(roleType));
				} else if (dev.getBid() != null) {
					online.getBid();
				}
			}
			if (!existsInOnline) {
				merged.add(dev.clone(roleType));
			}
		}
		return merged;
	}

	/**
	 * Routes server messages by method. Any exception is printed, and then the listener is not
	 * called for that message.
	 */
	@Override
	public void onMessage(ICVSSMessage message) {		
		JSONObject json = message.data;
		String cmd = message.method;
		try {			
			if (cmd.equals("bdylist")) {
				List<Buddy> buddyList = mergeBuddyList("bdylist", json, message.client);
				// Schedules a token request only after the buddy list is merged. Because it goes
				// through the Handler, the request starts from the Handler's thread.
				handler.sendEmptyMessage(MSG_GET_TOKEN);
				listener.onMeaasgeResponse(json);
			} else if ("getok".equals(cmd)) {
				// Stores the token that buildUrl and buildSecureUrl embed.
				token = json.optString("token");
				json.optLong("life");
			} else if (cmd.equals("on_addbdy_result")) {
				// Only a 4000 result merges the added buddy; the listener is told about every
				// result.
				if (json.getInt("code") == 4000) {
					mergeBuddyList("added_bdy", json, message.client);
				}
				listener.onMeaasgeResponse(json);
			} else if (cmd.equals("devst")) {
				Buddy buddy = parseDevice(json, message.client);
				if (buddy == null) {
					ELog.e(USER_TAG, "create buddy from json failed");
					return;
				}
				// Same rule as in mergeBuddyList, but an OFFLINE update also copies remoteupg onto
				// the existing entry.
				Buddy old = buddies.get(buddy.getBid());
				List<Buddy> devList = new ArrayList<Buddy>(1);
				if (null == old) {
					if (buddy.getStatus().isOnline()) {
						buddies.put(buddy.getBid(), buddy);
					}
					devList.add(buddy.clone(roleType));
				} else {
					ELog.i(USER_TAG, "[devst] old buddy: ", (Object) old);		
					if (buddy.getStatus() == BuddyStatus.OFFLINE) {
						old.setWebSocket(null);
						old.setStatus(buddy.getStatus());
						old.setRemoteupg(buddy.getRemoteupg());
						if (null == old.getLanSocket()) {
							buddies.remove(buddy.getBid());
						}
					} else {
						old.merge(buddy);
					}
					devList.add(old.clone(roleType));
				}
				listener.onMeaasgeResponse(json);
			} else {
				listener.onMeaasgeResponse(json);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}

	/**
	 * True when no ping is outstanding. ping sets it false, and a pong or login sets it true
	 * again.
	 */
	private boolean isGetPong = true;
	TimerTask pingTimerOutTask = null;
	/**
	 * Trace of a ping. If the previous ping went unanswered, it logs out and reports 4002. If
	 * there is no client, it only logs, and since only onPong and login queue the next ping, the
	 * chain stops. Otherwise it marks the ping as outstanding, pings and arms the 3 s timeout.
	 */
	public void ping() {
		engine.post(new EngineTask() {
			@Override
			public void run() {				
				if (!isGetPong) {
					ELog.e(USER_TAG, "isGetPong is false. the last time ping is failed.");
					logout();
					listener.onPingPong(4002);
				} else if (null == wsClient) {
					ELog.e(USER_TAG, "ping is failed. null == wsClient.");
				} else {
					try {
						isGetPong = false;
						wsClient.ping();
					} catch (Exception e) {
						e.printStackTrace();
					}
					//开始轮询 超时
					startPingTimeoutTask();
				}				
			}

			@Override
			public String getName() {
				return "ping";
			}
		});
	}	

	/**
	 * If onPong has not cancelled this task within 3000 ms, it logs out and reports 4002 to the
	 * listener.
	 */
	private void startPingTimeoutTask() {
		if (null == engine) {
			ELog.e(USER_TAG, "startPingTimeoutTask, engine is null");
			return;
		}
		
		pingTimerOutTask = engine.postDelayed(new EngineTask() {
			@Override
			public void run() {
				logout();
				ELog.e(USER_TAG, "startPingTimeoutTask, onPingPong is TIMEOUT");				
				listener.onPingPong(4002);
			}

			@Override
			public String getName() {
				return "Sessoin_openCallTimeoutTask";
			}			
		}, 3000);
	}
	
	/**
	 * Clearing the flag first lets the next ping proceed even if no timeout task was armed.
	 */
	private void cancelPingTimeoutTask() {
		isGetPong = true;
		if (null != pingTimerOutTask) {			
			pingTimerOutTask.cancel();
			pingTimerOutTask = null;
		}	
	}

	/**
	 * Discovery stops synchronously, while LAN server, LAN sockets and server client are closed
	 * later in an engine task. wsClient is closed but not nulled, and buddies is not cleared.
	 */
	@Override
	public void close() {
		stopDiscovery();
		
		//关闭创建的所有Socket
		engine.post(new EngineTask() {
			@Override
			public void run() {
				if (null != lanServer) {
					lanServer.close();
				}
				
				Iterator<Map.Entry<String, Buddy>> it = buddies.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Buddy> entry = it.next();
					Buddy bdy = entry.getValue();
					ELog.d(USER_TAG, "buddy.uid: ", bdy.getUid());
					
					if (null != bdy.getLanSocket()) {
						bdy.getLanSocket().close();
					}					
				}
				
				if (null != wsClient) {
					wsClient.close();
				}
			}
			
			@Override
			public String getName() {
				return "UserManager_close";
			}
		});
	}

	/**
	 * Translates the nid to a uid through the buddy map. When the buddy is unknown or has no uid,
	 * nothing is sent.
	 */
	public void uploadLog(final String nid, final int counter) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				final String uid = getUidByNid(nid);
				if (!StringUtils.isBlank(uid)) { 
					JSONObject json = new JSONObject();
					try {
						json.put("method", "upload_log");
						json.put("from", messenger.getLocalNid());
						json.put("to", uid);
						json.put("count", counter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					sendMessage(json.toString());
				}								
			}
			
			@Override
			public String getName() {
				return "upload log";
			}
		});		
	}

	/**
	 * Mirrors uploadLog but reports a result code under "result".
	 */
	public void uploadLogDone(final String nid, final int code) {
		engine.post(new EngineTask() {
			@Override
			public void run() {
				final String uid = getUidByNid(nid);
				if (!StringUtils.isBlank(uid)) { 
					JSONObject json = new JSONObject();
					try {
						json.put("method", "upload_log_done");
						json.put("from", messenger.getLocalNid());
						json.put("to", uid);
						json.put("result", code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					sendMessage(json.toString());
				}								
			}
			
			@Override
			public String getName() {
				return "upload log done";
			}
		});
	}

	/**
	 * Third-party login state. thirdPartyToken and userId come from requestServerIp, loginInfo and
	 * context from loadPackageInfo, token from "getok", and serverIp and lastServerIp from
	 * fetchServerIp.
	 */
	private int versionCode;
	private String versionName;
	private String thirdPartyToken;
	private String userId;
	private UserInfoPrefs storage;
	private JSONObject loginInfo;
	private String token;
	private String serverIp;
	private String lastServerIp;
	private Context context;
	private String deviceKey;
	private String authTicket;
	private String sessionKey;
	/**
	 * The token is also passed as the URL argument to buildServerIpUrl. loadPackageInfo must run
	 * before storage is created, because it assigns the context that UserInfoPrefs receives. The
	 * HTTP work starts on a new thread.
	 */
	public void requestServerIp(Context mContext, String key, String id, String thirdPartyToken) {
		this.thirdPartyToken = thirdPartyToken;
		String url = thirdPartyToken;		
		userId = id;
		
		loadPackageInfo(mContext);
		if(storage == null){
            storage = new UserInfoPrefs(context);
		}
		
		String apiUrl = ServerUrls.buildServerIpUrl(userId, key, url);		
		ELog.v(USER_TAG, "reqUrl: ", apiUrl);
		ServerIpThread serverIpThread = new ServerIpThread(id, apiUrl);
		serverIpThread.start();
	}

	/**
	 * Even when called from ServerIpThread, the HTTPS request runs inside an engine task. On a
	 * non-200 reply, a blank body or an IOException, serverIp becomes null. On a JSON parse error
	 * it keeps its previous value. Only a parsed reply is saved under "server_ip".
	 */
	public void fetchServerIp(String userId, String requestUrl) {
		engine.post(new EngineTask() {			
			@Override
			public void run() {
				JSONObject json = null;					
				try {
					HttpsURLConnection request = HttpsUtils
							.openConnection(requestUrl);				
					if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {						 
						InputStream in = request.getInputStream();
						StringBuffer r = new StringBuffer();
						int z;
						// Each byte becomes one char, so the body is treated as single-byte text.
						while ((z = in.read()) != -1) {
							r.append((char) z);
						}
						String res = r.toString();
						if (StringUtils.isBlank(res)) {							
							serverIp = null;
							lastServerIp = serverIp;
							//服务器响应错误						
						} else {
							try {
								json = new JSONObject(res);
								serverIp = json.optString("ip");
								lastServerIp = serverIp;
								storage.putString("server_ip", serverIp);
							} catch (JSONException e1) {
								e1.printStackTrace();							
								//服务器响应错误						
							} // 解析成json对象

						}
					} else {
						//服务器连接获取地址失败						
						serverIp = null;
						lastServerIp = serverIp;
					}
				} catch (IOException e) {
					//服务器连接获取地址失败						
					serverIp = null;
					lastServerIp = serverIp;
				}				
										
				//如果userId 为空 只是为了获取地址 不连接服务器
				if (StringUtils.isBlank(userId)) {
					listener.onMeaasgeResponse(json);
				} else {
					wsListener.onServerIp(serverIp, lastServerIp);					
				}
			}
			
			@Override
			public String getName() {
				return "upload log done";
			}
		});
	}
	
	/**
	 * Exists only to start the fetch off the caller's thread; fetchServerIp then posts the actual
	 * work.
	 */
	class ServerIpThread extends Thread {
		private String url;
		private String userId;

		public ServerIpThread(String id, String url) {
			this.userId = id;
			this.url = url;
		}

		@Override
		public void run() {
			fetchServerIp(userId, url);
		}
	}

	class ServerIpFetchThread extends Thread {

		private String url;
		private String userId;

		public ServerIpFetchThread(String id, String url) {
			this.userId = id;
			this.url = url;
		}

		@Override
		public void run() {
			fetchServerIp(userId, url);
		}
	}

	/**
	 * Builds loginInfo only once. Later calls refresh only the version fields and the context. An
	 * exception from the package lookup is printed and leaves every field as it was, including
	 * context.
	 */
	private void loadPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			this.context = context;
			versionCode = info.versionCode;
			versionName = info.versionName;
			if (loginInfo == null) {
				String model = android.os.Build.MODEL;
				String osVer = android.os.Build.VERSION.RELEASE;
				String macAddr = getMacAddress(context);
				loginInfo = new JSONObject();
				loginInfo.put("role", 4);
				loginInfo.put("pt", "android");
				loginInfo.put("ver", versionCode);
				loginInfo.put("locale", "zh_CN");
				loginInfo.put("mac", macAddr);
				loginInfo.put("model", model);
				loginInfo.put("osVer", osVer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	//获取物理地址
	public String getMacAddress(Context mContext) {	
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
	}
	
	/**
	 * Produces lowercase hex, two digits per byte, 32 characters in all. For example, byte -1
	 * becomes 255, giving "ff", and byte 10 becomes "0a". The input is encoded with the platform
	 * default charset.
	 */
	public static String md5(String info) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md5.update(info.getBytes());
		byte[] encryContext = md5.digest();
		int i;
		StringBuffer buf = new StringBuffer();
		for (int offset = 0; offset < encryContext.length; offset++) {
			i = encryContext[offset];
			if (i < 0) {
				i += 256;
			}
			if (i < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}
	
	/**
	 * The fallback lookup relies on context having been set earlier by loadPackageInfo.
	 */
	public String getVersionName() {
		if (StringUtils.isBlank(versionName)) {
		    try {
		    	PackageManager pm = context.getPackageManager();
		    	PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		    	versionCode = info.versionCode;
		    	versionName = info.versionName;		    	
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} 
		
		return versionName;
	}

	/**
	 * Combines serverIp, sessionId and token, so it needs a completed login and token request. A
	 * malformed result yields null.
	 */
	public URL buildSecureUrl(final String path, final String query) {	
		final String tmp = ServerUrls.buildSecureUrl(this.serverIp, this.getSessionId(), this.token, path, query);
		URL url = null;
		try {
			url = new URL(tmp);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;		
	}
	
	public URL buildUrl(final String path, final String query) {
		final String tmp = ServerUrls.buildUrl(this.serverIp, this.getSessionId(), this.token, path, query);
		URL url = null;
		try {
			url = new URL(tmp);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}	

	/**
	 * Handles outbound LAN connections. The handshake sends lanlogin with this node's name and id
	 * on open. The first reply must be a lanlogin with code 4000, or the socket is closed. After
	 * that every text message is dispatched to the engine with lanSocket as its source.
	 */
	private class ClientTcpListener implements SocketEventListener {

		private SimpleSocket lanSocket;
		private String remoteNid;
		private String remoteName;
		boolean loggedIn = false;

		@Override
		public void onOpen(SimpleWebSocket ws) {
			lanSocket = (SimpleSocket) ws;
			ELog.i(USER_TAG, "connect success");

			try {
				JSONObject json = new JSONObject();
				json.put("method", "lanlogin");
				json.put("username", userName);
				json.put("nid", nodeId);
				ws.sendMessage(json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTextMessage(String message) {
			ELog.i(USER_TAG, "[client] onMessage: ", message);
			//登录认证
			if (!loggedIn) {
				JSONObject json;
				try {
					json = new JSONObject(message);
					if (!json.getString("method").equals("lanlogin")) {
						lanSocket.close();
						return;
					}
					String nid = json.getString("nid");
					String name = json.optString("username");
					if(json.getInt("code") != 4000){
					    lanSocket.close();
					    return;
					}
					remoteNid = nid;
					remoteName = name;
				} catch (JSONException e) {
					e.printStackTrace();
					lanSocket.close();
					return;
				}			
				loggedIn = true;

				engine.post(new EngineTask() {
					public String getName() {
						return "ClientTCPListener_onMessage1";
					}

					@Override
					public void run() {
						// The buddy is keyed by the remote nid, and its LAN address is read from
						// the socket. A new entry starts OFFLINE because the server status is
						// unknown, while an existing entry is merged with the LAN data.
						Buddy b = new Buddy();
						b.setNid(remoteNid);
						b.setName(remoteName);
						
						b.setLanSocket(lanSocket);						
						b.setLanIP(lanSocket.getRemoteAddress().getAddress().getHostAddress());
						b.setLanPort(lanSocket.getRemoteAddress().getPort());
						
						Buddy bdy = buddies.get(b.getNid());
						if (bdy == null) {
							b.setStatus(BuddyStatus.OFFLINE);
							buddies.put(b.getNid(), b);
							buddyList.add(b.clone(roleType));
						} else {
							bdy.merge(b);
							buddyList.add(bdy.clone(roleType));
						}
					}
				});

			} else {
				engine.dispatchMessage(lanSocket, null, message);
			}
		}

		@Override
		public void onBinaryMessage(byte[] data) {
		}

		/**
		 * Acts only if the handshake recorded a nid. The LAN socket is removed, and the buddy is
		 * dropped when no server socket remains either.
		 */
		@Override
		public void onClose(int code, String reason) {
			ELog.e(USER_TAG, "ClientTCPListener: onDisconnect");
			
			if (null != remoteNid) {
				engine.post(new EngineTask() {
					@Override
					public String getName() {
						return "ClientTCPListener_onDisconnect";
					}

					@Override
					public void run() {
						Buddy bdy = buddies.get(remoteNid);
						if (null != bdy) {
							bdy.setLanSocket(null);
							if (null == bdy.getWebSocket()) {
								ELog.i(USER_TAG, "the buddy is died: ", remoteNid);
								buddies.remove(remoteNid);	
								bdy.setStatus(BuddyStatus.OFFLINE);
							}
						}	
					}					
				});
			}
		}
	}

	/**
	 * Handles connections accepted by lanServer in the non-CLIENT role. Incoming text is only
	 * logged, and nothing is dispatched or answered.
	 */
	private class ServerTcpListener implements SocketEventListener {

		private SimpleIncomeSocket serverSocket;
		private String remoteNid;
		private String remoteName;
		private boolean loggedIn = false;

		@Override
		public void onOpen(SimpleWebSocket ws) {
			serverSocket = (SimpleIncomeSocket) ws;			
		}

		@Override
		public void onTextMessage(String message) {
			ELog.i(USER_TAG, "[server] onMessage: ", message);
		}

		@Override
		public void onBinaryMessage(byte[] data) {
			
		}

		@Override
		public void onClose(int code, String reason) {
			ELog.e(USER_TAG, "ServerTCPListener: onDisconnect");
			// remoteNid is only read here, so cleanup depends on a handshake having recorded it.
			if (null == remoteNid) {
				return;
			}
			
		}
	}
}
