package com.quavoto.exception;

import com.quavoto.enums.ExceptionEnum;

/**
 * Unchecked; carries the code of an ExceptionEnum and has its message as the exception's message.
 */
public class ApiException extends RuntimeException {

    private final Integer code;

    public ApiException(ExceptionEnum exceptionEnum) {
        super(exceptionEnum.getMsg());
        this.code = exceptionEnum.getCode();
    }

    public Integer getCode() {
        return code;
    }
}
