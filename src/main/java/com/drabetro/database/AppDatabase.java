/*
 * Defines the version-4 SQLite schema through a nested SQLiteOpenHelper whose private methods each
 * issue one CREATE TABLE statement. Android calls onCreate on a fresh file, which builds all
 * fifteen tables at once. It calls onUpgrade when the stored version is lower than the one passed
 * to the constructor, and onUpgrade replays only the steps between the two versions. No table has
 * a foreign key or an index beyond its autoincrement id, so keeping one row per key, such as one
 * favorite per content id, has to happen in code before an insert.
 */
package com.drabetro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the schema for the app's single SQLite file "drabetro_db". Every DAO builds its own
 * DatabaseOpenHelper over this same file, so a schema change here affects all of them.
 */
public class AppDatabase {

	/**
	 * Each DAO constructs its own instance. The database is opened lazily on the first
	 * getWritableDatabase call, and creation or upgrade runs during that first open, not in this
	 * constructor.
	 */
	public static class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context) {
			// The last argument is the schema version stored in the file. Raising it makes the
			// next open call onUpgrade with the stored value as oldVersion and this one as
			// newVersion. Every increase therefore needs a matching case in onUpgrade, and the
			// same change in the matching create method for new installs.
			super(context, "drabetro_db", null,
					4);
		}

		/**
		 * Every create method uses "if not exists", so calling it when the table is already
		 * present does nothing. This lets onUpgrade call the same methods that onCreate uses.
		 */
		private void createNewsRefreshInfoTable(SQLiteDatabase db) {
			String sql = "create table if not exists newsRefreshInfoTable("
					+ " id integer primary key autoincrement,"
					+ " lastRequestTime varchar(300)," + " moreNews  integer,"
					+" currentPage  integer,"+" catid  integer,"
					+ " lastRefreshTime varchar(300)" + ");";
			db.execSQL(sql);

		}

		private void createNewsDealInfoTable(SQLiteDatabase db) {
			String sql = "create table if not exists newsDealInfoTable("
					+ " id integer primary key autoincrement,"
					+ " contentid integer," + " isRead integer,"
					+ " dealSuccess integer" + ");";
			db.execSQL(sql);

		}
		
		private void createPicTable(SQLiteDatabase db){
			String sql = "create table if not exists picTable("
					+ " id integer primary key autoincrement,"
					+ " localPath varchar(300)," + " imageUrl varchar(300),"
					+ " uri varchar(300)" + ");";
			db.execSQL(sql);
		}

		private void createSlideListTable(SQLiteDatabase db) {
			String sql = "create table if not exists slideList("
					+ " id integer primary key autoincrement,"
					+ " catid integer," + " modelid integer,"
					+ " catName varchar(300)," + " localImagePath varchar(300),"
					+ " contentid integer," + " title varchar(300),"
					+ " thumb varchar(300)," + " description varchar(300)"
					+ ");";
			db.execSQL(sql);
		}

		private void createOfflineListTable(SQLiteDatabase db) {
			String sql = "create table if not exists offlineList("
					+ " id integer primary key autoincrement,"
					+ " catid integer," + " catName varchar(300),"
					+ " contentid integer," + " zipName varchar(300),"
					+ " zipPath varchar(300)," + " imagePath varchar(300),"
					+ " jsonSlidePath varchar(300),"
					+ " jsonListPath varchar(300),"
					+ " contentFileId varchar(300),"
					+ " contentFilePath varchar(300)" + ");";
			db.execSQL(sql);
		}

		private void createGroupSingleTable(SQLiteDatabase db) {
			String sql = "create table if not exists groupSingle("
					+ " id integer primary key autoincrement,"
					+ " sort integer," + " fatherId integer,"
					+ " localImagePath varchar(300)," + " image varchar(300),"
					+ " note varchar(300)" + ");";
			db.execSQL(sql);
		}

		/**
		 * SQLite does not enforce varchar lengths, so the (30) on description and published is no
		 * limit: longer text is stored in full.
		 */
		private void createArticleListTable(SQLiteDatabase db) {
			String sql = "create table if not exists articleList("
					+ " id integer primary key autoincrement,"
					+ " contentid integer," + " modelid integer,"
					+ " topicid integer," + " comments integer,"
					+ " published varchar(30)," + " title varchar(200),"
					+ " description varchar(30),"
					+ " source varchar(300)," + " shareUrl varchar(300),"
					+ " localImagePath varchar(300)," + " content TEXT,"
					+" isReaded integer,"+" isFull integer,"
					+ " thumb varchar(300)" + ");";
			db.execSQL(sql);
		}
		
		/**
		 * refreshTime is part of the create statement here and is also added by onUpgrade case 1,
		 * so new installs and files upgraded from version 1 end up with the same columns.
		 */
		private void createNewsListTable(SQLiteDatabase db) {
			String sql = "create table if not exists newsList("
					+ " id integer primary key autoincrement,"
					+ " contentid integer," + " modelid integer,"
					+ " title varchar(200)," + " thumb varchar(300),"
					+ " description varchar(30)," + " localImagePath varchar(300),"
					+ " sorttime varchar(300)," + " comments integer,"
					+ " isReaded integer,"+" refreshTime varchar(300),"+" isFull integer,"
					+ " catid integer," + " cateName varchar(300)" +")";
			db.execSQL(sql);
		}

		private void createGroupPicsTable(SQLiteDatabase db) {
			String sql = "create table if not exists groupPics("
					+ " id integer primary key autoincrement,"
					+ " contentid integer," + " topicid integer,"
					+ " comments integer," + " published varchar(300),"
					+ " sorttime varchar(300),"
					+ " title varchar(200),"+" thumb varchar(200),"
					+" localImagePath varchar(300),"
					+ " source varchar(200),"
					+ " shareurl varchar(200),"
					+ " allowcomment integer," + " isReaded integer," 
					+" isFull integer," + " description varchar(300)"+ ");";

			db.execSQL(sql);
		}
		
		private void createGroupPicsListTable(SQLiteDatabase db) {
			String sql = "create table if not exists groupPicsList("
					+ " id integer primary key autoincrement,"
					+ " contentid integer," + " title varchar(200)," 
					+ " thumb varchar(300),"
					+" comments integer,"+ " sorttime varchar(300),"+" isReaded integer,"+" isFull integer,"
					+" width integer,"+" height integer,"+ " description varchar(300)"+ ");";
			db.execSQL(sql);
		}
		
		
		private void createCommentListTable(SQLiteDatabase db) {
			String sql = "create table if not exists commentList("
					+ " id integer primary key autoincrement,"
					+ " commentId integer," + " topicid integer,"
					+ " content varchar(300), " + " followid integer,"
					+ " createdby integer," + " createdtime varchar(30),"
					+ " date varchar(30)," + " nickname varchar(50), "
					+"status integer, "+" supports  integer, "+" reports  integer, "
					+" anonymous  integer);";
			db.execSQL(sql);
		}
		
		
		private void createFavListTable(SQLiteDatabase db) {
			String sql = "create table if not exists favList("
					+ " id integer primary key autoincrement,"
					+ " modelid integer," + " contentid integer,"
					+ " comments integer," 
					+ " title varchar(30)," + " thumb varchar(30),"
					+ " description varchar(300)," + " localImagePath varchar(300),"
					+ " time varchar(30)"+")";
			db.execSQL(sql);
		}
		
		
		private void createColumnListTable(SQLiteDatabase db) {
			String sql = "create table if not exists columnList("
					+ " id integer primary key autoincrement,"
					+ " catid integer," 
					+ " catname varchar(50), "+" ico varchar(50), "
					+ " localico varchar(50), "+" sort integer,"
					+ " localsort integer,"+ " ismovable integer,"
					+" isvisiable integer);";
			db.execSQL(sql);
		}
		/**
		 * Created here for new installs, and by onUpgrade case 2 for files whose stored version is
		 * 2 or lower.
		 */
		private void createMessageListTable(SQLiteDatabase db) {
			String sql = "create table if not exists messageList("
					+ " id integer primary key autoincrement,"
					+ " contentid integer," 
					+ " alert varchar(300), "+" title varchar(300), "
					+ " createdtime varchar(30),"+" isread integer,"
					+ " type integer,"+ " modelid integer"
					+");";
			db.execSQL(sql);
		}

		/** Paging state of a list (version 4): pageid is the list id, note an optional sub-key. */
		private void createPageInfoTable(SQLiteDatabase db) {
			db.execSQL("create table if not exists pageInfoTable("
					+ " id integer primary key autoincrement, pageid integer,"
					+ " note varchar(300), time varchar(300), page integer, more integer);");
		}

		/**
		 * Runs only when no database file exists yet. It creates the version-4 schema directly, so
		 * onUpgrade never runs for new installs. The call order does not matter, since no table
		 * references another.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createNewsDealInfoTable(db);
			createNewsRefreshInfoTable(db);
			createSlideListTable(db);
			createOfflineListTable(db);
			createNewsListTable(db);
			createGroupSingleTable(db);
			createGroupPicsTable(db);
			createGroupPicsListTable(db);
			createArticleListTable(db);
			createCommentListTable(db);
			createFavListTable(db);
			createColumnListTable(db);
			createPicTable(db);
			createMessageListTable(db);
			createPageInfoTable(db);
		}

		/**
		 * Only delegates to the base class, so opening runs no extra statements.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
			// Each case i holds the step from version i to i+1, and the loop runs from oldVersion
			// to newVersion inclusive. Upgrading from 2 to 4 runs case 2 (messageList), then case
			// 3 (pageInfoTable), and i = 4 matches no case. Since newVersion never has a case of
			// its own, the inclusive bound adds no step.
			for (int i = oldVersion; i <= newVersion; i++) {
				switch (i) {
				case 1:// 1表示update的版本号,在这里表示从版本1升级到版本2所要执行的代码
					// Existing newsList rows get NULL in the new column.
					String sql = " ALTER TABLE newsList ADD COLUMN refreshTime varchar(300)";
					db.execSQL(sql);
					break;
				case 2:// 2表示update的版本号,在这里表示从版本2升级到版本3所要执行的代码
					createMessageListTable(db);
					
					break;
				case 3:// version 3 to 4: paging state table
					createPageInfoTable(db);
					break;
				}
			}
		}
	}

	/**
	 * A zero-length array holding no data; it only serves as a monitor for synchronized blocks.
	 */
	public static final byte[] LOCK = new byte[0];
}
