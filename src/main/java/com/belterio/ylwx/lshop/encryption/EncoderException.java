package com.belterio.ylwx.lshop.encryption;

/**
 * 无法编码的异常
 */
public class EncoderException extends Exception {
}
