/*
 * Holds process-wide, in-memory settings for the current word grade (starting at 1) and page size
 * (starting at 200), read and changed only through static getters and setters.
 */
package jp.fenvidor.n1.util;

import jp.fenvidor.n1.log.Logger;

public class AppContext {
	
	private static final Logger logger = Logger.getLogger(AppContext.class);
	
	/**
	 * 单词级别
	 */
	private static int grade = 1;
	
	private static int pageSize = 200;
	
	public static int getGrade() {
		return grade;
	}
	
	public static void setGrade(int grade) {
		AppContext.grade = grade;
	}
	
	public static int getPageSize() {
		return pageSize;
	}
	
	public static void setPageSize(int pageSize) {
		AppContext.pageSize = pageSize;
	}
}
