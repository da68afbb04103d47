/*
 * Immutable settings for audio capture, built through AudioBuilder: sample rate, the native client
 * to feed, and whether to record device playback instead of the microphone.
 */
package com.brivatia.sunlogin.manager.audio;

import android.os.Build;

import com.brivatia.sunlogin.jni.RemoteClientJNI;

public class AudioCaptureConfig {

    private AudioRate audioRate;
    private RemoteClientJNI clientJNI;
    private boolean userInnerRecorde;

    private AudioCaptureConfig(AudioBuilder audioBuilder) {
        this.clientJNI = audioBuilder.clientJNI;
        this.audioRate = audioBuilder.audioRate;
        // Playback capture needs Android Q or later, so on older versions the builder's choice is
        // overridden to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.userInnerRecorde = audioBuilder.userInnerRecorde;
        } else {
            this.userInnerRecorde = false;
        }
    }

    public AudioRate getAudioRate() {
        return audioRate;
    }

    public RemoteClientJNI getRemoteClientJNI() {
        return clientJNI;
    }

    public boolean getUserInnerRecorde() {
        return userInnerRecorde;
    }

    public static class AudioBuilder {

        /**
         * Defaults are the RATE_441 sample rate and playback capture on, so a builder with no
         * setters asks for inner recording.
         */
        private AudioRate audioRate = AudioRate.RATE_441;
        private RemoteClientJNI clientJNI;
        private boolean userInnerRecorde = true;

        public AudioBuilder(RemoteClientJNI clientJNI) {
            this.clientJNI = clientJNI;
        }

        public AudioCaptureConfig build() {
            return new AudioCaptureConfig(this);
        }

        public AudioRate getAudioRate() {
            return audioRate;
        }

        public RemoteClientJNI getRemoteClientJNI() {
            return clientJNI;
        }

        public boolean getUserInnerRecorde() {
            return userInnerRecorde;
        }

        public AudioBuilder setSampleRate(AudioRate audioRate) {
            this.audioRate = audioRate;
            return this;
        }

        public AudioBuilder setUseInnerRecorde(boolean userInnerRecorde) {
            this.userInnerRecorde = userInnerRecorde;
            return this;
        }

    }

}
