/*
 * Creates and rebuilds the SQLite table that stores complaint records. The static constants name
 * the database, the table and each column, onCreate builds the table from those column names, and
 * onUpgrade drops it and builds it again. Callers pass the file name and version to the
 * constructor themselves, and DB_NAME and VERSION are there for them to use.
 */
package com.lorletia.reallife.pojo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ComplainSQLiteHelper extends SQLiteOpenHelper {
   /**
    * Passing a higher number than the one stored in the database file makes SQLiteOpenHelper call
    * onUpgrade, which deletes all saved complaints.
    */
   public static final int VERSION = 5;
   
   public static final String DB_NAME = "complain.db";
   public static final String TB_NAME = "complain";

   public static final String ID = "_id";// 记录在表中的主键id
   public static final String ORG_ID = "orgid";
   public static final String ORG_NAME = "orgName";
   public static final String PRODUCT_ID = "productid";
   public static final String PRODUCT_NAME = "product_name";
   public static final String CODE = "code";
   public static final String BATCH_NO = "batchNo";
	public static final String UPLOAD_URL = "uploadUrl"; // 举报信息上传的URL（包括品牌URL品牌理社情况，没有以默认方式上传）

   /**
    * Holds the complaint types' ID and name pairs as one string, and TYPE_INDEX picks the chosen
    * entry; OBJECT_MAP_TOSTRING and OBJECT_INDEX pair up the same way.
    */
   public static final String TYPE_MAP_TOSTRING = "typeMapToString";
   public static final String OBJECT_MAP_TOSTRING = "objectMapToString";
   public static final String TYPE_INDEX = "typeIndex";// 举报类型选中的索引
   public static final String OBJECT_INDEX = "objectIndex";// 举报对象选中的索引
   public static final String ADDRESS = "address";
   public static final String CONTENT = "content";
   public static final String PHONE = "phone";
   public static final String DATE = "date";
   public static final String IS_ADDRESS_DISPLAY = "is_address_display";
   public static final String IS_PHONE_DISPLAY = "is_phone_display";
   public static final String CONFIG_URL = "config_url";// 举报部分接口配置列表信息的url
   public static final String MEDIA_LIST_TOSTRING = "mediaListToString";// 举报的图片或语音的路径信息
   
   
   public ComplainSQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper compares this version with the file's on first open, calling onCreate
		// for a new file and onUpgrade when the version is higher.
		super(context, name, factory, version);
	}

   @Override
   public void onCreate(SQLiteDatabase db) {
	   // _id is an INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid, and a row
	   // inserted without an id gets the next row number. The two display flags are stored as text
	   // "1" or "0", not as integers.
	   db.execSQL("CREATE TABLE IF NOT EXISTS complain ("
			   + ComplainSQLiteHelper.ID + " INTEGER PRIMARY KEY,"
			   + ComplainSQLiteHelper.ORG_ID + " VARCHAR,"//产品实际所属的组织的信息编号
			   + ComplainSQLiteHelper.ORG_NAME + " VARCHAR,"//产品实际所属的组织的信息名称
			   + ComplainSQLiteHelper.PRODUCT_ID + " VARCHAR,"//产品的编号
			   + ComplainSQLiteHelper.PRODUCT_NAME + " VARCHAR,"//产品名称
			   + ComplainSQLiteHelper.CODE + " VARCHAR,"//段码或QR码的编号
			   + ComplainSQLiteHelper.BATCH_NO + " varchar,"//举报的产品批号
			   + ComplainSQLiteHelper.UPLOAD_URL + " varchar,"//举报信息上传的URL（包括品牌URL品牌理社情况，没有以默认方式上传）
			   + ComplainSQLiteHelper.TYPE_MAP_TOSTRING + " varchar,"//举报类型的ID和名称信息串
			   + ComplainSQLiteHelper.OBJECT_MAP_TOSTRING + " varchar,"//举报对象的ID和名称信息串
			   + ComplainSQLiteHelper.TYPE_INDEX + " INTEGER,"//举报类型选中的索引
			   + ComplainSQLiteHelper.OBJECT_INDEX + " INTEGER,"//举报对象选中的索引
			   + ComplainSQLiteHelper.ADDRESS + " varchar,"//举报人的地址
			   + ComplainSQLiteHelper.CONTENT + " varchar,"//举报人的举报内容
			   + ComplainSQLiteHelper.PHONE + " varchar,"//举报人的电话
			   + ComplainSQLiteHelper.DATE + " varchar,"//举报时间
			   + ComplainSQLiteHelper.IS_ADDRESS_DISPLAY + " varchar,"//地址是否显示，1显示，0不显示
			   + ComplainSQLiteHelper.IS_PHONE_DISPLAY + " varchar,"//电话是否显示，1显示，0不显示
			   + ComplainSQLiteHelper.CONFIG_URL + " varchar,"//举报部分接口配置列表信息的url
			   + ComplainSQLiteHelper.MEDIA_LIST_TOSTRING + " varchar)");//举报的图片或语音的路径信息
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Every upgrade, whatever the old version, discards all rows and recreates the current
      // schema, so no data is carried over.
      db.execSQL("DROP TABLE IF EXISTS " + ComplainSQLiteHelper.TB_NAME);
      onCreate(db);
   }
}
