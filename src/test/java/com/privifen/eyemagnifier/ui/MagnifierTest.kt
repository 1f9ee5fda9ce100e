/*
 * Opens MagnifierActivity with image reading allowed and taps its empty area to start a content
 * picker. The test answers the picker with a small gray PNG served from a content URI, and checks
 * that the magnifier view replaces the empty layout. It sets the scale and brightness bars, draws
 * the view into a bitmap and reads back a pixel inside the lens. Removing the image through the
 * confirm dialog brings the empty layout back. Native graphics mode makes the decoding and drawing
 * real.
 */
package com.privifen.eyemagnifier.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.magnifier.MagnifierActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class MagnifierTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedImageShowsInTheMagnifierAndCanBeRemoved() {
        val activity = Robolectric.buildActivity(MagnifierActivity::class.java).setup().get()
        shadowOf(activity).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Tapping the empty layout starts a picker for a result, and the looper is idled so the
        // start is recorded.
        activity.findViewById<View>(R.id.emptyLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)

        val png = ByteArrayOutputStream().also {
            // The image is 40 × 30, with every pixel set to gray 100 on each channel.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(100, 100, 100)) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://media/external/images/1")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        // Answers the picker with the URI whose PNG bytes were just registered.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))

        val magnifier = activity.findViewById<View>(R.id.magnifierView) as com.privifen.eyemagnifier.ui.magnifier.MagnifierView
        assertEquals(View.VISIBLE, magnifier.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        assertNotNull(magnifier.sourceBitmap)
        // Sets the scale bar's progress to 250.
        activity.findViewById<SeekBar>(R.id.scaleSeekBar).progress = 250
        // Brightness +0.5 lightens each channel by 50, inside the lens too (off its cross hairs).
        activity.findViewById<SeekBar>(R.id.seekBar).progress = 150
        shadowOf(Looper.getMainLooper()).idle()
        // Drawing the view into a bitmap of its own size gives real pixels to read.
        val drawn = Bitmap.createBitmap(magnifier.width, magnifier.height, Bitmap.Config.ARGB_8888)
        magnifier.draw(Canvas(drawn))
        // Gray 100 plus 50 gives 150 on each channel. The point 30 px right of and below the
        // centre is the one the check reads.
        assertEquals(Color.rgb(150, 150, 150), drawn.getPixel(magnifier.width / 2 + 30, magnifier.height / 2 + 30))

        // Removing the image asks for confirmation. After confirming and idling, the empty layout
        // is back and the magnifier is hidden.
        activity.findViewById<View>(R.id.button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, magnifier.visibility)
    }
}
