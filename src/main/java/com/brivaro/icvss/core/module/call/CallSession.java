/*
 * Holds one call's acceptance flags, remote buddy, transport negotiation and, once started, its
 * native VideoCall. CallManager drives it through the accept setters, attachNegotiation,
 * updateChannel and start. Timers started in the constructor report timeouts through the
 * negotiation's callback, which sends failures back to CallManager. close stops both timers and
 * releases the media and all transports.
 */
package com.brivaro.icvss.core.module.call;

import com.brivaro.icvss.core.iface.Session;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.module.transport.NegotiationCallback;
import com.brivaro.icvss.core.module.transport.TransportNegotiation;
import com.brivaro.icvss.core.module.transport.TransportSession;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.jni.VideoCall;
import com.brivaro.icvss.utils.ELog;

public class CallSession extends Session {

	private static final String TAG = "CallSe";

	private Buddy remoteBuddy = null;
	private boolean localAccepted = false;
	private boolean remoteAccepted = false;
	private TransportNegotiation negotiation = null;
	private VideoCall videoCall = null;
	private Object surface = null;

	private boolean hasVideo;
	
	public CallSession (ICVSSEngineImpl engine, String id) {
		this.engine = engine;
		sid = id;
		// Both timers run from construction, so even a session that is never started fires its
		// timeouts unless it is closed or running first.
		startCallTimer();
		startOpenTimer();
	}

	public Buddy getRemoteBuddy() {
		return remoteBuddy;
	}

	public boolean isRunning() {
		return state == State.RUNNING;
	}

	@Override
	public String toString() {
		return "CallSession [remoteBuddy=" + remoteBuddy + ", accepted="
				+ localAccepted + ", remoteAccepted=" + remoteAccepted
				+ ", negotiation=" + negotiation + ", videoCall=" + videoCall
				+ ", surface=" + surface + ", hasVideo=" + hasVideo + "]";
	}
	
	public boolean getHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean isLocalAccepted() {
		return localAccepted;
	}

	public boolean isRemoteAccepted() {
		return remoteAccepted;
	}
	
	public void setSurface(Object surface) {
		this.surface = surface;
	}
	
	public void setRemoteBuddy(Buddy buddy) {
		remoteBuddy = buddy;
	}
	
	public void setLocalAccepted() {
		localAccepted = true;
	}
	
	public void setRemoteAccepted() {
		remoteAccepted = true;
	}

	/**
	 * Safe to call more than once: after the first call the state is CLOSED and later calls return
	 * at once.
	 */
	public void close() {
		
		if (state == State.CLOSED) {
			return;
		}
		stopCallTimer();
		stopOpenTimer();
		state = State.CLOSED;
		
		if (videoCall != null) {
			videoCall.close();
			videoCall = null;
		}
		if (negotiation != null) {
			negotiation.closeAll();
		}
	}

	/**
	 * Needs attachNegotiation first, because it dereferences negotiation. It returns whatever
	 * selectSession picks, which CallManager treats as not ready when it is null.
	 */
	public TransportSession getTransport() {
		return negotiation.selectSession();
	}

	public void attachNegotiation(TransportNegotiation negotiation, NegotiationCallback callback) {
		this.negotiation = negotiation;
		this.negotiation.callback = callback;
	}

	/**
	 * A second start is ignored while videoCall exists. Only the call timer stops here; the open
	 * timer keeps running.
	 */
	public void start(CallPolicy policy) {
		
		if (videoCall != null) {
			ELog.e(TAG, "this call is playing , do not start again");
			return;
		}
		stopCallTimer();
		state = State.RUNNING;
		videoCall = new VideoCall(policy);
		videoCall.setSurface(surface);
		
		TransportSession session = negotiation.selectSession();
		session.prepare();
		long channel = session.getChannel();
		// A zero channel is reported through the callback with result 4003. CallManager then sends
		// "close" and closes the session, even though the state is already RUNNING.
		if (channel != 0) {
			videoCall.setChannel(channel);
			videoCall.start();
		} else {
			negotiation.callback.onFailed(new Result(4003));
		}
	}
	
	public void updateChannel(String type, String channelId) {
		if (negotiation != null) {
			negotiation.createSession(type, channelId);
		}
	}
	
	@Override
	public void onCallTimeout() {
		ELog.e(TAG, "call session: ",  sid, "  timeout");
		// A timeout is ignored once the call is running, closed or stopped; otherwise it is
		// reported through the callback with result 4002.
		if (state == State.RUNNING || state == State.CLOSED || state == State.STOPPED) {
			return;
		}
		ELog.e(TAG, "this call session: ", sid, " is timeout, try to close");
		if (negotiation == null || negotiation.callback == null) {
			ELog.e(TAG, " negotiation or negotiation.listener is null");
			return;
		}
		negotiation.callback.onFailed(new Result(4002));
	}

	@Override
	public void onOpenTimeout() {
		ELog.e(TAG, "open call timeout, session id: ", sid);
		// Acts only in TRYING, the state an outgoing call holds after sending "open" until the
		// remote "try" arrives.
		if (state != State.TRYING) {
			return;
		}
		ELog.e(TAG, "open call is timeout, try to close, session id: ", sid);
		if (negotiation == null || negotiation.callback == null) {
			ELog.e(TAG, " negotiation or negotiation.listener is null");
			return;
		}
		negotiation.callback.onFailed(new Result(4002));
	}

	@Override
	public void onProgress(int progress) {
	}

	/**
	 * The sid argument is ignored. Before start there is no VideoCall, so this does nothing.
	 */
	public void pauseAudioRecord(String sid) {
		if (videoCall != null) {
			videoCall.pauseAudioRecord();
		}
	}
	
	public void resumeAudioRecord(String sid) {
		if (videoCall != null) {
			videoCall.resumeAudioRecord();
		}
	}

	public void pauseAudioPlay(String sid) {
		if (videoCall != null) {
			videoCall.pauseAudioPlay();
		}
	}

	public void resumeAudioPlay(String sid) {
		if (videoCall != null) {
			videoCall.resumeAudioPlay();
		}
	}
	
	public void capture(String imgPath, int width, int height) {
		if (videoCall != null) {
			videoCall.capture(imgPath, width, height);
		}
	}
}
