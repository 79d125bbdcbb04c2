/*
 * Shared constants: category codes, the default page size and database version, the unit size,
 * three text sizes, background colour strings, preference keys for settings and page size, and a
 * comma separator.
 */
package jp.fenvidor.n1.util;

public class Constants {

	// 收藏分类
	public static final int CATEGORY_FAVORITES = 0;
	// 查询分类
	public static final int CATEGORY_SEARCH = -2;
	
	// 默认分页大小
	public static final int DEFAULT_PAGE_SIZE = 10;

	// 默认数据库版本
	public static final int DEFAULT_DB_VERSION = 1;

	// 每个单元的数量
	public static final int UNIT_SIZE = 20;
	
	// 字体大小
	public static final int TEXT_SIZE_SMALL = 16;
	public static final int TEXT_SIZE_MED = 19;
	public static final int TEXT_SIZE_BIG = 22;
	
	// 背景色
	public static final String COLOR_WHITE = "#fffffd";
	public static final String COLOR_BLUE = "#c0e0f0";
	public static final String COLOR_GREY = "#e4e5e6";
	
	public static final String SETTING = "setting";
	public static final String PAGE_SIZE = "page_size";

	public static final String COMMA_SEPARATOR = ",";
	

	
}
