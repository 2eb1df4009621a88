package com.cylarel.gch.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 使用 StringUtils 操作字符串内容
 */
public class StringUtils {
	/** String工具类默认为Private */
	private StringUtils() {
		super();
	}

	/**
	 * 金额字符串格式化为货币String
	 * 
	 * @param currencyStr
	 *            待转换的金额字符串
	 * @return String 格式化之后的String
	 */
	public static  String formatCurrency(String currencyStr) {
		// Passing a null Locale makes the final overload use the device's default locale.
		return formatCurrency(currencyStr, null);
	}
	
	/**
	 * 金额字符串格式化为货币String
	 * 
	 * @param currencyStr
	 *            待转换的金额字符串，非数字时按0处理
	 * @param loc
	 *            转换的Locale
	 * @return String 格式化之后的String
	 */
	public static String formatCurrency(String currencyStr, Locale loc) {
		double currency=0;
		// A null or empty amount skips parsing and formats as 0, e.g. "" becomes the
		// default-locale form of 0.
		if(currencyStr!=null && !currencyStr.equals("")){
			// The integer part may be digits not starting with 0, or be a single 0, with an optional minus
			// and fraction, e.g. "-12.5" or "0.75"; input that fails the pattern formats as 0.
			String pattern="^-?([1-9]\\d*)?(\\.\\d*)?$|^-?0(\\.\\d*)?$";
			boolean istrue=validInput(currencyStr,pattern );
			if(istrue){
				currency=Double.parseDouble(currencyStr);
			}
		}
		
		// When the pattern fails, currency is still 0, so "abc" formats the same as "0".
		return 	formatCurrency(currency,loc);
	}
	/**
	 * 金额格式化为货币String
	 * 
	 * @param currency
	 * @return String 格式化之后的String
	 */
	public static String formatCurString(double currency) {
		// Delegates with a null Locale, so the default locale's currency symbol and separators
		// apply.
		return formatCurrency(currency, null);
	}
	
	/**
	 * 金额格式化为货币String
	 * 
	 * @param currency
	 *            待转换的金额
	 * @param loc
	 *            转换的Locale
	 * @return String 格式化之后的String
	 */
	public static String formatCurrency(double currency, Locale loc) {
		// A new NumberFormat is obtained on each call, so no formatter is shared between calls.
		NumberFormat fmt;
		// if no loc specified, take default
		if (loc == null) {
			fmt = NumberFormat.getCurrencyInstance();
		} else {
			fmt = NumberFormat.getCurrencyInstance(loc);
		}
		return fmt.format(currency);
	}

	/**
	 * MD5加密
	 * @param source
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static String generateMD5Str(String source) throws NoSuchAlgorithmException {
		// 用来将字节转换成16进制
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		MessageDigest md = MessageDigest.getInstance("MD5");

		// getBytes() without a charset uses the platform default encoding, so non-ASCII input
		// hashes according to that encoding.
		md.update(source.getBytes());

		byte[] byteSource = md.digest();

		char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符， 所以表示成 16
										// 进制需要 32 个字符
		int k = 0; // 表示转换结果中对应的字符位置
		// MD5 always yields 16 bytes, so the loop writes exactly 32 lowercase hex characters.
		for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节 // 转换成 16
										// 进制字符的转换
			byte byte0 = byteSource[i]; // 取第 i 个字节
			// The byte is sign-extended to an int before the shift; the 0xf mask keeps only the
			// high nibble, e.g. byte 0xAB (-85) gives 0xA, so 'a', then the low nibble gives 'b'.
			str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
														// >>> 为逻辑右移，将符号位一起右移
			str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
		}

		return new String(str); // 换后的结果转换为字符串

	}
	
	  /**
	   * Returns the MD5 digest as a base-36 string, or "" if MD5 is unavailable.
	   */
	  public static String getMd5(String plainText) {    
		    String md5PlainText="";
		    try {    
		      MessageDigest md = MessageDigest.getInstance("MD5");     
		      md.update(plainText.getBytes());    
		      byte[] byteText = md.digest();    //把密文转换成36进制的字符串形式
		   
		      // The one-argument BigInteger constructor reads the digest as signed two's
		      // complement, and abs() drops the sign. Leading zero digits vanish, so the length of
		      // the result varies with the digest.
		      BigInteger bigInt=new BigInteger(byteText); 
		      md5PlainText=bigInt.abs().toString(36);
		      
		    } catch (NoSuchAlgorithmException e) {    
		      e.printStackTrace();    
		    }    
		    
		    return md5PlainText;
		        
	  }
	
	/**
	 * The pattern is compiled again on each call, and matches() requires the whole input to match,
	 * not just a substring.
	 */
	public static boolean validInput(String cInputData, String cPatternStr) {
		// 正则表达式规则
		java.util.regex.Pattern pattern = java.util.regex.Pattern
				.compile(cPatternStr);
		// 正则表达式的匹配器
		java.util.regex.Matcher matcher = pattern.matcher(cInputData);
		// 进行正则匹配
		return matcher.matches();

	}
	/**
	 * unicode 转字符串，目前始终返回空字符串
	 */
    public static String decodeUnicode(String unicode) {
    	return "";
    }
    //汉字转换成unicode
    public static String chineseToUnicode(String chinese){
    	
    	String resultString = "";
    	for (int i = 0; i < chinese.length(); i++) {
    	       int chr = (int) chinese.charAt(i);
    	       if (chr >= 19968 && chr <= 171941) {// 码点从汉字起始 0x4e00 开始的字符均转换
    	          resultString+="\\u" + Integer.toHexString(chr);
    	       }else{
    	    	   resultString+=chinese.charAt(i);
    	       }
         }
    	
    	return resultString;
    }
    
