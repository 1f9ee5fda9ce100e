/*
 * Draws a drug list as black text on a white bitmap, encodes it as PNG, and serves it from a
 * content URI. The image is fed to RaldeRiaFragment through its gallery button, as a picker
 * result. Pressing recognize reads the lines, and the tests follow them into the on-screen list,
 * text-to-speech, the saved history, the clipboard and the account store. Native graphics mode is
 * on, so the drawing and encoding produce real pixels. The first test also draws a line that is
 * not one of the kept lines, and checks that it is neither shown nor kept.
 */
package com.privifen.eyemagnifier.ui

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ralderia.DrugAccountStore
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.host
import com.privifen.eyemagnifier.ui.ralderia.DrugHistoryActivity
import com.privifen.eyemagnifier.ui.ralderia.RaldeRiaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrugReaderTest {

    /**
     * These three lines must come through recognition in this order.
     */
    private val kept = listOf("阿莫西林, 每日三次", "板蓝根, 每日两次", "感冒灵, 饭后服用")

    /**
     * Runs every task posted to the main looper, such as image loading or recognition results,
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A photographed drug list: black text on white, in a Chinese font of this machine. */
    private fun drawList(vararg lines: String): ByteArray {
        // The image is 1000 px wide and 110 px tall per line, plus 60. The baselines fall at 110,
        // 220 and so on, which leaves 60 px below the last line. With no lines the result is a
        // blank 1000 × 60 white image.
        val bitmap = Bitmap.createBitmap(1000, 110 * lines.size + 60, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 64f
            // The typeface is loaded from a fixed path, so the drawn text depends on that font
            // file being present on the machine.
            typeface = Typeface.createFromFile("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc")
        }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 40f, 110f * (i + 1), paint) }
        // Encodes the bitmap as PNG bytes, ready to be served as the picked image.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** Picks the image from the gallery, as a user would. */
    private fun pick(fragment: RaldeRiaFragment, uri: Uri) {
        val activity = fragment.requireActivity()
        // The gallery button starts a picker for a result, and the shadow records it instead of
        // opening anything.
        fragment.binding!!.galleryButton.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Answers that same picker intent with RESULT_OK and the image URI, and then idles so the
        // image load that follows is finished.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** Opens the reader with the gallery allowed and picks the image. */
    private fun pickFromGallery(png: ByteArray): RaldeRiaFragment {
        val fragment = host(RaldeRiaFragment())
        // The speech engine reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Permission to read images is granted before the pick.
        shadowOf(fragment.requireActivity()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val uri = Uri.parse("content://media/external/images/7")
        // The content resolver returns these PNG bytes when the fragment opens this URI.
        shadowOf(fragment.requireActivity().contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        pick(fragment, uri)
        return fragment
    }

    /** Picks the image from the gallery and presses recognize, as a user would. */
    private fun readFromGallery(png: ByteArray): RaldeRiaFragment {
        val fragment = pickFromGallery(png)
        // Pressing recognize starts the reading, and idling lets its result reach the views.
        fragment.binding!!.recognizeButton.performClick()
        idle()
        return fragment
    }

    /**
     * Returns the last text passed to speak on the most recent TextToSpeech instance, or null if
     * nothing was spoken.
     */
    private fun spoken(): String? = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    @Test
    fun recognisedLinesAreShownSpokenAndKeptInTheHistory() {
        // The extra line is drawn between the second and third kept lines, yet the list must
        // contain the kept lines only.
        val fragment = readFromGallery(drawList(kept[0], kept[1], "退款, 已退回", kept[2]))
        val b = fragment.binding!!
        assertEquals(kept[0], b.currentItemText.text.toString())
        assertEquals(kept[1], b.nextItemText1.text.toString())
        assertEquals(kept[2], b.nextItemText2.text.toString())
        // With three items, two follow the current one, so the third next-item slot is hidden.
        assertEquals(View.GONE, b.nextItemText3.visibility)
        // The first item is spoken as soon as recognition finishes, without any button press.
        assertEquals(kept[0], spoken())

        b.nextButton.performClick()
        assertEquals(kept[1], b.currentItemText.text.toString())
        // Tapping a following item speaks that item, which here is kept[2] while kept[1] is
        // current.
        b.nextItemText1.performClick()
        assertEquals(kept[2], spoken())
        b.prevButton.performClick()
        b.playPauseButton.performClick()
        assertEquals(kept[0], spoken())

        b.speedMediumButton.performClick()
        // The speech rate is read by reflection from the mParams bundle that TextToSpeech keeps.
        // The medium speed sets it to 150.
        val params = ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE))
        // The chosen speed button takes the primary blue text colour, and the others do not.
        val blue = ContextCompat.getColor(fragment.requireContext(), R.color.primary_blue)
        assertEquals(blue, b.speedMediumButton.currentTextColor)
        assertTrue(b.speedNormalButton.currentTextColor != blue)

        // A separate history screen opens on the same stored records, with the first kept line as
        // its title.
        val history = Robolectric.buildActivity(DrugHistoryActivity::class.java).setup().get()
        val row = history.binding.rvRecords.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }.getChildAt(0)
        assertEquals(kept[0], row.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The view button copies the stored lines, joined by newlines, to the clipboard. Since
        // only the kept lines appear, the extra line was never stored either.
        row.findViewById<View>(R.id.btnView).performClick()
        val clipboard = history.getSystemService(ClipboardManager::class.java)
        assertEquals(kept.joinToString("\n"), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theReadingControlsSizeTheTextSetTheRateSaveAndFollowTheList() {
        val fragment = readFromGallery(drawList(*kept.toTypedArray()))
        val b = fragment.binding!!
        // The full recognized text is the kept lines joined by newlines.
        assertEquals(kept.joinToString("\n"), b.tvRecognizedText.text.toString())
        // 33 and 66 are one third and two thirds of 100, rounded down, for the first and second of
        // three items.
        assertEquals(33, b.progressBar.progress)
        b.nextButton.performClick()
        assertEquals(66, b.progressBar.progress)
        b.prevButton.performClick()
        assertEquals(33, b.progressBar.progress)

        b.btnFontSize.performClick()
        // textSize is in pixels, and dividing by scaledDensity gives sp. The first press gives 26
        // sp, and the button then names the normal size. The second press gives 22 sp and names
        // the large size, so the label names what the next press will choose.
        assertEquals(26f, b.tvRecognizedText.textSize / b.root.resources.displayMetrics.scaledDensity)
        assertEquals(fragment.getString(R.string.ralde_ria_font_normal), b.btnFontSize.text.toString())
        b.btnFontSize.performClick()
        assertEquals(22f, b.tvRecognizedText.textSize / b.root.resources.displayMetrics.scaledDensity)
        assertEquals(fragment.getString(R.string.ralde_ria_font_large), b.btnFontSize.text.toString())

        // The slow speed chip sets the rate to 80.
        b.chipSpeedSlow.performClick()
        val params = ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE))

        // Saving writes a single entry to the account store, named by the part of kept[0] before
        // its comma.
        b.btnSaveToAccount.performClick()
        assertEquals(listOf("阿莫西林"), DrugAccountStore.loadAll().map { it.name })
    }

    @Test
    fun aMissingImageKeepsThePreviewAndLeavingDuringRecognitionEndsQuietly() {
        // The image is picked but not yet recognized, so the preview shows it.
        val fragment = pickFromGallery(drawList(*kept.toTypedArray()))
        val shown = fragment.binding!!.previewImage.drawable
        // A file URI that points nowhere fails to load. assertSame then checks that the preview
        // keeps the very same drawable object.
        pick(fragment, Uri.fromFile(File("/nonexistent/list.png")))
        assertSame(shown, fragment.binding!!.previewImage.drawable)

        // Recognition starts and the fragment is removed synchronously with commitNow before the
        // looper is idled, so the result can only arrive after the view is gone.
        fragment.binding!!.recognizeButton.performClick()
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        // The result arrives once the view is gone, and nothing throws.
        idle()
    }

    @Test
    fun anImageWithoutTextShowsTheEmptyLabelAndSavesNothing() {
        // With no lines drawn, the blank image has nothing to recognize.
        val fragment = readFromGallery(drawList())
        // An empty result shows the cleared label in the current slot and hides the following
        // items.
        assertEquals(fragment.getString(R.string.drug_record_cleared_label), fragment.binding!!.currentItemText.text.toString())
        assertEquals(View.GONE, fragment.binding!!.nextItemText1.visibility)
        // Saving an empty result leaves the account store empty.
        fragment.binding!!.btnSaveToAccount.performClick()
        assertTrue(DrugAccountStore.loadAll().isEmpty())
    }
}
