package com.velravia.evalet.entity;

/**
 * 红包魔法 info.
 */
public class MagicInfoData {
    private int residue;//conversions left this month
    private String gradeName;

    public int getResidue() {
        return residue;
    }

    public String getGradeName() {
        return gradeName;
    }
}
