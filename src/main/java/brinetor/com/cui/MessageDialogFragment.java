/*
 * Builds an AlertDialog from the title, message and listener given to newInstance. Pressing OK
 * passes this fragment to the listener, and the dialog closes either way.
 */
package brinetor.com.cui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a title and a message with an OK button that reports back to its listener.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * Implemented by the caller to learn that OK was pressed; it receives the fragment itself,
     * which lets one listener tell several dialogs apart.
     */
    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    private String title;
    private String message;
    private MessageDialogListener listener;

    /**
     * The values go into plain fields rather than the fragment's arguments, so they exist only on
     * the instance built here.
     */
    public static MessageDialogFragment newInstance(String title, String message, MessageDialogListener listener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; OK then only closes the dialog.
                        if (listener != null) {
                            listener.onDialogPositiveClick(MessageDialogFragment.this);
                        }
                    }
                })
                .create();
    }
}
