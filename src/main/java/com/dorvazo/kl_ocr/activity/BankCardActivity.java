package com.dorvazo.kl_ocr.activity;

/**
 * The record screen for type 1004 (bank card): the saved record named by the "id" extra, as
 * NumberActivity shows it.
 */
public class BankCardActivity extends NumberActivity {
}
