/*
 * Receives taps on the candidate bar: a candidate by its index across all pages, or one of the
 * first page's options (entry, symbol, raw letters, app list).
 */
package com.dorbetro.inputmethod.pinyin;

/**
 * What a tap on the candidate bar chooses: a candidate by its global index, or one of the options
 * on the first page.
 */
public interface CandidateViewListener {
	public void onClickChoice(int choiceId);

	public void onClickEntry(String entry);

	public void onClickSymbol(String symbol);

	public void onClickAlphabet(String alphabet);

	public void onClickApp();
}
