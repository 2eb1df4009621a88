package com.cylarel.gch.entity;

/**
 * 内容的类型
 * <p>
 * <p>
 * 数据类型：S=String; I=Integer; D=BigDecimal; M=Mobile; L=多行文本; C=身份证
 */
public enum InPutTypeEntity {
    STRING("S"),
    INTEGER("I"),
    DECIMAL("D"),
    MOBILE("M"),
    MULTILINE("L"),
    ID_CARD_RESPONSE("C");

    private String code;

    /**
     * Returns the one-letter code listed above for this constant.
     */
    public String getCode() {
        return code;
    }

    private InPutTypeEntity(String code) {
        this.code = code;
    }
}
