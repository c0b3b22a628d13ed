/*
 * Checked exception that carries only the given message.
 */
package com.hyphenate.common.Exception;

/**
 * 应用内部的业务异常
 */
public class EpinException extends Exception {

    public EpinException(String message) {
        super(message);
    }
}
