/*
 * Turns player events into state changes on the shared `SynchroAudio` manager. Device availability
 * sets its unavailable flag, and regaining the device also resumes playback. End of media either
 * restarts the same player or clears the current track. A stop starts the queued track index, if
 * there is one.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class MediaPlayerListener implements PlayerListener { 

	private final SynchroAudio manager;
	
	MediaPlayerListener(SynchroAudio audioManager) {
		manager = audioManager;
	}

	public final void playerUpdate(Player sourcePlayer, String eventType,
			Object eventData) {
		if (eventType == javax.microedition.media.PlayerListener.ERROR
				|| eventType == javax.microedition.media.PlayerListener.CLOSED) {
		
		} else if (eventType == javax.microedition.media.PlayerListener.STARTED) {
		
		} else if (eventType == javax.microedition.media.PlayerListener.DEVICE_AVAILABLE) {
			// The flag is cleared before `resume` so that the manager sees the device as available
			// when it resumes.
			manager.deviceUnavailable = false;
			manager.resume();
		} else if (eventType == javax.microedition.media.PlayerListener.DEVICE_UNAVAILABLE) {
			manager.deviceUnavailable = true;
		} else if (eventType == javax.microedition.media.PlayerListener.DURATION_UPDATED) {
		
		} else if (eventType == javax.microedition.media.PlayerListener.END_OF_MEDIA) {
		
			// The start count acts as a remaining-plays counter. While it is nonzero the same
			// player restarts; a restart that fails leaves no track current.
			manager.startCount--;

			// A count of 3 gives three plays in all. A count that starts at 0 or below goes
			// negative, never reaches 0, and so the track keeps restarting.
			if (manager.startCount != 0) {
				try {
					manager.currentPlayer.start();
					return;
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		
			manager.currentIndex = -1;
			manager.currentPlayer = null;

		} else if (eventType == javax.microedition.media.PlayerListener.STOPPED) {
			// A negative value means nothing is queued. The index is reset to −1 even when
			// `startAt` throws.
			if (manager.pendingIndex >= 0) {
				try {
					manager.startAt(manager.pendingIndex);
				} catch (javax.microedition.media.MediaException e) {
					e.printStackTrace();
				}
				manager.pendingIndex = -1;
			}
		} else if (eventType
				.equals(javax.microedition.media.PlayerListener.VOLUME_CHANGED)) {
		
		}
	}
}
