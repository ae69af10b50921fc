/*
 * Holds one tree node's figures and its links as plain fields with a getter and setter each; no
 * method computes, checks or converts anything, so every rule between fields is kept by the code
 * that fills the node.
 */
package com.solvito.tiku.info;

import java.util.List;

/** A node of an exam-site or chapter tree. Its string is Object's, which the parser's maps use as the key of its child list. */
public class TreeElementInfo {

	/**
	 * All int fields start at 0, booleans at false and references at null, so an unset count reads
	 * the same as a real 0.
	 */
	private int examFrequency;
	private int examParentId;
	private int examSiteId;
	private String examSiteName;
	private int realCount;
	private int siteLevel;
	private int subjectId;
	private int totalQuestions;
	private int startCount;
	private int userRightCount;
	private int userTotalQuestions;
	/**
	 * expanded, level, position, hasChild and lastSibling are only stored here; the node never
	 * derives them from parent or childList, so whoever builds or reshapes the tree must update
	 * them itself.
	 */
	private boolean expanded;
	private int level;
	private int position;
	private boolean hasChild;
	private boolean lastSibling;
	/**
	 * parent and childList are set separately and never kept in step: setParent does not add this
	 * node to the parent's list, and setChildList does not set the children's parent.
	 */
	private TreeElementInfo parent;
	/**
	 * Neither equals nor hashCode is overridden, so a node found in a list or map matches by
	 * identity only, even against a node with equal fields.
	 */
	private List<TreeElementInfo> childList;
	/**
	 * isGuide, isUpload, buyState and isBuyChapter are ints, so any value given is kept as is; no
	 * range is checked.
	 */
	private int isGuide;
	private int isUpload;
	/**
	 * learncount and expireDate are strings kept as received; nothing parses them.
	 */
	private String learncount;
	private String expireDate;
	private int buyState;
	/**
	 * chapterPrice and chapterSize are floats, so a price like 0.1 is held only approximately;
	 * round before showing or comparing.
	 */
	private float chapterPrice;
	private float chapterSize;
	private String lectureURL;
	private String videoId;
	private int chapterCourseId;
	private int lectureId;
	private int chapterSiteId;
	private int chapterBuyId;
	private int chapterExamSiteId;
	/**
	 * Both name lists are stored by reference, the same as childList.
	 */
	private List<String> chapterSiteName;
	private List<String> examSiteNameArr;
	private int isBuyChapter;

	public int getExamFrequency() {
		return examFrequency;
	}

	public void setExamFrequency(int examFrequency) {
		this.examFrequency = examFrequency;
	}

	public int getExamParentId() {
		return examParentId;
	}

	public void setExamParentId(int examParentId) {
		this.examParentId = examParentId;
	}

	public int getExamSiteId() {
		return examSiteId;
	}

	public void setExamSiteId(int examSiteId) {
		this.examSiteId = examSiteId;
	}

	public String getExamSiteName() {
		return examSiteName;
	}

	public void setExamSiteName(String examSiteName) {
		this.examSiteName = examSiteName;
	}

	public int getRealCount() {
		return realCount;
	}

	public void setRealCount(int realCount) {
		this.realCount = realCount;
	}

	public int getSiteLevel() {
		return siteLevel;
	}

	public void setSiteLevel(int siteLevel) {
		this.siteLevel = siteLevel;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	public int getStartCount() {
		return startCount;
	}

	public void setStartCount(int startCount) {
		this.startCount = startCount;
	}

	public int getUserRightCount() {
		return userRightCount;
	}

	public void setUserRightCount(int userRightCount) {
		this.userRightCount = userRightCount;
	}

	public int getUserTotalQuestions() {
		return userTotalQuestions;
	}

	public void setUserTotalQuestions(int userTotalQuestions) {
		this.userTotalQuestions = userTotalQuestions;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isLastSibling() {
		return lastSibling;
	}

	public void setLastSibling(boolean lastSibling) {
		this.lastSibling = lastSibling;
	}

	public TreeElementInfo getParent() {
		return parent;
	}

	/**
	 * Only this field changes; the old parent's childList still holds this node.
	 */
	public void setParent(TreeElementInfo parent) {
		this.parent = parent;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this node's children; it
	 * is null until setChildList runs.
	 */
	public List<TreeElementInfo> getChildList() {
		return childList;
	}

	/**
	 * Keeps the caller's list; later changes the caller makes to it show up here.
	 */
	public void setChildList(List<TreeElementInfo> childList) {
		this.childList = childList;
	}

	public int getIsGuide() {
		return isGuide;
	}

	public void setIsGuide(int isGuide) {
		this.isGuide = isGuide;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public String getLearncount() {
		return learncount;
	}

	public void setLearncount(String learncount) {
		this.learncount = learncount;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public int getBuyState() {
		return buyState;
	}

	public void setBuyState(int buyState) {
		this.buyState = buyState;
	}

	public float getChapterPrice() {
		return chapterPrice;
	}

	public void setChapterPrice(float chapterPrice) {
		this.chapterPrice = chapterPrice;
	}

	public float getChapterSize() {
		return chapterSize;
	}

	public void setChapterSize(float chapterSize) {
		this.chapterSize = chapterSize;
	}

	/**
	 * lectureURL and videoId are strings kept as given, null until set; nothing here checks their
	 * form.
	 */
	public String getLectureURL() {
		return lectureURL;
	}

	public void setLectureURL(String lectureURL) {
		this.lectureURL = lectureURL;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getChapterCourseId() {
		return chapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId) {
		this.chapterCourseId = chapterCourseId;
	}

	public int getLectureId() {
		return lectureId;
	}

	public void setLectureId(int lectureId) {
		this.lectureId = lectureId;
	}

	public int getChapterSiteId() {
		return chapterSiteId;
	}

	public void setChapterSiteId(int chapterSiteId) {
		this.chapterSiteId = chapterSiteId;
	}

	public int getChapterBuyId() {
		return chapterBuyId;
	}

	public void setChapterBuyId(int chapterBuyId) {
		this.chapterBuyId = chapterBuyId;
	}

	public int getChapterExamSiteId() {
		return chapterExamSiteId;
	}

	public void setChapterExamSiteId(int chapterExamSiteId) {
		this.chapterExamSiteId = chapterExamSiteId;
	}

	public List<String> getChapterSiteName() {
		return chapterSiteName;
	}

	public void setChapterSiteName(List<String> chapterSiteName) {
		this.chapterSiteName = chapterSiteName;
	}

	public List<String> getExamSiteNameArr() {
		return examSiteNameArr;
	}

	public void setExamSiteNameArr(List<String> examSiteNameArr) {
		this.examSiteNameArr = examSiteNameArr;
	}

	public int getIsBuyChapter() {
		return isBuyChapter;
	}

	public void setIsBuyChapter(int isBuyChapter) {
		this.isBuyChapter = isBuyChapter;
	}
}
