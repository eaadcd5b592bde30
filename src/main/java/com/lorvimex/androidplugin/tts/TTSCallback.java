/*
 * Listener for text-to-speech events: init and locale status codes, and start, error and done for
 * each utterance.
 */
package com.lorvimex.androidplugin.tts;

public interface TTSCallback {
	void Init(int status);
	void onGetLocaleCountry(String localeCountry);
	void onSetLocale(int status);
	void onStartSpeech(String utteranceId);
	void onErrorSpeech(String utteranceId);
	void onDoneSpeech(String utteranceId);
}
