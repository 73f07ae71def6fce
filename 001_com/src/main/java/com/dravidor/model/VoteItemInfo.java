/*
 * Mutable state of one vote option; updateNum changes the count locally without making any
 * request.
 */
package com.dravidor.model;

import java.io.Serializable;

/**
 * 投票的一项：id、内容、状态("1" 为已投)和票数。
 */
public class VoteItemInfo implements Serializable {
    private String id;
    private String subject;
    private String status;
    private int number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /** 票数加一或减一，不小于 0 */
    public void updateNum(boolean add) {
        // For example, 0 decreased stays 0, so repeated withdrawals never make the count negative;
        // adding has no upper bound.
        number = add ? number + 1 : Math.max(0, number - 1);
    }
}
