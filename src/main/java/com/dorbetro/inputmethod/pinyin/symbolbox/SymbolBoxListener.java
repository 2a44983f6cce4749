/*
 * Receives a tapped symbol's text and backspace presses from SymbolBox.
 */
package com.dorbetro.inputmethod.pinyin.symbolbox;

public interface SymbolBoxListener {
	void onSymbolSelected(String s);
	void onBackspace();
}
