/*
 * Turns JSON replies into a report summary and a three-level tree of TreeElementInfo nodes for an
 * expandable list. Each of the three parse methods first checks a status field "S". It then fills
 * a HashMap with a StandardReportInfo under "StandardReportInfo", the top-level nodes under
 * "SpecialFirstList", and each first- and second-level node's child list under that node's
 * toString(). Each level comes from an array nested under the same key at every depth, and every
 * node starts collapsed with its level, its index and its hasChild and lastSibling flags set from
 * its child count. The two chapter parsers also pick prices, sizes and progress from alternative
 * keys and may drop top-level nodes by purchase or guide state. The only state kept between calls
 * is the error message of the last reply whose status was not "1".
 */
package com.solvito.tiku.json;

import android.text.TextUtils;
import android.util.Log;

import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告解析类
 */
public class StandardReportParser {
	private String TAG = StandardReportParser.class.getSimpleName();
	
	/**
	 * Set only when a reply's status is not "1" and never reset. After a null caused by empty
	 * input or malformed JSON it still holds the message of an earlier failed call, or null if
	 * there was none.
	 */
	private String error;// 保存返回数据中的错误信息
	
	/**
	 * Meant to be read right after a parse method returns null; because the field is never
	 * cleared, a non-null value does not prove that the latest call failed on status.
	 */
	public String getError() {
		return error;
	}
	
	/**
	 * 解析报告类<br/>
	 * 解析内容有：标准报告页面数据<br/>
	 * 
	 * @param returnData
	 *            网络请求过程中返回数据
	 */
	public HashMap<String, Object> parser(String returnData) {
		// Null or empty input returns null at once and leaves error as it was.
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		// map stays null until the status check passes. A JSONException thrown before then
		// (unparseable text, or a missing GetReportResult, S or Msg) therefore makes the method
		// return null, just like a failed status.
		HashMap<String, Object> map = null;
		try {
			JSONObject jobj = new JSONObject(returnData);
			// The status and all report fields are read from the nested GetReportResult object,
			// not from the top level. A reply without it throws, so the method returns null.
			jobj = jobj.getJSONObject("GetReportResult"); // 得到GetReportResult对象
			// Android's getString turns a numeric value into text, so a status sent as the number
			// 1 or the string "1" both pass. Any other value stores Msg and returns null.
			if (!"1".equals(jobj.getString("S"))) {
				error = jobj.getString("Msg");
				return null;
			}
			map = new HashMap<String, Object>();
			
			// 基础数据 statndardReportInfo
			StandardReportInfo info = new StandardReportInfo();
			// Every summary key here is required. A missing or non-numeric value throws, and the
			// catch below keeps the map already created but still empty, so the caller gets a map
			// with no keys.
			info.setAnswerQuestionRank(jobj.getInt("AnswerQuestionRank"));
			info.setAnswerRightQuestionRank(jobj
					.getInt("AnswerRightQuestionRank"));
			info.setAnswerQuestions(jobj.getInt("AnswerQuestions"));
			info.setAvgAnswerQuestions(jobj.getInt("AvgAnswerQuestions"));
			info.setCreateDate(jobj.getString("CreateDate"));
			info.setRightQuestions(jobj.getInt("RightQuestions"));
			info.setAvgRightrQuestions(jobj.getInt("AvgRightrQuestions"));
			// The 100L widens the product to long, so RightQuestions * 100 cannot overflow int
			// before dividing. Integer division truncates: 37 right of 50 answered gives 3700 / 50
			// = 74, stored as "74%", and 2 of 3 gives 66%, not 67%. No question answered gives 0%.
			String rightRatio = (info.getAnswerQuestions() == 0 ? 0 : (int) (info.getRightQuestions() * 100L /
					info.getAnswerQuestions())) + "%";
			info.setRightRatio(rightRatio);
			map.put("StandardReportInfo", info);
			
			// 考点解析部分
			//一级考点
			JSONArray itemArrayFirst = jobj.getJSONArray("SiteQuestionUserList");
			List<TreeElementInfo> SpecialFirstList = new ArrayList<TreeElementInfo>();
			for (int iFirst = 0, lenFirst = itemArrayFirst.length(); iFirst < lenFirst; iFirst++) {
				JSONObject jsonobjFirst = itemArrayFirst.getJSONObject(iFirst);
				TreeElementInfo specialFirstInfo = new TreeElementInfo();
				specialFirstInfo.setExamFrequency(jsonobjFirst.getInt("ExamFrequency"));
				specialFirstInfo.setExamParentId(jsonobjFirst.getInt("ExamParentId"));
				specialFirstInfo.setExamSiteId(jsonobjFirst.getInt("ExamSiteId"));
				specialFirstInfo.setExamSiteName(jsonobjFirst.getString("ExamSiteName"));
				specialFirstInfo.setRealCount(jsonobjFirst.getInt("RealCount"));
				specialFirstInfo.setSiteLevel(jsonobjFirst.getInt("SiteLevel"));
				specialFirstInfo.setSubjectId(jsonobjFirst.getInt("SubjectId"));
				specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("TotalQuestions"));
				specialFirstInfo.setStartCount(jsonobjFirst.getInt("StarCount"));
				specialFirstInfo.setUserRightCount(jsonobjFirst.getInt("UserRightCount"));
				specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("UserTotalQuestions"));
				// Every node starts collapsed. Level is its depth counted from 0, and position is
				// its index within its own sibling array, so positions restart at 0 under each
				// parent.
				specialFirstInfo.setExpanded(false);
				specialFirstInfo.setLevel(0);
				specialFirstInfo.setPosition(iFirst);
				
				//二级考点
				JSONArray itemArraySecond = jsonobjFirst.getJSONArray("SiteQuestionUserList");
				List<TreeElementInfo> specialSecondList = new ArrayList<TreeElementInfo>();
				for (int iSecond = 0, lenSecond = itemArraySecond.length(); iSecond < lenSecond; iSecond++) {
					JSONObject jsonobjSecond = itemArraySecond.getJSONObject(iSecond);
					TreeElementInfo specialSecondInfo = new TreeElementInfo();
					specialSecondInfo.setExamFrequency(jsonobjSecond.getInt("ExamFrequency"));
					specialSecondInfo.setExamParentId(jsonobjSecond.getInt("ExamParentId"));
					specialSecondInfo.setExamSiteId(jsonobjSecond.getInt("ExamSiteId"));
					specialSecondInfo.setExamSiteName(jsonobjSecond.getString("ExamSiteName"));
					specialSecondInfo.setRealCount(jsonobjSecond.getInt("RealCount"));
					specialSecondInfo.setSiteLevel(jsonobjSecond.getInt("SiteLevel"));
					specialSecondInfo.setSubjectId(jsonobjSecond.getInt("SubjectId"));
					specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("TotalQuestions"));
					specialSecondInfo.setUserRightCount(jsonobjSecond.getInt("UserRightCount"));
					specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("UserTotalQuestions"));
					specialSecondInfo.setStartCount(jsonobjSecond.getInt("StarCount"));
					specialSecondInfo.setExpanded(false);
					specialSecondInfo.setLevel(1);
					specialSecondInfo.setPosition(iSecond);
					
