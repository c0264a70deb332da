/*
 * Bundles what one editor button needs: an icon resource id, an int location, an edit action, a
 * mutable visibility int and a Region. The icon bitmap is decoded from the resources on the first
 * getBitmap call, and the same bitmap is returned afterwards. size reports its width, so calling
 * size also triggers that decode. Location holds four distinct int constants, 1 to 4, reachable
 * statically or through its getters.
 */
package com.evrovex.puzzle.model.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;

import editor.EditorDefaults;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class FrameButton {
    private final int location;
    private final EditorDefaults.EditAction action;
    private final int icon;
    private int visibility;
    /**
     * Kotlin's lazy uses synchronized initialization by default, so concurrent first calls still
     * decode only once.
     */
    private final Lazy bitmapLazy;
    private final Resources resource;
    /**
     * Final and created empty in the constructor, so any shape has to be set on this same Region
     * in place.
     */
    private final Region region;

    public final EditorDefaults.EditAction getAction() {
        return this.action;
    }

    public final Bitmap getBitmap() {
        return (Bitmap) this.bitmapLazy.getValue();
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getLocation() {
        return this.location;
    }

    public final Region getRegion() {
        return this.region;
    }

    public final Resources getResource() {
        return this.resource;
    }

    public final int getVisibility() {
        return this.visibility;
    }

    public final void setVisibility(final int visibility) {
        this.visibility = visibility;
    }

    public FrameButton(final Resources resource, final int icon, final int location, final EditorDefaults.EditAction action) {
        super();
        this.resource = resource;
        this.icon = icon;
        this.location = location;
        this.action = action;
        this.region = new Region();
        this.bitmapLazy = LazyKt.lazy(new Function0<Bitmap>() {
            @Override
            public final Bitmap invoke() {
                // Captures the constructor's parameters rather than the fields, which hold the
                // same values.
                return BitmapFactory.decodeResource(resource, icon);
            }
        });
    }

    /**
     * Width in pixels of the decoded icon; the height is not consulted.
     */
    public final int size() {
        return this.getBitmap().getWidth();
    }

    public static final class Location {
        public static final int LB;
        public static final FrameButton.Location INSTANCE;
        public static final int LT;
        public static final int RB;
        public static final int RT;

        private Location() {
        }

        static {
            INSTANCE = new FrameButton.Location();
            LT = 1;
            RT = 2;
            LB = 3;
            RB = 4;
        }

        public final int getLB() {
            return FrameButton.Location.LB;
        }

        public final int getLT() {
            return FrameButton.Location.LT;
        }

        public final int getRB() {
            return FrameButton.Location.RB;
        }

        public final int getRT() {
            return FrameButton.Location.RT;
        }
    }
}
