/*
 * Holds the detail of one programme: descriptive text, ratings and prices, the user's order,
 * bookmark and favourite state, a set of address strings, and nested lists of charges, media files
 * and episodes. Plain setters store what they are given, and nothing ties one field to another.
 * Callers reading it must therefore handle the defaults themselves: zero numbers, null strings and
 * null lists. Unlike CategoryDatas, it does not implement Serializable.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.util.List;

/**
 *
 * 信息详情
 *
 */
public class DetailInfoDatas {

    /**
     * Starts as "0", the same default CategoryDatas uses, so both types read alike before any
     * response is applied.
     */
    private String returnCode = "0";
    private int id = 0; // 节目代码
    /**
     * The codes are strings, not ints, so a check against "1" must use equals rather than ==.
     */
    private String mediaType = null; // 节目类型，“0”点播，“1”直播，“2”路演，“3”直播转点播
    private String name = null; // 名称
    private String type = null; // 节目类型
    private String score = null; // 节目平均评分
    /**
     * Only the smallest price is kept, as an int; the per-product billing details live in the
     * charge list.
     */
    private int price = 0; // 节目的最小价格
    private int lookatthetime = 0; // 节目浏览次数
    /**
     * "1" and "0" are the only values the comment names. Any other text, including null, is
     * neither HD nor SD to a caller testing for them.
     */
    private String hdtv = null; // 高清标识，“1”高清，“0”标清
    private String seriestype = null; // 1:剧集 ;0:电影
    private List<Charge> charge = null; // 产品计费信息（收费返回）
    /**
     * Note the sense: "0" here means ordered, while in favorites "0" means not favourited, so the
     * two flags cannot share one test.
     */
    private String orderProduct = null; // 订购状态 0：已订购 ，1：未订购
    /**
     * A position in seconds stored as text. For example, "90" must be parsed to 90 before any
     * arithmetic, and null means no position was set.
     */
    private String bookmarktime = null; // 节目播放位置 单位：秒
    private String favorites = null; // 用户是否收藏 0未收藏；1已收藏
    /**
     * Despite its name, this holds one SeriesData whose own list carries the episodes; it is null
     * until set.
     */
    private SeriesData seriesList = null; // 子集列表
    private String actor = null; // 演员
    private String director = null; // 导演
    private String duration = null; // 片长
    private String originalcountry = null; // 产地
    private String description = null; // 剧情简介
    private String image = null; // 海报地址
    private String releaseyear = null; // 年代
    private String categoryid = null; // 所属分类ID 唯一标识
    private String seriesPageUrl = null; // 获取子集列表
    private String favoriteUrl = null; // 节目收藏
    private String bookmarkUrl = null; // 节目书签同步
    private String terminalStateUrl = null; // 终端状态
    private String recommandUrl = null; // 推荐
    private String programOrSeriesBookmarkUrl = null; // 节目或剧集书签
    private String adQuestionUrl = null; // 听众心声
    /**
     * Null by default rather than an empty list, so loops over it need a null check first.
     */
    private List<Mediacontents> mediacontents = null; // 媒体文件信息（节目）
    private String catetoryUrl = null; // 所属分类
    /**
     * Only 1 to 4 are listed, so the default 0 falls outside them and marks a description type
     * that was never set.
     */
    private int descType = 0; // 描述类型 1：简介，2：经句，3：小故事，4：成语注解
    /**
     * The field comments tie manuscriptUrl to descType 2, 3 and 4. This class does not enforce
     * that pairing, so callers choose between the two addresses.
     */
    private String detailDescUrl = null; //详细描述的url
    private String manuscriptUrl = null; //经句小故事成语注解稿件的url


    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getLookatthetime() {
        return lookatthetime;
    }

    public void setLookatthetime(int lookatthetime) {
        this.lookatthetime = lookatthetime;
    }

    public String getHdtv() {
        return hdtv;
    }

    public void setHdtv(String hdtv) {
        this.hdtv = hdtv;
    }

