/*
 * Carries the reply for the index screen: a return code, a list of categories, a list of
 * recommended items, an array of picture strings and a set of URL strings for other requests. The
 * class only stores values, and each setter keeps the exact reference it is given. Each getter
 * hands that same reference back, so the lists and the array are shared with whoever set them.
 * Only returnCode has a non-null default.
 */
package com.mimelor.listenxiaoyustory.datas.login;

import com.mimelor.listenxiaoyustory.datas.CategoryDatas;

import java.io.Serializable;
import java.util.List;

public class IndexReturnDatas implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to "0" rather than null, so an instance whose code was never set still reports "0".
	 * A check for a missing code by null finds nothing unless setReturnCode(null) was called.
	 */
	private String returnCode = "0";
	/**
	 * Both lists stay null until they are set, and no empty list is supplied, so code that
	 * iterates them must check for null first.
	 */
	private List<CategoryDatas> category = null;
	private List<IndexRecommendTV> recommendTV = null;

	/**
	 * Each URL field is a plain string stored by its setter. None is validated or joined with a
	 * base address here.
	 */
	private String searchUrl = null;
	private String favoritesUrl = null;
	private String orderProductUrl = null;
	private String orderHistoryUrl = null;
	private String purchaseProductUrl = null;
	private String chargeHistoryUrl = null;
	private String purchaseHistoryUrl = null;
	private String orderListUrl = null;
	/**
	 * Field names that begin with "get" produce doubled accessor names such as
	 * getGetPaymentStatusUrl and setGetPaymentStatusUrl under the getter and setter naming
	 * pattern. Renaming such a field means renaming its accessors too.
	 */
	private String getPaymentStatusUrl = null;
	private String queryCustomerInfoUrl = null;
	private String uploadFileUrl = null;
	private String getHotWordsUrl = null;
	private String sharePageUrl = null;
	/**
	 * Null by default, and a zero-length array is a separate state, so callers need to tell the
	 * two apart.
	 */
	private String[] adpicture = null;
	private String getUserAchievementUrl = null;
	private String addMemberPointsUrl = null;
	private String searchPictureBookUrl = null;
	private String complaintUrl = null;
	private String unifiedOrderUrl = null;
	private String payOrdersUrl = null;
	private String getOrderStatusUrl = null;
	private String getOrdersUrl = null;
	/**
	 * Capitalized like the Tbk field below it, so its setter assigns through the bare field name
	 * and takes a lower-case parameter rather than using this.
	 */
	private String TbkUatmFavoritesUrl = null;
	private String TbkUatmFavoritesItemUrl = null;
	private String getCustomerCategoryUrl = null;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public List<CategoryDatas> getCategory() {
		return category;
	}

	/**
	 * Stores the given list without copying, so later changes made through the caller's reference
	 * show up in getCategory.
	 */
	public void setCategory(List<CategoryDatas> category) {
		this.category = category;
	}

	public List<IndexRecommendTV> getRecommendTV() {
		return recommendTV;
	}

	public void setRecommendTV(List<IndexRecommendTV> recommendTV) {
		this.recommendTV = recommendTV;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getFavoritesUrl() {
		return favoritesUrl;
	}

	public void setFavoritesUrl(String favoritesUrl) {
		this.favoritesUrl = favoritesUrl;
	}

	public String getOrderProductUrl() {
		return orderProductUrl;
	}

	public void setOrderProductUrl(String orderProductUrl) {
		this.orderProductUrl = orderProductUrl;
	}

	public String getOrderHistoryUrl() {
		return orderHistoryUrl;
	}

	public void setOrderHistoryUrl(String orderHistoryUrl) {
		this.orderHistoryUrl = orderHistoryUrl;
	}

	public String getPurchaseProductUrl() {
		return purchaseProductUrl;
	}

	public void setPurchaseProductUrl(String purchaseProductUrl) {
		this.purchaseProductUrl = purchaseProductUrl;
	}

	public String getChargeHistoryUrl() {
		return chargeHistoryUrl;
	}

	public void setChargeHistoryUrl(String chargeHistoryUrl) {
		this.chargeHistoryUrl = chargeHistoryUrl;
	}

	public String getPurchaseHistoryUrl() {
		return purchaseHistoryUrl;
	}

	public void setPurchaseHistoryUrl(String purchaseHistoryUrl) {
		this.purchaseHistoryUrl = purchaseHistoryUrl;
	}

	public String getOrderListUrl() {
		return orderListUrl;
	}

	public void setOrderListUrl(String orderListUrl) {
		this.orderListUrl = orderListUrl;
	}

	public String getGetPaymentStatusUrl() {
		return getPaymentStatusUrl;
	}

	public void setGetPaymentStatusUrl(String getPaymentStatusUrl) {
		this.getPaymentStatusUrl = getPaymentStatusUrl;
	}

	public String getQueryCustomerInfoUrl() {
		return queryCustomerInfoUrl;
	}

	public void setQueryCustomerInfoUrl(String queryCustomerInfoUrl) {
		this.queryCustomerInfoUrl = queryCustomerInfoUrl;
	}

	public String getUploadFileUrl() {
		return uploadFileUrl;
	}

	public void setUploadFileUrl(String uploadFileUrl) {
		this.uploadFileUrl = uploadFileUrl;
	}

	public String getGetHotWordsUrl() {
		return getHotWordsUrl;
	}

	public void setGetHotWordsUrl(String getHotWordsUrl) {
		this.getHotWordsUrl = getHotWordsUrl;
	}

	public String getSharePageUrl() {
		return sharePageUrl;
	}

	public void setSharePageUrl(String sharePageUrl) {
		this.sharePageUrl = sharePageUrl;
	}

	/**
	 * Returns the stored array itself, so writing into the result also changes this object's
	 * contents.
	 */
	public String[] getAdpicture() {
		return adpicture;
	}

	public void setAdpicture(String[] adpicture) {
		this.adpicture = adpicture;
	}

	public String getGetUserAchievementUrl() {
		return getUserAchievementUrl;
	}

	public void setGetUserAchievementUrl(String getUserAchievementUrl) {
		this.getUserAchievementUrl = getUserAchievementUrl;
	}

	public String getAddMemberPointsUrl() {
		return addMemberPointsUrl;
	}

	public void setAddMemberPointsUrl(String addMemberPointsUrl) {
		this.addMemberPointsUrl = addMemberPointsUrl;
	}

	public String getSearchPictureBookUrl() {
		return searchPictureBookUrl;
	}

	public void setSearchPictureBookUrl(String searchPictureBookUrl) {
		this.searchPictureBookUrl = searchPictureBookUrl;
	}

	public String getComplaintUrl() {
		return complaintUrl;
	}

	public void setComplaintUrl(String complaintUrl) {
		this.complaintUrl = complaintUrl;
	}

	public String getUnifiedOrderUrl() {
		return unifiedOrderUrl;
	}

	public void setUnifiedOrderUrl(String unifiedOrderUrl) {
		this.unifiedOrderUrl = unifiedOrderUrl;
	}

	public String getPayOrdersUrl() {
		return payOrdersUrl;
	}

	public void setPayOrdersUrl(String payOrdersUrl) {
		this.payOrdersUrl = payOrdersUrl;
	}

	public String getGetOrderStatusUrl() {
		return getOrderStatusUrl;
	}

	public void setGetOrderStatusUrl(String getOrderStatusUrl) {
		this.getOrderStatusUrl = getOrderStatusUrl;
	}

	public String getGetOrdersUrl() {
		return getOrdersUrl;
	}

	public void setGetOrdersUrl(String getOrdersUrl) {
		this.getOrdersUrl = getOrdersUrl;
	}

	public String getTbkUatmFavoritesUrl() {
		return TbkUatmFavoritesUrl;
	}

	public void setTbkUatmFavoritesUrl(String tbkUatmFavoritesUrl) {
		TbkUatmFavoritesUrl = tbkUatmFavoritesUrl;
	}

	public String getTbkUatmFavoritesItemUrl() {
		return TbkUatmFavoritesItemUrl;
	}

	public void setTbkUatmFavoritesItemUrl(String tbkUatmFavoritesItemUrl) {
		TbkUatmFavoritesItemUrl = tbkUatmFavoritesItemUrl;
	}

	public String getGetCustomerCategoryUrl() {
		return getCustomerCategoryUrl;
	}

	public void setGetCustomerCategoryUrl(String getCustomerCategoryUrl) {
		this.getCustomerCategoryUrl = getCustomerCategoryUrl;
	}

}
