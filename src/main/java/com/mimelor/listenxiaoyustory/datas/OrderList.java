/*
 * Read-only model of one bought item from the order list reply. There are only getters, so every
 * value comes from parsing. Price is an int in the smallest currency unit, and buytime is shown as
 * received. contenttype separates series from single episodes, and imageList offers pictures
 * besides imageUrl.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

/**
 * One bought item of the order list reply ("list" of OrderProductDatas).
 */
public class OrderList {
    private String name = null;
    private String categoryName = null;
    private int categoryid = 0;
    private int contentid = 0;
    /**
     * 1 album/series, 2 single episode.
     */
    private int contenttype = 0;
    private int mediaType = 0;
    private String detailUrl = null;
    private String imageUrl = null;
    /**
     * Null when the reply carries no imageList, so it is checked before being read.
     */
    private List<ImageList> imageList = null;
    private String orderNumber = null;
    private int price = 0;              // 价格，单位分
    private String buytime = null;      // 购买时间，原样显示

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public int getContentid() {
        return contentid;
    }

    public int getContenttype() {
        return contenttype;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ImageList> getImageList() {
        return imageList;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getPrice() {
        return price;
    }

    public String getBuytime() {
        return buytime;
    }
}
