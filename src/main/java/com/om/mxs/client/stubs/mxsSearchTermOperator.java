/*
 * Integer codes for search term operators: logical AND, OR and NOT, comparisons, and prefix,
 * suffix and containment matches, several of which have an _IC counterpart.
 */
package com.om.mxs.client.stubs;

public interface mxsSearchTermOperator {
    public static final int AND = 0;
    public static final int OR = 1;
    public static final int NOT = 2;
    public static final int EQ = 3;
    public static final int EQ_IC = 4;
    public static final int GT = 5;
    public static final int GTE = 6;
    public static final int LT = 7;
    public static final int LTE = 8;
    public static final int STARTS_WITH = 9;
    public static final int STARTS_WITH_IC = 10;
    public static final int ENDS_WITH = 11;
    public static final int ENDS_WITH_IC = 12;
    public static final int HAS = 13;
    public static final int HAS_IC = 14;
}
