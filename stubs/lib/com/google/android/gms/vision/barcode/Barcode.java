// Stand-in for Play services vision's Barcode: the app reads only the scanned text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String displayValue;
}
