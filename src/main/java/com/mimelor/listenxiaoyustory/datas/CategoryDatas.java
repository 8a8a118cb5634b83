/*
 * Holds one category record as plain fields with getters and setters, so a parsed response can be
 * passed around as one object and, being Serializable, handed between components. Every field
 * starts at a default: a "0" return code, zero ids and flags, null text and type "1". The setters
 * store values unchanged, so anything a caller never sets keeps its default.
 */
package com.mimelor.listenxiaoyustory.datas;

import java.io.Serializable;

/**
 *
 * 栏目数据
 */
public class CategoryDatas implements Serializable {
    /**
     * A fixed version id lets Java serialization read back instances written before fields were
     * added or removed, but changing a field's type would still fail on older data.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Kept as a String with default "0". Nothing here checks it, so callers compare the text
     * themselves.
     */
    private String returnCode = "0";// 返回码
    private int id = 0;// 栏目ID
    private String name = null;// 栏目名称
    private String poster = null;// 栏目封面
    private String logo = null;// 媒体logo
    private int imgDirection = 0;// 图片方向
    private int listplay = 0;// 是否连播
    /**
     * Only 1 and 2 have a stated meaning, so the default 0 marks a record whose display mode was
     * never set.
     */
    private int showtype = 0;// 显示方式 1-简单显示（无子栏目和媒资，有子栏目显示子栏目，无子栏目显示媒资); 2-复杂显示，显示子栏目和媒资
    private String templatecode = null;// 模板号
    private String uitemplate = null;// 模板地址
    private int defaultflag = 0;// 默认栏目
    private String code = null;// 栏目标识
    /**
     * A count held as text, so callers must parse it and handle null, which is the default.
     */
    private String programsum = null;// 栏目媒资数量
    /**
     * These address fields have no comments of their own and are stored as given, with no check
     * that they are well formed; null means unset.
     */
    private String hpbcUrl = null;
    private String subCategoryUrl = null;
    private String programListUrl = null;
    private String getMoreUrl = null;
    private String programsAnDepisodesUrl = null;
    /**
     * Defaults to "1", so a record whose type is never set reads as live rather than on-demand.
     */
    private String type = "1"; // 媒资类型, 0-点播，1-直播，2-路演，3-直播转点播,4-专题,5-回看

    private String description = null; // 描述信息

    /**
     * The no-argument constructor does no work, and all values come through the setters
     * afterwards.
     */
    public CategoryDatas() {
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getImgDirection() {
        return imgDirection;
    }

    /**
     * 图片方向
     *
     * @param imgDirection
     * 图片方向
     */
    public void setImgDirection(int imgDirection) {
        this.imgDirection = imgDirection;
    }

    public int getListplay() {
        return listplay;
    }

    public void setListplay(int listplay) {
        this.listplay = listplay;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public String getTemplatecode() {
        return templatecode;
    }

    public void setTemplatecode(String templatecode) {
        this.templatecode = templatecode;
    }

    public String getUitemplate() {
        return uitemplate;
    }

    public void setUitemplate(String uitemplate) {
        this.uitemplate = uitemplate;
    }

    public int getDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(int defaultflag) {
        this.defaultflag = defaultflag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProgramsum() {
        return programsum;
    }

    public void setProgramsum(String programsum) {
        this.programsum = programsum;
    }

    public String getHpbcUrl() {
        return hpbcUrl;
    }

    public void setHpbcUrl(String hpbcUrl) {
        this.hpbcUrl = hpbcUrl;
    }

    public String getSubCategoryUrl() {
        return subCategoryUrl;
    }

    public void setSubCategoryUrl(String subCategoryUrl) {
        this.subCategoryUrl = subCategoryUrl;
    }

    public String getProgramListUrl() {
        return programListUrl;
    }

    public void setProgramListUrl(String programListUrl) {
        this.programListUrl = programListUrl;
    }

    public String getGetMoreUrl() {
        return getMoreUrl;
    }

    public void setGetMoreUrl(String getMoreUrl) {
        this.getMoreUrl = getMoreUrl;
    }

    public String getProgramsAnDepisodesUrl() {
        return programsAnDepisodesUrl;
    }

    public void setProgramsAnDepisodesUrl(String programsAnDepisodesUrl) {
        this.programsAnDepisodesUrl = programsAnDepisodesUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
