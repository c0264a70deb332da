/*
 * Stacks photos vertically in a frame: the first is shown at full height, and each later one is
 * cut to a strip of its height that overlaps the one above by lineOverlap pixels. setPhotos loads
 * each file on the main-dispatcher scope and appends a PhotoItem and a RoundedImageView in the
 * same order. onMeasure sums those heights, and onLayout places child i from photos[i], so the two
 * lists must stay index-aligned. The border and ratio setters request a new layout, while
 * setRadius only updates existing children.
 */
package puzzle.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import app.media.ImageLoader
import app.media.ImageSizeReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import com.makeramen.roundedimageview.RoundedImageView
import scroll.ScrollContainerView
import java.io.File
import kotlin.coroutines.CoroutineContext

class LinesStitchView(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), CoroutineScope {
    private val job = Job()
    override val coroutineContext: CoroutineContext
            get() = Dispatchers.Main + job


    private var outerBorderSize = 0
    private var innerBorderSize = 0

    private var radius = 0f
    /**
     * Pixels each later strip is shortened by and shifted up into the previous photo.
     */
    private var lineOverlap = 1
    /**
     * Assigning this directly does not relayout; updateLinesHeightRatio does.
     */
    var linesHeightRatio = 0.3f

    private val photos = ArrayList<PhotoItem>()

    private fun getScrollView(): ScrollContainerView? {
        // Walks up the ancestors to the nearest ScrollContainerView; null if no ancestor is one.
        var parent: View? = if (parent is View) parent as View else null
        while (parent != null && parent !is ScrollContainerView) {
            parent = if (parent.parent is View) parent.parent as View else null
        }
        return if (parent is ScrollContainerView) {
            parent
        } else null
    }

    fun setOuterBorderSize(size: Int) {
        outerBorderSize = size
        requestLayout()
    }

    fun setInnerBorderSize(size: Int) {
        innerBorderSize = size
        requestLayout()
    }

    fun updateLinesHeightRatio(k: Float) {
        linesHeightRatio = k
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        var hy = outerBorderSize
        photos.forEachIndexed { index, photoItem ->
            var h = photoItem.height
            val view = getChildAt(index)

            // Photos after the first show only a strip of their height and overlap the previous one
            if (0 != index) {
                // Example with ratio 0.3 and height 1000: the strip is 300 - 1 = 299 px.
                h = (h * linesHeightRatio).toInt() - lineOverlap
            }
            view.layout(
                outerBorderSize,
                hy,
                photoItem.width - outerBorderSize,
                hy + h
            )
            // Example with outer 10, inner 4 and heights 1000, 1000: the first view spans 10..1010
            // and the next starts at 10 + 1000 + 4 - 1 = 1013.
            hy += h + innerBorderSize - lineOverlap
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var h = 0f
        photos.forEachIndexed { index, photoItem ->
            var hh = photoItem.height.toFloat()
            if (0 != index) {
                hh *= linesHeightRatio
            }
            h += hh
        }

        // Borders sit between photos and on both outer edges.
        val ih = innerBorderSize * (photos.size - 1)
        val oh = outerBorderSize * 2
        // Same example: 1000 + 300 + 4 + 20 - 2 = 1322.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            (h + ih + oh - (photos.size - 1) * lineOverlap * 2).toInt()
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending loads stop; the job itself stays active for a later setPhotos.
        job.cancelChildren()
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        // Only children that already exist are updated; views added later read radius in
        // setPhotos.
        for (child in children.filterIsInstance(RoundedImageView::class.java)) {
            child.setCornerRadius(this.radius)
        }
    }

    fun setPhotos(paths: ArrayList<String>) {
        launch {
            for (photo in paths) {
                val imageSize = ImageSizeReader.read(File(photo))
                // The parent must already be laid out, since its width fixes every photo's width.
                val pw = (parent as View).width
                // Keeps the aspect ratio, e.g. width 1080 for a 4000x3000 image gives 1080 * 3000
                // / 4000 = 810.
                val phw = (pw.toFloat() * imageSize.height / imageSize.width).toInt()

                val bitmap = ImageLoader.loadBitmapFromLocal(context, photo, Size(pw, phw))
                val item = PhotoItem()
                item.width = pw
                item.height = phw
                item.path = photo
                item.bitmap = bitmap
                // The item is added before its view so indices match in measure and layout.
                this@LinesStitchView.photos.add(item)
                val imageView = RoundedImageView(context)
                imageView.setCornerRadius(radius)
                imageView.setImageBitmap(bitmap)
                addView(
                    imageView,
                    FrameLayout.LayoutParams(item.width, item.height)
                )
            }
            // One layout pass after the whole batch is added.
            requestLayout()
        }
    }

    /**
     * Holds the pixel size that measure and layout read, plus the loaded bitmap.
     */
    class PhotoItem {
        var width = 0
        var height = 0
        var path = ""
        var bitmap: Bitmap? = null
    }
}
