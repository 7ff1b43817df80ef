/*
 * A checked exception that carries only a message.
 */
package com.moe.pushlibrary.exceptions;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
