/*
 * Checked exception holding a status code and message; the message is also handed to Exception.
 */
package com.lornera.duilu.network;

/**
 * 自定义服务器返回的异常
 */

public class ApiException extends Exception{

    private int statusCode;
    private String errorMessage;

    public ApiException(int statusCode, String errorMessage) {
        super(errorMessage);
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

}
