/*
 * Gives access to a bundled word database that lives in a folder next to the app's files
 * directory. On first open it copies the file from a raw resource. It copies again when the
 * db_version string resource is greater than the version stored through SettingActivity. One
 * shared instance comes from getInstance, and OpenDb must run before any query, because every
 * query reads the db field that OpenDb sets; CloseDb closes it. Queries read the word table by
 * grade, id or is_favorite flag and turn each row into a WordBean.
 */
package jp.fenvidor.n1.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.activity.SettingActivity;
import jp.fenvidor.n1.bean.WordBean;
import jp.fenvidor.n1.util.FileUtil;

public class DaoAdapter {

	// 文件夹路径名称
	private String dbDir;
	
	private Context context = null;
	private SQLiteDatabase db = null;

	private static DaoAdapter daoAdapter = null;
	
	private static final String TAG = "DaoAdapter";
	// 数据库文件名
	private static final String DATABASE_FILENAME = "n1_800word.db";
	// 数据库文件路径
	private static final String DATABASE_PATH = "dictionary";


	private DaoAdapter(Context context){
		this.context = context;
		// The folder is a sibling of the files directory: a files directory of <data>/files gives
		// <data>/dictionary.
		dbDir = context.getFilesDir().getParent() + File.separator + DATABASE_PATH;
	}
	
	/**
	 * The instance is created lazily on the first call, and the context passed then is kept for
	 * all later resource and settings lookups; contexts passed on later calls are ignored.
	 */
	public static DaoAdapter getInstance(Context context) {
		if (daoAdapter == null) {
			daoAdapter = new DaoAdapter(context);
		}
		return daoAdapter;
	}
	
	/**
	 * Makes sure the database file is current before opening it, by copying it, replacing it or
	 * leaving it as it is, and then opens that path.
	 */
	private SQLiteDatabase openDatabase() throws Exception {
		
		String databaseFilename = dbDir + File.separator + DATABASE_FILENAME;
		File dbFile = new File(databaseFilename);
		
		// 获得资源文件中最新数据库版本号
		int dbVersion = Integer.parseInt(context.getString(R.string.db_version));
		// 如果数据库文件未存在
		if (!FileUtil.checkFile(databaseFilename)) {
			// 拷贝数据库文件到应用目录中
			Log.d(TAG, "无数据库文件，首次拷贝."
					+"Copy database file begin...");
			
			// copyFile creates the folder if needed and throws if the folder or the copy fails, so
			// the version below is recorded only after a complete copy.
			FileUtil.copyFile(context, databaseFilename, dbDir);
			
			// 记录数据库版本
			SettingActivity.setDBVersion(context, dbVersion);
			
			Log.d(TAG,"Copy database file end!");
		} else {
			
			// 获取已有数据库的版本
			int oldDbVersion = SettingActivity.getDBVersion(context);
			// 资源中数据库的版本比已有数据库版本新的话 
			if (dbVersion > oldDbVersion) {
				// 	将原先数据库文件名进行变更
				File backFile = new File(dbDir + File.separator + "back.db");
				// If the bundled version is 3 and the stored one is 2, the old file is moved aside
				// to back.db and a fresh copy is written. If the versions are equal, the existing
				// file and its favorite flags are kept.
				dbFile.renameTo(backFile);
				// 拷贝数据库文件到应用目录中
				FileUtil.copyFile(context, databaseFilename, dbDir);
				
				// 记录数据库版本
				SettingActivity.setDBVersion(context, dbVersion);
			}
		}
		
		// By this point the file has been copied or already existed, so this opens the prepared
		// database.
		return SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
	}

	public void OpenDb() throws Exception {
		db = openDatabase();
	}
	
	public void CloseDb() {
		db.close();
	}
	
	/**
	 * 获取指定级别的单词总数
	 * @param grade 单词级别
	 * @return 单词数
	 */
	public int getWordCount(int grade) {

		int itemcount = 0;
		
		StringBuffer sql = new StringBuffer();
		sql.append(" select count(*) from word ");
		sql.append(" where grade = ? ");
		
		String[] selectionArgs = {String.valueOf(grade)};
		
		// The grade is bound as a string argument, not concatenated into the SQL.
		Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		if (cursor != null) {
			// count(*) yields one row, so itemcount stays 0 only when no cursor is returned.
			if (cursor.moveToNext()) {
				itemcount = cursor.getInt(0);
			}
			cursor.close();
		}
		
		return itemcount;
	}
	
	
	/**
	 * 获取单词列表
	 * @param grade 单词级别
	 * @param rowStart 起始行
	 * @param rowCount 行数
	 * @return
	 */
	public List<WordBean> getWordList(int grade, int rowStart, int rowCount) {

		Log.d(TAG, "getWordList begin...");
		Log.d(TAG, " rowStart" + rowStart + " rowCount" + rowCount);
		
		List<WordBean> wordList = new ArrayList<WordBean>();
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" select id, word, example,is_favorite from word ");
		sql.append(" where grade = ? ");
		sql.append(" order by id ");
		// In SQLite "limit a, b" means offset a, count b. With rowStart 40 and rowCount 20 this
		// returns the 41st to 60th words of the grade, in id order.
		sql.append(" limit ?, ?");
		
