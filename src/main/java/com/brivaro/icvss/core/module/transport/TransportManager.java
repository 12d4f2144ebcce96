/*
 * Sets up and tears down transport sessions with a buddy over three routes: UDP hole punching
 * (P2pSession), a direct LAN connection (LanSession) and a TURN relay (TurnSession). Outbound
 * sessions start in startPunch, startLan or startTurn, get a random sid and are stored in the
 * shared sessions map, keyed by sid. Inbound signalling arrives through onMessage and is routed by
 * method to handlePunch, handleTurn or handleLan. Each handler moves a session through the states
 * open, try, ok and close. The native listeners hand every session change to engine.post, and the
 * close methods tell the peer before removing the entry.
 */
package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.iface.ICVSSModule;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ControlChannel;
import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.ICVSSMessage;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.core.module.user.UserManager;
import com.brivaro.icvss.jni.NativeLanListener;
import com.brivaro.icvss.jni.NativeP2PListener;
import com.brivaro.icvss.jni.NativeTurnClientListener;
import com.brivaro.icvss.jni.NativeTurnPeerListener;
import com.brivaro.icvss.jni.TransportLanPeer;
import com.brivaro.icvss.jni.TransportLanServer;
import com.brivaro.icvss.jni.TransportP2P;
import com.brivaro.icvss.jni.TransportTurnClient;
import com.brivaro.icvss.jni.TransportTurnPeer;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.MessageChannel;
import com.brivaro.icvss.websocket.WSClient;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module registered with the engine. One instance holds the STUN/TURN settings and the role that
 * every native transport it creates is built from.
 */
public class TransportManager implements ICVSSModule {
	protected static final String TAG = "transport";
	
	/* 会话ID随机源 */
	private static final SecureRandom SID_RANDOM = new SecureRandom();
	
	/* 角色类型 */
	private ICVSSRoleType roleType = null;
	
	/* 引用建立信令通道会话管理器 */
	private ControlChannel channels = null;
	
	/* 缺省的局域网端口 */
	private final int port = 9020;
	
	/* stun服务器地址 */
	private String stunServer = null;
	
	/* stun服务器端口 */
	private int stunPort = 0;
	
	/* turn服务器地址 */
	private String turnServer = null;
	
	/* turn服务器端口 */
	private int turnPort = 0;
	
	/* turn帐号 */
	private String turnUser = null;
	
	/* turn密码 */
	private String turnPassword = null;
	
	/* 服务器转发地址，设定后TURN会话直接使用此地址，不再收集srflx地址 */
	private String relayAddress = null;
	private TransportLanServer lanServer = null;
	
	/* 传输会话集合 */
	private ConcurrentHashMap<String, TransportSession> sessions = new ConcurrentHashMap<String, TransportSession>();
	
	/**
	 * Every native callback and closeAll run their session work as EngineTasks posted here rather
	 * than inline.
	 */
	private ICVSSEngineImpl engine = null;
	
	/**
	 * Turns the "from" field of incoming signalling into a Buddy; a sender it cannot resolve is
	 * ignored.
	 */
	private UserManager userManager = null;
	
	/**
	 * A null server or a port of zero or less keeps the previous value, but user, password and
	 * relayAddress are always overwritten, so passing null clears them. A blank relayAddress makes
	 * startTurn gather a server-reflexive address through STUN instead.
	 */
	public void configure(String turnServer, int turnPort, String user, String password, String relayAddress) {
		if (turnServer != null)
			this.turnServer = turnServer;
		if (turnPort > 0)
			this.turnPort = turnPort;
		this.turnUser = user;
		this.turnPassword = password;
		this.relayAddress = relayAddress;
	}
	
	/**
	 * ConcurrentHashMap iteration is weakly consistent, so sessions added or removed during
	 * logging do not throw.
	 */
	public void logSessions() {
		ELog.i(TAG, "transport count: ", sessions.size());
		for (Map.Entry<String, TransportSession> entry : sessions.entrySet()) {
			TransportSession session = entry.getValue();
			ELog.i(TAG, session.getTypeName(), " state: " , session.getState());
		}
	}
	
