/*
 * Base FrameLayout for editor widgets. setEditable, reset, listener binding, interactive state and
 * widget data come from the InteractiveWidget contract. Drag, release and scale changes are empty
 * hooks that subclasses may override, and the onEditableChanged hook must be implemented. Reset,
 * interactive state and widget data are delegated to WidgetHelper. Coroutines launched in this
 * scope run on the main dispatcher as children of the widget's job.
 */
package app.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.WidgetEventListener;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.CoroutineContext;

/**
 * Base for container widgets. Editing starts enabled. childViews keeps insertion order. Each
 * instance creates its own job, which getCoroutineContext combines with Dispatchers.getMain() and which
 * onDetachedFromWindow hands to Job.cancel.
 */
public abstract class BaseFrameWidget extends FrameLayout implements CoroutineScope, EditableWidget {
    public final Point downPoint;
    public final Point upPoint;
    public final Point lastPoint;
    public final Point tempPoint;
    public WidgetEventListener eventListener;
    public Map<Integer, View> childViews;
    public boolean editable;
    public Job job;

    public BaseFrameWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        downPoint = new Point();
        upPoint = new Point();
        lastPoint = new Point();
        tempPoint = new Point();
        editable = true;
        // The job is created with no parent, so only this widget's own detach cancels it.
        job = JobKt.Job(null);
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
        // Delegates to WidgetHelper with this widget as the argument.
        WidgetHelper.resetWidget(this);
    }

    public boolean isEditable() {
        return this.editable;
    }

    @Override // app.widget.InteractiveWidget
    public void setEditable(boolean editable) {
        // The flag is stored before the hook runs, so isEditable() already returns the new value
        // inside onEditableChanged.
        this.editable = editable;
        onEditableChanged(editable);
    }

    @Override // app.widget.InteractiveWidget
    public void bindEventListener(WidgetEventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Unlike setEventListener, which accepts null, this rejects a null listener with a
        // NullPointerException from the Kotlin null check.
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

    @Override // kotlinx.coroutines.CoroutineScope
    public CoroutineContext getCoroutineContext() {
        // Each call builds a new context from the same job, so every coroutine launched here is
        // cancelled together when that job is cancelled.
        return Dispatchers.getMain().plus(this.job);
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        // The job is not replaced here, so after a detach the scope stays cancelled and coroutines
        // launched in it later are cancelled at once.
        if (!job.isCancelled()) {
            this.job.cancel(null);
        }
        super.onDetachedFromWindow();
    }
}
