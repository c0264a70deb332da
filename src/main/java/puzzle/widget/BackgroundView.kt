/*
 * Shows an editor background layer: a solid colour painted on this FrameLayout, with a full-size
 * ImageView above it that shows either one picture or a tiled texture decoded from a local file.
 * The BackgroundWidgetModel holds all the state. Each setter changes the model first and then
 * redraws from it, and getWidgetData hands out copies rather than the model itself. The views are
 * built from the model on the first attach, and bind, setLocalImage, setTexture and
 * clearBackground replace the content later. Touches become click, drag and touch-end callbacks on
 * the bound listener.
 */
package puzzle.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import app.media.ImageLoader
import app.widget.BaseEditorView
import app.widget.InteractiveWidget
import app.widget.WidgetHelper
import com.kuxin.pintushouzhang.R
import com.evrovex.puzzle.model.Background
import com.evrovex.puzzle.model.editor.AspectRatio
import com.evrovex.puzzle.model.editor.BackgroundWidgetModel
import com.evrovex.puzzle.model.editor.base.WidgetBaseModel
import editor.EditorDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.google.gson.GsonBuilder
import app.util.ErrorLogger
import app.util.ViewFader
import util.ResourceUtils.getString
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

class BackgroundView : FrameLayout, CoroutineScope, InteractiveWidget {

    constructor(
        context: Context,
        backgroundModel: BackgroundWidgetModel,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        model = backgroundModel
    }

    /**
     * Launched work runs on the main dispatcher under this view's job, so the ImageView is only
     * touched on the UI thread. decodeBitmap suspends, so whether decoding leaves the main thread
     * is up to ImageLoader.
     */
    override val coroutineContext: CoroutineContext
    get() {
        return Dispatchers.Main + job
    }

    override fun bindEventListener(listener: WidgetEventListener) {
        this@BackgroundView.listener = listener
    }

    private var initialized = false
    private var lastRawX = 0f
    private var lastRawY = 0f
    /**
     * Set once in the constructor and then changed in place by every setter.
     */
    private val model: BackgroundWidgetModel
    private var job: Job = Job()
    private var listener: WidgetEventListener? = null
    override fun reset() {
        // Stores the view's current stacking order from ViewFader into the model, so a saved copy
        // keeps its layer position.
        model.zIndex = ViewFader.getZIndex(this)
    }

    override fun getInteractiveState(): Boolean = model.isInteractive

    override fun setInteractiveState(value: Boolean) {
        model.isInteractive = value
    }

    override fun getWidgetData(): WidgetBaseModel {
        // Deep copy of the model through a JSON round trip
        val gson = GsonBuilder().disableHtmlEscaping().create()
        return gson.fromJson(gson.toJson(model), BackgroundWidgetModel::class.java)
    }

    fun hasAspectRatio(): Boolean {
        return model.aspectRatio != null
    }

    /** True in the cleared state: white, with no image or texture. */
    fun isEmpty(): Boolean = model.localImage.isBlank() && Color.parseColor(model.color) == Color.WHITE

    /**
     * Puts the model into exactly the state isEmpty tests for: a blank localImage and white. Both
     * the tiled background and the plain bitmap are dropped, because either one may be showing.
     */
    fun clearBackground() {
        model.bgId = ""
        model.image = ""
        model.localImage = ""
        model.repeat = false
        model.color = "#ffffff"
        setColor(model.color)
        imageView.background = null
        imageView.setImageBitmap(null)
    }