	/* 处理从信令通道获取的信令对象 */
	@Override
	public void onMessage(ICVSSMessage message) {
		// Any method other than punch, turn or lan is dropped silently.
		String ctype = message.method;
		try {
			if ("punch".equals(ctype))
				handlePunch(message);
			else if ("turn".equals(ctype))
				handleTurn(message);
			else if ("lan".equals(ctype))
				handleLan(message);
		} catch (JSONException e) {
			// A JSONException, for example a missing "sid", "state" or "from", ends handling of
			// that one message with only a stack trace.
			e.printStackTrace();
		}
	}
	
	public TransportManager(ControlChannel channel, ICVSSEngineImpl engine, UserManager userManager) {
		this.channels = channel;
		this.engine = engine;
		this.userManager = userManager;
	}
	
	/**
	 * A blank address leaves the previous value, which starts as null.
	 */
	public void setStunServer(String stunAddress) {
		if (StringUtils.isNotBlank(stunAddress))
			this.stunServer = stunAddress;
	}
	
	/**
	 * A port of zero or less is ignored, keeping the default of 0.
	 */
	public void setStunPort(int port) {
		if (port > 0)
			this.stunPort = port;
	}
	
	@Override
	public void setRoleType(ICVSSRoleType roleType) {
		this.roleType = roleType;
	}
	
