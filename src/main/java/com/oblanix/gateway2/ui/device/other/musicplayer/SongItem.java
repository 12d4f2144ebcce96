/*
 * One song taken from a five-field songlist entry, with its duration kept both as mm:ss text and
 * as milliseconds. The activity compares songs by songId to skip duplicates and to find the one
 * playing.
 */
package com.oblanix.gateway2.ui.device.other.musicplayer;

public class SongItem {
	
	/**
	 * Kept as text: compared with the status play number as a string, and parsed with
	 * Integer.parseInt when a list row is tapped.
	 */
	private String songId;
	private String soundName;
	private String album;	
	private String singerName;
	private String durationText; // 03:15
	private long durationMillis; // 195000
	
	
	public String getSongId() {
		return songId;
	}
	public void setSongId(String songId) {
		this.songId = songId;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public String getSoundName() {
		return soundName;
	}
	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
	public String getSingerName() {
		return singerName;
	}
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getDurationText() {
		return durationText;
	}
	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}
	
	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	
}
