/*
 * Lets the candidate bar's owner refresh both paging arrows whenever the shown page or the
 * candidate list changes.
 */
package com.dorbetro.inputmethod.pinyin;

/**
 * Enables each paging arrow of the candidate bar while there is a page on its side.
 */
public interface ArrowUpdater {
	public void updateArrowStatus();
}
