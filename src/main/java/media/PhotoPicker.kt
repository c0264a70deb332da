package media

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.media.UriUtils
import imagepicker.ImageItem
import java.io.File

/**
 * Picks photos with the system's image picker (ACTION_GET_CONTENT for any image type, several at
 * once when more than one is allowed) and hands back their file paths.
 */
object PhotoPicker {
    class Result(val images: ArrayList<ImageItem>?)

    private var requests = 0

    /**
     * Back or an empty answer calls onBack. Fewer usable photos than minCount give an empty
     * result; more than maxCount are cut to maxCount.
     */
    fun pick(
        activity: Activity,
        minCount: Int = 1,
        maxCount: Int,
        needCheckPhotoExist: Boolean,
        onBack: (() -> Unit)?,
        onSuccess: (Result) -> Unit
    ) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        if (maxCount > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "photo_picker_" + requests++, ActivityResultContracts.StartActivityForResult()
        ) { answer ->
            launcher?.unregister()
            val data = answer.data
            if (answer.resultCode != Activity.RESULT_OK || data == null) {
                onBack?.invoke()
                return@register
            }
            val clip = data.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
            val paths = uris.mapNotNull { UriUtils.getPath(activity, it) }
                .filter { !needCheckPhotoExist || File(it).exists() }
                .take(maxCount)
            val items = if (paths.size < minCount) ArrayList() else paths.mapTo(ArrayList()) { ImageItem(it) }
            onSuccess(Result(items))
        }
        launcher.launch(intent)
    }
}