		String[] selectionArgs = {String.valueOf(grade),
				String.valueOf(rowStart), String.valueOf(rowCount)};
		Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WordBean wordBean = new WordBean();
					
				wordBean.setId(cursor.getInt(0));
				wordBean.setWord(cursor.getString(1));
				wordBean.setExample(cursor.getString(2));
				wordBean.setIsFavorite(cursor.getInt(3));
				
				wordList.add(wordBean);
			}
				
			cursor.close();
			
			Log.d(TAG, "getWordList end!");
			return wordList;
		} else {
			// A null cursor gives null; a query that matches nothing gives an empty list.
			return null;
		}
	}

	/**
	 * 获取单词明细
	 * 
	 * @param id    ID序号
	 * @return      单词信息
	 */
	public WordBean getWord(int id) {

		Log.d(TAG, "getWord: id=" + id);
		
		StringBuffer sql = new StringBuffer();
		sql.append(" select id, word, example,is_favorite from word ");
		sql.append(" where id = ? ");
		
		String[] selectionArgs = {String.valueOf(id)};
		
		Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		if (cursor != null) {
			// The bean is created before the loop, so an unknown id returns a WordBean with only
			// default field values instead of null; each matching row overwrites the same bean.
			WordBean wordBean = new WordBean();
			while (cursor.moveToNext()) {
				wordBean.setId(cursor.getInt(0));
				wordBean.setWord(cursor.getString(1));
				wordBean.setExample(cursor.getString(2));
				wordBean.setIsFavorite(cursor.getInt(3));
			}
			cursor.close();
			return wordBean;
		} else {
			return null;
		}
	}
	
	/**
	 * 设置喜欢的单词
	 * @return true:successfully false:failure
	 * **/
	public boolean updateFavorites(int id, int isFavorite){
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("is_favorite", isFavorite);
		
		String where = "id =?";
		String[] whereValue = {String.valueOf(id)};
	
		// The flag is stored exactly as passed; the favorite queries count a word only when it is
		// 1. The result is true when at least one row was updated.
		return db.update("word", updateValues,  where, whereValue) > 0;
	}
	
	/**
	 * 获得喜欢单词总数
	 * 
	 * @return 喜欢单词数
	 */
	public int getFavoriteWordCount() {

		int itemcount = 0;
		StringBuffer sql = new StringBuffer();
		sql.append(" select count(*) from word ");
		sql.append(" where is_favorite = 1 ");
		// This count covers all grades, while getFavoriteWordList is limited to one grade.
		Cursor cursor = db.rawQuery(sql.toString(), null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				itemcount = cursor.getInt(0);
			}
			cursor.close();
		}
		return itemcount;
	}
	
	/**
	 * 获取喜欢的单词列表
	 * @param grade 单词级别
	 * @return
	 */
	public List<WordBean> getFavoriteWordList(int grade) {

		Log.d(TAG, "getFavoriteWordList begin...");
		
		List<WordBean> wordList = new ArrayList<WordBean>();
		
		StringBuffer sql = new StringBuffer();

		
		sql.append(" select id, word, example,is_favorite from word ");
		sql.append(" where grade = ? ");
		sql.append(" and is_favorite = 1 ");
		sql.append(" order by id ");
		
		
		String[] selectionArgs = {String.valueOf(grade)};
		Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				WordBean wordBean = new WordBean();
					
				wordBean.setId(cursor.getInt(0));
				wordBean.setWord(cursor.getString(1));
				wordBean.setExample(cursor.getString(2));
				wordBean.setIsFavorite(cursor.getInt(3));
				
				wordList.add(wordBean);
			}
				
			cursor.close();
			
			Log.d(TAG, "getFavoriteWordList end!");
			return wordList;
		} else {
			return null;
		}
	}
}
