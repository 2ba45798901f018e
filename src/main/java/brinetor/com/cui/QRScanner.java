/*
 * Marks attendance by QR code: the BarcodeReader fragment calls onScanned with each decoded code.
 * A JSON body holding the stored registration number and the code text is then posted to the
 * campus attendance URL. The server's "message" field is shown by starting AttendanceMarked. The
 * remaining listener methods are mostly empty, apart from a toast on camera permission denial.
 */
package brinetor.com.cui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import info.androidhive.barcode.BarcodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

public class QRScanner extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener, MessageDialogFragment.MessageDialogListener {

    /**
     * Looked up from the layout in onCreate; onScanned relies on it to play the confirmation beep.
     */
    private BarcodeReader barcodeReader;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        
        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_fragment);
    }

    @Override
    public void onScanned(Barcode barcode)
    {
        barcodeReader.playBeep();
        // Produces a body like {"RegNo":"<stored value>","QRCode":"<scanned text>"}; a put failure
        // is only logged, and the request is still sent with whatever fields were added.
        JSONObject postbody = new JSONObject();
        try {
            postbody.put("RegNo", CampusSelection.getDefaults("RegNo", this));
            postbody.put("QRCode", barcode.displayValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(CIIT.getInstance().getQrAttendanceURL(this))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postbody.toString()))
                .build();
        // A new client is created for each scan. Callbacks arrive on a worker thread, so toasts
        // and activity starts are wrapped in runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QRScanner.this, "Server Timeout", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Any HTTP status is accepted here; a body that is not JSON or lacks "message"
                    // throws JSONException, which is logged, so the user sees nothing.
                    final String message = new JSONObject(response.body().string()).getString("message");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(QRScanner.this, AttendanceMarked.class).putExtra("message", message));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes)
    {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray)
    {

    }

    @Override
    public void onScanError(String s)
    {

    }

    @Override
    public void onCameraPermissionDenied()
    {
        Toast.makeText(getApplicationContext(), "Camera permission denied!", Toast.LENGTH_LONG).show();
    }
    /**
     * Passes this activity as the dialog's listener, so the dialog's positive button reports back
     * to onDialogPositiveClick.
     */
    public void showMessageDialog(String message)
    {
        DialogFragment fragment = MessageDialogFragment.newInstance("Scan Results", message, this);
        fragment.show(getSupportFragmentManager(), "scan_results");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {

    }
}