    public static String encodeUnicode(String chinese){
    	
    	String resultString = "";
    	for (int i = 0; i < chinese.length(); i++) {
    	       int chr = (int) chinese.charAt(i);
    	         resultString+="\\u" + String.format("%04x", chr);
    	          
         }
    	
    	return resultString;
    }
    /** 
     * 将输入流转换成字符串 
     *  
     * @param inStream 
     *            从网络获取的输入流 
     * @return 字符串 
     */  
    public static String inputStreamToString(InputStream inStream, String charset)  
            throws IOException {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        try {  
            int length = -1;  
            // Reads one byte per call until end of stream; the whole content is buffered before
            // decoding.
            while ((length = inStream.read()) != -1) {  
                outStream.write(length);  
            }  
  
            outStream.flush();  
  
            // An unknown charset name throws UnsupportedEncodingException, an IOException.
            return new String(outStream.toByteArray(), charset);  
        } finally {  
        	// The caller's stream is closed here whether reading succeeds or fails, so it can't be
        	// reused afterwards.
        	if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }  
    } 
    
    /**
     * @param jsonStr 过滤输入字符串jsonStr中的值
     * */
	public static List<Object> filteredJson(String jsonStr) {
		// A JSON object or a bare value is wrapped in a one-element list and an array is returned
		// as is; a null parse result stays null.
		Object obj = parseJson(jsonStr);
		List<Object> jsonList;
		if (obj instanceof Map || obj instanceof String) {
			jsonList = new ArrayList<Object>();
			jsonList.add(obj);
		} else {
			jsonList = (List<Object>) obj;
		}
		return jsonList;
	}

	/**
	 * @param jsonStr 解析输入的jsonStr字符串，返回值为Map（JSON对象）或List（JSON数组）。
	 * @return 当jsonStr为JSON数组时返回List<Object>。<br>
	 *         当jsonStr为JSON对象时返回Map<String, Object>。<br>
	 * */
	public static Object parseJson(String jsonStr) {
		// Any exception during parsing or conversion is swallowed, leaving the result null.
		Object obj = null;
		JsonParser parser = new JsonParser();
		try {
			JsonElement jsonElement = parser.parse(jsonStr);
			if (jsonElement != null) {
				if (jsonElement.isJsonArray()) {
					obj = parseJsonArray(jsonElement.getAsJsonArray());
				} else if (jsonElement.isJsonObject()) {
					obj = parseJsonObject(jsonElement.getAsJsonObject());
				} else {
					// Top-level numbers and booleans come back as strings, e.g. 12 becomes "12"
					// and true becomes "true".
					obj = jsonElement.getAsJsonPrimitive().getAsString();
				}
			}
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * @param jsonElement 过滤输入字符串jsonElement的值
	 * */
	public static List<Object> filteredJson(JsonElement jsonElement) {
		// Works like the String overload but cannot return null. The element must be non-null and
		// must be an array, object or primitive.
		Object obj = parseJson(jsonElement);
		List<Object> jsonList;
		if (obj instanceof Map || obj instanceof String) {
			jsonList = new ArrayList<Object>();
			jsonList.add(obj);
		} else {
			jsonList = (List<Object>) obj;
		}
		return jsonList;
	}

	/**
	 * @param jsonElement 解析输入的JSON数组或JSON对象，返回值为Map（JSON对象）或List（JSON数组）。
	 * @return 当jsonElement为JSON数组时返回List<Object>。<br>
	 *         当jsonElement为JSON对象时返回Map<String, Object>。<br>
	 * */
	public static Object parseJson(JsonElement jsonElement) {
		// The same three-way split as the String overload, without the exception handling.
		Object obj;
		if (jsonElement.isJsonArray()) {
			obj = parseJsonArray(jsonElement.getAsJsonArray());
		} else if (jsonElement.isJsonObject()) {
			obj = parseJsonObject(jsonElement.getAsJsonObject());
		} else {
			obj = jsonElement.getAsJsonPrimitive().getAsString();
		}
		return obj;

	}

	/**
	 * Builds a HashMap, so the key order of the JSON object is not kept.
	 */
	private static Map<String, Object> parseJsonObject(JsonObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Set<Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
		Iterator<Entry<String, JsonElement>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Entry<String, JsonElement> entry = iterator.next();
			if (entry.getValue().isJsonArray()) {
				resultMap.put(entry.getKey(),
						parseJsonArray(entry.getValue().getAsJsonArray()));
			} else if (entry.getValue().isJsonObject()) {
				resultMap.put(entry.getKey(),
						parseJsonObject(entry.getValue().getAsJsonObject()));
			} else if (entry.getValue().isJsonNull()) {
				// A JSON null value becomes "", so {"a":null} maps "a" to "".
				resultMap.put(entry.getKey(), "");
			} else {
				resultMap.put(entry.getKey(), entry.getValue()
						.getAsJsonPrimitive().getAsString());
			}
		}
		return resultMap;
	}

	/**
	 * Unlike parseJsonObject, null elements match no branch and are dropped, so [1,null,2] becomes
	 * ["1","2"] and later indices shift.
	 */
	private static List<Object> parseJsonArray(JsonArray jsonArray) {
		List<Object> list = new ArrayList<Object>();
		Iterator<JsonElement> iterator = jsonArray.iterator();
		while (iterator.hasNext()) {
			JsonElement jsonElement = iterator.next();
			if (jsonElement.isJsonArray()) {
				list.add(parseJsonArray(jsonElement.getAsJsonArray()));
			} else if (jsonElement.isJsonObject()) {
				list.add(parseJsonObject(jsonElement.getAsJsonObject()));
			} else if (jsonElement.isJsonPrimitive()) {
				list.add(jsonElement.getAsJsonPrimitive().getAsString());
			}
		}
		return list;
	}


}
