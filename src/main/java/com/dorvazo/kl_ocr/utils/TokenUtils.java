package com.dorvazo.kl_ocr.utils;

/**
 * show_zf non-zero lets every recognition through without the free-use check; nothing sets it,
 * so the check stays in force.
 */
public class TokenUtils {

    public static int show_zf = 0;
}
