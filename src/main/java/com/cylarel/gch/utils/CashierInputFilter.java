/*
 * Input filter for money amounts that accepts only digits and a single decimal point, at most two
 * digits after the point, and values up to Integer.MAX_VALUE. A lone point or zero typed into an
 * empty field is refused. Returning "" drops the typed text, and returning
 * dest.subSequence(dstart, dend) keeps the replaced text unchanged.
 */
package com.cylarel.gch.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {  
    Pattern mPattern;
    private static final String POINTER = ".";  
    private static final String ZERO = "0";  
    private static final int POINTER_LENGTH = 2;  
    private static final int MAX_VALUE = Integer.MAX_VALUE;  

    public CashierInputFilter() {
        mPattern=Pattern.compile("([0-9]|\\.)*");  
    }  

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();  
        String destText = dest.toString();  
        if (TextUtils.isEmpty(sourceText)) {  
            return "";  
        } 
        Matcher matcher=mPattern.matcher(source);
        if(destText.contains(POINTER)) {  
            if(!matcher.matches()){  
                return "";  
            }else{  
                if(sourceText.contains(POINTER)){  //已经存在小数点的情况下，不能输入小数点  
                    return "";  
                }  
                int index = destText.indexOf(POINTER);  
                // Measures from the point to the edit's end. In "12.3" (point at 2), typing at 4
                // gives 4 - 2 = 2, which is allowed. In "12.34" the end is 5, and 5 - 2 = 3
                // exceeds 2, so the edit is refused.
                if(dend - index > POINTER_LENGTH){//小数点后最多两位  
                    return dest.subSequence(dstart, dend);  
                }  
            }  
        }else{  
            if(!matcher.matches()){  
                return "";  
            }else {  
                if((POINTER.equals(sourceText) || ZERO.equals(sourceText)) && TextUtils.isEmpty(destText)){  
                    return "";  
                }  
            }  
        }  
          
        // Appends the new text to the end of the old text wherever the cursor is, so the bound is
        // checked on that joined number.
        double sumText = Double.parseDouble(destText + sourceText);  
        if(sumText > MAX_VALUE){  
            return dest.subSequence(dstart, dend);  
        }  
        return sourceText;  
    
    }  
  
}
