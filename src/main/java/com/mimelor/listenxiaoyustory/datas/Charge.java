/*
 * Model of one billing entry filled from the parsed reply; only free has a setter, so product id
 * and price come from parsing alone.
 */
package com.mimelor.listenxiaoyustory.datas;

/**
 * Billing entry of a program or series, an element of the "charge" array.
 */
public class Charge {
    /**
     * 0 free, 1 paid and not bought, 2 bought.
     */
    private int free = 0;
    private int productid = 0;          // 产品ID，下单时上送
    private int productprice = 0;       // 价格，单位分

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getProductid() {
        return productid;
    }

    public int getProductprice() {
        return productprice;
    }
}
