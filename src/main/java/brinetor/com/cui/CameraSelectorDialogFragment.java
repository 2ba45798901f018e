/*
 * Offers a single-choice list of the device's cameras and reports the chosen index to a listener
 * when OK is pressed. Instances come from newInstance, which alone sets the listener and starting
 * camera. Radio taps only update mCameraId, the positive button passes it to the listener, and
 * Cancel closes without calling back.
 */
package brinetor.com.cui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CameraSelectorDialogFragment extends DialogFragment {
    /**
     * Index into the platform camera list; it starts as the value given to newInstance and is
     * overwritten by each radio tap.
     */
    private int mCameraId;
    private CameraSelectorDialogListener mListener;

    // Receives the camera chosen in this dialog
    public interface CameraSelectorDialogListener {
        void onCameraSelected(int cameraId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Fields are set directly, not through arguments; setRetainInstance in onCreate keeps this
     * same instance, and so these fields, across configuration changes.
     */
    public static CameraSelectorDialogFragment newInstance(final CameraSelectorDialogListener listener, int cameraId) {
        CameraSelectorDialogFragment fragment = new CameraSelectorDialogFragment();
        fragment.mCameraId = cameraId;
        fragment.mListener = listener;
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no listener there is nobody to report to, so the fragment dismisses itself and
        // returns no dialog.
        if (mListener == null) {
            dismiss();
            return null;
        }

        int numberOfCameras = Camera.getNumberOfCameras();
        CharSequence[] cameraChoices = new CharSequence[numberOfCameras];
        int selected = 0;
        // Labels follow each camera's facing, e.g. with the rear camera at 0 and the front at 1
        // the list reads Rear Facing, Front Facing; any other facing is labelled with its index.
        for (int cameraIndex = 0; cameraIndex < numberOfCameras; cameraIndex++){
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                cameraChoices[cameraIndex] = "Front Facing";
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraChoices[cameraIndex] = "Rear Facing";
            } else {
                cameraChoices[cameraIndex] = "Camera ID: " + cameraIndex;
            }
            // selected equals mCameraId when that index exists and stays 0 otherwise, e.g. a
            // starting id of 5 on a two-camera device preselects row 0.
            if (cameraIndex == mCameraId) selected = cameraIndex;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_camera).setSingleChoiceItems(cameraChoices, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCameraId = which;
            }
        }).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   if (mListener != null) {
                       // The listener receives the last row tapped, or the starting value if no
                       // row was tapped.
                       mListener.onCameraSelected(mCameraId);
                   }
               }
        }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }
}
