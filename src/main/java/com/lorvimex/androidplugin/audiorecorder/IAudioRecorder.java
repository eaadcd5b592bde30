/*
 * Declares a single no-argument callback, OnPlayAudioComplete, for implementing classes.
 */
package com.lorvimex.androidplugin.audiorecorder;

public interface IAudioRecorder {
    public void OnPlayAudioComplete();
}
