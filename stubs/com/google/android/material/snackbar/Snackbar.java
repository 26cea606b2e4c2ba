// Stand-in for the Material snackbar: make, getView, show and dismiss. It stays up until dismissed
// (the app makes it LENGTH_INDEFINITE) and shows only the views added to it, not the text.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    private final ViewGroup parent;
    private final SnackbarLayout view;

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        view = new SnackbarLayout(parent.getContext());
    }

    public static Snackbar make(View anchor, CharSequence text, int duration) {
        View v = anchor;
        while (v.getId() != android.R.id.content && v.getParent() instanceof View) v = (View) v.getParent();
        return new Snackbar((ViewGroup) v);
    }

    public View getView() { return view; }

    public void show() {
        if (view.getParent() == null)
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismiss() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    public static class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context) { super(context); }
    }
}
