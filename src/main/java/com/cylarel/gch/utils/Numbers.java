package com.cylarel.gch.utils;

import java.util.regex.Pattern;

public class Numbers {

	
    /**
     * 判断是否为整打数
     *@param String s
     *@return
     */
    public static boolean isNumberic(String s) {
        // Optional leading minus, then digits only. "-12" passes; "+12", "1.5" and "" fail.
        Pattern p = Pattern.compile("^-?\\d+$");
        return s != null && p.matcher(s).matches();
    }

    /**
     * 判断是否为正整数
     *@param String s
     *@return
     */
    public static boolean isPositiveNumber(String s) {
        Pattern p = Pattern.compile("^0*[1-9]\\d*$");
        return s != null && p.matcher(s).matches();
    }
    
    /**
     * 字符串中取出数字
     * @param s
     * @return
     */
    public static Integer of(String s){
    	// Non-numbers give null. Digits beyond int range, such as "3000000000", still throw
    	// NumberFormatException.
    	return isNumberic(s)?Integer.valueOf(s):null;
    }
    
    /**
     * 字符串中取出数字（数字非法将直接抛出异常）
     * @param s
     * @return
     */
    public static int value(String s){
    	if(!isNumberic(s)){
    		throw  new RuntimeException("非数字:"+s);
    	}
		return Integer.valueOf(s);
    }
}
