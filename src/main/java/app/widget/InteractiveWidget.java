/*
 * The contract each editor widget follows: reset, the editable flag, listener binding, interactive
 * state and its data model. Both base widgets delegate reset, interactive state and data to
 * WidgetHelper.
 */
package app.widget;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import puzzle.widget.WidgetEventListener;

public interface InteractiveWidget {

    void reset();

    void setEditable(boolean editable);

    void bindEventListener(WidgetEventListener eventListener);

    void setInteractiveState(boolean isActive);

    boolean getInteractiveState();

    WidgetBaseModel getWidgetData();
}
