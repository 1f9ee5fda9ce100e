/*
 * One row of the permission list: an icon, texts and the grant state.
 */
package permissions

import android.graphics.drawable.Drawable

data class PermissionItem(
    val icon: Drawable?,
    val title: String,
    val description: String,
    val granted: Boolean
)
