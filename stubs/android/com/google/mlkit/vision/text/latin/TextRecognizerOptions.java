// Stand-in for ML Kit's text recognizer options; the tesseract stand-in reads Chinese and English.
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
