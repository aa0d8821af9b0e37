/*
 * Declares an empty public class with no fields or methods.
 */
package com.mirolio.pay.util;

public class SASD {

}
