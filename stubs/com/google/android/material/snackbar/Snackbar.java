// Stand-in for the Material snackbar: i = make, c = its view, j = show, b = dismiss.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar {
    private final ViewGroup parent;
    public final SnackbarLayout c;

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        c = new SnackbarLayout(parent.getContext());
    }

    public static Snackbar i(View anchor) {
        View v = anchor;
        while (v.getId() != android.R.id.content && v.getParent() instanceof View) v = (View) v.getParent();
        return new Snackbar((ViewGroup) v);
    }

    public void j() {
        if (c.getParent() == null)
            parent.addView(c, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void b(int event) {
        if (c.getParent() != null) ((ViewGroup) c.getParent()).removeView(c);
    }

    public static class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context) { super(context); }
    }
}
