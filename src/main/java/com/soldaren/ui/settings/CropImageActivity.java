package com.soldaren.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.soldaren.ui.utils.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the image in the intent's data to the centre at the aspect of "outputX" x "outputY",
 * scales it to that size, saves it to "save_path" in "outputFormat" and returns the file's uri
 * as the result data. Returns RESULT_CANCELED when the image can't be read or saved.
 */
public class CropImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        String savePath = intent.getStringExtra("save_path");
        String format = intent.getStringExtra("outputFormat");
        Bitmap source = decode(intent.getData(), outputX, outputY);
        if (source == null || outputX <= 0 || outputY <= 0 || savePath == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Largest centred rectangle of the requested aspect.
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * outputY / outputX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * outputX / outputY);
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap output = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(source, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, outputX, outputY), null);
        source.recycle();

        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (format != null) {
            try {
                compressFormat = Bitmap.CompressFormat.valueOf(format);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        File file = new File(savePath);
        FileOutputStream out = null;
        boolean saved = false;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            saved = output.compress(compressFormat, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            output.recycle();
        }
        if (saved) {
            setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    // Decodes at a power-of-two scale that keeps at least the output size.
    private Bitmap decode(Uri uri, int outputX, int outputY) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= outputX && options.outHeight / (sample * 2) >= outputY) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
