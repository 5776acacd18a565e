/*
 * Plays a sound on the head unit as a recurring announcement while bound screens want it and the
 * connection supports audio handling. onStartCommand prepares the MediaPlayer once and registers
 * the SDK listeners. Screens bind and call AnnouncementsBinder start/stop, which counts callers so
 * that only the last stop halts the announcements. While active, a Timer asks for Announcement
 * audio focus every 10 seconds. When focus opens, onAudioFocusChanged replays the sound from the
 * start, and completion releases focus. onDestroy unregisters the listeners, stops the timer and
 * playback, and releases the player.
 */
package com.velravia.evalet.activity.bosch;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bosch.myspin.serversdk.AudioFocusListener;
import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;
import com.velravia.evalet.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This service handles the periodic sending of announcements
 *
 */
public class BoschAnnouncementService extends Service implements MySpinServerSDK.ConnectionStateListener, AudioFocusListener {
	// Local constants
	private static final String TAG = "BoschAnnouncementService";
	/**
	 * Initial delay in seconds; startTimer multiplies it by 1000, so the first request comes after
	 * 5000 ms and later ones every 10000 ms.
	 */
	private static final Long TIME_INTERVAL = 5L;

	// Local variables
	private boolean isAnnouncingActive;
	/**
	 * At most one at a time, because startAnnouncing stops the old timer before creating a new
	 * one.
	 */
	private Timer timer;
	/**
	 * Null until the first onStartCommand and again after onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private AnnouncementsBinder binder = new AnnouncementsBinder();
	/** Bound screens that asked for announcements and have not yet stopped. */
	private int announcingScreens;

	// Override methods from parent class

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Log
		Log.d(TAG, "onStartCommand");

		// Explicitly call super
		super.onStartCommand(intent, flags, startId);

		// Initial creation of the MediaPlayer
		if (mediaPlayer == null) {
			// The null check keeps repeated startService calls, one per screen's onStart, from
			// making a second player or adding the focus listener twice.
			prepareMediaPlayer();
			// Once per instance: onDestroy removes it once.
			MySpinServerSDK.sharedInstance().addAudioFocusListener(this);
		}

