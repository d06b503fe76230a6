/*
 * Holds one product record parsed from JSON with fastjson. Each @JSONField maps a snake_case key
 * onto a camelCase property, and unannotated fields bind under their own names. Yes/no and status
 * values stay Strings, to be compared with the "0"/"1"/"2" constants rather than read as booleans.
 * Investment details nest in LeaderInvestorInfo and FollowInvestorInfo, which inherit the money,
 * currency, count and list fields of InvestorInfo. People in those lists and the contact reuse
 * TeamMember. Serializable is declared on the product and on every nested class shown here.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.List;

/**
 * 产品
 */
public class Product implements DontObfuscateInterface, Serializable {

    /**
     * 当前用户投资状态 0: 未投资; 1: 单独投资; 2: 合投;
     */
    public static final String CURRENT_USER_INVEST_STATUS_NONE = "0";
    /**
     * Flag fields are Strings filled from JSON, so compare them as CONSTANT.equals(field): this
     * handles a null field when the key is absent, and == is not guaranteed to match parsed
     * strings.
     */
    public static final String CURRENT_USER_INVEST_STATUS_ALONE = "1";
    public static final String CURRENT_USER_INVEST_STATUS_TOGETHER = "2";

    /**
     * 是否领投人 0: false; 1: true;
     */
    public static final String CURRENT_USER_LEADER_NO = "0";
    /**
     * Only "0" and "1" are defined, so any other value, including null, matches neither constant.
     */
    public static final String CURRENT_USER_LEADER_YES = "1";

    /**
     * 是否投资成功 0:false; 1: true
     */
    public static final String INVEST_SUCCESS_NO = "0";
    public static final String INVEST_SUCCESS_YES = "1";

    /**
     * 是否关注该产品 0: false; 1: true;
     */
    public static final String FOLLOWED_NO = "0";
    public static final String FOLLOWED_YES = "1";

    /**
     * 是否可以投资 0: false; 1: true;
     */
    public static final String PRODUCT_IS_INVESTABLE_NO = "0";
    /**
     * Like the other yes/no pairs, "0" is false and "1" is true.
     */
    public static final String PRODUCT_IS_INVESTABLE_YES = "1";

    /**
     * 是否已经结束投资 0: false; 1: true;
     */
    public static final String INVEST_FINISH_NO = "0";
    public static final String INVEST_FINISH_YES = "1";

    /**
     * BP是否可以查看 0: false; 1: true;
     */
    public static final String BP_READABLE_NO = "0";
    public static final String BP_READABLE_YES = "1";

    /**
     * Unannotated, so it binds to the key product_id under its own name.
     * getProduct_id/setProduct_id keep the underscore so the property name still equals the key.
     */
    private String product_id;
    private String province;
    private String city;
    /**
     * Stage values are kept as raw strings, with no parsing or range check here.
     */
    @JSONField(name = "belong_stage")
    private String belongStage;
    @JSONField(name = "financing_stage")
    private String financingStage;

    /**
     * The annotation binds the key is_lead_investor to this field, so renaming the Java field
     * leaves the wire format unchanged, while editing name= changes which key is read.
     */
    @JSONField(name = "is_lead_investor")
    private String isLeaderInvestor;
    /**
     * A primitive float, so a missing key leaves 0.0, which cannot be told apart from an explicit
     * zero.
     */
    @JSONField(name = "invested_money")
    private float investedMoney;
    /**
     * Flat top-level copy of recommender data. The nested Recommender under recommender_info is
     * parsed separately, and nothing here keeps the two consistent.
     */
    @JSONField(name = "recommender")
    private String recommenderName; //推荐人姓名
    @JSONField(name = "recommender_img")
    private String recommenderLogo; //推荐人头像

    /**
     * The amount has no unit of its own: demandCurrency must be read alongside it. Both keys are
     * independent, so either may be absent.
     */
    @JSONField(name = "demand_money")
    private float demandMoney;
    @JSONField(name = "demand_currency")
    private String demandCurrency;

    /**
     * Counters are primitive ints and default to 0 when their key is missing.
     */
    @JSONField(name = "chat_count")
    private int chatCount;
    @JSONField(name = "fans_count")
    private int fansCount;
    @JSONField(name = "company_name")
    private String companyName;
    @JSONField(name = "browse_count")
    private int browseCount;

