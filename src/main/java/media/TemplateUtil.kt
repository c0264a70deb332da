package media

import com.evrovex.puzzle.model.editor.PhotoFrameWidgetModel
import com.evrovex.puzzle.model.editor.TemplateModel
import org.json.JSONObject

/**
 * Reads what the template puzzle needs from the editor's arguments and from a template.
 */
object TemplateUtil {
    /** The template id of arguments such as {"templateData":{"templateId":"t1"}}. */
    fun idOf(arguments: String): String =
        JSONObject(arguments).getJSONObject("templateData").getString("templateId")

    /** How many photos the template takes: one per photo frame. */
    fun maxCountOf(template: TemplateModel): Int = template.data.count { it is PhotoFrameWidgetModel }
}
