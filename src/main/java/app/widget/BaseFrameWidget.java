package app.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import d9.l_2;

import puzzle.widget.WidgetEventListener;

import java.util.LinkedHashMap;
import java.util.Map;

import l9.i0_2;
import l9.p1_2;
import l9.t1_2;
import l9.x0_2;

import u8.g_2;

/**
 * Base for container widgets. Editing starts enabled. childViews keeps insertion order. Each
 * instance creates its own job, which getCoroutineContext combines with x0_2.c() and which
 * onDetachedFromWindow hands to p1_2.a_2.a.
 */
public abstract class BaseFrameWidget extends FrameLayout implements i0_2, EditableWidget {
    public final Point downPoint;
    public final Point upPoint;
    public final Point lastPoint;
    public final Point tempPoint;
    public WidgetEventListener eventListener;
    public Map<Integer, View> childViews;
    public boolean editable;
    public p1_2 job;

    public BaseFrameWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        l_2.f(context, "context");
        downPoint = new Point();
        upPoint = new Point();
        lastPoint = new Point();
        tempPoint = new Point();
        editable = true;
        job = t1_2.b(null, 1, null);
        this.childViews = new LinkedHashMap<>();
    }

    public void onScaleChanged(float scale) {
    }

    public abstract void onEditableChanged(boolean editable);

    @Override // app.widget.EditableWidget
    public void onDrag(float xOffset, float yOffset) {
    }

    @Override // app.widget.EditableWidget
    public void onRelease() {
    }

    @Override // app.widget.InteractiveWidget
    public void reset() {
        WidgetHelper.resetWidget(this);
    }

    public boolean isEditable() {
        return this.editable;
    }

    @Override // app.widget.InteractiveWidget
    public void setEditable(boolean editable) {
        // The flag is stored before the callback runs, so a subclass that reads isEditable()
        // inside onEditableChanged sees the new value.
        this.editable = editable;
        onEditableChanged(editable);
    }

    @Override // app.widget.InteractiveWidget
    public void bindEventListener(WidgetEventListener listener) {
        l_2.f(listener, "listener");
        this.eventListener = listener;
    }

    public final WidgetEventListener getEventListener() {
        return this.eventListener;
    }

    public final void setEventListener(WidgetEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override // app.widget.InteractiveWidget
    public void setInteractiveState(boolean isInteractive) {
        WidgetHelper.applyInteractiveState(this, isInteractive);
    }

    @Override // app.widget.InteractiveWidget
    public boolean getInteractiveState() {
        return WidgetHelper.queryInteractiveState(this);
    }

    @Override // app.widget.InteractiveWidget
    public WidgetBaseModel getWidgetData() {
        return WidgetHelper.queryWidgetData(this);
    }

    @Override // l9.i0_2
    public g_2 getCoroutineContext() {
        // Built fresh on every call from this widget's own job. It is not shared with other
        // widgets.
        return x0_2.c().plus(this.job);
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        // The call is skipped once the job reports it is cancelled, so detaching again does not
        // repeat it.
        if (!job.isCancelled()) {
            p1_2.a_2.a(this.job, null, 1, null);
        }
        // The job is handled before the framework's own detach logic runs.
        super.onDetachedFromWindow();
    }
}
