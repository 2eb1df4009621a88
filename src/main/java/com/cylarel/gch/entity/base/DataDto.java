/*
 * Base for response payloads; ResponseDto's type parameter must extend it, so every payload
 * carries a pager field.
 */
package com.cylarel.gch.entity.base;

public class DataDto {

    public PagerDto pager;

    public DataDto(){}

}
