// Stand-in for IndicatorSeekBar (com.warkiz.widget, not served): one progress change.
package com.warkiz.widget;

public class SeekParams {
    public int progress;
    public float progressFloat;
}
