package app.media

import android.content.Context
import android.graphics.PointF
import android.os.SystemClock
import android.util.Size
import android.view.ScaleGestureDetector
import util.DensityUtil
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Geometry and gesture rules shared by the editor widgets.
 */
object FeatureFlags {
    /** Degrees within which a rotation snaps to a multiple of 90. */
    private const val SNAP_DEGREES = 5f

    /** Shortest time, in ms, between two list taps that both count. */
    private const val CLICK_INTERVAL = 500L

    private var lastClick = -CLICK_INTERVAL

    /** Click gate of the panels' lists: false for a tap that follows the last counted one too soon. */
    val isEnabled: Boolean
        get() {
            val now = SystemClock.uptimeMillis()
            if (now - lastClick in 0 until CLICK_INTERVAL) return false
            lastClick = now
            return true
        }

    /** Longest press, in ms, that still counts as a tap. */
    private const val TAP_TIME = 300L

    /** The largest width × height of the ratio [ratio] (width / height) that fits in width × height. */
    fun calcSize(width: Int, height: Int, ratio: Float): Size {
        return if (width.toFloat() / height > ratio) {
            Size((height * ratio).toInt(), height)
        } else {
            Size(width, (width / ratio).toInt())
        }
    }

    /** Pinch only: a double tap and drag must not start a scale. */
    fun setupDetector(detector: ScaleGestureDetector) {
        detector.isQuickScaleEnabled = false
    }

    /** The finger's distance from the centre over [distance], the centre-to-corner length at scale 1. */
    fun calcScale(current: PointF, center: PointF, distance: Float): Float {
        return hypot(current.x - center.x, current.y - center.y) / distance
    }

    /** The angle in degrees swept around [center] from [last] to [current], in -180..180. */
    fun calcAngle(center: PointF, last: PointF, current: PointF): Float {
        val from = Math.toDegrees(atan2(last.y - center.y, last.x - center.x).toDouble())
        val to = Math.toDegrees(atan2(current.y - center.y, current.x - center.x).toDouble())
        var delta = (to - from).toFloat()
        if (delta > 180f) delta -= 360f
        if (delta < -180f) delta += 360f
        return delta
    }

    /** Snaps [degree] to the nearest multiple of 90 when it is within a few degrees of it. */
    fun clampDegree(context: Context, degree: Float): Float {
        val right = (degree / 90f).roundToInt() * 90f
        return if (abs(degree - right) <= SNAP_DEGREES) right else degree
    }

    /** [degree] wrapped into 0 until 360. */
    fun normalizeDegree(degree: Float): Float {
        val d = degree % 360f
        return if (d < 0f) d + 360f else d
    }

    /** True while a press is short and has stayed within a few dp of (x0, y0). */
    fun isTap(x0: Float, y0: Float, x1: Float, y1: Float, downTime: Long): Boolean {
        val slop = DensityUtil.dpToPx(5)
        return abs(x1 - x0) < slop && abs(y1 - y0) < slop && System.currentTimeMillis() - downTime < TAP_TIME
    }
}
