/*
 * Runs video calls for this engine and keeps each one in callSessionMap under its sid. Outgoing
 * calls come from call() and openCall; incoming ones are created when handleCallMessage sees state
 * "open". Both sides exchange JSON "call" messages with the states open, try, ok, update and
 * close. Each session gets a TransportNegotiation, and its CallTransportListener sends ready
 * transports into checkAndAcceptCall and failures into handleTransportError. checkAndAcceptCall
 * starts media only after both sides have accepted and a transport is selected. Most public
 * actions are wrapped in EngineTasks and handed to engine.post; acceptSession runs directly when
 * it is called.
 */
package com.brivaro.icvss.core.module.call;

import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSModule;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.iface.Session;
import com.brivaro.icvss.core.impl.ControlChannel;
import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.impl.ICVSSMessage;
import com.brivaro.icvss.core.module.transport.NegotiationCallback;
import com.brivaro.icvss.core.module.transport.TransportManager;
import com.brivaro.icvss.core.module.transport.TransportNegotiation;
import com.brivaro.icvss.core.module.transport.TransportSession;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.core.module.user.UserManager;
import com.brivaro.icvss.utils.ELog;
import com.brivaro.icvss.utils.MessageChannel;
import com.brivaro.icvss.websocket.WSClient;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call module. roleType decides who starts transport negotiation: any role except DEVICE
 * negotiates at once, while DEVICE waits for the client's "update". It also decides which
 * CallPolicy flags checkAndAcceptCall writes before a call starts.
 */
public class CallManager implements ICVSSModule {

    protected static final String TAG = "Call";

    /**
     * One shared SecureRandom that call() uses to draw each 16-character letters-and-digits sid,
     * so one generator serves every outgoing call.
     */
    private static final SecureRandom SID_RANDOM = new SecureRandom();

    private TransportManager transportFactory = null;
    private ICVSSListener listener = null;
    /**
     * Maps sid to session. Each close path in this class removes the sid before or while closing
     * the session, so later messages for that sid find nothing and are ignored. Its size is
     * compared with policy.maxCallCount to refuse incoming opens.
     */
    private ConcurrentHashMap<String, CallSession> callSessionMap = new ConcurrentHashMap<>();
    /**
     * Stays null until setRoleType is called. With null, openCall and the incoming "open" branch
     * still negotiate, because the value is not DEVICE, and checkAndAcceptCall sets no role flags
     * before start.
     */
    private ICVSSRoleType roleType;
    ControlChannel messageSender = null;
    /**
     * A single CallPolicy instance is shared by every call. It goes to each negotiate and start,
     * and checkAndAcceptCall overwrites its accepted and deviceRole flags just before each start,
     * so the last call started decides those flags.
     */
    private CallPolicy policy = new CallPolicy();

    private ICVSSEngineImpl engine;
    private UserManager buddyManager;

    public CallManager(ControlChannel messageSender,
                       ICVSSEngineImpl engine,
                       UserManager buddyManager,
                       TransportManager factory) {
        this.messageSender = messageSender;
        this.transportFactory = factory;
        this.engine = engine;
        this.buddyManager = buddyManager;
    }

