package com.belterio.ylwx.lshop.encryption;

/**
 * 无法译码的异常
 */
public class DecoderException extends Exception {
}
