package brinetor.com.cui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

public class QRScanner extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener, MessageDialogFragment.MessageDialogListener {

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
        startActivity(new Intent(QRScanner.this, AttendanceMarked.class));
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
