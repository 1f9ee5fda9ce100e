/*
 * Turns a URI string into an android.net.Uri by delegating to Uri.parse.
 */
package androidx.navigation

import android.net.Uri

/** Parses navigation URIs; this navigation version has no NavUriUtils of its own. */
object NavUriUtils {
    fun parse(uriString: String): Uri = Uri.parse(uriString)
}
