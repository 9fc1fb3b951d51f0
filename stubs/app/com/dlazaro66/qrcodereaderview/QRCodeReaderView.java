/* Stand-in for the QR code reader view (stubs/): there is no camera here; it shows the camera area and keeps the listener and settings the screen gives it. */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeReaderView extends FrameLayout {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decoding, running;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) { this.listener = listener; }
    public void setQRDecodingEnabled(boolean enabled) { decoding = enabled; }
    public void setAutofocusInterval(long millis) { }
    public void setTorchEnabled(boolean enabled) { }
    public void setFrontCamera() { }
    public void setBackCamera() { }
    public void startCamera() { running = true; }
    public void stopCamera() { running = false; }
}
