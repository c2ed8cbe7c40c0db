/*
 * Draws a ring-shaped progress indicator: a full background circle, an arc over it running
 * clockwise from the top for the completed share, and the whole percentage in the centre. The
 * public properties max and progress clamp their values and call invalidate, so onDraw reads them
 * on the next frame. All paints and the bounds rectangle are created once and reused on every
 * draw.
 */
package com.dornetec.resplash.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A circular progress ring with the percentage in its middle, for a running video download.
 * [progress] runs from 0 to [max]; setting it redraws the ring.
 */
class DonutProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var max: Int = 100
        set(value) {
            // Kept at least 1 so the divisions by max in onDraw never divide by zero.
            field = value.coerceAtLeast(1)
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            // Clamped against max as it stands at the time of setting; for example, 150 with max
            // 100 becomes 100.
            field = value.coerceIn(0, max)
            invalidate()
        }

    /**
     * 4 dp converted to pixels, shared by both ring paints.
     */
    private val strokeWidth = 4 * resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@DonutProgress.strokeWidth
        color = Color.parseColor("#66FFFFFF")
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@DonutProgress.strokeWidth
        // Round caps give the ends of the progress arc a rounded shape.
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF4081")
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // Sized in sp so the label follows the user's font scale.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the ring inside the padded area.
        val inset = strokeWidth / 2
        bounds.set(
            paddingLeft + inset,
            paddingTop + inset,
            width - paddingRight - inset,
            height - paddingBottom - inset
        )
        canvas.drawOval(bounds, trackPaint)
        // A start angle of -90 is the top of the circle, and the sweep is computed in float:
        // progress 30 of max 60 sweeps 180 degrees.
        canvas.drawArc(bounds, -90f, 360f * progress / max, false, progressPaint)
        // ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down just enough to centre the glyphs vertically on the ring.
        val baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        // Integer division truncates, so progress 1 of max 3 shows 33%.
        canvas.drawText("${progress * 100 / max}%", bounds.centerX(), baseline, textPaint)
    }
}
