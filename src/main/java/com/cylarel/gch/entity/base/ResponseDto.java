/*
 * Generic response envelope holding a code, a message and a payload bounded to DataDto, so the
 * payload always exposes a pager.
 */
package com.cylarel.gch.entity.base;

public class ResponseDto<T extends DataDto>{

    public String code;
    public String message;

    public T data;

    public ResponseDto(){

    }

    public ResponseDto(String message){
        this.message = message;
    }
}
