/*
 * Holds one page of order entries together with the two addresses for ordering and cancelling a
 * product; all values pass through plain setters.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

/**
 *
 * 订购产品实体类
 */
public class OrderProductDatas {

    private int totalNum = 0;// 列表长度
    private int currStartIdx = 0; // 当前索引
    private String orderProductUrl = null; // 订购产品
    private String cancelOrderProductUrl = null; // 退订产品
    /**
     * The field is named list, but its accessors are getOrderList and setOrderList. It is null
     * until set, and totalNum and currStartIdx are never recomputed from it, so they can disagree
     * with its size.
     */
    private List<OrderList> list = null;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getCurrStartIdx() {
        return currStartIdx;
    }

    public void setCurrStartIdx(int currStartIdx) {
        this.currStartIdx = currStartIdx;
    }

    public String getOrderProductUrl() {
        return orderProductUrl;
    }

    public void setOrderProductUrl(String orderProductUrl) {
        this.orderProductUrl = orderProductUrl;
    }

    public String getCancelOrderProductUrl() {
        return cancelOrderProductUrl;
    }

    public void setCancelOrderProductUrl(String cancelOrderProductUrl) {
        this.cancelOrderProductUrl = cancelOrderProductUrl;
    }

    public List<OrderList> getOrderList() {
        return list;
    }

    public void setOrderList(List<OrderList> list) {
        this.list = list;
    }


}
