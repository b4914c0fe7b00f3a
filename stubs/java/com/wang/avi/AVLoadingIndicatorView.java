// Stand-in for com.wang.avi (not served here): an indeterminate ProgressBar with smoothToShow/smoothToHide.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context) { this(context, null); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /**
     * Switches visibility at once, where the library's versions fade in and out.
     */
    public void smoothToShow() { setVisibility(VISIBLE); }
    public void smoothToHide() { setVisibility(GONE); }
}
