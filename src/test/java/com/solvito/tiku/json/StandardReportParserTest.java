/*
 * Tests StandardReportParser by feeding it hand-built JSON and checking the HashMap it returns.
 * The map holds a StandardReportInfo, a "SpecialFirstList" of top-level TreeElementInfo nodes,
 * and, for each node, its child list keyed by that node's toString(). The site, chapter and
 * courses helpers build nested nodes. The tests cover the report tree, chapter trees with and
 * without the bought filter, and the null result and getError message on refused or empty input.
 */
package com.solvito.tiku.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardReportParserTest {

	/**
	 * JUnit 4 creates a new test instance for each test method, so each test gets a fresh parser.
	 * Within one test, getError reads whatever message the calls so far have left.
	 */
	private final StandardReportParser parser = new StandardReportParser();

	/** An exam site of the report, with its children. */
	private static JSONObject site(int id, JSONObject... children) throws Exception {
		JSONObject site = new JSONObject().put("ExamSiteId", id).put("ExamSiteName", "考点" + id).put("SiteQuestionUserList", new JSONArray(children));
		// Every numeric site field is set to 1 so that a site parses completely;
		// missingKeyLeavesPartialMap removes StarCount from one site to make parsing fail.
		for (String key : new String[] { "ExamFrequency", "ExamParentId", "RealCount", "SiteLevel", "SubjectId", "TotalQuestions",
				"StarCount", "UserRightCount", "UserTotalQuestions" }) {
			site.put(key, 1);
		}
		return site;
	}

	/** A course chapter, with its children. */
	private static JSONObject chapter(int id, int buyState, double price, int guide, int upload, JSONObject... children) throws Exception {
		// Only id, BuyState, price, IsGuide and IsUpload vary between chapters; DurationLen 60 is
		// the value that parserCapterReadsChapterTree reads back as getTotalQuestions.
		return new JSONObject().put("ChapterCourseParentSiteId", 0).put("ChapterCourseSiteId", id).put("CourseSiteName", "章" + id)
				.put("SiteLevel", 1).put("IsGuide", guide).put("IsUpload", upload).put("ExpireDateStr", "2027-12-31")
				.put("BuyState", buyState).put("RealCoursePrice", price).put("CourseSize", 1.5).put("LearnDurationLen", 10)
				.put("DurationLen", 60).put("CourseSiteList", new JSONArray(children));
	}

	private static String courses(JSONObject... chapters) throws Exception {
		// The status is the string "1" here, while parserReadsReportAndThreeLevelTree passes the
		// integer 1.
		return new JSONObject().put("S", "1").put("CourseSiteList", new JSONArray(chapters)).toString();
	}

	@SuppressWarnings("unchecked")
	private static List<TreeElementInfo> firstList(HashMap<String, Object> map) {
		// The map holds plain Objects, so the list must be cast unchecked.
		return (List<TreeElementInfo>) map.get("SpecialFirstList");
	}

	@Test
	public void parserReadsReportAndThreeLevelTree() throws Exception {
		// RightQuestions 2 over AnswerQuestions 3 is 0.666, and the expected "66%" shows the ratio
		// is cut off rather than rounded to 67%.
		JSONObject report = new JSONObject().put("S", 1).put("AnswerQuestionRank", 3).put("AnswerRightQuestionRank", 4)
				.put("AnswerQuestions", 3).put("AvgAnswerQuestions", 5).put("CreateDate", "2026-12-01").put("RightQuestions", 2)
				.put("AvgRightrQuestions", 1).put("SiteQuestionUserList", new JSONArray().put(site(1, site(11, site(111)))).put(site(2)));
		HashMap<String, Object> map = parser.parser(new JSONObject().put("GetReportResult", report).toString());
		assertEquals("66%", ((StandardReportInfo) map.get("StandardReportInfo")).getRightRatio());
		List<TreeElementInfo> first = firstList(map);
		assertEquals(2, first.size());
		TreeElementInfo second = first.get(0).getChildList().get(0);
		// The child list stored under the parent's toString() key holds the same object as the
		// parent's getChildList.
		assertSame(second, ((List<?>) map.get(first.get(0).toString())).get(0));
		TreeElementInfo third = ((List<TreeElementInfo>) map.get(second.toString())).get(0);
		assertEquals(111, third.getExamSiteId());
		// Levels count from zero, so the third tier reads 2.
		assertEquals(2, third.getLevel());
		assertSame(second, third.getParent());
		assertTrue(first.get(0).isHasChild() && !first.get(0).isLastSibling());
		assertTrue(!first.get(1).isHasChild() && first.get(1).isLastSibling());
		// A leaf still gets a map entry, which is an empty list.
		assertTrue(((List<?>) map.get(first.get(1).toString())).isEmpty());
		// With zero answers the ratio reads "0%" instead of failing on a division by zero, and the
		// tree is still built.
		report.put("AnswerQuestions", 0).put("RightQuestions", 0);
		map = parser.parser(new JSONObject().put("GetReportResult", report).toString());
		assertEquals("0%", ((StandardReportInfo) map.get("StandardReportInfo")).getRightRatio());
		assertEquals(2, firstList(map).size());
	}

	@Test
	public void statusOtherThanOneOrEmptyInputGivesNull() throws Exception {
		String refused = new JSONObject().put("S", "0").put("Msg", "暂无报告").toString();
		assertNull(parser.parser(new JSONObject().put("GetReportResult", new JSONObject(refused)).toString()));
		assertEquals("暂无报告", parser.getError());
		// A status of 0 at the top level, with no GetReportResult wrapper, also gives null.
		assertNull(parser.parser(new JSONObject().put("S", "0").put("Msg", "没有报告").toString()));
		// parserCapter reads S and Msg from the top level; the refused JSON is reused here with a
		// new message.
		assertNull(parser.parserCapter(refused.replace("暂无报告", "无课程"), true));
		assertEquals("无课程", parser.getError());
		// Empty input gives null but leaves the error unchanged, so it still reads the message set
		// by parserCapter.
		assertNull(parser.parserDownloadCapter("", true));
		assertEquals("无课程", parser.getError());
	}

	@Test
	public void missingKeyLeavesPartialMap() throws Exception {
		JSONObject broken = site(2);
		broken.remove("StarCount");
		JSONObject report = new JSONObject().put("S", "1").put("AnswerQuestions", 1).put("RightQuestions", 1)
				.put("SiteQuestionUserList", new JSONArray().put(site(1)).put(broken));
		for (String key : new String[] { "AnswerQuestionRank", "AnswerRightQuestionRank", "AvgAnswerQuestions", "AvgRightrQuestions" }) {
			report.put(key, 0);
		}
		// An empty CreateDate does not stop parsing; the missing StarCount does.
		HashMap<String, Object> map = parser.parser(new JSONObject().put("GetReportResult", report.put("CreateDate", "")).toString());
		// Parsing stops at the broken site: the map keeps the two entries made before it but gets
		// no SpecialFirstList.
		assertFalse(map.containsKey("SpecialFirstList"));
		assertEquals(2, map.size());
	}

	@Test
	public void parserCapterReadsChapterTree() throws Exception {
		// Every chapter here is given BuyState 0, yet all three are expected to read 1. IsUpload
		// is not passed down: the root has 1 and its child 0.
		HashMap<String, Object> map = parser.parserCapter(courses(chapter(1, 0, 0, 0, 1, chapter(11, 0, 5, 0, 0, chapter(111, 0, 5, 0, 1)))), false);
		TreeElementInfo first = firstList(map).get(0);
		TreeElementInfo second = first.getChildList().get(0);
		TreeElementInfo third = second.getChildList().get(0);
		assertEquals(1, first.getBuyState());
		assertEquals(1, second.getBuyState());
		assertEquals(1, third.getBuyState());
		assertEquals(60, first.getTotalQuestions());
		assertEquals(1, first.getIsUpload());
		assertEquals(0, second.getIsUpload());
		assertSame(second, third.getParent());
	}

	@Test
	public void parserCapterIsBuyKeepsBoughtNonGuidesRenumbered() throws Exception {
		// Chapters: 1 is bought, 2 is unbought, 3 has BuyState -1, 4 is a bought guide. With isBuy
		// true only 1 and 3 are kept, renumbered to positions 0 and 1. With isBuy false all four
		// are kept, at positions 0 to 3.
		String json = courses(chapter(1, 1, 9, 0, 0), chapter(2, 0, 9, 0, 0), chapter(3, -1, 9, 0, 0), chapter(4, 1, 9, 1, 0));
		List<TreeElementInfo> bought = firstList(parser.parserCapter(json, true));
		assertEquals(2, bought.size());
		assertEquals(3, bought.get(1).getExamSiteId());
		assertEquals(1, bought.get(1).getPosition());
		List<TreeElementInfo> all = firstList(parser.parserCapter(json, false));
		assertEquals(4, all.size());
		assertEquals(3, all.get(3).getPosition());
	}

	@Test
	public void parserDownloadCapterKeepsBoughtOrGuidesWithBuyId() throws Exception {
		// ChapterSiteName is given as a JSON array and is read back as a list.
		JSONObject named = chapter(11, 0, 9, 0, 0).put("ChapterSiteId", 12).put("ChapterSiteName", new JSONArray().put("一章"));
		// The root's ChapterSiteId 77 is expected as the buy id of both the root and child 11.
		// Child 11 has its own ChapterSiteId 12; child 13 has no ChapterSiteId and reads 0.
		String json = courses(chapter(1, 1, 9, 0, 0, named, chapter(13, 0, 9, 0, 0)).put("ChapterSiteId", 77),
				chapter(2, -1, 9, 0, 0), chapter(3, 0, 9, 1, 0));
		// With isBuy true, chapter 1 (bought) and chapter 3 (guide) are kept and chapter 2
		// (BuyState -1) is dropped. Chapter 3 keeps position 2, its index in the input, unlike
		// parserCapter, which renumbers.
		List<TreeElementInfo> kept = firstList(parser.parserDownloadCapter(json, true));
		assertEquals(2, kept.size());
		assertEquals(2, kept.get(1).getPosition());
		TreeElementInfo first = kept.get(0);
		TreeElementInfo second = first.getChildList().get(0);
		assertEquals(77, first.getChapterBuyId());
		assertEquals(77, second.getChapterBuyId());
		assertEquals("一章", second.getChapterSiteName().get(0));
		assertEquals(0, first.getChildList().get(1).getChapterBuyId());
		assertSame(first, second.getParent());
		// With isBuy false all three top-level chapters are kept.
		assertEquals(3, firstList(parser.parserDownloadCapter(json, false)).size());
	}
}
