/*
 * Reads the length of, and writes, plain text on the system clipboard through the legacy
 * android.text.ClipboardManager; a missing clipboard service or null text gives length 0, and a
 * missing service skips the write.
 */
package com.bribemex.kisslive.nim.common.util.sys;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtil {

	public static final int clipboardTextLength(final Context context) {
		ClipboardManager clipboard;
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence cs = clipboard != null ? clipboard.getText() : null;
		return cs == null ? 0 : cs.length();
	}

	public static final void clipboardCopyText(Context context, CharSequence text) {
		ClipboardManager clipboard;
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setText(text);
		}
	}
}
