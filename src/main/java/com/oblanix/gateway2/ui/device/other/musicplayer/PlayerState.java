/*
 * Holds the status fields updateState copies from device JSON; only effect, loopmode and play have
 * getters and are read back, while level and progress are stored without any reader.
 */
package com.oblanix.gateway2.ui.device.other.musicplayer;

public class PlayerState {

	private int effect;
	private int level;
	private int loopmode;
	private int play;
	private String progress;

	public int getEffect() {
		return effect;
	}
	public void setEffect(int effect) {
		this.effect = effect;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLoopmode() {
		return loopmode;
	}
	public void setLoopmode(int loopmode) {
		this.loopmode = loopmode;
	}
	public int getPlay() {
		return play;
	}
	public void setPlay(int play) {
		this.play = play;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	
	
	
}
