package com.dorvazo.kl_ocr.activity;

/**
 * The record screen for type 1003 (ID card): the saved record named by the "id" extra, as
 * NumberActivity shows it.
 */
public class IdCardActivity extends NumberActivity {
}
