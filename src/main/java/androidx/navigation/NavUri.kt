package androidx.navigation

import android.net.Uri

/**
 * Parses [uriString] into a [Uri] through [NavUriUtils].
 */
fun NavUri(uriString: String): Uri = NavUriUtils.parse(uriString)