    /**
     * Flat lead-investor identity fields. Amounts and the investor list live separately in
     * leaderInvestorInfo.
     */
    @JSONField(name = "lead_investor_id")
    private String leadInvestorId;
    @JSONField(name = "lead_investor_img")
    private String leadInvestorImg;
    @JSONField(name = "lead_investor_name")
    private String leadInvestorName;

    /**
     * product_desc fills description, which is a different text from summary (product_summary).
     */
    @JSONField(name = "product_desc")
    private String description;
    /**
     * Unannotated like product_id, so the key must be exactly product_img. An absent key leaves
     * null rather than an empty list.
     */
    private List<NetworkImage> product_img;
    @JSONField(name = "bp_img")
    private List<NetworkImage> bpImg;
    /**
     * The singular key team_member holds an array that parses into this list.
     */
    @JSONField(name = "team_member")
    private List<TeamMember> teamMembers;

    @JSONField(name = "product_logo")
    private String logo;
    @JSONField(name = "product_title")
    private String title;
    @JSONField(name = "product_summary")
    private String summary;
    /**
     * ever_invested and ever_followed are String flags, and each is null when its key is absent.
     */
    @JSONField(name = "ever_invested")
    private String everInvested;
    @JSONField(name = "ever_followed")
    private String everFollowed;
    /**
     * Field and key names differ here (isSuccess vs is_invest_success, isFinish vs
     * is_invest_finish), so search by key when tracing payloads.
     */
    @JSONField(name = "is_invest_success")
    private String isSuccess;
    @JSONField(name = "is_investable")
    private String isInvestable;
    @JSONField(name = "is_invest_finish")
    private String isFinish;
    @JSONField(name = "is_bp_readable")
    private String isBpReadable;

    /**
     * 特色标签
     */
    @JSONField(name = "product_label")
    private List<String> label;

    /**
     * Nested object under recommender_info. It stays null when the payload omits it, so callers
     * must check before reading its fields.
     */
    @JSONField(name = "recommender_info")
    private Recommender recommender;

    //领投人投资信息
    @JSONField(name = "lead_investor_info")
    private LeaderInvestorInfo leaderInvestorInfo;

    //跟投人投资信息
    @JSONField(name = "follow_investor_info")
    private FollowInvestorInfo followInvestorInfo;

    /**
     * Parsed as ContactUserInfo, which is a TeamMember with no extra members.
     */
    @JSONField(name = "contact_info")
    private ContactUserInfo contactUserInfo;

    /**
     * 推荐人信息类
     */
    public static class Recommender implements DontObfuscateInterface, Serializable {
        /**
         * Public annotated fields are bound directly without accessors. The keys carry a
         * recommend_ prefix that the Java names drop.
         */
        @JSONField(name = "recommend_name")
        public String name;
        @JSONField(name = "recommend_avatar")
        public String avatar;
        @JSONField(name = "recommend_profile")
        public String profile;
    }

    /**
     * 投资信息（领投、跟投基类）
     */
    public static class InvestorInfo implements DontObfuscateInterface, Serializable {
        /**
         * Inherited by both subclasses, so leader and follow payloads share these four keys and
         * their types.
         */
        @JSONField(name = "invest_money")
        public float investMoney;
        @JSONField(name = "invest_currency")
        public String currency;
        @JSONField(name = "investor_count")
        public int count;
        /**
         * Elements are typed InvestorItem, so every parsed investor entry gets the clickable
         * override below.
         */
        @JSONField(name = "investor_list")
        public List<InvestorItem> list;
    }

    /**
     * 领投信息
     */
    public static class LeaderInvestorInfo extends InvestorInfo {
        /**
         * Both are free strings, and no constants for their values are defined in this class.
         */
        @JSONField(name = "investor_type")
        public String type;
        @JSONField(name = "is_single_investor")
        public String isSingle;
    }

    /**
     * 跟投信息
     */
    public static class FollowInvestorInfo extends InvestorInfo {
        /**
         * A String, not a number, so any numeric comparison needs explicit parsing.
         */
        @JSONField(name = "investor_limit")
        public String limit;
    }

    /**
     * 跟投人列表item
     */
    public static class InvestorItem extends TeamMember {
        /**
         * Returns "1" unconditionally, so every investor list entry reports itself as clickable.
         */
        @Override
        public String getIsClickable() {
            return "1";
        }
    }

    /**
     * Declares no members. It only names the contact_info object, so its fields and parsing are
     * TeamMember's.
     */
    public static class ContactUserInfo extends TeamMember {
    }


    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBelongStage() {
        return belongStage;
    }

