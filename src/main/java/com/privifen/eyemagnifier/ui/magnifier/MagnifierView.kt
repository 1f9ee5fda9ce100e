/*
 * Draws a bitmap centred in the view at a set scale, with a brightness colour filter, and a
 * draggable circular lens over it. The lens shows the same bitmap enlarged by magnification around
 * the lens centre. updateBounds turns the bitmap size and scale into the on-screen rectangle.
 * onDraw uses that rectangle to draw the base image and to place the enlarged copy so that the
 * image point under the lens centre stays fixed. Setters change scale, magnification or brightness
 * and redraw, and touch events move the lens centre while a drag that started inside the circle is
 * in progress.
 */
package com.privifen.eyemagnifier.ui.magnifier

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MagnifierView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * sourceBitmap keeps the bitmap as given; drawing only uses scaledBitmap, a mutable ARGB_8888
     * copy made in setImage.
     */
    var sourceBitmap: Bitmap? = null
    var scaledBitmap: Bitmap? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var centerX = 0f
    private var centerY = 0f

    /**
     * Lens radius and drag hit area, in pixels. The magnification is enlargement relative to the
     * displayed image and is limited to 1.5..5 by setMagnification.
     */
    private val radius = 150f
    private var magnification = 2.5f

    private var brightness = 0f  // 取值范围 -1.0 ~ 1.0
    private var dragging = false

    /**
     * On-screen rectangle of the scaled image, recomputed whenever the size, image or scale
     * changes.
     */
    private val bounds = RectF()
    private var scale: Float = 1f

    private val colorMatrix = ColorMatrix()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = 8f
        circlePaint.color = Color.WHITE

        shadowPaint.color = Color.argb(80, 0, 0, 0)

        updateColorFilter()
    }

    /**
     * Does nothing until both a bitmap and a laid-out size exist; onSizeChanged calls it again
     * once the view has a size.
     */
    private fun updateBounds() {
        val bmp = scaledBitmap ?: return
        if (width == 0 || height == 0) return

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // The image is not fitted to the view. A 2000x1500 bitmap at scale 0.5 is 1000x750, and in
        // a 1080x1920 view it sits from (40, 585) to (1040, 1335).
        val imgWidth = bmp.width.toFloat() * scale
        val imgHeight = bmp.height.toFloat() * scale

        // 居中显示图片
        val left = (viewWidth - imgWidth) / 2f
        val top = (viewHeight - imgHeight) / 2f

        bounds.set(left, top, left + imgWidth, top + imgHeight)
    }

    private fun updateColorFilter() {
        // Brightness -1..1 becomes an offset of -100..100 added to each of R, G and B on the
        // 0..255 scale; alpha is left unchanged.
        val offset = brightness * 100f

        colorMatrix.reset()
        colorMatrix.set(
            floatArrayOf(
                1f, 0f, 0f, 0f, offset,
                0f, 1f, 0f, 0f, offset,
                0f, 0f, 1f, 0f, offset,
                0f, 0f, 0f, 1f, 0f
            )
        )

        bitmapPaint.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = scaledBitmap ?: return

        val saveCount = canvas.save()

        // With an empty rectangle (scale 0 or no layout yet) the base image is skipped, but the
        // lens may still be drawn.
        if (bounds.width() > 0 && bounds.height() > 0) {
            canvas.drawBitmap(bmp, null, bounds, bitmapPaint)
        }

        canvas.restoreToCount(saveCount)

        // The lens is only drawn when its centre lies within one radius of the image rectangle.
        if (centerX < bounds.left - radius || centerX > bounds.right + radius ||
            centerY < bounds.top - radius || centerY > bounds.bottom + radius
        ) return

        canvas.save()
        val circlePath = Path()
        circlePath.addCircle(centerX, centerY, radius, Path.Direction.CW)
        canvas.clipPath(circlePath)

        // The lens centre converted to a distance from the image's left edge in bitmap pixels:
        // with bounds.left 40, centreX 540 and scale 0.5, this gives 1000.
        val relativeX = (centerX - bounds.left) / scale
        val relativeY = (centerY - bounds.top) / scale

        val magnifiedWidth = bmp.width * scale * magnification
        val magnifiedHeight = bmp.height * scale * magnification

        // Placing the enlarged bitmap this way keeps that bitmap pixel under the centre. At scale
        // 0.5 and magnification 2.5, left = 540 - 1000 * 1.25 = -710, and -710 + 1250 = 540.
        val left = centerX - (relativeX * scale * magnification)
        val top = centerY - (relativeY * scale * magnification)

        val src = null
        val dst = RectF(left, top, left + magnifiedWidth, top + magnifiedHeight)

        // The lens uses the base image's paint, so its brightness filter applies here too.
        canvas.drawBitmap(bmp, src, dst, bitmapPaint)
        canvas.restore()

        // The ring and crosshair are drawn after the clip is restored, so the ring's stroke is not
        // cut at the circle edge.
        canvas.drawCircle(centerX, centerY, radius, circlePaint)

        val crossPaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = 2f
            style = Paint.Style.STROKE
            alpha = 150
        }
        canvas.drawLine(centerX - 20, centerY, centerX + 20, centerY, crossPaint)
        canvas.drawLine(centerX, centerY - 20, centerX, centerY + 20, crossPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            // The lens is recentred on every size change, so its earlier position is lost.
            centerX = w / 2f
            centerY = h / 2f
            updateBounds()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val dx = event.x - centerX
                val dy = event.y - centerY
                // A drag only starts when the press lands inside the lens circle, with a squared
                // distance of at most the squared radius.
                if (dx * dx + dy * dy <= radius * radius) {
                    dragging = true
                    lastTouchX = event.x
                    lastTouchY = event.y
                    // Returning true on the press is what makes the view receive the move events
                    // that follow; presses outside the circle fall through to the default View
                    // handling.
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    // The lens centre jumps to the finger position and is kept inside the view.
                    centerX = event.x.coerceIn(0f, width.toFloat())
                    centerY = event.y.coerceIn(0f, height.toFloat())
                    invalidate()
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
            }
        }
        return super.onTouchEvent(event)
    }

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    fun setImage(bmp: Bitmap) {
        sourceBitmap = bmp
        // Keeping a copy means scaledBitmap and sourceBitmap are separate objects, each of which
        // onDestroy recycles.
        scaledBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true)
        // If the view is not laid out yet, width and height are 0; onSizeChanged then recentres
        // the lens and sets the bounds.
        centerX = width / 2f
        centerY = height / 2f
        updateBounds()
        invalidate()
    }

    fun setMagnification(value: Float) {
        // Values outside 1.5..5 are clamped, so 8 becomes 5.
        magnification = value.coerceIn(1.5f, 5f)
        invalidate()
    }

    fun setScale(newScale: Float) {
        scale = newScale
        updateBounds()
        invalidate()
    }

    fun getMagnification(): Float = magnification

    fun setBrightness(value: Float) {
        // The value is clamped before the filter is rebuilt, so 1.5 is treated as 1.0, an offset
        // of +100.
        brightness = value.coerceIn(-1f, 1f)
        updateColorFilter()
        invalidate()
    }


}
