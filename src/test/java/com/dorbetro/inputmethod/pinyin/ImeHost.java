/*
 * Builds a PinyinIME service and an activity holding one EditText, then connects them as the
 * platform would: doStartInput with the field's connection, a window token, then showWindow. Every
 * later action is a synthetic MotionEvent dispatched through a window's root view in window
 * coordinates, followed by running the main looper so queued work settles before the caller reads
 * state. Lookups by view scan WindowManagerGlobal's private view list newest first, so a popup
 * above the keyboard wins. The IME's private fields are read by reflection on each call, so
 * callers see the current container, candidate view and decoding info.
 */
package com.dorbetro.inputmethod.pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

/**
 * Does the host's part for the IME as the platform does it: creates the service, starts input on
 * an EditText's connection, gives the window a token and shows it; then touches its views.
 */
public class ImeHost {
	public final PinyinIME ime;
	public final EditText edit;
	/** The completion the editor was last told to commit. */
	public CompletionInfo committedCompletion;

	/**
	 * Steps run in the platform's order: focus the field and its window, create the connection,
	 * start input, give the window a token, show it; idle() then runs layout and posted work.
	 */
	public ImeHost(int inputType, int imeOptions) {
		ime = Robolectric.buildService(PinyinIME.class).create().get();
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The subclass records the completion handed to onCommitCompletion instead of the default
		// handling.
		edit = new EditText(activity) {
			@Override
			public void onCommitCompletion(CompletionInfo completion) {
				committedCompletion = completion;
			}
		};
		activity.setContentView(edit);
		edit.requestFocus();
		ShadowViewRootImpl root = Shadow.extract(edit.getViewRootImpl());
		root.callWindowFocusChanged(true);
		edit.setInputType(inputType);
		edit.setImeOptions(imeOptions);
		EditorInfo info = new EditorInfo();
		// Fills info with the input type and options set just above.
		InputConnection ic = edit.onCreateInputConnection(info);
		// Called by reflection with restarting false.
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
		ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
				ClassParameter.from(IBinder.class, new Binder()));
		ime.showWindow(true);
		idle();
	}

	/** Installs a launcher app with this label on the stand-in device. */
	public static void addLauncherApp(String pkg, String label) {
		// The activity name is the package plus .Main, which appsStartingWithTheInitial expects to
		// be started; each call adds another match for the same launcher intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.nonLocalizedLabel = label;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
	}

	public static void idle() {
		// Runs every task due now on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		// Advances the main looper's clock by millis, running tasks that fall due in that span,
		// which is how holds and delayed windows take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public SkbContainer skbContainer() {
		return ReflectionHelpers.getField(ime, "mSkbContainer");
	}

	public SoftKeyboardView majorView() {
		// The main keyboard view is the first child of alpha_floatable.
		return (SoftKeyboardView) ((ViewGroup) skbContainer().findViewById(R.id.alpha_floatable)).getChildAt(0);
	}

	public SoftKeyboard keyboard() {
		return majorView().getSoftKeyboard();
	}

	public CandidateView candidateView() {
		return ReflectionHelpers.getField(ime, "mCandidateView");
	}

	public PinyinIME.DecodingInfo decInfo() {
		return ReflectionHelpers.getField(ime, "mDecInfo");
	}

	/** The key of the main keyboard whose own label is this one. */
	public SoftKey key(String label) {
		return key(keyboard(), label);
	}

	/** The key showing this label, or else the key whose own label it is. */
	public static SoftKey key(SoftKeyboard skb, String label) {
		// Pass 0 matches the label a key shows now, pass 1 its own mKeyLabel, so a shown label
		// wins when two keys match.
		for (int pass = 0; pass < 2; pass++) {
			for (int row = 0; row < skb.getRowNum(); row++) {
				for (int col = 0; col < skb.getKeyNum(row); col++) {
					SoftKey key = skb.getSoftKey(row, col);
					if (label.equals(0 == pass ? key.getKeyLabel() : key.mKeyLabel)) {
						return key;
					}
				}
			}
		}
		// centre relies on this exception to tell that a label is not on the popup.
		throw new IllegalArgumentException("no key " + label);
	}

	/** Touches the keyboard at (x, y) in container coordinates. */
	public void touch(int action, float x, float y) {
		touchThrough(skbContainer(), SystemClock.uptimeMillis(), action, x, y);
	}

	/**
	 * Touches the window showing the view at (x, y) in the view's coordinates, through the window's
	 * root view as the platform does: a hidden or covered view gets nothing.
	 */
	public static void touchThrough(View view, long time, int action, float x, float y) {
		// Window coordinates are the view's place in its window plus (x, y); the event goes to the
		// root so hit-testing applies, and it is recycled after dispatch.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps each letter, closing the finals popup it opens. */
	public void spell(String letters) {
		// A letter may open a finals popup; back() closes it so the next letter is found on the
		// keyboard.
		for (char c : letters.toCharArray()) {
			tap(String.valueOf(c));
			if (popupShown()) {
				back();
			}
		}
	}

	public boolean popupShown() {
		return ReflectionHelpers.getField(skbContainer(), "mPopupSkbShow");
	}

	/** The centre of the key with this label in container coordinates: on the popup while it shows one. */
	public float[] centre(String label) {
		int x = 0;
		int y = 0;
		SoftKeyboard skb = keyboard();
		// A label found on the popup is offset by mPopupX/Y plus the popup's padding, e.g. popup
		// at (40, 200), padding 4, key 0..60 by 0..50 gives (74, 229); otherwise the keyboard key
		// is used with offset 0.
		if (popupShown()) {
			SoftKeyboardView popup = ReflectionHelpers.getField(skbContainer(), "mPopupSkbView");
			try {
				key(popup.getSoftKeyboard(), label);
				skb = popup.getSoftKeyboard();
				x = (Integer) ReflectionHelpers.getField(skbContainer(), "mPopupX") + popup.getPaddingLeft();
				y = (Integer) ReflectionHelpers.getField(skbContainer(), "mPopupY") + popup.getPaddingTop();
			} catch (IllegalArgumentException notOnPopup) {
				skb = keyboard();
			}
		}
		SoftKey key = key(skb, label);
		return new float[] { x + (key.mLeft + key.mRight) / 2f, y + (key.mTop + key.mBottom) / 2f };
	}

	public void tap(String label) {
		float[] c = centre(label);
		tapAt(c[0], c[1]);
	}

	/** Swipes from the key's centre by (dx, dy). */
	public void swipe(String label, float dx, float dy) {
		float[] c = centre(label);
		slide(c[0], c[1], c[0] + dx, c[1] + dy);
	}

	/** Slides across the keys with these labels, each looked up as the finger reaches it. */
	public void slideKeys(String... labels) {
		// Each label is looked up while the finger is down, so a popup that opens mid-slide is
		// used for the labels after it.
		float[] c = centre(labels[0]);
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		for (int i = 1; i < labels.length; i++) {
			c = centre(labels[i]);
			touch(MotionEvent.ACTION_MOVE, c[0], c[1]);
		}
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
		idle();
	}

	public void hold(String label, long millis) {
		float[] c = centre(label);
		// The clock advances millis between down and up, so time-based behaviour of a held key
		// fires.
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		idleFor(millis);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
		idle();
	}

	/** The root views of every window shown, popups included. */
	public static List<View> windows() {
		// Newest window last; callers scan from the end.
		return ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
	}

	/** Clicks the shown view with this text or description in the newest window holding one. */
	public void click(String text) {
		List<View> roots = windows();
		// Newest window first; the first matching view that is shown is tapped, and a match on
		// content description counts too.
		for (int i = roots.size() - 1; i >= 0; i--) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			roots.get(i).findViewsWithText(found, text,
					View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			for (View view : found) {
				if (view.isShown()) {
					touchView(view, view.getWidth() / 2f);
					return;
				}
			}
		}
		throw new IllegalArgumentException("nothing shown says " + text);
	}

	/** Taps a view at x, halfway down; windows opened after a delay have opened afterwards. */
	public static void touchView(View view, float x) {
		// Down and up 50 ms apart, then 300 ms of looper time so windows opened after a delay are
		// showing before return.
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		touchThrough(view, now, MotionEvent.ACTION_DOWN, x, y);
		touchThrough(view, now + 50, MotionEvent.ACTION_UP, x, y);
		idleFor(300);
	}

	/** Fills the shown text field with this id (a name in R.id). */
	public void type(String id, String text) {
		// The id is looked up by name in R.id, which throws when no such field exists.
		int viewId = ReflectionHelpers.getStaticField(R.id.class, id);
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View field = roots.get(i).findViewById(viewId);
			if (null != field && field.isShown()) {
				((android.widget.TextView) field).setText(text);
				return;
			}
		}
		throw new IllegalStateException("no " + id + " shown");
	}

	/** Taps the shown seek bar at percent of its track. */
	public void seek(int percent) {
		// Track excludes padding: 50 % on a 220 px bar with 10 px each side touches x = 10 +
		// 200*50/100 = 110.
		for (View root : windows()) {
			View bar = root.findViewById(R.id.seekBar1);
			if (null != bar && bar.isShown()) {
				int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
				touchView(bar, bar.getPaddingLeft() + track * percent / 100f);
				return;
			}
		}
		throw new IllegalStateException("no seek bar shown");
	}

	/** Taps the head key's button, holding it for millis. */
	public void tapHeadKey(long millis) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View button = roots.get(i).findViewById(R.id.HeadButton);
			if (null != button && button.isShown()) {
				// Down and up at (1, 1) inside the button, millis apart; 300 ms more lets a window
				// it opens appear.
				touchThrough(button, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1);
				idleFor(millis);
				touchThrough(button, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1);
				idleFor(300);
				return;
			}
		}
		throw new IllegalStateException("no head key shown");
	}

	public void back() {
		// BACK goes straight to onKeyDown, not through a view, and no key up follows.
		ime.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		idle();
	}

	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Moves from the start point through each further point, in container coordinates. */
	public void slide(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// xy holds pairs: each pair after the first becomes a MOVE and the last pair is also the
		// UP point, so a single pair is a tap.
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle();
	}

	/** Draws the candidate bar, which lays out its page and gives its items their places. */
	private CandidateView drawCandidates() {
		CandidateView view = candidateView();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return view;
	}

	/** Taps item i of the candidate bar's page. */
	public void tapCandidate(int i) {
		CandidateView view = drawCandidates();
		// Rect i is the hit area of page item i in the view's coordinates; down and up land on its
		// centre at the same instant.
		List<RectF> rects = ReflectionHelpers.getField(view, "mCandRects");
		RectF r = rects.get(i);
		long now = SystemClock.uptimeMillis();
		touchThrough(view, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touchThrough(view, now, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle();
	}

	/** The items on the candidate bar's page in its order: lower line, then options and upper line. */
	public String[] page() {
		CandidateView view = drawCandidates();
		Object page = ReflectionHelpers.getField(view, "mCandidatePage");
		// Read after drawing, so each index matches what tapCandidate hits.
		int num = ReflectionHelpers.callInstanceMethod(page, "getCandNum");
		String[] items = new String[num];
		for (int i = 0; i < num; i++) {
			items[i] = ReflectionHelpers.callInstanceMethod(page, "getString", ClassParameter.from(int.class, i));
		}
		return items;
	}

	public String text() {
		return edit.getText().toString();
	}

	public String composing() {
		Editable text = edit.getText();
		// With no composing span start is -1 and the result is empty.
		int start = BaseInputConnection.getComposingSpanStart(text);
		int end = BaseInputConnection.getComposingSpanEnd(text);
		return start < 0 ? "" : text.subSequence(start, end).toString();
	}

	/** Whether the candidate bar shows in the IME window. */
	public boolean barShown() {
		// False while the view or any ancestor is not visible or the view is not attached.
		return candidateView().isShown();
	}

	/** Draws the IME window as the user sees it: the candidate bar over the keyboard. */
	public Bitmap snapshot() {
		// Draws the decor view of the IME's window at its current size into a new bitmap.
		View decor = ime.getWindow().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}
}
