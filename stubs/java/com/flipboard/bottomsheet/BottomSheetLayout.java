// Stand-in for Flipboard's com.flipboard.bottomsheet.BottomSheetLayout: wraps the screen and shows a sheet view at its bottom over a dimmed shade.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View shade;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the given view as the sheet, replacing one already shown; a tap on the shade dismisses it. */
    public void showWithSheetView(View view) {
        // Nothing animates or drags here, while Flipboard's layout slides the sheet in, lets the
        // user drag it and can peek tall sheets.
        dismissSheet();
        shade = new View(getContext());
        shade.setBackgroundColor(Color.argb(128, 0, 0, 0));
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(shade, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams sheetParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        sheetView = view;
        addView(view, sheetParams);
    }

    /**
     * Removes at once, without the slide-out animation of Flipboard's layout.
     */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (shade != null) {
            removeView(shade);
            shade = null;
        }
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }
}
