// Stand-in for Play services vision's Barcode: the app only uses it as a type in the
// BarcodeReader callbacks and reads none of its fields.
package com.google.android.gms.vision.barcode;

public class Barcode {
}