    public String getSeriestype() {
        return seriestype;
    }

    public void setSeriestype(String seriestype) {
        this.seriestype = seriestype;
    }

    public List<Charge> getCharge() {
        return charge;
    }

    public void setCharge(List<Charge> charge) {
        this.charge = charge;
    }

    public String getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(String orderProduct) {
        this.orderProduct = orderProduct;
    }

    public String getBookmarktime() {
        return bookmarktime;
    }

    public void setBookmarktime(String bookmarktime) {
        this.bookmarktime = bookmarktime;
    }

    public String getFavorites() {
        return favorites;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public SeriesData getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(SeriesData seriesList) {
        this.seriesList = seriesList;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getOriginalcountry() {
        return originalcountry;
    }

    public void setOriginalcountry(String originalcountry) {
        this.originalcountry = originalcountry;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReleaseyear() {
        return releaseyear;
    }

    public void setReleaseyear(String releaseyear) {
        this.releaseyear = releaseyear;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getSeriesPageUrl() {
        return seriesPageUrl;
    }

    public void setSeriesPageUrl(String seriesPageUrl) {
        this.seriesPageUrl = seriesPageUrl;
    }

    public String getFavoriteUrl() {
        return favoriteUrl;
    }

    public void setFavoriteUrl(String favoriteUrl) {
        this.favoriteUrl = favoriteUrl;
    }

    public String getBookmarkUrl() {
        return bookmarkUrl;
    }

    public void setBookmarkUrl(String bookmarkUrl) {
        this.bookmarkUrl = bookmarkUrl;
    }

    public String getTerminalStateUrl() {
        return terminalStateUrl;
    }

    public void setTerminalStateUrl(String terminalStateUrl) {
        this.terminalStateUrl = terminalStateUrl;
    }

    public String getRecommandUrl() {
        return recommandUrl;
    }

    public void setRecommandUrl(String recommandUrl) {
        this.recommandUrl = recommandUrl;
    }

    public String getProgramOrSeriesBookmarkUrl() {
        return programOrSeriesBookmarkUrl;
    }

    public void setProgramOrSeriesBookmarkUrl(String programOrSeriesBookmarkUrl) {
        this.programOrSeriesBookmarkUrl = programOrSeriesBookmarkUrl;
    }

    public String getAdQuestionUrl() {
        return adQuestionUrl;
    }

    public void setAdQuestionUrl(String adQuestionUrl) {
        this.adQuestionUrl = adQuestionUrl;
    }

    public List<Mediacontents> getMediacontents() {
        return mediacontents;
    }

    public void setMediacontents(List<Mediacontents> mediacontents) {
        this.mediacontents = mediacontents;
    }

    public String getCatetoryUrl() {
        return catetoryUrl;
    }

    public void setCatetoryUrl(String catetoryUrl) {
        this.catetoryUrl = catetoryUrl;
    }

    public int getDescType() {
        return descType;
    }

    public void setDescType(int descType) {
        this.descType = descType;
    }

    public String getDetailDescUrl() {
        return detailDescUrl;
    }

    public void setDetailDescUrl(String detailDescUrl) {
        this.detailDescUrl = detailDescUrl;
    }

    public String getManuscriptUrl() {
        return manuscriptUrl;
    }

    public void setManuscriptUrl(String manuscriptUrl) {
        this.manuscriptUrl = manuscriptUrl;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing DetailInfoDatas
     * and must be created through one, as in detail.new SeriesData().
     */
    public class SeriesData {
        /**
         * Set on its own and never derived from list, so the two can disagree: after setList with
         * three items, totalNum still reads 0 until setTotalNum is called.
         */
        private int totalNum = 0; // 分集信息长度
        private List<SeriesList> list = null;

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public List<SeriesList> getList() {
            return list;
        }

        /**
         * Stores the caller's list reference itself, so later changes to that list show through
         * getList.
         */
        public void setList(List<SeriesList> list) {

            this.list = list;
        }
    }
}