		// Start listening for connection changes
		MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);

		// Use START_NOT_STICKY to keep this Service as long as needed, but not
		// any longer
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

		MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
		MySpinServerSDK.sharedInstance().removeAudioFocusListener(this);
		// Stopping before release works because stopReadingMessage only pauses a player that
		// exists and is playing.
		stopAnnouncing();
		releaseMediaPlayer();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Log
		Log.d(TAG, "onBind");

		// Every client gets the same binder instance, so announcingScreens is shared across all
		// bound screens.
		return binder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Log
		Log.d(TAG, "onBind");

		return super.onUnbind(intent);
	}

	// Interface ConnectionStateListener

	@Override
	public void onConnectionStateChanged(final boolean connected) {
		// Log
		Log.d(TAG, "onConnectionStateChanged, connected = " + connected);

		// On connection to a HU, start the announcements. Otherwise stop them
		if (isAnnouncingActive) {
			// Acts only once announcing has been started through the binder; a connection change
			// before that is ignored.
			if (connected) {
				startAnnouncing(true);
			} else {
				stopAnnouncing();
			}
			// Set back to true after stopAnnouncing cleared it, so a later reconnect passes the
			// check above and restarts the timer.
			isAnnouncingActive = true;
		}
	}

	// Interface AudioFocusListener

	@Override
	public void onAudioFocusChanged(final AudioType audioType, final AudioStatus audioStatus,
			final AudioRequestResult audioRequestResult) {
		// Log
		Log.d(TAG, "onAudioFocusChanged audioType = " + audioType.toString() + " audioStatus = " + audioStatus.toString()
				+ "  audioRequestResult = " + audioRequestResult.toString());

		// Only a successful Open on the Announcement type starts playback; every other combination
		// is ignored.
		if ((audioRequestResult == AudioRequestResult.NoError) && (audioType == AudioType.Announcement)
				&& (audioStatus == AudioStatus.Open)) {
			startReadingMessage();
		}
	}

	// Local methods

	private void prepareMediaPlayer() {
		// And initialize the MediaPlayer, that is used for reading
		try {
			mediaPlayer = new MediaPlayer();
			// Releasing focus when the sound ends hands audio back to the head unit; the next
			// timer tick asks for focus again.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(final MediaPlayer mp) {
					try {
						MySpinServerSDK.sharedInstance().releaseAudioFocus(AudioType.Announcement);
					} catch (MySpinException e) {
						Log.e("BoschService", "BoschAnnouncementService->> MySpinException : " +  e.getMessage()+ e);
					}
				}
			});
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.hangouts_incoming_call);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player no longer needs the descriptor once setDataSource returns.
			afd.close();
			// Prepared synchronously once; an IOException is only logged and leaves the player
			// unprepared.
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e("BoschService", "BoschAnnouncementService->> IOException : " + e.getMessage()+ e);
		}
	}

	private void releaseMediaPlayer() {
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Connected without audio capability, or not connected, only sets the flag and logs; the timer
	 * starts only when connected and capable.
	 */
	private void startAnnouncing(final boolean connected) {
		Log.d(TAG, "startAnnouncing");
		isAnnouncingActive = true;
		
		boolean hasAudioHandlingCapability = false;
		try {
			if (connected) {
				// Check the capabilities of the IVI
				hasAudioHandlingCapability = MySpinServerSDK.sharedInstance().hasAudioHandlingCapability();

				// Create the reminder timer
				if (hasAudioHandlingCapability) {
					// Stopping first means repeated calls, one per screen that starts, leave a
					// single timer running.
					stopTimer();
					startTimer();
				}
			}

			// Log
			if (!connected) {

				Log.d(TAG, "Not connected to IVI, will reactivate the service by the next connection session");

			} else if (!hasAudioHandlingCapability) {

				Log.d(TAG, "Current IVI does not have the audio handling capability");
			}
		} catch (MySpinException e) {
			Log.e("BoschService", "BoschAnnouncementService->> MySpinException : " +  e.getMessage()+ e);
		}
	}

	private void stopAnnouncing() {
		Log.d(TAG, "stopAnnouncing");

		isAnnouncingActive = false;
		stopTimer();
		stopReadingMessage();
	}

	private void startTimer() {
		Log.d(TAG, "startTimer");

		// sendAnnouncement runs on this timer's own thread, not the main thread.
		timer = new Timer("announcements");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendAnnouncement();
			}
		}, TIME_INTERVAL * 1000, 10 * 1000);
	}

	private void stopTimer() {
		Log.d(TAG, "stopTimer");

		if (null != timer) {
			// cancel discards the scheduled task, and the timer cannot be reused afterwards, hence
			// the null.
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	private void sendAnnouncement() {
		Log.d(TAG, "sendAnnouncement");

		// Request the audio focus from "Announcement" audio source.
		try {
			// This only asks for focus; playback starts when the grant comes back through
			// onAudioFocusChanged.
			MySpinServerSDK.sharedInstance().requestAudioFocus(AudioType.Announcement, 0);
		} catch (MySpinException e) {
			Log.e("BoschService", "BoschAnnouncementService->> MySpinException : " +  e.getMessage()+ e);
		}
	}

	private void startReadingMessage() {
		Log.d(TAG, "startReadingMessage");

		// Rewinds because the player stays prepared after completion or a pause.
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
	}

	private void stopReadingMessage() {
		Log.d(TAG, "Stop stopReadingMessage");

		// The null and playing checks let stopAnnouncing run safely before setup or after a pause.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	class AnnouncementsBinder extends Binder {
		void startAnnouncing() {
			// Counting before starting means, for example: A starts (1), B starts (2), A stops (1,
			// still running), B stops (0, stopped).
			announcingScreens++;
			// Uses the live SDK connection state; when disconnected, only the active flag is set.
			BoschAnnouncementService.this.startAnnouncing(MySpinServerSDK.sharedInstance().isConnected());
		}

		void stopAnnouncing() {
			// The next screen binds before the one below it stops: only the last one stops them.
			if (--announcingScreens <= 0) {
				// Clamps to zero so an extra stop cannot push the count negative and swallow a
				// later start.
				announcingScreens = 0;
				BoschAnnouncementService.this.stopAnnouncing();
			}
		}

		boolean isAnnouncingActive() {
			return BoschAnnouncementService.this.isAnnouncingActive;
		}

		/**
		 * Returns the binder itself; callers cast the IBinder to this type.
		 */
		AnnouncementsBinder getService() {
			return this;
		}
	}
}
