// Stand-in for ML Kit's on-device text recognizer: it hands the bitmap to Debian's tesseract
// (tesseract-ocr with Simplified Chinese and English) as a PNG file and returns what it reads.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TextRecognizer implements Closeable {
    /** Reads synchronously; the task is already complete when it is returned. */
    public Task<Text> process(InputImage image) {
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.getBitmapInternal().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Reads Simplified Chinese as well as English, which ML Kit's Latin-script recognizer
            // would not recognise.
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "chi_sim+eng", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract failed with exit code " + tesseract.exitValue());
            }
            return Tasks.forResult(new Text(text.trim()));
        } catch (IOException | InterruptedException e) {
            return Tasks.forException(e);
        } finally {
            if (png != null) png.delete();
        }
    }

    /** Each reading runs its own tesseract process, so there is nothing left to release. */
    @Override
    public void close() {
    }
}
