// Stand-in for the catloadinglibrary's CatLoadingView: only the members this app calls
// (the no-argument constructor, and show/dismiss inherited from DialogFragment).
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/** A dialog fragment that shows a spinning progress bar. */
public class CatLoadingView extends DialogFragment {

    public CatLoadingView() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(requireActivity()));
        return dialog;
    }
}
