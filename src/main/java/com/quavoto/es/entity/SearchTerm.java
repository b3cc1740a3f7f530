/*
 * Holds one search condition as a field name, a string value, a SignEnum comparison and a BoolEnum
 * clause type, exposed through plain getters and setters.
 */
package com.quavoto.es.entity;

public class SearchTerm {

    private String field;
    /**
     * The value is kept as a String for every sign, so no type conversion happens here.
     */
    private String value;
    private SignEnum sign;
    private BoolEnum boolType;

    public static enum SignEnum{
        neq, eq, text, lt, lte, gt, gte, phrase, prefix, geo
    }

    public static enum BoolEnum{
        must, should, must_not
    }

    public SignEnum getSign() {
        return sign;
    }

    public void setSign(SignEnum sign) {
        this.sign = sign;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public BoolEnum getBoolType() {
        return boolType;
    }

    public void setBoolType(BoolEnum boolType) {
        this.boolType = boolType;
    }
}
