/*
 * Runs the IME as a scripted session rather than a check: it installs launcher apps from the apps
 * property, builds one host, then replays the taps property token by token. After each token it
 * prints the state, then drains and prints every activity start the application recorded, keeping
 * the last start that names a component so a later open token can build that activity. Once an
 * activity is opened, its listView1 entries are printed after every later step. The run ends by
 * writing a PNG of the IME window.
 */
package com.dorbetro.inputmethod.pinyin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.dorbetro.inputmethod.pinyin.url.sql.AppEntry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: hosts the IME as the platform does and taps what -Dtaps names, one token a step:
 * a key's label (q..z, 删除, 空格, 回车, 中, 符; a finals popup's key while it shows that label),
 * up:L, down:L, left:L, right:L to swipe key L, hold:L to hold it 600 ms, slide:L1,L2,.. to slide
 * across keys, cN for item N of the candidate bar's page, click:TEXT for a popup's button or symbol,
 * seek:N to tap the height bar at N %, head for the head key, back for the BACK key, open to start
 * the activity the IME last launched, type:ID=TEXT to fill the shown field with that id.
 * -Dapps="微信,地图" installs launcher apps with those labels first.
 * Prints the composing text, the bar (while the window shows it), the editor and the activities
 * started after each step; draws the IME window to target/ime.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeExample {
	@Test
	public void run() throws Exception {
		// Labels get packages com.example.app1, app2, … in their order; an empty property installs
		// none.
		String apps = System.getProperty("apps", "").trim();
		String[] labels = apps.isEmpty() ? new String[0] : apps.split(",");
		for (int i = 0; i < labels.length; i++) {
			ImeHost.addLauncherApp("com.example.app" + (i + 1), labels[i]);
		}
		ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
		print(host, "start");
		String taps = System.getProperty("taps", "").trim();
		Activity opened = null;
		Intent started = null;
		// An empty property gives no tokens, since splitting an empty string would give one empty
		// token.
		for (String token : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			// Text after the first colon, or the whole token when it has none, because indexOf
			// returns -1 and substring(0) keeps all.
			String arg = token.substring(token.indexOf(':') + 1);
			// Forms are tested in this order; anything else is taken as a key label and tapped.
			if (token.matches("c\\d+")) {
				host.tapCandidate(Integer.parseInt(token.substring(1)));
			} else if (token.equals("back")) {
				host.back();
			} else if (token.equals("head")) {
				host.tapHeadKey(50);
			} else if (token.startsWith("click:")) {
				host.click(arg);
			} else if (token.equals("open")) {
				// Needs an earlier step to have started an activity with a component; that intent
				// also becomes the new activity's intent.
				opened = Robolectric.buildActivity(
						Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
				ImeHost.idle();
				System.out.println("opened " + started.getComponent().getShortClassName()
						+ (null == ShadowToast.getTextOfLatestToast() ? "" : ", toast: " + ShadowToast.getTextOfLatestToast()));
			} else if (token.startsWith("type:")) {
				// Splits at the first '=', so TEXT may itself contain '='.
				host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (token.startsWith("seek:")) {
				host.seek(Integer.parseInt(arg));
			} else if (token.startsWith("hold:")) {
				host.hold(arg, 600);
			} else if (token.startsWith("slide:")) {
				host.slideKeys(arg.split(","));
			} else if (token.matches("(up|down|left|right):.+")) {
				SoftKey key = host.key(arg);
				// up and left give -1, down and right +1, found by indexOf in the string "up
				// left".
				int dir = "up left".indexOf(token.substring(0, token.indexOf(':'))) >= 0 ? -1 : 1;
				boolean vertical = token.startsWith("up") || token.startsWith("down");
				// The swipe runs 45 % of the key's width or height from its centre, e.g. up on a
				// 100 px tall key moves -45 px in y.
				host.swipe(arg, vertical ? 0 : dir * key.width() * 0.45f, vertical ? dir * key.height() * 0.45f : 0);
			} else {
				host.tap(token);
			}
			print(host, token);
			// Drains every start recorded during the step; a start without a component prints its
			// action and data and leaves started unchanged.
			for (Intent next; null != (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());) {
				started = null != next.getComponent() ? next : started;
				System.out.println("    started: " + (null != next.getComponent()
						? next.getComponent().flattenToShortString() : next.getAction() + " " + next.getData()));
			}
			if (null != opened && null != opened.findViewById(R.id.listView1)) {
				ListView list = opened.findViewById(R.id.listView1);
				StringBuilder items = new StringBuilder();
				for (int i = 0; i < list.getCount(); i++) {
					AppEntry entry = (AppEntry) list.getItemAtPosition(i);
					// Any flagShow other than 1 is marked hidden.
					items.append(i > 0 ? ", " : "").append(entry.name).append(" -> ").append(entry.arg1)
							.append(1 == entry.flagShow ? "" : " (hidden)");
				}
				System.out.println("    url list: [" + items + "]");
			}
		}
		// target/ must already exist; FileOutputStream creates no directories.
		try (FileOutputStream out = new FileOutputStream("target/ime.png")) {
			host.snapshot().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("IME window drawn to target/ime.png");
	}

	/**
	 * One line a step: popup marker, composing text, bar page or hidden or [], editor text, and
	 * layout (type 0 is qwerty, any other compact) with the container height.
	 */
	private static void print(ImeHost host, String step) {
		SoftKeyboard skb = host.keyboard();
		String keyboard = (skb.getSkbType() == 0 ? "qwerty " : "compact ") + host.skbContainer().getHeight() + "px";
		String bar = !host.barShown() ? "hidden"
				: host.decInfo().isCandidatesListEmpty() ? "[]" : Arrays.toString(host.page());
		System.out.println(step + (host.popupShown() ? " [popup]" : "") + " | composing: " + host.composing() + " | bar: " + bar + " | editor: " + host.text()
				+ " | " + keyboard);
	}
}