    public void setBelongStage(String belongStage) {
        this.belongStage = belongStage;
    }

    public String getFinancingStage() {
        return financingStage;
    }

    public void setFinancingStage(String financingStage) {
        this.financingStage = financingStage;
    }

    public float getDemandMoney() {
        return demandMoney;
    }

    public void setDemandMoney(float demandMoney) {
        this.demandMoney = demandMoney;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getDemandCurrency() {
        return demandCurrency;
    }

    public void setDemandCurrency(String demandCurrency) {
        this.demandCurrency = demandCurrency;
    }

    public String getRecommenderName() {
        return recommenderName;
    }

    public void setRecommenderName(String recommenderName) {
        this.recommenderName = recommenderName;
    }

    public String getRecommenderLogo() {
        return recommenderLogo;
    }

    public void setRecommenderLogo(String recommenderLogo) {
        this.recommenderLogo = recommenderLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public float getInvestedMoney() {
        return investedMoney;
    }

    public void setInvestedMoney(float investedMoney) {
        this.investedMoney = investedMoney;
    }

    public String getEverInvested() {
        return everInvested;
    }

    public void setEverInvested(String everInvested) {
        this.everInvested = everInvested;
    }

    public String getIsLeaderInvestor() {
        return isLeaderInvestor;
    }

    public void setIsLeaderInvestor(String isLeaderInvestor) {
        this.isLeaderInvestor = isLeaderInvestor;
    }

    public String getEverFollowed() {
        return everFollowed;
    }

    public void setEverFollowed(String everFollowed) {
        this.everFollowed = everFollowed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLeadInvestorId() {
        return leadInvestorId;
    }

    public void setLeadInvestorId(String leadInvestorId) {
        this.leadInvestorId = leadInvestorId;
    }

    public String getLeadInvestorImg() {
        return leadInvestorImg;
    }

    public void setLeadInvestorImg(String leadInvestorImg) {
        this.leadInvestorImg = leadInvestorImg;
    }

    public String getLeadInvestorName() {
        return leadInvestorName;
    }

    public void setLeadInvestorName(String leadInvestorName) {
        this.leadInvestorName = leadInvestorName;
    }

    /**
     * Returns the list as stored, which is null when product_img was absent.
     */
    public List<NetworkImage> getProduct_img() {
        return product_img;
    }

    public void setProduct_img(List<NetworkImage> product_img) {
        this.product_img = product_img;
    }

    public List<NetworkImage> getBpImg() {
        return bpImg;
    }

    public void setBpImg(List<NetworkImage> bpImg) {
        this.bpImg = bpImg;
    }

    public List<TeamMember> getTeamMembers() {
        return teamMembers;
    }

    public void setTeamMembers(List<TeamMember> teamMembers) {
        this.teamMembers = teamMembers;
    }

    public String getIsInvestable() {
        return isInvestable;
    }

    public void setIsInvestable(String isInvestable) {
        this.isInvestable = isInvestable;
    }

    public List<String> getLabel() {
        return label;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    public Recommender getRecommender() {
        return recommender;
    }

    public void setRecommender(Recommender recommender) {
        this.recommender = recommender;
    }

    /**
     * Null when lead_investor_info was absent from the payload.
     */
    public LeaderInvestorInfo getLeaderInvestorInfo() {
        return leaderInvestorInfo;
    }

    public void setLeaderInvestorInfo(LeaderInvestorInfo leaderInvestorInfo) {
        this.leaderInvestorInfo = leaderInvestorInfo;
    }

    public FollowInvestorInfo getFollowInvestorInfo() {
        return followInvestorInfo;
    }

    public void setFollowInvestorInfo(FollowInvestorInfo followInvestorInfo) {
        this.followInvestorInfo = followInvestorInfo;
    }

    public ContactUserInfo getContactUserInfo() {
        return contactUserInfo;
    }

    public void setContactUserInfo(ContactUserInfo contactUserInfo) {
        this.contactUserInfo = contactUserInfo;
    }

    /**
     * Raw string; compare it with INVEST_FINISH_YES or INVEST_FINISH_NO.
     */
    public String getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(String isFinish) {
        this.isFinish = isFinish;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getIsBpReadable() {
        return isBpReadable;
    }

    /**
     * Stores the value as given; values other than "0" or "1" match neither BP_READABLE constant.
     */
    public void setIsBpReadable(String isBpReadable) {
        this.isBpReadable = isBpReadable;
    }
}
