/*
 * Holds call settings passed to negotiation and VideoCall; CallManager rewrites the accepted and
 * deviceRole flags before each start and caps incoming calls using maxCallCount.
 */
package com.brivaro.icvss.core.module.call;

public class CallPolicy {

	public boolean audioEnabled = true;
	public boolean videoEnabled = true;
	public boolean clientAccepted = false;
	public boolean deviceAccepted = false;
	public int maxCallCount = 10;
	
	public boolean speakerEnabled = false;
	public boolean echoCancelEnabled = false;
	public boolean autoGainEnabled = true;
	public boolean noiseSuppressEnabled = true;
	public boolean hardwareCodecEnabled = true;
	
	public boolean deviceRole = false;
	
	@Deprecated
	public boolean legacyFlag = true;
}
