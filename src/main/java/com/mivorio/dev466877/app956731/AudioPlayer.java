package com.mivorio.dev466877.app956731;

/**
 * The audio player's states, as its broadcasts name them.
 */
final class AudioPlayer {
	enum PlaybackState {
		/**
		 * The audio receiver test sends this value by its name().
		 */
		Paused
	}

	private AudioPlayer() {
	}
}
