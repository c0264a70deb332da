/*
 * Adds drag-offset and release callbacks to InteractiveWidget, and both base widgets leave them as
 * empty hooks.
 */
package app.widget;

public interface EditableWidget extends InteractiveWidget {

    void onDrag(float xOffset, float yOffset);

    void onRelease();
}
