/*
 * Wraps a list of bank names as plain strings, and the list is returned and set by reference
 * without copying.
 */
package com.meltazo.entity;

import java.util.List;

/**
 * 可选的银行名称列表
 */
public class DataForBankList {
    private List<String> bank_list;

    public List<String> getBank_list() {
        return bank_list;
    }

    public void setBank_list(List<String> bank_list) {
        this.bank_list = bank_list;
    }
}
