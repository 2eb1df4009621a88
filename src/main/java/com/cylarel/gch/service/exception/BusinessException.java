/*
 * Carries a code and a message for failed service calls. The static factories fill both fields,
 * and getMessage reports the message field instead of Throwable's own detail message. Because the
 * class extends Throwable directly, catch blocks for Exception do not catch it.
 */
package com.cylarel.gch.service.exception;

/**
 * 描述：业务异常
 **/
public class BusinessException extends Throwable {
    public static final String ERROR_LOCAL_REASON = "ERROR_LOCAL_REASON";
    public static final String ERROR_LOCAL_NETWORK_CLOSED = "ERROR_LOCAL_NETWORK_CLOSED";
    public static final String ERROR_LOCAL_NETWORK_CLOSED_MESSAGE = "亲，网络连接故障，请检查您的网络。";


    public String code;
    public String message;

    public static BusinessException network(){
        return BusinessException.build(ERROR_LOCAL_NETWORK_CLOSED, ERROR_LOCAL_NETWORK_CLOSED_MESSAGE);
    }

    @Override
    public String getMessage() {
        return message;
    }

    public static BusinessException build(String message) {
        return build(ERROR_LOCAL_REASON, message);
    }

    public static BusinessException build(String code, String message) {
        BusinessException exception = new BusinessException();
        exception.code = code;
        exception.message = message;
        return exception;
    }
}
