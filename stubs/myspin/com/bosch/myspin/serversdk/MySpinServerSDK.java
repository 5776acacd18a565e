/*
 * Stand-in for the Bosch mySPIN server SDK (a car head unit is a device; nothing serves
 * the SDK). Not connected unless the host connects it with setConnected(true); the host
 * also sets whether the head unit can place phone calls and handle audio.
 */
package com.bosch.myspin.serversdk;

import android.app.Application;
import android.app.Dialog;

import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one shared instance whose connection, capabilities and last dialled number are set by the
 * host through setConnected, setCapabilities and reset rather than by a head unit. Each capability
 * query, call or audio request throws MySpinException while unconnected. Connection and audio
 * listeners are called synchronously on a copy of their list, and an audio request answers Open
 * with NoError or Closed with Denied according to the audio capability.
 */
public class MySpinServerSDK {

    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }

    private static final MySpinServerSDK instance = new MySpinServerSDK();

    private final List<ConnectionStateListener> connectionListeners = new ArrayList<ConnectionStateListener>();
    private final List<AudioFocusListener> audioListeners = new ArrayList<AudioFocusListener>();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();
    private Application application;
    private boolean connected;
    private boolean phoneCallCapability;
    private boolean audioHandlingCapability;
    private String lastCallNumber;

    public static MySpinServerSDK sharedInstance() {
        return instance;
    }

    public void registerApplication(Application app) {
        application = app;
    }

    public void registerDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    public synchronized void registerConnectionStateListener(ConnectionStateListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void unregisterConnectionStateListener(ConnectionStateListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /** The host plugs the phone into the car, or pulls it out. */
    public void setConnected(boolean isConnected) {
        connected = isConnected;
        List<ConnectionStateListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<ConnectionStateListener>(connectionListeners);
        }
        for (ConnectionStateListener listener : listeners) {
            listener.onConnectionStateChanged(isConnected);
        }
    }

    /** The host: a phone fresh from the box (tests share one JVM): no car, no listeners. */
    public synchronized void reset() {
        connectionListeners.clear();
        audioListeners.clear();
        dialogs.clear();
        connected = phoneCallCapability = audioHandlingCapability = false;
        lastCallNumber = null;
    }

    /** The host sets what the head unit can do. */
    public void setCapabilities(boolean phoneCall, boolean audioHandling) {
        phoneCallCapability = phoneCall;
        audioHandlingCapability = audioHandling;
    }

    public boolean hasPhoneCallCapability() throws MySpinException {
        checkConnected();
        return phoneCallCapability;
    }

    /**
     * Places no call: when the head unit has the phone capability, this only records the number
     * for getLastCallNumber and returns true.
     */
    public boolean initiatePhoneCall(String name, String number) throws MySpinException {
        checkConnected();
        if (!phoneCallCapability) {
            return false;
        }
        lastCallNumber = number;
        return true;
    }

    public String getLastCallNumber() {
        return lastCallNumber;
    }

    public boolean hasAudioHandlingCapability() throws MySpinException {
        checkConnected();
        return audioHandlingCapability;
    }

    public void addAudioFocusListener(AudioFocusListener listener) {
        audioListeners.add(listener);
    }

    public void removeAudioFocusListener(AudioFocusListener listener) {
        audioListeners.remove(listener);
    }

    public void requestAudioFocus(AudioType type, int flags) throws MySpinException {
        checkConnected();
        AudioRequestResult result = audioHandlingCapability ? AudioRequestResult.NoError : AudioRequestResult.Denied;
        notifyAudio(type, audioHandlingCapability ? AudioStatus.Open : AudioStatus.Closed, result);
    }

    public void releaseAudioFocus(AudioType type) throws MySpinException {
        checkConnected();
        notifyAudio(type, AudioStatus.Closed, AudioRequestResult.NoError);
    }

    private void notifyAudio(AudioType type, AudioStatus status, AudioRequestResult result) {
        for (AudioFocusListener listener : new ArrayList<AudioFocusListener>(audioListeners)) {
            listener.onAudioFocusChanged(type, status, result);
        }
    }

    private void checkConnected() throws MySpinException {
        if (!connected) {
            throw new MySpinException("not connected to a head unit");
        }
    }
}
