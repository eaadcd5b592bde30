/*
 * Listener for recognition events: states come as strings, errors as codes, and results and
 * languages comma-joined.
 */
package com.lorvimex.androidplugin.speech;

public interface ISpeech {
	void ReadyForSpeech(String val);
	void BeginningOfSpeech(String val);
	void EndOfSpeech(String val);
	void Error(int val);
	void Results(String val);
	void PartialResults(String val);
	void ShowExtraSupportedLanguage(String val);
}
