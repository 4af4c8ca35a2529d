package com.belteza.api.video;

/**
 * Stand-in for the host program's video recording settings: no video is recorded.
 */
public class VideoSettings {
	public static boolean enabled = false;
}
