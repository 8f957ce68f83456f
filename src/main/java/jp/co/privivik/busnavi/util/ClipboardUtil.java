/*
 * Puts a plain-text clip on the system clipboard under the given label.
 */
package jp.co.privivik.busnavi.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static void setText(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces whatever the clipboard held before; the label describes the clip,
        // and the text is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
