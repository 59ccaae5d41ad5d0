/*
 * Checked exception type carrying nothing beyond an optional message.
 */
package com.telvonix.hamster.android.errors;

public class AppException extends Exception {
 public AppException() { super(); }
 public AppException(String message) { super(message); }
}
