package com.dorvazo.kl_ocr.model;

/**
 * One recognised line, as the OCR service answers it in words_result.
 */
public class OcrItem {

    private String words;

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