    /**
     * Reached through CallTransportListener.onFailed: on negotiation failure, on either
     * CallSession timeout, or when start gets a zero channel. An already closed session is left
     * alone. Otherwise the sid leaves the map, a "close" goes to the remote buddy, and the session
     * is closed last.
     */
    private void handleTransportError(CallSession session, Result result) {
        if (session.isClosed()) {
            ELog.w(TAG, "closeCall, call session is died");
            return;
        }
        callSessionMap.remove(session.getSid());
        MessageChannel channel = messageSender.getChannel(session.getRemoteBuddy());
        JSONObject data = new JSONObject();
        try {
            data.put("method", "call");
            data.put("sid", session.getSid());
            data.put("from", channel.from);
            data.put("to", channel.to);
            data.put("state", "close");
            channel.client.sendMessage(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.close();
    }

    public CallPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(CallPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void setRoleType(ICVSSRoleType type) {
        roleType = type;
    }

    public void setListener(ICVSSListener listener) {
        this.listener = listener;
    }

    /**
     * Hands off to hangAllSessions, so the calls close later in the posted task, not before this
     * returns.
     */
    @Override
    public void hangAll() {
        ELog.i(TAG, "hang all calls");
        hangAllSessions();
    }

    public void logCallSessions() {
        Iterator<Map.Entry<String, CallSession>> it = callSessionMap.entrySet().iterator();
        ELog.i(TAG, "call count: ", callSessionMap.size());
        while (it.hasNext()) {
            Map.Entry<String, CallSession> entry = it.next();
            CallSession callSession = entry.getValue();
            ELog.i(TAG, "call info: ", callSession.getSid(), ", state: ", callSession.getState());
        }
    }

    /**
     * Closes every call except sessionId, sending "close" only for sessions not yet closed. For
     * example, with A, B and C in the map, hangAllExcept("B") notifies and closes A and C and
     * leaves only B. The incoming "ok" branch calls it so that only the answered call survives.
     */
    public void hangAllExcept(final String sessionId) {
        engine.post(new EngineTask() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, CallSession>> it = callSessionMap.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, CallSession> entry = it.next();
                    CallSession callSession = entry.getValue();
                    // sessionId must be non-null, or this equals call throws inside the task.
                    if (sessionId.equals(callSession.getSid())) {
                        continue;
                    }
                    // Removing from a ConcurrentHashMap while iterating it is allowed, because its
                    // iterator is weakly consistent and does not throw
                    // ConcurrentModificationException.
                    callSessionMap.remove(callSession.getSid());
                    if (!callSession.isClosed()) {
                        try {
                            MessageChannel channel = messageSender.getChannel(callSession.getRemoteBuddy());
                            JSONObject data = new JSONObject();
                            data.put("method", "call");
                            data.put("sid", callSession.getSid());
                            data.put("from", channel.from);
                            data.put("to", channel.to);
                            data.put("state", "close");
                            channel.client.sendMessage(data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ELog.i(TAG, "close callSession");
                    callSession.close();
                }
            }

            @Override
            public String getName() {
                return "hangAll";
            }
        });
    }

    /**
     * Same steps as hangAllExcept with no sid spared: every session leaves the map, live ones are
     * told "close", then each is closed. The task name "hangAll" matches the one used by
     * hangAllExcept.
     */
    public void hangAllSessions() {
        engine.post(new EngineTask() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, CallSession>> it = callSessionMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, CallSession> entry = it.next();
                    CallSession callSession = entry.getValue();

                    callSessionMap.remove(callSession.getSid());
                    if (!callSession.isClosed()) {
                        try {
                            MessageChannel channel = messageSender.getChannel(callSession.getRemoteBuddy());
                            JSONObject data = new JSONObject();
                            data.put("method", "call");
                            data.put("sid", callSession.getSid());
                            data.put("from", channel.from);
                            data.put("to", channel.to);
                            data.put("state", "close");
                            channel.client.sendMessage(data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ELog.i(TAG, "close callSession");
                    callSession.close();
                }
            }

            @Override
            public String getName() {
                return "hangAll";
            }
        });
    }

    /**
     * Fails softly: an unknown or closed sid is only logged. A session that has not started yet
     * has no VideoCall, so CallSession ignores the request.
     */
    public void pauseAudioRecord(final String sessionId) {
        engine.post(new EngineTask() {
            @Override
            public void run() {
                CallSession callSession = callSessionMap.get(sessionId);
                if (callSession == null) {
                    ELog.w(TAG, "session is null, pause audio record failed");
                    return;
                }
                if (callSession.isClosed()) {
                    ELog.w(TAG, "session is closed, pause audio record failed");
                    return;
                }
                callSession.pauseAudioRecord(sessionId);
            }

            @Override
            public String getName() {
                return "pauseAudioRecord";
            }
        });
    }

    public void resumeAudioRecord(final String sessionId) {
        engine.post(new EngineTask() {
            @Override
            public void run() {
                CallSession callSession = callSessionMap.get(sessionId);
                if (callSession == null) {
                    ELog.w(TAG, "session is null, resume audio record failed");
                    return;
                }
                if (callSession.isClosed()) {
                    ELog.w(TAG, "session is closed, resume audio record failed");
                    return;
                }
                callSession.resumeAudioRecord(sessionId);
            }

            @Override
            public String getName() {
                return "resumeAudioRecord";
            }
        });
    }

    /**
     * Also checks for an empty map first, which only gives a different log line; the outcome
     * matches an unknown sid.
     */
    public void pauseAudioPlay(final String sessionId) {
        engine.post(new EngineTask() {
            @Override
            public void run() {
                if (callSessionMap.isEmpty()) {
                    ELog.w(TAG, "*** pauseAudioPlay, callSessionMap isEmpty ***");
                    return;
                }
                CallSession callSession = callSessionMap.get(sessionId);
                if (callSession == null) {
                    ELog.w(TAG, "session is null, pause audio play failed");
                    return;
                }
                if (callSession.isClosed()) {
                    ELog.w(TAG, "session is closed, pause audio play failed");
                    return;
                }
                callSession.pauseAudioPlay(sessionId);
            }

            @Override
            public String getName() {
                return "pauseAudioPlay";
            }
        });
    }

    public void resumeAudioPlay(final String sessionId) {
        engine.post(new EngineTask() {
            @Override
            public void run() {
                if (callSessionMap.isEmpty()) {
                    ELog.w(TAG, "*** resumeAudioPlay, callSessionMap isEmpty ***");
                    return;
                }
                CallSession callSession = callSessionMap.get(sessionId);
                if (callSession == null) {
                    ELog.w(TAG, "session is null, resume audio play failed");
                    return;
                }
                if (callSession.isClosed()) {
                    ELog.w(TAG, "session is closed, resume audio play failed");
                    return;
                }
                callSession.resumeAudioPlay(sessionId);
            }

            @Override
            public String getName() {
                return "resumeAudioPlay";
            }
        });
    }

    /**
     * Unlike the other close paths, this closes the session before sending "close", so local media
     * and transports are already released even if the send throws. An unknown sid only logs a
     * warning.
     */
    public void hangUp(final String sessionId) {

        engine.post(new EngineTask() {
            @Override
            public void run() {
                CallSession callSession = callSessionMap.get(sessionId);
                ELog.d(TAG, "hang up, session sid: ", sessionId);
                if (callSession != null) {
                    callSessionMap.remove(sessionId);
                    if (!callSession.isClosed()) {
                        callSession.close();
                        JSONObject data = new JSONObject();
                        try {
                            MessageChannel channel = messageSender.getChannel(callSession.getRemoteBuddy());
                            data.put("method", "call");
                            data.put("sid", callSession.getSid());
                            data.put("from", channel.from);
                            data.put("to", channel.to);
                            data.put("state", "close");
                            channel.client.sendMessage(data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                ELog.w(TAG, "session is null, hang up is failed, sid: ", sessionId);

            }

            @Override
            public String getName() {
                return "hangup";
            }
        });
    }

    /**
     * Defers acceptSession to the engine. vdirect becomes the session's hasVideo, travels in the
     * "ok" reply, and later picks the policy's accepted flag.
     */
    public void acceptCall(final String sessionId, final Object surface, final boolean vdirect) {
        ELog.i(TAG, "accept call");
        engine.post(new EngineTask() {
            @Override
            public void run() {
                acceptSession(sessionId, surface, vdirect);
            }

            @Override
            public String getName() {
                return "accept";
            }
        });
    }

    /**
     * Central gate, called from acceptSession, the remote "ok" and "update" branches, and
     * onNegotiated. It goes through only when the session is open, not yet running, accepted on
     * both sides and has a selected transport. Whichever of these events arrives last starts the
     * call. For example, a caller is locally accepted in call() and becomes remotely accepted on
     * "ok"; if no transport is selected yet, it returns, and the later onNegotiated call starts
     * the media.
     */
    private void checkAndAcceptCall(CallSession session,
                                    boolean vdirect) {
        ELog.d(TAG, "checkAndAcceptCall");
        if (session.isClosed()) {
            ELog.w(TAG, "the call already closed, do nothing");
            return;
        }
        if (session.isRunning()) {
            ELog.w(TAG, "the call is playing, do nothing");
            return;
        }
        if (!session.isLocalAccepted()) {
            ELog.w(TAG, "local user not accept the call, wait for accepting");
            return;
        }
        if (!session.isRemoteAccepted()) {
            ELog.w(TAG, "remote client not accept the call, wait for accepting");
            return;
        }

        // Calls negotiation.selectSession, so the session must already have had attachNegotiation
        // called. A null result means negotiation has not produced a transport yet.
        TransportSession transport = session.getTransport();
        if (transport == null) {
            ELog.w(TAG, "the transport is not ready, waiting for transport");
            return;
        }

        //告诉对方本地已经接受通话，同时把channel告诉对方
        if (ICVSSRoleType.CLIENT == roleType) {
            // The CLIENT side sends "update" with the transport's session id and type so the
            // device can build the matching transport through updateChannel. If this send throws,
            // the call is not started.
            JSONObject data = new JSONObject();
            try {
                MessageChannel channel = messageSender.getChannel(session.getRemoteBuddy());
                data.put("method", "call");
                data.put("from", channel.from);
                data.put("to", channel.to);
                data.put("channid", transport.getSessionId());
                data.put("state", "update");
                data.put("type", transport.getTypeName());
                data.put("sid", session.getSid());
                channel.client.sendMessage(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Same effect as clientAccepted = vdirect; deviceRole false marks the client side for
            // the media layer.
            if (vdirect) {
                policy.clientAccepted = true;
            } else {
                policy.clientAccepted = false;
            }
            policy.deviceRole = false;
        } else if (ICVSSRoleType.DEVICE == roleType) {

            // The DEVICE side sends nothing here; it records its own vdirect and marks itself as
            // the device role.
            if (vdirect) {
                policy.deviceAccepted = true;
            } else {
                policy.deviceAccepted = false;
            }
            policy.deviceRole = true;
        }
        // The policy is passed as the shared instance, so the flags written just above are what
        // the new VideoCall gets.
        session.start(policy);
    }

    /**
     * Public and not posted, so callers other than acceptCall run it on their own thread. It marks
     * the call as accepted locally, sends "ok" with vdirect, and then tries to start. Any
     * exception from the send or from checkAndAcceptCall drops and closes the session without
     * telling the remote side.
     */
    public void acceptSession(String sessionId, Object surface, boolean vdirect) {

        ELog.v(TAG, "laccept, sid: ", sessionId);
        CallSession callSession = callSessionMap.get(sessionId);
        if (callSession == null) {
            ELog.e(TAG, "the call Session not exist, do not accept");
            return;
        }
        if (callSession.isDead()) {
            ELog.e(TAG, "the call session is died, do not accept");
            return;
        }

        // These setters come before the send, so checkAndAcceptCall sees the local acceptance and
        // hasVideo even if "ok" is the last event needed.
        callSession.setOk();
        callSession.setSurface(surface);
        callSession.setHasVideo(vdirect);
        callSession.setLocalAccepted();

        JSONObject data = new JSONObject();
        try {
            MessageChannel channel = messageSender.getChannel(callSession.getRemoteBuddy());
            data.put("method", "call");
            data.put("from", channel.from);
            data.put("to", channel.to);
            data.put("state", "ok");
            data.put("sid", callSession.getSid());
            data.put("vdirect", vdirect);
            channel.client.sendMessage(data.toString());

            checkAndAcceptCall(callSession, vdirect);
        } catch (Exception e) {
            e.printStackTrace();
            callSessionMap.remove(sessionId);
            callSession.close();
        }
    }

    /**
     * Sends "ring" with the given fid through messageSender.sendMessage rather than a per-buddy
     * channel. Failures are only printed.
     */
    public void ring(String fid) {

        engine.post(new EngineTask() {
            @Override
            public void run() {

                JSONObject data = new JSONObject();
                try {
                    data.put("method", "ring");
                    data.put("fid", fid);
                    messageSender.sendMessage(data.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getName() {
                return "ring";
            }
        });
    }

    /**
     * Captures only from the first RUNNING session that map iteration finds, then stops. No
     * running session, or an empty map, only logs.
     */
    public void capturePicture(final String imagePath, final int width, final int height) {

        engine.post(new EngineTask() {
            @Override
            public void run() {
                if (!callSessionMap.isEmpty()) {
                    Iterator<Map.Entry<String, CallSession>> it = callSessionMap.entrySet()
                            .iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, CallSession> entry = it.next();
                        CallSession sess = entry.getValue();
                        if (sess.isRunning()) {
                            ELog.i(TAG, "do capture. picture save path: ", imagePath, "\t width: ", width, "\t height: ", height);
                            sess.capture(imagePath, width, height);
                            return;
                        }
                    }
                    ELog.w(TAG, "no call session is playing. capture picture failed.");
                    return;
                }
                ELog.e(TAG, "call session map is empty. could't capture picture.");
            }

            @Override
            public String getName() {
                return "capture";
            }
        });
    }

    /**
     * Returns the new sid at once, before any message is sent. The session is built on the
     * caller's thread, its constructor starts both timers, and it is marked locally accepted
     * because the caller placed the call. It joins callSessionMap only inside openCall.
     * RandomStringUtils.random(16, 0, 0, true, true, null, rng) uses start and end 0, meaning the
     * full range filtered to letters and digits, which gives a 16-character alphanumeric sid.
     */
    public String call(Buddy buddy, Object surface) {

        final String sid = RandomStringUtils.random(16, 0, 0, true, true, null, SID_RANDOM);
        ELog.i(TAG, "call, random sid: ", sid);
        final CallSession session = new CallSession(engine, sid);
        session.setSurface(surface);
        session.setRemoteBuddy(buddy);
        session.setLocalAccepted();

        engine.post(new EngineTask() {
            @Override
            public void run() {
                openCall(session);
            }

            @Override
            public String getName() {
                return "call";
            }
        });

        return sid;
    }

    private void openCall(CallSession session) {

        ELog.v(TAG, "lcall ....");
        // TRYING is the only state in which onOpenTimeout reports a failure, so this arms the open
        // timeout until a "try" reply arrives.
        session.setTrying();
        MessageChannel channel = messageSender.getChannel(session.getRemoteBuddy());
        JSONObject data = new JSONObject();
        try {
            data.put("method", "call");
            data.put("from", channel.from);
            data.put("to", channel.to);
            data.put("state", "open");
            data.put("sid", session.getSid());
            channel.client.sendMessage(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The session is added only after "open" is sent successfully, so a failed send leaves it
        // out of the map.
        callSessionMap.put(session.getSid(), session);

        TransportNegotiation negotiation = transportFactory.createNegotiation();
        // The listener is attached before negotiate so that both success and failure callbacks
        // reach this session.
        session.attachNegotiation(negotiation, new CallTransportListener(session));

        if (roleType == ICVSSRoleType.DEVICE) {
            ELog.i(TAG, "role is device, wait the client create transport");
        } else {
            negotiation.negotiate(policy, session.getRemoteBuddy());
        }
    }

    /**
     * Connects one session's negotiation callbacks to CallManager. CallSession also calls onFailed
     * itself on timeouts and on a zero channel.
     */
    private class CallTransportListener implements NegotiationCallback {

        private CallSession session;

        CallTransportListener(CallSession session) {
            this.session = session;
        }

        @Override
        public void onNegotiated() {

            //当双方都协商并初始化transport完毕的时候，就可以通知对方可以开始直接传送视频了
            ELog.i(TAG, "transport complete, try to accept call");
            checkAndAcceptCall(session, session.getHasVideo());
        }

        @Override
        public void onFailed(Result result) {
            ELog.i(TAG, "TransportListenerImpl onError ", result.getCode());
            handleTransportError(session, result);
        }
    }

    /**
     * Dispatches on the "state" field. sid, state and from are required, and a missing one throws
     * JSONException, which onMessage catches. The sender is looked up by uid for WebSocket traffic
     * and by nid otherwise, and unknown senders are dropped without a reply.
     */
    private void handleCallMessage(ICVSSMessage message) throws JSONException {
        JSONObject data = message.data;
        JSONObject response = new JSONObject();

        boolean vdirect = true;
        String sid = data.getString("sid");

        String state = data.getString("state");

        String from = data.getString("from");

        Buddy buddy = null;

        if (message.client instanceof WSClient) { //server push
            buddy = buddyManager.getBuddyByUid(from);
            if (buddy != null) {
                buddy.getNid();
            }

            ELog.i(TAG, "received call message from web socket");
        } else {
            ELog.i(TAG, "received call message from lan socket");
            buddy = buddyManager.getBuddyByNid(from);
        }
        if (buddy == null) {
            ELog.e(TAG, "received a call from stranger");
            return;
        }

        ELog.i(TAG, "received a call from ", from);
        ELog.i(TAG, "handleCall message, state: ", state, "\t sid: ", sid);

        if (state.equals("open")) {    //open call state.
            ELog.e(TAG, "callSessionMap.size(): ", callSessionMap.size(), ", policy.maxCallCount: ", policy.maxCallCount);
            // Capacity check comes before the duplicate check. For example, with maxCallCount 10
            // and 10 sessions in the map, the 11th "open" is answered "close" with code 5002 on
            // message.client itself, not on a buddy channel, and no session is created.
            if (callSessionMap.size() >= policy.maxCallCount) {
                response.put("method", "call");
                response.put("sid", sid);
                response.put("state", "close");
                response.put("code", 5002);
                response.put("reason", "invalid session id");

                try {
                    message.client.sendMessage(response.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ELog.w(TAG, "exceed max call count");
                return;
            }
            CallSession session = callSessionMap.get(sid);
            // A repeated "open" for a sid already in the map is answered "close" with code 5001,
            // and the existing session is left alone.
            if (session != null) {
                response.put("method", "call");
                response.put("sid", sid);
                response.put("state", "close");
                response.put("code", 5001);
                response.put("reason", "invalid session id");

                try {
                    message.client.sendMessage(response.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ELog.w(TAG, "invalid call sate");
                return;
            }
            /*create call session to call.*/
            session = new CallSession(engine, sid);

            /*add the call session to call session map.*/
            ELog.i(TAG, "received new call session");

            // The remote side opened the call, so it counts as remotely accepted; only the local
            // accept is still needed before start.
            session.setRemoteAccepted();
            callSessionMap.put(sid, session);

            try {
                MessageChannel channel = messageSender.getChannel(buddy);
                response.put("method", "call");
                response.put("sid", sid);
                response.put("to", channel.to);
                response.put("from", channel.from);
                response.put("state", "try");
                channel.client.sendMessage(response.toString());

                session.setRemoteBuddy(buddy);
                TransportNegotiation negotiation = transportFactory.createNegotiation();
                session.attachNegotiation(negotiation, new CallTransportListener(session));
                // Non-device roles negotiate at once, stop the open timer and move to try-ok. A
                // DEVICE only waits for the client's "update" to create its transport.
                if (roleType != ICVSSRoleType.DEVICE) {
                    negotiation.negotiate(policy, buddy);
                    session.stopOpenTimer();
                    session.setTryOk();
                }
            } catch (Exception e) {
                e.printStackTrace();

                //处理异常
                callSessionMap.remove(sid);
                try {
                    MessageChannel channel = messageSender.getChannel(buddy);
                    JSONObject data1 = new JSONObject();
                    data1.put("method", "call");
                    data1.put("sid", session.getSid());
                    data1.put("from", channel.from);
                    data1.put("to", channel.to);
                    data1.put("state", "close");
                    channel.client.sendMessage(data1.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                session.close();
            }
        } else if (state.equals("close")) {
            ELog.v(TAG, "call message state: close");
            // A remote "close" removes the sid and closes the session if it is still open. No
            // reply is sent, and an unknown sid is ignored.
            CallSession session = callSessionMap.get(sid);
            if (session != null) {
                callSessionMap.remove(sid);
                if (session.isClosed()) {
                    ELog.e(TAG, "call session is already closed");
                    return;
                }
                session.close();
            } else {
                return;
            }

        } else if (state.equals("try")) {
            ELog.d(TAG, "call message state: try. change state to tryok");
            CallSession session = callSessionMap.get(sid);
            if (session == null) {
                return;
            }
            // The remote side acknowledged "open", so the open timer stops and cannot report a
            // failure for this call.
            session.stopOpenTimer();
            session.setTryOk();
            return;

        } else if (state.equals("ok")) {

            CallSession session = callSessionMap.get(sid);
            if (session == null) {
                ELog.e(TAG, "the call session not exist");
                return;
            }

            if (session.isClosed()) {
                ELog.e(TAG, "call session is already closed");
                return;
            }

            session.setRemoteAccepted();
            session.setOk();

            try {
                // "vdirect" is optional: when it is missing, getBoolean throws, the exception is
                // swallowed, and the default of true remains.
                vdirect = data.getBoolean("vdirect");
            } catch (JSONException e1) {
            }

            session.setHasVideo(vdirect);

            checkAndAcceptCall(session, vdirect);

            // Posted through hangAllExcept, so every other call closes after this handler returns,
            // leaving the answered sid as the only session.
            hangAllExcept(sid);

        } else if (state.equals("update")) {
            CallSession session = callSessionMap.get(sid);
            if (session == null) {
                ELog.e(TAG, "not found the call session: ", sid);
                return;
            }

            if (session.isClosed()) {
                ELog.e(TAG, "call session is already closed");
                return;
            }

            // Both fields are optional and become null when absent. updateChannel builds the
            // transport in the negotiation, after which the gate may find a selected transport.
            String _cid = data.optString("channid", null);
            String _type = data.optString("type", null);
            session.updateChannel(_type, _cid);

            ELog.v(TAG, "begin to checkAndAcceptCall for update");
            checkAndAcceptCall(session, session.getHasVideo());
        }
    }


    /**
     * 当收到来自服务器或者对端的消息后的处理
     */
    @Override
    public void onMessage(ICVSSMessage msg) {
        String method = msg.method;
        if ("call".equals(method)) {
            try {
                // The listener sees every "call" and "filetrans" message before any handling, even
                // ones that are later rejected. The engine sets it when it creates this module.
                listener.onMeaasgeResponse(msg.data);

                // The listener call above runs first, so a message that later fails here with
                // JSONException has still been passed on, and the error is only printed.
                handleCallMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("filetrans".equals(method)) {
            JSONObject data = msg.data;

            listener.onMeaasgeResponse(data);
        }
    }

    public int getCallSessionCount() {
        return callSessionMap.size();
    }

    /**
     * Any session still in the map whose state is not CLOSED counts, including calls still in
     * TRYING or waiting for acceptance.
     */
    public boolean hasActiveSession() {

        for (Map.Entry<String, CallSession> entry : callSessionMap.entrySet()) {
            if (entry.getValue().getState() != Session.State.CLOSED) {
                return true;
            }
        }
        return false;
    }

}
