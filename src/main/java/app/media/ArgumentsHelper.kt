package app.media

import org.json.JSONObject

/**
 * Builds the editor's arguments JSON, the form the Flutter pages hand over.
 */
object ArgumentsHelper {
    /** {"templateData":{"templateId":id}}: opens a template puzzle on that template. */
    fun templateArguments(templateId: String): String =
        JSONObject().put("templateData", JSONObject().put("templateId", templateId)).toString()
}