	/* 通知对方关闭P2P会话并移除 */
	public void closePunch(P2pSession session) {
		// Sends a punch "close" to the buddy, then removes the session. The removal runs even if
		// the channel lookup or the send throws, so a failed notification never leaves the session
		// registered.
		JSONObject jobj = new JSONObject();
		try {
			MessageChannel channel = channels.getChannel(session.getBuddy());
			jobj.put("method", "punch");
			jobj.put("from", channel.from);
			jobj.put("to", channel.to);
			jobj.put("sid", session.getSid());
			jobj.put("state", "close");
			
			channel.client.sendMessage(jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sessions.remove(session.getSid());
	}
	
	/**
	 * Same close message and removal rule as closePunch, with method "lan".
	 */
	public void closeLan(LanSession session) {
		JSONObject jobj = new JSONObject();
		try {
			MessageChannel channel = channels.getChannel(session.getBuddy());
			jobj.put("method", "lan");
			jobj.put("from", channel.from);
			jobj.put("to", channel.to);
			jobj.put("sid", session.getSid());
			jobj.put("state", "close");
			
			channel.client.sendMessage(jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sessions.remove(session.getSid());
	}
	
	/**
	 * Same close message and removal rule as closePunch, with method "turn".
	 */
	public void closeTurn(TurnSession session) {
		JSONObject jobj = new JSONObject();
		try {
			MessageChannel channel = channels.getChannel(session.getBuddy());
			jobj.put("method", "turn");
			jobj.put("from", channel.from);
			jobj.put("to", channel.to);
			jobj.put("sid", session.getSid());
			jobj.put("state", "close");
			
			channel.client.sendMessage(jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sessions.remove(session.getSid());
	}

	/**
	 * Returns null when no session with this sid is registered.
	 */
	public TransportSession getSession(String peerNid, String sid) {
		return sessions.get(sid);
	}
	
	/**
	 * Only queues the work, so closeAll returns before any session is closed. The loop then runs
	 * on the engine and closes every session registered at that point.
	 */
	@Override
	public void closeAll() {
		/* 在引擎线程内释放资源 */
		engine.post(new EngineTask() {
			public void run() {
				// ConcurrentHashMap iterators tolerate entries being removed concurrently, so
				// sessions that unregister while the loop runs do not break it.
				Iterator<Map.Entry<String, TransportSession>> iter = sessions.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, TransportSession> entry = (Map.Entry<String, TransportSession>) iter.next();
					TransportSession session = entry.getValue();
					session.close();
				}
			}
	
			public String getName() {
				return "TransportManager_close";
			}
		});
	}
	
	/* 生成会话ID */
	private static String newSid() {
		// 16 characters taken from ASCII letters and digits using the shared SecureRandom.
		// Uniqueness is not checked here; an inbound "open" with an sid already in the map is
		// rejected by the handlers.
		return RandomStringUtils.random(16, 0, 0, true, true, null, SID_RANDOM);
	}
	
	/* 创建传输协商上下文 */
	public TransportNegotiation createNegotiation() {
		// The negotiation gets this manager as its session factory and shares the same engine, so
		// sessions it creates go through the start methods below.
		TransportNegotiation context = new TransportNegotiation();
		context.sessionFactory = this;
		context.engine = engine;
		return context;
	}
	
	/**
	 * 发起一个P2P打洞过程
	 */
	public P2pSession startPunch(Buddy buddy, TransportListener listener) {
		// Outbound punch. The listener is attached before gather() so the gathered candidates
		// reach P2PListener. That listener sends the "open" message, so nothing is signalled here.
		// The DEVICE role flag is passed through to the native transport.
		P2pSession session = new P2pSession(engine, this, newSid());
		session.setListener(listener);
		TransportP2P p2p = new TransportP2P(stunServer, stunPort, roleType == ICVSSRoleType.DEVICE);
		session.setTransport(p2p);
		session.setBuddy(buddy);
		p2p.setListener(new P2PListener(session));
		p2p.gather();
		// The session is registered after gathering starts, so a peer's "try" reply can find it by
		// sid.
		sessions.put(session.getSid(), session);
		return session;
	}
	
	public LanSession startLan(Buddy buddy, TransportListener listener) {
		LanSession session = new LanSession(engine, this, newSid());
		session.setListener(listener);
		// Requires the buddy to have a LAN socket. Its remote IP is the address dialled later,
		// when the peer answers "ok" with its port.
		session.setAddress(buddy.getLanSocket().getRemoteAddress().getAddress().getHostAddress());
		session.setBuddy(buddy);
		
		JSONObject jobj = new JSONObject();
		
		try {
			MessageChannel channel = channels.getChannel(session.getBuddy());
			jobj.put("method", "lan");
			jobj.put("from", channel.from);
			jobj.put("to", channel.to);
			jobj.put("state", "open");
			jobj.put("sid", session.getSid());
			
			channel.client.sendMessage(jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// If signalling fails, the session is never registered and the caller gets null.
			return null;
		}
		
		sessions.put(session.getSid(), session);
		return session;
	}
	
	/**
	 * 建立TURN传输会话
	 */
	public TurnSession startTurn(Buddy buddy, TransportListener listener) {
		TurnSession session = new TurnSession(engine, this, newSid());
		session.setListener(listener);
		session.setBuddy(buddy);
		// Without a configured relay address, STUN gathering runs first and TurnGatherListener
		// sends "open" once srflx is known. With one, that address is sent as "srvflx" in an
		// immediate "open".
		if (StringUtils.isBlank(relayAddress)) {
			TransportP2P p2p = new TransportP2P(stunServer, stunPort, roleType == ICVSSRoleType.DEVICE);
			p2p.setListener(new TurnGatherListener(session));
			session.setGatherer(p2p);
			p2p.gather();
		} else {
			session.setSrflx(relayAddress);
			
			JSONObject jobj = new JSONObject();
			
			try {
				MessageChannel channel = channels.getChannel(session.getBuddy());
				jobj.put("method", "turn");
				jobj.put("from", channel.from);
				jobj.put("to", channel.to);
				jobj.put("state", "open");
				jobj.put("sid", session.getSid());
				jobj.put("srvflx", session.getSrflx());
				
				channel.client.sendMessage(jobj.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// Failure to send the immediate "open" returns null and leaves the session
				// unregistered.
				return null;
			}
		}
		// In the gathering branch the session is registered before "open" has been sent.
		sessions.put(session.getSid(), session);
		return session;
	}

	/* 处理局域网传输信令 */
	private void handleLan(ICVSSMessage message) throws JSONException {
		// Responder side of a LAN session on "open"; initiator side on "ok" and "close".
		JSONObject jobj = message.data;
	
		String sid = jobj.getString("sid");
		String state = jobj.getString("state");
		String from = jobj.getString("from");
	
		Buddy buddy = null;
		// Senders on a WSClient channel are identified by uid, and all others by nid.
		if (message.client instanceof WSClient)
			buddy = userManager.getBuddyByUid(from);
		else
			buddy = userManager.getBuddyByNid(from);
		
		// Messages from unknown senders are logged and dropped with no reply.
		if (buddy == null) {
			ELog.e(TAG, "received a call from stranger");
		} else {
			ELog.i(TAG, "received a call from ", from);
			LanSession session = (LanSession) sessions.get(sid);
			// On "open" the responder builds a LAN server, replies "ok" with the fixed port 9020
			// and marks itself connected at once, without waiting for the initiator to dial.
			if (state.equals("open")) {
				/* 检查会话ID是否存在 */
				if (session != null) {
					ELog.e(TAG, "invalid punch open mesage: sid already exist");
				} else {
					session = new LanSession(engine, this, sid);
					session.setBuddy(buddy);
					session.setIncoming();
					JSONObject msg = new JSONObject();
					try {
						// The server is constructed before "ok" goes out, so it exists before the
						// initiator can react to the reply.
						session.setServer(new TransportLanServer(new LanServerListener(session)));
						MessageChannel channel = channels.getChannel(buddy);
						msg.put("method", message.method);
						msg.put("from", channel.from);
						msg.put("to", channel.to);
						msg.put("sid", sid);
						msg.put("state", "ok");
						msg.put("port", port);
						
						channel.client.sendMessage(msg.toString());
						
						session.onConnected();
					} catch (Exception e) {
						// On any failure the new session is closed and never registered, and no
						// reply is guaranteed to have been sent.
						e.printStackTrace();
						session.close();
						return;
					}
					sessions.put(sid, session);
				}
			} else if (state.equals("try")) {
				/* try消息无需处理 */
			} else if (state.equals("ok")) {
				ELog.v(TAG, "turn msg: ok");
				if (session == null) {
					ELog.e(TAG, "the turn session not exist");
				} else {
					if (session.isClosed()) {
						ELog.e(TAG, "this turn session already closed");
					} else {
						// Initiator side: dials the address taken from the buddy's LAN socket at
						// the port the responder advertised. LanPeerListener.onSuccess then marks
						// the session connected.
						int portPeer = jobj.getInt("port");
						try {
							TransportLanPeer peer = new TransportLanPeer();
							peer.setListener(new LanPeerListener(session));
							session.setPeer(peer);
							peer.connect(sid, session.getAddress(), portPeer);
						} catch (IOException e) {
							JSONObject msg = new JSONObject();
							MessageChannel channel = channels.getChannel(session.getBuddy());
							msg.put("method", "lan");
							msg.put("from", channel.from);
							msg.put("to", channel.to);
							msg.put("sid", sid);
							msg.put("state", "close");
							msg.put("code", 4003);
							msg.put("reason", "connect to lan address failed");
							try {
								channel.client.sendMessage(msg.toString());
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							e.printStackTrace();
							session.stop(4003);
						}
					}
				}
			} else if (state.equals("close")) {
				ELog.v(TAG, "turn msg: close");
				/* 检查会话ID是否存在 */
				if (session == null) {
					ELog.e(TAG, "the turn session not exist");
				} else {
					// A peer-requested close stops the session with 4000, the code every handler
					// here uses for that case.
					session.stop(4000);
				}
			}
		}
	}

	/**
	 * TURN signalling. The responder receives "open" carrying the initiator's srvflx, replies
	 * "try" and starts a TURN client. When TurnClientListener gets the permission, it sends "ok"
	 * with the relay address, which the initiator then connects to.
	 */
	private void handleTurn(ICVSSMessage message) throws JSONException {
		JSONObject jobj = message.data;
	
		String sid = jobj.getString("sid");
		String state = jobj.getString("state");
		String from = jobj.getString("from");
	
		Buddy buddy = null;
		if (message.client instanceof WSClient)
			buddy = userManager.getBuddyByUid(from);
		else
			buddy = userManager.getBuddyByNid(from);
		
		if (buddy == null) {
			ELog.e(TAG, "received a call from stranger");
		} else {
			ELog.i(TAG, "received a call from ", from);
			TurnSession session = (TurnSession) sessions.get(sid);
			if (state.equals("open")) {
				/* 检查会话ID是否存在 */
				if (session != null) {
					ELog.e(TAG, "invalid punch open mesage: sid already exist");
				} else {
					session = new TurnSession(engine, this, sid);
					session.setBuddy(buddy);
					session.setIncoming();
					// A missing "srvflx" throws before anything is registered, and the message is
					// dropped in onMessage.
					String relay = jobj.getString("srvflx");
					session.setPeerSrflx(relay);
					JSONObject msg = new JSONObject();
					try {
						MessageChannel channel = channels.getChannel(buddy);
						msg.put("method", "turn");
						msg.put("from", channel.from);
						msg.put("to", channel.to);
						msg.put("sid", sid);
						msg.put("state", "try");
						
						// "try" is sent before the TURN client starts, so the initiator hears back
						// even while the allocation is still pending.
						channel.client.sendMessage(msg.toString());
						
						TransportTurnClient turnClient = new TransportTurnClient(turnServer, turnPort, relay, new TurnClientListener(session));
						// Credentials are applied only when both user and password are non-blank.
						if (StringUtils.isNotBlank(turnUser) && StringUtils.isNotBlank(turnPassword))
							turnClient.setCredential(turnUser, turnPassword);
						session.setTurnClient(turnClient);
						turnClient.start();
					} catch (Exception e) {
						e.printStackTrace();
						session.close();
						return;
					}
					// Only a session whose setup completed without an exception is registered.
					sessions.put(sid, session);
				}
			} else if (state.equals("try")) {
				/* try消息无需处理 */
			} else if (state.equals("ok")) {
				ELog.v(TAG, "turn msg: ok");
				if (session == null) {
					ELog.e(TAG, "the turn session not exist");
				} else {
					if (session.isClosed()) {
						ELog.e(TAG, "this turn session already closed");
					} else {
						String relay = jobj.getString("relay");
						String[] relays = relay.split(":");
						try {
							TurnPeerListener listener = new TurnPeerListener(session);
							TransportTurnPeer peer = new TransportTurnPeer(relays[0], Integer.valueOf(relays[1]), listener);
							session.setTurnPeer(peer);
						} catch (IOException e) {
							JSONObject msg = new JSONObject();
							MessageChannel channel = channels.getChannel(session.getBuddy());
							msg.put("method", "turn");
							msg.put("from", channel.from);
							msg.put("to", channel.to);
							msg.put("sid", sid);
							msg.put("state", "close");
							msg.put("code", 4003);
							msg.put("reason", "connect to relay address failed");
							try {
								channel.client.sendMessage(msg.toString());
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							e.printStackTrace();
							session.stop(4003);
						}
					}
				}
			} else if (state.equals("close")) {
				ELog.v(TAG, "turn msg: close");
				/* 检查会话ID是否存在 */
				if (session == null) {
					ELog.e(TAG, "the turn session not exist");
				} else {
					session.stop(4000);
				}
			}
		}
	}

	/**
	 * 处理P2P打洞信令
	 */
	public void handlePunch(ICVSSMessage message) throws JSONException {
		JSONObject jobj = message.data;
	
		String sid = jobj.getString("sid");
		String state = jobj.getString("state");
		String from = jobj.getString("from");
	
		Buddy buddy = null;
		if (message.client instanceof WSClient)
			buddy = userManager.getBuddyByUid(from);
		else
			buddy = userManager.getBuddyByNid(from);
		
		if (buddy == null) {
			ELog.e(TAG, "received a punch from stranger");
		} else {
			ELog.i(TAG, "received a punch from ", from);
			P2pSession session = (P2pSession) sessions.get(sid);
			if (state.equals("open")) {
				/* 检查会话ID是否存在 */
				if (session != null) {
					ELog.e(TAG, "invalid punch open mesage: sid already exist");
				} else {
					session = new P2pSession(engine, this, sid);
					session.setBuddy(buddy);
					TransportP2P p2p = new TransportP2P(stunServer, stunPort, roleType == ICVSSRoleType.DEVICE);
					p2p.setListener(new P2PListener(session));
					session.setTransport(p2p);
					session.setIncoming();
					String host = jobj.getString("host");
					String[] hosts = host.split(":");
					String relay = jobj.getString("srvflx");
					String[] relays = relay.split(":");
					session.setRemoteCandidates(hosts[0], Integer.valueOf(hosts[1]), relays[0], Integer.valueOf(relays[1]));
					p2p.gather();
					// Registered after gathering starts, so the later "ok" and "close" messages
					// can find the session.
					sessions.put(sid, session);
				}
			} else if (state.equals("try")) {
				if (session == null) {
					ELog.e(TAG, "the punch session not exist");
				} else {
					String host = jobj.getString("host");
					String[] hosts = host.split(":");
					String relay = jobj.getString("srvflx");
					String[] relays = relay.split(":");
					session.setRemoteCandidates(hosts[0], Integer.valueOf(hosts[1]), relays[0], Integer.valueOf(relays[1]));
					// The initiator punches only once it has the responder's candidates.
					session.punch();
				}
			} else if (state.equals("ok")) {
				ELog.v(TAG, "received punch ok");
				if (session == null) {
					ELog.e(TAG, "the punch session not exist");
				} else {
					// The peer's "ok" is what marks this side connected; this side's own punch
					// success only signals the peer.
					session.onConnected();
				}
			} else if (state.equals("close")) {
				/* 检查会话ID是否存在 */
				if (session == null) {
					ELog.e(TAG, "the punch session not exist");
				} else {
					session.stop(4000);
				}
			}
		}
	}
	
	/**
	 * Adapts native P2P callbacks for one P2pSession, doing all signalling and state changes on
	 * the engine.
	 */
	private class P2PListener implements NativeP2PListener {
		private P2pSession session = null;
	
		public P2PListener(P2pSession session) {
			this.session = session;
		}
	
		@Override
		public void onGatherSuccess(final String host, final int hostPort, final String srflx, final int srflxPort) {
			ELog.i(TAG, "p2p onGatherSuccess");
			// 已经收集过地址则不再重复处理
			if (session.isGathered()) {
				ELog.e(TAG, "warning, is already gathered");
				return;
			}
			
			ELog.v(TAG, "gather success, host ", host, ":", hostPort, ", srv: ", srflx, ":", srflxPort);
			// Candidates are stored immediately, outside the engine task, so the isGathered check
			// above sees them on a repeated callback.
			session.setLocalCandidates(host, hostPort, srflx, srflxPort);
			
			engine.post(new EngineTask() {
				public void run() {
					// The session may have been stopped between the callback and this task
					// running.
					if (session.isDead()) {
						ELog.e(TAG, "p2p session is died");
						return;
					}
					
					JSONObject jobj = null;
					try {
						MessageChannel channel = channels.getChannel(session.getBuddy());
						jobj = new JSONObject();
						jobj.put("method", "punch");
						jobj.put("from", channel.from);
						jobj.put("to", channel.to);
						// The same callback serves both roles: an initiator announces with "open",
						// and a responder answers with "try". Any other state stops the session
						// with 4500.
						if (session.isInitiating())
							jobj.put("state", "open");
						else if (session.isResponding())
							jobj.put("state", "try");
						else {
							ELog.e(TAG, "p2p session invalid state: " + session.getState());
							session.stop(4500);
							return;
						}
						jobj.put("sid", session.getSid());
						jobj.put("host", host + ":" + hostPort);
						jobj.put("srvflx", srflx  + ":" + srflxPort);
						
						channel.client.sendMessage(jobj.toString());
					} catch (Exception e) {
						session.stop(4500);
						return;
					}
					
					// The responder punches only after its "try" is sent, so the initiator
					// receives the candidates before punching traffic arrives.
					if (session.isResponding())
						session.punch();
				}
	
				public String getName() {
					return "NativeP2PListenerImpl_onGatherSuccess";
				} 
			});
		}
	
		@Override
		public void onPunchSuccess() {
			ELog.v(TAG, "P2P onPunchSuccess");
			engine.post(new EngineTask() {
				public void run() {
					if (session.isDead()) {
						ELog.v(TAG, "P2P session already died");
						return;
					}
					
					JSONObject jobj = new JSONObject();
					try {
						MessageChannel channel = channels.getChannel(session.getBuddy());
						jobj.put("method", "punch");
						jobj.put("from", channel.from);
						jobj.put("to", channel.to);
						jobj.put("state", "ok");
						jobj.put("sid", session.getSid());
						
						channel.client.sendMessage(jobj.toString());
					} catch (Exception e) {
						e.printStackTrace();
						session.stop(4003);
					}
				}
	
				public String getName() {
					return "NativeP2PListenerImpl_onPunchSuccess";
				}
			});
		}
	
		@Override
		public void onError(final int code) {
			ELog.e(TAG, "NativeP2PListenerImpl, error, code: ", code);
			engine.post(new EngineTask() {
				public void run() {
					session.stop(code);
				}
				
				public String getName() {
					return "NativeP2PListenerImpl_onError";
				}
			});
		}
	}

	/**
	 * Listener for the responder-side LAN server. Only errors have an effect: they stop the
	 * session with the native code.
	 */
	private class LanServerListener implements NativeLanListener {

		private LanSession session;

		public LanServerListener(LanSession session) {
			this.session = session;
		}
		
		@Override
		public void onSuccess() {
			// Success is only logged, because handleLan already marked the responder connected
			// when it sent "ok".
			ELog.i("not support");
		}
		
		@Override
		public void onError(final int code) {
			ELog.i("lan peer connect success");
			engine.post(new EngineTask() {
				public void run() {
					session.stop(code);
				}
				
				public String getName() {
					return "NativeLanPeerListenerImpl:onSuccess";
				}
			});
		}
		
	}
	
	/**
	 * Listener for the initiator's outgoing LAN connection. A completed connection marks the
	 * session connected, and an error stops it with the native code.
	 */
	private class LanPeerListener implements NativeLanListener {

		private LanSession session;

		public LanPeerListener(LanSession session) {
			this.session = session;
		}
		
		@Override
		public void onSuccess() {
			ELog.i("lan peer connect success");
			engine.post(new EngineTask() {
				public void run() {
					session.onConnected();
				}
				
				public String getName() {
					return "NativeLanPeerListenerImpl:onSuccess";
				}
			});
		}
		
		@Override
		public void onError(final int code) {
			ELog.i("lan peer connect success");
			engine.post(new EngineTask() {
				public void run() {
					session.stop(code);
				}
				
				public String getName() {
					return "NativeLanPeerListenerImpl:onSuccess";
				}
			});
		}
		
	}
	
	/**
	 * Used only for STUN gathering before a TURN session exists on the relay. The srflx it finds
	 * becomes the "srvflx" of the "open" message.
	 */
	private class TurnGatherListener implements NativeP2PListener {
		private TurnSession session = null;
	
		public TurnGatherListener(TurnSession session) {
			this.session = session;
		}
	
		@Override
		public void onGatherSuccess(String host, int hostPort, final String srflx, int srflxPort) {
			ELog.i(TAG, "TURN onGatherSuccess: ", srflx);
			// A non-null srflx means the address was already gathered or came from relayAddress,
			// so repeated results are ignored.
			if (session.getSrflx() != null) {
				ELog.w(TAG, "warning, this turn session is already gathered");
				return;
			}
			// Set before posting, so a second callback arriving before the task runs is still
			// filtered.
			session.setSrflx(srflx);
			
			engine.post(new EngineTask() {
				public void run() {
					if (session.isDead()) {
						ELog.w(TAG, "turn session already died");
						return;
					}
					
					// The session is marked as opening before "open" is sent.
					session.markOpening();
					
					JSONObject jobj = new JSONObject();
					try {
						MessageChannel channel = channels.getChannel(session.getBuddy());
						jobj.put("method", "turn");
						jobj.put("from", channel.from);
						jobj.put("to", channel.to);
						jobj.put("state", "open");
						jobj.put("sid", session.getSid());
						jobj.put("srvflx", session.getSrflx());
						
						channel.client.sendMessage(jobj.toString());
					} catch (Exception e) {
						e.printStackTrace();
						session.stop(4003);
					}
				}
	
				public String getName() {
					return "TurnGatherListener_onGatherSuccess";
				} 
			});
		}
	
		@Override
		public void onPunchSuccess() {
			
		}
	
		@Override
		public void onError(final int code) {
			ELog.e(TAG, "gather srvflx ip for turn session failed");
			engine.post(new EngineTask() {
				public void run() {
					session.stop(code);
				}
				
				public String getName() {
					return "TurnGatherListener_onError";
				}
			});
		}
	}

	/**
	 * Responder-side TURN client callbacks. A granted permission completes the responder and
	 * triggers the "ok" that lets the initiator connect.
	 */
	private class TurnClientListener implements NativeTurnClientListener {
		TurnSession session = null;
		
		public TurnClientListener(TurnSession session) {
			this.session = session;
		}
		
		@Override
		public void onPermitSuccess(String relay, int relayPort) {
			ELog.v(TAG, "onPermitSuccess");
			engine.post(new EngineTask() {
	
				@Override
				public void run() {
					if (session.isDead())
						ELog.e(TAG, "call session died");
					else {
						session.onConnected();
						JSONObject twoMsg = new JSONObject();
						MessageChannel channel;
						try {
							channel = channels.getChannel(session.getBuddy());
							twoMsg.put("method", "turn");
							twoMsg.put("from", channel.from);
							twoMsg.put("to", channel.to);
							twoMsg.put("state", "ok");
							twoMsg.put("sid", session.getSid());
							twoMsg.put("relay", session.getRelayHost() + ":" + session.getRelayPort());
							channel.client.sendMessage(twoMsg.toString());
						} catch (Exception e) {
							e.printStackTrace();
							session.stop(4003);
						}
					}
				}
	
				@Override
				public String getName() {
					return "TurnClientListenerImpl_onPermitSuccess";
				}
				
			});
		}
	
		@Override
		public void onError(final int code) {
			ELog.e(TAG, "TurnClientListenerImpl, error code: ", code);
			engine.post(new EngineTask() {
				@Override
				public void run() {
					session.stop(code);
				}
	
				@Override
				public String getName() {
					return "TurnClientListenerImpl_onError";
				}
				
			});
		}
	}

	/**
	 * Initiator-side callbacks for the connection to the responder's relay.
	 */
	private class TurnPeerListener implements NativeTurnPeerListener {
		TurnSession session = null;

		public TurnPeerListener(TurnSession session) {
			this.session = session;
		}
		
		@Override
		public void onError(final int code) {
			ELog.e(TAG, "TurnPeerListenerImpl, error, code: ", code);
			engine.post(new EngineTask() {
				public String getName() {
					return "TurnPeerListenerImpl onError";
				}
				public void run() {
					session.stop(code);
				}
			});
		}
	
		@Override
		public void onSuccess() {
			ELog.i(TAG, "TurnPeerListenerImpl, onSuccess");
			engine.post(new EngineTask() {
	
				@Override
				public String getName() {
					return "TurnPeerListenerImpl_onSuccess";
				}
	
				@Override
				public void run() {
					if (session.isDead())
						ELog.e(TAG, "this turn session is already closed");
					else
						session.onConnected();
				}
			});
		}
	}
}
