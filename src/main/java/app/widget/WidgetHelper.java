/*
 * Static helpers that the base widgets call for reset, interactive state and widget data. As
 * written, the reset and state setters have no effect, queryInteractiveState returns false and
 * queryWidgetData returns null.
 */
package app.widget;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

public final class WidgetHelper {

    public static void resetWidget(InteractiveWidget widget) {
    }

    public static void setEditableDefault(InteractiveWidget widget, boolean editable) {
    }

    public static void applyInteractiveState(InteractiveWidget widget, boolean isInteractive) {
    }

    public static boolean queryInteractiveState(InteractiveWidget widget) {
        return false;
    }

    public static WidgetBaseModel queryWidgetData(InteractiveWidget widget) {
        return null;
    }
}