					//三级考点
					JSONArray itemArray = jsonobjSecond.getJSONArray("SiteQuestionUserList");
					List<TreeElementInfo> specialThreeList = new ArrayList<TreeElementInfo>();
					for (int iThree = 0, lenThree = itemArray.length(); iThree < lenThree; iThree++) {
						JSONObject jsonobjThree = itemArray.getJSONObject(iThree);
						TreeElementInfo specialThreeInfo = new TreeElementInfo();
						specialThreeInfo.setExamFrequency(jsonobjThree.getInt("ExamFrequency"));
						specialThreeInfo.setExamParentId(jsonobjThree.getInt("ExamParentId"));
						specialThreeInfo.setExamSiteId(jsonobjThree.getInt("ExamSiteId"));
						specialThreeInfo.setExamSiteName(jsonobjThree.getString("ExamSiteName"));
						specialThreeInfo.setRealCount(jsonobjThree.getInt("RealCount"));
						specialThreeInfo.setSiteLevel(jsonobjThree.getInt("SiteLevel"));
						specialThreeInfo.setSubjectId(jsonobjThree.getInt("SubjectId"));
						specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("TotalQuestions"));
						specialThreeInfo.setUserRightCount(jsonobjThree.getInt("UserRightCount"));
						specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("UserTotalQuestions"));
						specialThreeInfo.setStartCount(jsonobjThree.getInt("StarCount"));
						specialThreeInfo.setExpanded(false);
						specialThreeInfo.setLevel(2);
						specialThreeInfo.setPosition(iThree);
						// Third-level nodes are always leaves marked as last sibling. They are the
						// only nodes in this method given a parent link; second-level nodes get
						// none.
						specialThreeInfo.setHasChild(false);
						specialThreeInfo.setLastSibling(true);
						specialThreeInfo.setParent(specialSecondInfo);
						specialThreeList.add(specialThreeInfo);
					}
					// hasChild and lastSibling are set as a pair from the child count. A node with
					// children gets hasChild true, lastSibling false and its child list; a node
					// without children gets the reverse and no child list.
					if (specialThreeList.size() > 0) {
						specialSecondInfo.setHasChild(true);
						specialSecondInfo.setLastSibling(false);
						specialSecondInfo.setChildList(specialThreeList);
					} else {
						specialSecondInfo.setHasChild(false);
						specialSecondInfo.setLastSibling(true);
					}
					specialSecondList.add(specialSecondInfo);
					// The same third-level list is also stored in the map under the second-level
					// node's toString(), so a caller can reach children through the node or
					// through the map.
					map.put(specialSecondInfo.toString(), specialThreeList);
				}
				if (specialSecondList.size() > 0) {
					specialFirstInfo.setHasChild(true);
					specialFirstInfo.setChildList(specialSecondList);
					specialFirstInfo.setLastSibling(false);
				} else {
					specialFirstInfo.setHasChild(false);
					specialFirstInfo.setLastSibling(true);
				}
				SpecialFirstList.add(specialFirstInfo);
				// Top-level nodes get the same treatment, with their second-level list stored
				// under their own toString(). These entries are added while the loop runs, before
				// SpecialFirstList is put.
				map.put(specialFirstInfo.toString(), specialSecondList);
			}
			// Put only after every loop finishes, so a map returned after a JSONException never
			// holds SpecialFirstList, though it may hold StandardReportInfo and some child lists.
			map.put("SpecialFirstList", SpecialFirstList);
		} catch (JSONException e) {
			// 解析中途出错时返回已解析的部分
			e.printStackTrace();
		}
		// Returns null on empty input, a failed status, or an exception before the map was
		// created. Otherwise it returns the full map, or the partial one left by an exception.
		return map;
	}
	
	public HashMap<String, Object> parserCapter(String returnData, boolean isBuy) {
		// Empty input returns null, as in parser.
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		HashMap<String, Object> map = null;
		try {
			JSONObject jobj = new JSONObject(returnData);
			// Unlike parser, this reply is read at its top level with no GetReportResult wrapper.
			if (!"1".equals(jobj.getString("S"))) {
				error = jobj.getString("Msg");
				return null;
			}
			map = new HashMap<String, Object>();
			
			// 基础数据 statndardReportInfo
			StandardReportInfo info = new StandardReportInfo();
			// The summary is put empty, with no fields read, so callers find the key as they do
			// with parser; a partial map left by an exception still holds it.
			map.put("StandardReportInfo", info);
			
			//一级目录
			JSONArray itemArrayFirst = jobj.getJSONArray("CourseSiteList");
			List<TreeElementInfo> SpecialFirstList = new ArrayList<TreeElementInfo>();
			// Levels come from CourseSiteList arrays nested three deep. At each level the ids,
			// name, SiteLevel, IsGuide and IsUpload are required; the keys read only under a has()
			// check are optional.
			for (int iFirst = 0, lenFirst = itemArrayFirst.length(); iFirst < lenFirst; iFirst++) {
				JSONObject jsonobjFirst = itemArrayFirst.getJSONObject(iFirst);
				TreeElementInfo specialFirstInfo = new TreeElementInfo();
				specialFirstInfo.setExamParentId(jsonobjFirst.getInt("ChapterCourseParentSiteId"));
				specialFirstInfo.setExamSiteId(jsonobjFirst.getInt("ChapterCourseSiteId"));
				specialFirstInfo.setExamSiteName(jsonobjFirst.getString("CourseSiteName"));
				specialFirstInfo.setSiteLevel(jsonobjFirst.getInt("SiteLevel"));
				specialFirstInfo.setIsGuide(jsonobjFirst.getInt("IsGuide"));
				specialFirstInfo.setIsUpload(jsonobjFirst.getInt("IsUpload"));
				if (jsonobjFirst.has("LearnUserCount")) {
					specialFirstInfo.setLearncount(jsonobjFirst.getString("LearnUserCount"));
				}
				// ExpireDateStr and BuyState are required at the top level only; deeper nodes read
				// neither.
				specialFirstInfo.setExpireDate(jsonobjFirst.getString("ExpireDateStr"));
				specialFirstInfo.setBuyState(jsonobjFirst.getInt("BuyState"));
				// The price comes from RealCoursePrice when present, else from RealLecturePrice,
				// which must then exist or the parse stops. The double is narrowed to float.
				if (jsonobjFirst.has("RealCoursePrice")) {
					specialFirstInfo.setChapterPrice((float)jsonobjFirst.getDouble("RealCoursePrice"));
				} else {
					specialFirstInfo.setChapterPrice((float)jsonobjFirst.getDouble("RealLecturePrice"));
				}
				// Size uses LectureSize when present, else CourseSize, with the same rule that one
				// of the two must exist.
				if (jsonobjFirst.has("LectureSize")) {
					specialFirstInfo.setChapterSize((float)jsonobjFirst.getDouble("LectureSize"));
				} else {
					specialFirstInfo.setChapterSize((float)jsonobjFirst.getDouble("CourseSize"));
				}
				// A price within 0.0001 of zero forces BuyState to 1 whatever the server sent:
				// 0.00005 gives 1, while 0.01 keeps the received state. This runs before the
				// children are read, so they inherit the forced value.
				if(Math.abs(0-specialFirstInfo.getChapterPrice())<0.0001){
					specialFirstInfo.setBuyState(1);
				}
				if (jsonobjFirst.has("LectureURL")) {
					specialFirstInfo.setLectureURL(jsonobjFirst.getString("LectureURL"));
				}
				if (jsonobjFirst.has("VideoId")) {
					specialFirstInfo.setVideoId(jsonobjFirst.getString("VideoId"));
				}
				if (jsonobjFirst.has("ChapterCourseId")) {
					specialFirstInfo.setChapterCourseId(jsonobjFirst.getInt("ChapterCourseId"));
				}
				if (jsonobjFirst.has("ChapterLectureId")) {
					specialFirstInfo.setLectureId(jsonobjFirst.getInt("ChapterLectureId"));
				}
				// Progress is stored in the question-count fields: LearnLectureCount over
				// LectureCount when the first is present, otherwise LearnDurationLen over
				// DurationLen. Only the presence of LearnLectureCount picks the pair, so
				// LectureCount must then exist as well.
				if (jsonobjFirst.has("LearnLectureCount")) {
					specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("LearnLectureCount"));
					specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("LectureCount"));
				}else{
					specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("LearnDurationLen"));
					specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("DurationLen"));
				}
				specialFirstInfo.setExpanded(false);
				specialFirstInfo.setLevel(0);
				// This index is overwritten later, once filtering has decided whether the node is
				// kept.
				specialFirstInfo.setPosition(iFirst);
				
				//二级目录
				JSONArray itemArraySecond = jsonobjFirst.getJSONArray("CourseSiteList");
				List<TreeElementInfo> specialSecondList = new ArrayList<TreeElementInfo>();
				for (int iSecond = 0, lenSecond = itemArraySecond.length(); iSecond < lenSecond; iSecond++) {
					JSONObject jsonobjSecond = itemArraySecond.getJSONObject(iSecond);
					TreeElementInfo specialSecondInfo = new TreeElementInfo();
					specialSecondInfo.setExamParentId(jsonobjSecond.getInt("ChapterCourseParentSiteId"));
					specialSecondInfo.setExamSiteId(jsonobjSecond.getInt("ChapterCourseSiteId"));
					specialSecondInfo.setExamSiteName(jsonobjSecond.getString("CourseSiteName"));
					specialSecondInfo.setSiteLevel(jsonobjSecond.getInt("SiteLevel"));
					specialSecondInfo.setIsUpload(specialFirstInfo.getIsUpload());
					if (jsonobjSecond.has("LectureSize")) {
						specialSecondInfo.setChapterSize((float)jsonobjSecond.getDouble("LectureSize"));
					} else {
						specialSecondInfo.setChapterSize((float)jsonobjSecond.getDouble("CourseSize"));
					}
					specialSecondInfo.setIsGuide(jsonobjSecond.getInt("IsGuide"));
					specialSecondInfo.setIsUpload(jsonobjSecond.getInt("IsUpload"));
					if (jsonobjSecond.has("LectureURL")) {
						specialSecondInfo.setLectureURL(jsonobjSecond.getString("LectureURL"));
					}
					if (jsonobjSecond.has("VideoId")) {
						specialSecondInfo.setVideoId(jsonobjSecond.getString("VideoId"));
					}
					if (jsonobjSecond.has("ChapterCourseId")) {
						specialSecondInfo.setChapterCourseId(jsonobjSecond.getInt("ChapterCourseId"));	
					}
					// Second- and third-level nodes take the top-level BuyState, including the
					// zero-price override, and never read a BuyState of their own.
					specialSecondInfo.setBuyState(specialFirstInfo.getBuyState());	
					if (jsonobjSecond.has("RealCoursePrice")) {
						specialSecondInfo.setChapterPrice((float)jsonobjSecond.getDouble("RealCoursePrice"));	
					} else {
						specialSecondInfo.setChapterPrice((float)jsonobjSecond.getDouble("RealLecturePrice"));
					}
				if (jsonobjSecond.has("ChapterLectureId")) {
				specialSecondInfo.setLectureId(jsonobjSecond.getInt("ChapterLectureId"));	
				}
					if (jsonobjSecond.has("LearnLectureCount")) {
						specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("LearnLectureCount"));
						specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("LectureCount"));
					}else{
						specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("LearnDurationLen"));
						specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("DurationLen"));
					}
					specialSecondInfo.setExpanded(false);
					specialSecondInfo.setLevel(1);
					specialSecondInfo.setPosition(iSecond);
					
					//三级目录
					JSONArray itemArray = jsonobjSecond.getJSONArray("CourseSiteList");
					List<TreeElementInfo> specialThreeList = new ArrayList<TreeElementInfo>();
					for (int iThree = 0, lenThree = itemArray.length(); iThree < lenThree; iThree++) {
						JSONObject jsonobjThree = itemArray.getJSONObject(iThree);
						TreeElementInfo specialThreeInfo = new TreeElementInfo();
						specialThreeInfo.setExamParentId(jsonobjThree.getInt("ChapterCourseParentSiteId"));
						specialThreeInfo.setExamSiteId(jsonobjThree.getInt("ChapterCourseSiteId"));
						specialThreeInfo.setExamSiteName(jsonobjThree.getString("CourseSiteName"));
						specialThreeInfo.setSiteLevel(jsonobjThree.getInt("SiteLevel"));
						specialThreeInfo.setIsGuide(jsonobjThree.getInt("IsGuide"));
						specialThreeInfo.setIsUpload(jsonobjThree.getInt("IsUpload"));
						if (jsonobjThree.has("LectureURL")) {
							specialThreeInfo.setLectureURL(jsonobjThree.getString("LectureURL"));
						}
						if (jsonobjThree.has("VideoId")) {
							specialThreeInfo.setVideoId(jsonobjThree.getString("VideoId"));	
						}
						if (jsonobjThree.has("ChapterCourseId")) {
							specialThreeInfo.setChapterCourseId(jsonobjThree.getInt("ChapterCourseId"));
						}
						if (jsonobjThree.has("LectureSize")) {
							specialThreeInfo.setChapterSize((float)jsonobjThree.getDouble("LectureSize"));
						} else {
							specialThreeInfo.setChapterSize((float)jsonobjThree.getDouble("CourseSize"));
						}
						specialThreeInfo.setBuyState(specialFirstInfo.getBuyState());
						if (jsonobjThree.has("RealCoursePrice")) {
							specialThreeInfo.setChapterPrice((float)jsonobjThree.getDouble("RealCoursePrice"));	
						} else {
							specialThreeInfo.setChapterPrice((float)jsonobjThree.getDouble("RealLecturePrice"));
						}
					if (jsonobjThree.has("ChapterLectureId")) {
					specialThreeInfo.setLectureId(jsonobjThree.getInt("ChapterLectureId"));	
					}
						if (jsonobjThree.has("LearnLectureCount")) {
							specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("LearnLectureCount"));
							specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("LectureCount"));
						}else{
							specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("LearnDurationLen"));
							specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("DurationLen"));
						}
						specialThreeInfo.setExpanded(false);
						specialThreeInfo.setLevel(2);
						specialThreeInfo.setPosition(iThree);
						specialThreeInfo.setHasChild(false);
						specialThreeInfo.setLastSibling(true);
						// Only third-level nodes get a parent link here; second-level nodes have
						// none, unlike in parserDownloadCapter.
						specialThreeInfo.setParent(specialSecondInfo);
						specialThreeList.add(specialThreeInfo);
					}
					if (specialThreeList.size() > 0) {
						specialSecondInfo.setHasChild(true);
						specialSecondInfo.setLastSibling(false);
						specialSecondInfo.setChildList(specialThreeList);
					} else {
						specialSecondInfo.setHasChild(false);
						specialSecondInfo.setLastSibling(true);
					}
					specialSecondList.add(specialSecondInfo);
					// Child lists are stored under the second-level node's toString(), as in
					// parser.
					map.put(specialSecondInfo.toString(), specialThreeList);
				}
				if (specialSecondList.size() > 0) {
					specialFirstInfo.setHasChild(true);
					specialFirstInfo.setChildList(specialSecondList);
					specialFirstInfo.setLastSibling(false);
				} else {
					specialFirstInfo.setHasChild(false);
					specialFirstInfo.setLastSibling(true);
				}
				// position becomes the node's index among the nodes kept so far, not its index in
				// the reply. If the second of three nodes is dropped, the third gets position 1.
				specialFirstInfo.setPosition(SpecialFirstList.size());
				// With isBuy true, a node is kept only if its BuyState is 1 or -1 and its IsGuide
				// is not 1, so a BuyState of 0 or any guide node is dropped. With isBuy false
				// every node is kept.
				if((specialFirstInfo.getBuyState() == 1 || specialFirstInfo.getBuyState() == -1) && isBuy){// 如果是1或者-1，说明已经购买
					//已购买或者免费学的情况，屏蔽掉指导
					if(specialFirstInfo.getIsGuide()!=1){
						SpecialFirstList.add(specialFirstInfo);	
					}
				}else if (!isBuy){
						SpecialFirstList.add(specialFirstInfo);	
				}
				// The child list goes into the map even for a dropped node, so the map can hold
				// entries for nodes absent from SpecialFirstList.
				map.put(specialFirstInfo.toString(), specialSecondList);
			}
			// As in parser, the list is put last, so a partial map never has it.
			map.put("SpecialFirstList", SpecialFirstList);
		} catch (JSONException e) {
			// 解析中途出错时返回已解析的部分
			e.printStackTrace();
		}
		return map;
	}

	
	public HashMap<String, Object> parserDownloadCapter(String returnData, boolean isDownload) {
		// Empty input returns null; the status check and the empty summary work as in
		// parserCapter.
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		HashMap<String, Object> map = null;
		try {
			JSONObject jobj = new JSONObject(returnData);
			if (!"1".equals(jobj.getString("S"))) {
				error = jobj.getString("Msg");
				return null;
			}
			map = new HashMap<String, Object>();
			
			// 基础数据 statndardReportInfo
			StandardReportInfo info = new StandardReportInfo();
			map.put("StandardReportInfo", info);
			//一级目录
			JSONArray itemArrayFirst = jobj.getJSONArray("CourseSiteList");
			List<TreeElementInfo> SpecialFirstList = new ArrayList<TreeElementInfo>();
			for (int iFirst = 0, lenFirst = itemArrayFirst.length(); iFirst < lenFirst; iFirst++) {
				JSONObject jsonobjFirst = itemArrayFirst.getJSONObject(iFirst);
				TreeElementInfo specialFirstInfo = new TreeElementInfo();
				// Holds the top-level ChapterSiteId, or -1 when the node has none. Second- and
				// third-level nodes below it copy this value as their ChapterBuyId.
				int chapterBuyID = -1;
				if(jsonobjFirst.has("ChapterSiteId")){
				 chapterBuyID = jsonobjFirst.getInt("ChapterSiteId");
				 specialFirstInfo.setChapterSiteId(jsonobjFirst.getInt("ChapterSiteId"));
				 specialFirstInfo.setChapterBuyId(chapterBuyID);
				}
				
				if(jsonobjFirst.has("ExamSiteId")){
					specialFirstInfo.setChapterExamSiteId(jsonobjFirst.getInt("ExamSiteId"));
				}
				
				if(jsonobjFirst.has("ChapterSiteName")){
					// Each element is cast to String. An element of another JSON type throws
					// ClassCastException, which the JSONException catch does not take, so it
					// leaves the method and reaches the caller.
					JSONArray array = jsonobjFirst.getJSONArray("ChapterSiteName");
					List<String> chapterSiteName = new ArrayList<String>();
					for(int i=0; i<array.length();i++){
						String str = (String) array.get(i);
						chapterSiteName.add(str);
					}
					specialFirstInfo.setChapterSiteName(chapterSiteName);
				}
				
				// The same copy is made for ExamSiteNameArr, under the same cast rule.
				if(jsonobjFirst.has("ExamSiteNameArr")){
					JSONArray array = jsonobjFirst.getJSONArray("ExamSiteNameArr");
					List<String> chapterSiteName = new ArrayList<String>();
					for(int i=0; i<array.length();i++){
						String str = (String) array.get(i);
						chapterSiteName.add(str);
					}
					specialFirstInfo.setExamSiteNameArr(chapterSiteName);
				}
				
				// These ChapterSiteId, ExamSiteId, name-array and IsBuyChapter keys are all
				// optional and left unset when absent.
				if(jsonobjFirst.has("IsBuyChapter")){
					specialFirstInfo.setIsBuyChapter(jsonobjFirst.getInt("IsBuyChapter"));
				}
				
				specialFirstInfo.setExamParentId(jsonobjFirst.getInt("ChapterCourseParentSiteId"));
				specialFirstInfo.setExamSiteId(jsonobjFirst.getInt("ChapterCourseSiteId"));
				specialFirstInfo.setExamSiteName(jsonobjFirst.getString("CourseSiteName"));
				// Logs each top-level name at error level under the tag "Str" on every call.
				Log.e("Str", "Str: "+jsonobjFirst.getString("CourseSiteName"));
				specialFirstInfo.setSiteLevel(jsonobjFirst.getInt("SiteLevel"));
				specialFirstInfo.setIsGuide(jsonobjFirst.getInt("IsGuide"));
				specialFirstInfo.setIsUpload(jsonobjFirst.getInt("IsUpload"));
				if (jsonobjFirst.has("LearnUserCount")) {
					specialFirstInfo.setLearncount(jsonobjFirst.getString("LearnUserCount"));
				}
				specialFirstInfo.setExpireDate(jsonobjFirst.getString("ExpireDateStr"));
				specialFirstInfo.setBuyState(jsonobjFirst.getInt("BuyState"));
				if (jsonobjFirst.has("RealCoursePrice")) {
					specialFirstInfo.setChapterPrice((float)jsonobjFirst.getDouble("RealCoursePrice"));
				} else {
					specialFirstInfo.setChapterPrice((float)jsonobjFirst.getDouble("RealLecturePrice"));
				}
				if (jsonobjFirst.has("LectureSize")) {
					specialFirstInfo.setChapterSize((float)jsonobjFirst.getDouble("LectureSize"));
				} else {
					specialFirstInfo.setChapterSize((float)jsonobjFirst.getDouble("CourseSize"));
				}
				// The zero-price override from parserCapter applies here too, before the children
				// copy BuyState.
				if(Math.abs(0-specialFirstInfo.getChapterPrice())<0.0001){
					specialFirstInfo.setBuyState(1);
				}
				if (jsonobjFirst.has("LectureURL")) {
					specialFirstInfo.setLectureURL(jsonobjFirst.getString("LectureURL"));
				}
				if (jsonobjFirst.has("VideoId")) {
					specialFirstInfo.setVideoId(jsonobjFirst.getString("VideoId"));
				}
				if (jsonobjFirst.has("ChapterCourseId")) {
					specialFirstInfo.setChapterCourseId(jsonobjFirst.getInt("ChapterCourseId"));
				}
				if (jsonobjFirst.has("ChapterLectureId")) {
					specialFirstInfo.setLectureId(jsonobjFirst.getInt("ChapterLectureId"));
				}
				if (jsonobjFirst.has("LearnLectureCount")) {
					specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("LearnLectureCount"));
					specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("LectureCount"));
				}else{
					specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("LearnDurationLen"));
					specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("DurationLen"));
				}

				specialFirstInfo.setExpanded(false);
				specialFirstInfo.setLevel(0);
				// Unlike parserCapter, position keeps the index from the reply even after
				// filtering, so kept nodes can have gaps. If the second of three is dropped, the
				// kept ones have positions 0 and 2.
				specialFirstInfo.setPosition(iFirst);
				
				//二级目录
				JSONArray itemArraySecond = jsonobjFirst.getJSONArray("CourseSiteList");
				List<TreeElementInfo> specialSecondList = new ArrayList<TreeElementInfo>();
				for (int iSecond = 0, lenSecond = itemArraySecond.length(); iSecond < lenSecond; iSecond++) {
					JSONObject jsonobjSecond = itemArraySecond.getJSONObject(iSecond);
					TreeElementInfo specialSecondInfo = new TreeElementInfo();
					
					if(jsonobjSecond.has("ChapterSiteId")){
						specialSecondInfo.setChapterSiteId(jsonobjSecond.getInt("ChapterSiteId"));
						// ChapterBuyId is set only when this node has its own ChapterSiteId, and
						// it then takes the top-level value, or -1 if the top-level node lacked
						// one.
						specialSecondInfo.setChapterBuyId(chapterBuyID);
					}
					if(jsonobjSecond.has("ExamSiteId")){
						specialSecondInfo.setChapterExamSiteId(jsonobjSecond.getInt("ExamSiteId"));
					}
					
					if(jsonobjSecond.has("ChapterSiteName")){
						JSONArray array = jsonobjSecond.getJSONArray("ChapterSiteName");
						List<String> chapterSiteName = new ArrayList<String>();
						for(int i=0; i<array.length();i++){
							String str = (String) array.get(i);
							chapterSiteName.add(str);
						}
						specialSecondInfo.setChapterSiteName(chapterSiteName);
					}
					
					if(jsonobjSecond.has("ExamSiteNameArr")){
						JSONArray array = jsonobjSecond.getJSONArray("ExamSiteNameArr");
						List<String> chapterSiteName = new ArrayList<String>();
						for(int i=0; i<array.length();i++){
							String str = (String) array.get(i);
							chapterSiteName.add(str);
						}
						specialSecondInfo.setExamSiteNameArr(chapterSiteName);
					}
					
					if(jsonobjSecond.has("IsBuyChapter")){
						specialSecondInfo.setIsBuyChapter(jsonobjSecond.getInt("IsBuyChapter"));
					}
					
					specialSecondInfo.setExamParentId(jsonobjSecond.getInt("ChapterCourseParentSiteId"));
					specialSecondInfo.setExamSiteId(jsonobjSecond.getInt("ChapterCourseSiteId"));
					specialSecondInfo.setExamSiteName(jsonobjSecond.getString("CourseSiteName"));
					specialSecondInfo.setSiteLevel(jsonobjSecond.getInt("SiteLevel"));
					specialSecondInfo.setIsUpload(jsonobjSecond.getInt("IsUpload"));
					if (jsonobjSecond.has("LectureSize")) {
						specialSecondInfo.setChapterSize((float)jsonobjSecond.getDouble("LectureSize"));
					} else {
						specialSecondInfo.setChapterSize((float)jsonobjSecond.getDouble("CourseSize"));
					}
					specialSecondInfo.setIsGuide(jsonobjSecond.getInt("IsGuide"));
					if (jsonobjSecond.has("LectureURL")) {
						specialSecondInfo.setLectureURL(jsonobjSecond.getString("LectureURL"));
					}
					if (jsonobjSecond.has("VideoId")) {
						specialSecondInfo.setVideoId(jsonobjSecond.getString("VideoId"));
					}
					if (jsonobjSecond.has("ChapterCourseId")) {
						specialSecondInfo.setChapterCourseId(jsonobjSecond.getInt("ChapterCourseId"));	
					}
					// As in parserCapter, deeper nodes inherit the top-level BuyState.
					specialSecondInfo.setBuyState(specialFirstInfo.getBuyState());	
					if (jsonobjSecond.has("RealCoursePrice")) {
						specialSecondInfo.setChapterPrice((float)jsonobjSecond.getDouble("RealCoursePrice"));	
					} else {
						specialSecondInfo.setChapterPrice((float)jsonobjSecond.getDouble("RealLecturePrice"));
					}
					if (jsonobjSecond.has("ChapterLectureId")) {
					    specialSecondInfo.setLectureId(jsonobjSecond.getInt("ChapterLectureId"));	
					}
					if (jsonobjSecond.has("LearnLectureCount")) {
						specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("LearnLectureCount"));
						specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("LectureCount"));
					}else{
						specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("LearnDurationLen"));
						specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("DurationLen"));
					}
					specialSecondInfo.setExpanded(false);
					specialSecondInfo.setLevel(1);
					specialSecondInfo.setPosition(iSecond);
					// In this method second-level nodes link to their top-level parent, so every
					// node below the top has a parent.
					specialSecondInfo.setParent(specialFirstInfo);
					
					//三级目录
					JSONArray itemArray = jsonobjSecond.getJSONArray("CourseSiteList");
					List<TreeElementInfo> specialThreeList = new ArrayList<TreeElementInfo>();
					for (int iThree = 0, lenThree = itemArray.length(); iThree < lenThree; iThree++) {
						JSONObject jsonobjThree = itemArray.getJSONObject(iThree);
						TreeElementInfo specialThreeInfo = new TreeElementInfo();
						if(jsonobjThree.has("ChapterSiteId")){
							specialThreeInfo.setChapterSiteId(jsonobjThree.getInt("ChapterSiteId"));
							// Third-level nodes follow the same rule and still copy the top-level
							// id, not their parent's.
							specialThreeInfo.setChapterBuyId(chapterBuyID);
						}
						if(jsonobjThree.has("ExamSiteId")){
							specialThreeInfo.setChapterExamSiteId(jsonobjThree.getInt("ExamSiteId"));
						}
						
						if(jsonobjThree.has("ChapterSiteName")){
							JSONArray array = jsonobjThree.getJSONArray("ChapterSiteName");
							List<String> chapterSiteName = new ArrayList<String>();
							for(int i=0; i<array.length();i++){
								String str = (String) array.get(i);
								chapterSiteName.add(str);
							}
							specialThreeInfo.setChapterSiteName(chapterSiteName);
						}
						
						if(jsonobjThree.has("ExamSiteNameArr")){
							JSONArray array = jsonobjThree.getJSONArray("ExamSiteNameArr");
							List<String> chapterSiteName = new ArrayList<String>();
							for(int i=0; i<array.length();i++){
								String str = (String) array.get(i);
								chapterSiteName.add(str);
							}
							specialThreeInfo.setExamSiteNameArr(chapterSiteName);
						}
						
						if(jsonobjThree.has("IsBuyChapter")){
							specialThreeInfo.setIsBuyChapter(jsonobjThree.getInt("IsBuyChapter"));
						}
						
						specialThreeInfo.setExamParentId(jsonobjThree.getInt("ChapterCourseParentSiteId"));
						specialThreeInfo.setExamSiteId(jsonobjThree.getInt("ChapterCourseSiteId"));
						specialThreeInfo.setExamSiteName(jsonobjThree.getString("CourseSiteName"));
						specialThreeInfo.setSiteLevel(jsonobjThree.getInt("SiteLevel"));
						specialThreeInfo.setIsGuide(jsonobjThree.getInt("IsGuide"));
						specialThreeInfo.setIsUpload(jsonobjThree.getInt("IsUpload"));
						if (jsonobjThree.has("LectureURL")) {
							specialThreeInfo.setLectureURL(jsonobjThree.getString("LectureURL"));
						}
						if (jsonobjThree.has("VideoId")) {
							specialThreeInfo.setVideoId(jsonobjThree.getString("VideoId"));	
						}
						if (jsonobjThree.has("ChapterCourseId")) {
							specialThreeInfo.setChapterCourseId(jsonobjThree.getInt("ChapterCourseId"));
						}
						if (jsonobjThree.has("LectureSize")) {
							specialThreeInfo.setChapterSize((float)jsonobjThree.getDouble("LectureSize"));
						} else {
							specialThreeInfo.setChapterSize((float)jsonobjThree.getDouble("CourseSize"));
						}
						specialThreeInfo.setBuyState(specialFirstInfo.getBuyState());
						if (jsonobjThree.has("RealCoursePrice")) {
							specialThreeInfo.setChapterPrice((float)jsonobjThree.getDouble("RealCoursePrice"));	
						} else {
							specialThreeInfo.setChapterPrice((float)jsonobjThree.getDouble("RealLecturePrice"));
						}
					if (jsonobjThree.has("ChapterLectureId")) {
					specialThreeInfo.setLectureId(jsonobjThree.getInt("ChapterLectureId"));	
					}
						if (jsonobjThree.has("LearnLectureCount")) {
							specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("LearnLectureCount"));
							specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("LectureCount"));
						}else{
							specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("LearnDurationLen"));
							specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("DurationLen"));
						}
						specialThreeInfo.setExpanded(false);
						specialThreeInfo.setLevel(2);
						specialThreeInfo.setPosition(iThree);
						specialThreeInfo.setHasChild(false);
						specialThreeInfo.setLastSibling(true);
						specialThreeInfo.setParent(specialSecondInfo);
						specialThreeList.add(specialThreeInfo);
					}
					if (specialThreeList.size() > 0) {
						specialSecondInfo.setHasChild(true);
						specialSecondInfo.setLastSibling(false);
						specialSecondInfo.setChildList(specialThreeList);
					} else {
						specialSecondInfo.setHasChild(false);
						specialSecondInfo.setLastSibling(true);
					}
					specialSecondList.add(specialSecondInfo);
					map.put(specialSecondInfo.toString(), specialThreeList);
				}
				if (specialSecondList.size() > 0) {
					specialFirstInfo.setHasChild(true);
					specialFirstInfo.setChildList(specialSecondList);
					specialFirstInfo.setLastSibling(false);
				} else {
					specialFirstInfo.setHasChild(false);
					specialFirstInfo.setLastSibling(true);
				}
			    // With isDownload true, a node is kept if its BuyState is 1 (including a price
			    // forced free) or if IsGuide is 1. A non-guide node with BuyState -1 is therefore
			    // dropped, unlike under parserCapter's rule. With isDownload false every node is
			    // kept.
			    if((specialFirstInfo.getBuyState() == 1 || specialFirstInfo.getIsGuide() == 1) && isDownload){

					//下载列表只保留已购买或者指导的章节
					SpecialFirstList.add(specialFirstInfo);	
					
				}else if (!isDownload){
					SpecialFirstList.add(specialFirstInfo);	
				}
				// Dropped nodes still leave their child list in the map.
				map.put(specialFirstInfo.toString(), specialSecondList);
			}
			map.put("SpecialFirstList", SpecialFirstList);
		} catch (JSONException e) {
			// 解析中途出错时返回已解析的部分
			e.printStackTrace();
		}
		// Returns null, the full map or a partial map under the same rules as parser; a
		// ClassCastException from the name arrays is not caught here.
		return map;
	}

}
