/*
 * Stand-in for the camera capture screen of the QR-scan library com.yzq.zxinglibrary (not on Maven
 * Central). Instead of the camera it reads the picture at
 * getExternalFilesDir(null)/camera/frame.png, decodes it with real ZXing and answers RESULT_OK with
 * the text in the String extra "codedContent"; no picture or no code answers RESULT_CANCELED.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture is read once at creation and the activity finishes at once, with none of the
        // camera preview or wait for the user that the library's screen has.
        String content = decode(new File(getExternalFilesDir(null), "camera/frame.png"));
        if (content != null) {
            Intent data = new Intent();
            data.putExtra("codedContent", content);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String decode(File frame) {
        if (!frame.exists()) {
            return null;
        }
        // decodeStream, not decodeFile: decodeFile's own close of the file needs java.io opened
        // to Robolectric's native graphics on JDK 17+.
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(frame)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
