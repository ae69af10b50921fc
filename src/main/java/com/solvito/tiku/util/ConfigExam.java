package com.solvito.tiku.util;

/** The exam now chosen. */
public class ConfigExam {

	/** The chosen exam level, -1 when none is. */
	public static int subject_exam_level = -1;
}
