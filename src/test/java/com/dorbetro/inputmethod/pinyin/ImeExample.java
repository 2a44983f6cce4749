package com.dorbetro.inputmethod.pinyin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: hosts the IME as the platform does and taps what -Dtaps names, one token a step:
 * a key's label (q..z, 删除, 空格, 回车, 中, 符; a finals popup's key while it shows that label),
 * cN for item N of the candidate bar's page, or back for the BACK key.
 * Prints the composing text, the bar and the editor after each step; draws target/ime.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeExample {
	@Test
	public void run() throws Exception {
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		print(host, "start");
		String taps = System.getProperty("taps", "").trim();
		for (String token : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			if (token.matches("c\\d+")) {
				host.tapCandidate(Integer.parseInt(token.substring(1)));
			} else if (token.equals("back")) {
				host.back();
			} else {
				host.tap(token);
			}
			print(host, token);
		}
		try (FileOutputStream out = new FileOutputStream("target/ime.png")) {
			host.snapshot().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("keyboard and candidate bar drawn to target/ime.png");
	}

	private static void print(ImeHost host, String step) {
		String bar = host.decInfo().isCandidatesListEmpty() ? "[]" : Arrays.toString(host.page());
		System.out.println(step + (host.popupShown() ? " [popup]" : "") + " | composing: " + host.composing() + " | bar: " + bar + " | editor: " + host.text());
	}
}
