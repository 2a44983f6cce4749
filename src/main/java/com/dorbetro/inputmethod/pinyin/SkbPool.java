/*
 * Builds SoftKeyboard objects from keyboard XML resources and caches them under a caller-chosen
 * id, so each is parsed once per process. getSoftKeyboard checks the cache and parses on a miss.
 * It then lays the keys out again only when the requested pixel size differs from the last one.
 * Parsing is one forward pass over start tags that keeps the current keyboard, the running x
 * offset in the current row and the last toggle key. Rows, keys and toggle states attach to
 * whichever of these came before them.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads each keyboard XML once and keeps it, fitted to the size last asked for.
 *
 * A keyboard file holds a keyboard element (type, sticky, default key width and popup) with
 * row elements (start: left offset) of key elements (code, label, above, below, width,
 * type, repeat, balloon, popup). A toggle_key element takes the same attributes and holds toggle
 * elements (state: a string resource holding the state id, code, label).
 * Widths and offsets are fractions of the keyboard width.
 */
public class SkbPool {
	private static SkbPool sInstance;

	/**
	 * Keyed by cacheId rather than xmlId, so one XML file may be cached under several ids, each
	 * with its own size.
	 */
	private final HashMap<Integer, SoftKeyboard> mSoftKeyboards = new HashMap<Integer, SoftKeyboard>();

	public static SkbPool getInstance() {
		if (null == sInstance) {
			sInstance = new SkbPool();
		}
		return sInstance;
	}

	public SoftKeyboard getSoftKeyboard(int cacheId, int xmlId, int width, int height, Context context) {
		SoftKeyboard skb = mSoftKeyboards.get(cacheId);
		if (null == skb) {
			skb = loadKeyboard(xmlId, context);
			// A file without a keyboard element yields null. Nothing is cached in that case, so
			// the next call parses the file again.
			if (null == skb) {
				return null;
			}
			mSoftKeyboards.put(cacheId, skb);
		}
		// The cached keyboard object is shared, so resizing it here changes the key positions seen
		// by every holder of it.
		if (skb.getSkbCoreWidth() != width || skb.getSkbCoreHeight() != height) {
			skb.setSkbCoreSize(width, height);
		}
		return skb;
	}

	private SoftKeyboard loadKeyboard(int xmlId, Context context) {
		Resources res = context.getResources();
		XmlResourceParser xml = res.getXml(xmlId);
		SoftKeyboard skb = null;
		SoftKeyToggle toggleKey = null;
		float defaultWidth = 0;
		int defaultPopup = 0;
		float x = 0;
		try {
			int event;
			while ((event = xml.next()) != XmlPullParser.END_DOCUMENT) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = xml.getName();
				if ("keyboard".equals(tag)) {
					skb = new SoftKeyboard(xml.getAttributeIntValue(null, "type", 0),
							xml.getAttributeBooleanValue(null, "sticky", true));
					defaultWidth = xml.getAttributeFloatValue(null, "width", 0.1f);
					defaultPopup = xml.getAttributeResourceValue(null, "popup", 0);
				} else if ("row".equals(tag)) {
					skb.addRow();
					// Each row restarts the running x at its start attribute, and the row's keys
					// are then placed side by side from there.
					x = xml.getAttributeFloatValue(null, "start", 0);
				} else if ("key".equals(tag) || "toggle_key".equals(tag)) {
					SoftKey key = "key".equals(tag) ? new SoftKey() : new SoftKeyToggle();
					String label = xml.getAttributeValue(null, "label");
					// Without a code attribute, a single lower-case letter label supplies the key
					// code, so label "a" gives KEYCODE_A. Any other label defaults to 0.
					int code = xml.getAttributeIntValue(null, "code", letterCode(label));
					key.setKeyAttribute(code, xml.getAttributeValue(null, "above"), label,
							xml.getAttributeValue(null, "below"), xml.getAttributeBooleanValue(null, "repeat", false),
							xml.getAttributeBooleanValue(null, "balloon", true));
					key.mKeyType = xml.getAttributeIntValue(null, "type", 0);
					// Keys without their own popup fall back to the keyboard's default popup
					// resource.
					key.mPopupResId = xml.getAttributeResourceValue(null, "popup", defaultPopup);
					key.mLeftF = x;
					key.mWidthF = xml.getAttributeFloatValue(null, "width", defaultWidth);
					// The next key starts where this one ends. With start 0.05 and widths of 0.1,
					// keys begin at 0.05, 0.15 and 0.25.
					x += key.mWidthF;
					skb.addKey(key);
					if (key instanceof SoftKeyToggle) {
						toggleKey = (SoftKeyToggle) key;
					}
				} else if ("toggle".equals(tag)) {
					// The state attribute names a string resource whose text is parsed as the
					// integer id, so non-numeric text throws NumberFormatException.
					int stateId = Integer.parseInt(res.getString(xml.getAttributeResourceValue(null, "state", 0)));
					String label = xml.getAttributeValue(null, "label");
					// A toggle without a code attribute keeps the owning key's own code.
					toggleKey.addToggleState(stateId, xml.getAttributeIntValue(null, "code", toggleKey.mKeyCode), label);
				}
			}
		} catch (XmlPullParserException | IOException e) {
			// Read failures surface as an unchecked exception that carries the resource id in hex.
			throw new IllegalStateException("cannot read keyboard " + Integer.toHexString(xmlId), e);
		} finally {
			// Closing in finally releases the parser on both success and failure.
			xml.close();
		}
		return skb;
	}

	private static int letterCode(String label) {
		if (null != label && label.length() == 1 && label.charAt(0) >= 'a' && label.charAt(0) <= 'z') {
			// KeyEvent's codes for a..z are consecutive, so 'c' gives KEYCODE_A + 2.
			return label.charAt(0) - 'a' + KeyEvent.KEYCODE_A;
		}
		return 0;
	}
}
