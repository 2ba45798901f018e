/*
 * Shows a multi-choice dialog of every barcode format in ZXingScannerView.ALL_FORMATS and reports
 * the chosen positions to a listener. newInstance copies the given positions, so the dialog edits
 * its own list. Each check or uncheck changes that list at once, and OK hands it to
 * onFormatsSaved. Positions are indexes in the iteration order of ALL_FORMATS, not format values.
 */
package brinetor.com.cui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FormatSelectorDialogFragment extends DialogFragment {
    private ArrayList<Integer> mSelectedIndices;
    private FormatSelectorDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mListener and mSelectedIndices across configuration
        // changes, because neither is saved to the Bundle.
        setRetainInstance(true);
    }

    public static FormatSelectorDialogFragment newInstance(FormatSelectorDialogListener listener,
                                                           ArrayList<Integer> selectedIndices) {
        // A null list is treated as no selection.
        selectedIndices = (selectedIndices == null) ? new ArrayList<Integer>() : selectedIndices;
        FormatSelectorDialogFragment fragment = new FormatSelectorDialogFragment();
        fragment.mSelectedIndices = new ArrayList<Integer>(selectedIndices);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both fields are set only through newInstance. A fragment recreated by the system without
        // it has them null and is dismissed instead of shown.
        if(mSelectedIndices == null || mListener == null) {
            dismiss();
            return null;
        }

        String[] possible = new String[ZXingScannerView.ALL_FORMATS.size()];
        boolean[] selected = new boolean[ZXingScannerView.ALL_FORMATS.size()];

        int i = 0;
        for (BarcodeFormat format : ZXingScannerView.ALL_FORMATS) {
            possible[i] = format.toString();
            if(mSelectedIndices.contains(i)) {
                selected[i] = true;
            } else {
                selected[i] = false;
            }

            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_formats)
                .setMultiChoiceItems(possible, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if(isChecked) {
                            mSelectedIndices.add(which);
                        } else if (mSelectedIndices.contains(which)) {
                            // indexOf turns the value into its position, so remove(int) drops that
                            // entry. For example, with [3, 0], unchecking 0 gives index 1 and
                            // leaves [3].
                            mSelectedIndices.remove(mSelectedIndices.indexOf(which));
                        }
                    }
                })
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null) {
                            // The listener receives the dialog's own list, not a copy.
                            mListener.onFormatsSaved(mSelectedIndices);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog. Checks made before it have already changed
                    // mSelectedIndices, but the listener is not called.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();
    }

    public interface FormatSelectorDialogListener {
        void onFormatsSaved(ArrayList<Integer> selectedIndices);
    }
}
