/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.ralririx.bit.error;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

}