    /**
     * Called only from onAttachedToWindow, and draws whatever the model held at construction.
     */
    fun init() {
        tag = "backgroundView"
        addView(imageView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT))
        setOnClickListener {
            listener?.onWidgetClick(this)
        }
        setColor(model.color)
        // The outer coroutine only picks the mode. With repeat, the decoded bitmap tiles as the
        // ImageView background; otherwise it becomes the image content. A blank path leaves just
        // the colour.
        launch {
            val backgroundImage = model.localImage
            if (!backgroundImage.isBlank()) {
                if (model.repeat) {
                    launch {
                        setTextureBitmap(decodeBitmap(backgroundImage))
                    }
                } else {
                    launch {
                        imageView.setImageBitmap(
                            decodeBitmap(backgroundImage)
                        )
                    }
                }
            }
        }
    }

    /**
     * A null result clears the image content, or in tiled mode gives an empty BitmapDrawable, so a
     * failed load shows the colour alone.
     */
    private suspend fun decodeBitmap(path:String): Bitmap?{
        return ImageLoader.loadBitmapFromLocal(
            context,
            path,
            EditorDefaults.unsetSize
        )
    }
    /**
     * Both image slots are cleared before loading, so switching between tiled and plain mode
     * leaves no stale picture behind. The decode reads the argument's path, which the model now
     * holds too.
     */
    fun bind(backgroundModel: BackgroundWidgetModel) {
        // The model takes the given one's image as well as its colour, and the old image goes.
        model.bgId = backgroundModel.bgId
        model.image = backgroundModel.image
        model.localImage = backgroundModel.localImage
        model.repeat = backgroundModel.repeat
        model.aspectRatio = backgroundModel.aspectRatio
        imageView.background = null
        imageView.setImageBitmap(null)
        setColor(backgroundModel.color)
        launch {
            val backgroundImage = backgroundModel.localImage
            if (!backgroundImage.isBlank()) {
                if (backgroundModel.repeat) {
                    launch {
                        setTextureBitmap(decodeBitmap(backgroundImage))
                    }
                } else {
                    launch {
                        imageView.setImageBitmap(
                            decodeBitmap(backgroundImage)
                        )
                    }
                }
            }
        }
    }
    /**
     * A child drawn above this view's own background colour, so any transparent pixels in the
     * image let that colour show through.
     */
    private val imageView = ImageView(context)
    private var downRawX = 0f
    private var downRawY = 0f
    private var dragging = false
    private val touchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without this flag, a second attach would call addView again for an imageView that
        // already has a parent, which throws.
        if (!initialized) {
            init()
            initialized = true
        }
        (this.parent as? BaseEditorView)?.onEditorReady()
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (this.parent as? BaseEditorView)?.onEditorReady()
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns true for every event, so the rest of the gesture keeps coming here. Because
        // super is not called, taps reach the listener through ACTION_UP below rather than through
        // the OnClickListener set in init.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                lastRawX = downRawX
                lastRawY = downRawY
                listener?.onTouchStart(this)
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging starts once the finger strays more than touchSlop from the down point
                // on either axis, and stays on until ACTION_UP or ACTION_CANCEL.
                if (abs(event.rawX - downRawX) > touchSlop || abs(event.rawY - downRawY) > touchSlop) {
                    dragging = true
                }
                if (dragging) {
                    // Deltas run from the last reported point, not the down point. With slop 8 and
                    // a down at x=100, a move to 105 reports nothing, a move to 112 starts the
                    // drag with dx=12, and a later move to 120 gives dx=8.
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY
                    listener?.onDrag(this, dx, dy)
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    listener?.onDragEnd(this)
                    listener?.onTouchEnd(this)
                } else {
                    listener?.onWidgetClick(this)
                }
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled drag still ends; a cancelled press is no click.
                if (dragging) {
                    listener?.onDragEnd(this)
                    listener?.onTouchEnd(this)
                }
                dragging = false
            }
        }
        return true
    }

    fun setAspectRatio(aspectRatio: AspectRatio?) {
        model.aspectRatio = aspectRatio
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it cannot parse, and by then the
     * model already holds that string.
     */
    fun setColor(color: String) {
        model.color = color
        setBackgroundColor(Color.parseColor(color))
    }

    override fun setEditable(editable: Boolean) {
        WidgetHelper.setEditableDefault(this, editable)
    }

    /**
     * Switches to plain-image mode: the tiled background, bgId and repeat are cleared, while
     * model.image keeps its earlier value.
     */
    fun setLocalImage(localImagePath: String) {
        imageView.background = null
        model.bgId = ""
        model.localImage = localImagePath
        model.repeat = false

        launch {
            imageView.setImageBitmap(
                decodeBitmap(model.localImage)
            )
        }
    }

    /**
     * Switches to tiled mode. A null background blanks the id, the URL and the path. The image
     * content is cleared up front, so if decoding throws, the error is only logged and the colour
     * shows.
     */
    fun setTexture(background: Background?) {
        imageView.setImageBitmap(null)
        model.bgId = background?.id ?: ""
        model.image = background?.bgResUrl ?: ""
        model.localImage = background?.getBackgroundFile(context)?.path ?: ""
        model.repeat = true
        launch {
            try {
                setTextureBitmap(
                    decodeBitmap(model.localImage)
                )
            } catch (e: Exception) {
                ErrorLogger.log(getString(R.string.error_message, e.message ?: ""))
            }
        }
    }

    /**
     * Tiles the bitmap on both axes across the ImageView. setBackgroundDrawable is the older name
     * of setBackground.
     */
    private fun setTextureBitmap(bitmap: Bitmap?) {
        val drawable = BitmapDrawable(resources, bitmap)
        drawable.setDither(true)
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        imageView.setBackgroundDrawable(drawable)
    }

    companion object
}
