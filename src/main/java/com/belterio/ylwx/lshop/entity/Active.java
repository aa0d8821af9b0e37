/*
 * Plain data holder for a campaign record made of eight private String fields. Each field has a
 * getter and setter that read or replace it with no validation or conversion, so a field reads
 * null until its setter runs.
 */
package com.belterio.ylwx.lshop.entity;

/**
 * 活动
 * 
 */
public class Active {
	/**
	 * The class is not Serializable, unlike BestShop and HuoDong, so instances cannot go where
	 * Java serialization is required.
	 */
	private String CampaignContent;
	private String CampaignDesc;
	private String CampaignID;
	private String CampaignName;
	private String CampaignPhotoUrl;
	private String CampaignSortCode;
	private String Campaign_End;
	private String Campaign_Strat;
	
	public String getCampaign_End() {
		return Campaign_End;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the assignment
	 * needs no this.
	 */
	public void setCampaign_End(String campaign_End) {
		Campaign_End = campaign_End;
	}
	public String getCampaign_Strat() {
		return Campaign_Strat;
	}
	public void setCampaign_Strat(String campaign_Strat) {
		Campaign_Strat = campaign_Strat;
	}
	public String getCampaignContent() {
		return CampaignContent;
	}
	public void setCampaignContent(String campaignContent) {
		CampaignContent = campaignContent;
	}
	public String getCampaignDesc() {
		return CampaignDesc;
	}
	public void setCampaignDesc(String campaignDesc) {
		CampaignDesc = campaignDesc;
	}
	public String getCampaignID() {
		return CampaignID;
	}
	public void setCampaignID(String campaignID) {
		CampaignID = campaignID;
	}
	public String getCampaignName() {
		return CampaignName;
	}
	public void setCampaignName(String campaignName) {
		CampaignName = campaignName;
	}
	public String getCampaignPhotoUrl() {
		return CampaignPhotoUrl;
	}
	public void setCampaignPhotoUrl(String campaignPhotoUrl) {
		CampaignPhotoUrl = campaignPhotoUrl;
	}
	public String getCampaignSortCode() {
		return CampaignSortCode;
	}
	public void setCampaignSortCode(String campaignSortCode) {
		CampaignSortCode = campaignSortCode;
	}
}
