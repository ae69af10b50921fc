/*
 * Splits the text on semicolons and keeps resultStatus, memo and result from their key={value}
 * parts; other or malformed parts are skipped, so those fields, or all on null input, stay null.
 */
package com.solvito.alipay;

/** An Alipay pay result such as resultStatus={9000};memo={...};result={...}. */
public class Result {

	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			int eq = part.indexOf("={");
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, eq);
			// resultStatus={9000} gives key resultStatus and value 9000.
			String value = part.substring(eq + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("memo")) {
				memo = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}
}
