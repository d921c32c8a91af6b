package com.dorvazo.kl_ocr.activity;

/**
 * The record screen for types 1001 (printed text) and 1002 (handwriting): the saved record named
 * by the "id" extra, as NumberActivity shows it.
 */
public class ResultActivity extends NumberActivity {
}
