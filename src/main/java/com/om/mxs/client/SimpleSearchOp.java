/*
 * Search operators with the integer codes sent in RPC terms; the codes match declaration order,
 * which SearchTerm relies on when decoding.
 */
package com.om.mxs.client;

public enum SimpleSearchOp {
    AND(0),
    OR(1),
    NOT(2),
    EQ(3),
    EQ_IC(4),
    GT(5),
    GTE(6),
    LT(7),
    LTE(8),
    STARTS_WITH(9),
    STARTS_WITH_IC(10),
    ENDS_WITH(11),
    ENDS_WITH_IC(12),
    HAS(13),
    HAS_IC(14);
    
    private final int value;

    private SimpleSearchOp(int value) {
        this.value = value;
    }
    
    int value(){
        return value;
    }
}
