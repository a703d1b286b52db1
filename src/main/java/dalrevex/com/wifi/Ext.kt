/*
 * Two small helpers for UI code: an extension that shows a short toast from any Context, and a
 * function that resolves a colour resource through ContextCompat.
 */
package dalrevex.com.wifi

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.widget.Toast

/**
 * Shows msg as a short toast.
 */
fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The colour of a colour resource, on every API level.
 */
fun getColor2(context: Context, @ColorRes id: Int): Int {
    return ContextCompat.getColor(context, id)
}
