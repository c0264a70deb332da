/*
 * Base View for editor widgets, following the same contract as the frame-based widget. setEditable
 * stores the flag and then calls the subclass hook onEditableChanged. Reset, interactive state and
 * widget data are delegated to WidgetHelper, while drag, release and scale changes are empty hooks
 * for subclasses. The widget is a coroutine scope on the main dispatcher whose job is cancelled
 * when the view leaves its window. It also carries a separate alpha value, mAlpha, that starts
 * fully opaque.
 */
package app.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.evrovex.puzzle.model.editor.base.WidgetBaseModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.WidgetEventListener;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;

public abstract class BaseViewWidget extends View implements CoroutineScope, EditableWidget {
    public final Point downPoint;
    public final Point upPoint;
    public final Point lastPoint;
    public final Point tempPoint;
    public Job job;
    public Map<Integer, View> childViews;
    public boolean editable;
    public WidgetEventListener eventListener;
    /**
     * This value is separate from View's own alpha, and only its getter and setter touch it here.
     */
    public float mAlpha;

    public BaseViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        downPoint = new Point();
        upPoint = new Point();
        lastPoint = new Point();
        tempPoint = new Point();
        editable = true;
        mAlpha = 1.0f;
        // The job has no parent, so only this view's detach cancels it.
        job = JobKt.Job(null);
        this.childViews = new LinkedHashMap<>();
    }

    // Default-argument variant: bit 2 drops attrs, bit 4 drops defStyle.
    public BaseViewWidget(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 passes attrs as null and defStyle as 0, while mask 0 keeps both
        // arguments.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public final float getMAlpha() {
        return mAlpha;
    }

    public final void setMAlpha(float mAlpha) {
        this.mAlpha = mAlpha;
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
        return editable;
    }

    @Override // app.widget.InteractiveWidget
    public void setEditable(boolean editable) {
        // The flag is set before the hook, so onEditableChanged sees isEditable() already updated.
        this.editable = editable;
        onEditableChanged(editable);
    }

    @Override // app.widget.InteractiveWidget
    public void bindEventListener(WidgetEventListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // A null listener is rejected here, but setEventListener accepts null.
        this.eventListener = listener;
    }

    public final WidgetEventListener getEventListener() {
        return eventListener;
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
    public kotlin.coroutines.CoroutineContext getCoroutineContext() {
        // All coroutines launched in this scope share one job and run on the main dispatcher.
        return Dispatchers.getMain().plus(job);
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        // After the cancel the scope stays cancelled, because the job field is not replaced, even
        // if the view is attached again.
        if (!job.isCancelled()) {
            this.job.cancel(null);
        }
        super.onDetachedFromWindow();
    }
}
