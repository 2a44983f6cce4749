/*
 * Checks GBKSort.shengmu, which maps a character to an upper-case initial. Latin letters are
 * upper-cased, '3' gives '8', and '#' and '亍' give '@'. Also checks that compare orders characters
 * by these initials.
 */
package com.dorbetro.inputmethod.pinyin.sortedApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pinyin initials from GB2312 positions, and the order they give. */
public class GBKSortTest {
	@Test
	public void initials() {
		assertEquals('A', GBKSort.shengmu('啊'));
		assertEquals('B', GBKSort.shengmu('芭'));
		assertEquals('W', GBKSort.shengmu('微'));
		assertEquals('X', GBKSort.shengmu('信'));
		assertEquals('Z', GBKSort.shengmu('座'));
		assertEquals('Y', GBKSort.shengmu('孕'));
		assertEquals('W', GBKSort.shengmu('w'));
		assertEquals('Q', GBKSort.shengmu('Q'));
		assertEquals('8', GBKSort.shengmu('3'));
		assertEquals('@', GBKSort.shengmu('#'));
		assertEquals('@', GBKSort.shengmu('亍'));
	}

	@Test
	public void order() {
		assertTrue(GBKSort.compare('地', '微') < 0);
		// A Chinese character sorts after the Latin letter of its own initial, and digits sort
		// before letters.
		assertTrue(GBKSort.compare('微', 'W') > 0);
		assertTrue(GBKSort.compare('啊', '安') < 0);
		assertTrue(GBKSort.compare('8', 'A') < 0);
		assertEquals(0, GBKSort.compare('微', '微'));
	}
}
