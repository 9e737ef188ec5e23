/*
 * Defines the SQLite schema for a local postcard cache at version 2. The schema has a postcards
 * table, comments and spreadinfos tables that refer back to a card by p_id, and a photolocal table
 * mapping a photo path to coordinates and a place name. onCreate builds all four tables for a
 * fresh install. onUpgrade from version 1 only adds photolocal, since the other three already
 * exist there. Every column is varchar, so counts and flags are stored as text.
 */
package com.drarilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 明信片数据库
 */
public class PostcardDB extends SQLiteOpenHelper {

	public PostcardDB(Context context) {
		// The version number 2 passed here is what makes SQLiteOpenHelper call onUpgrade(1, 2) on
		// databases created at version 1.
		super(context, "postcard.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE postcards (p_id varchar(20),u_id varchar(50) ,p_time varchar(20) ,p_image_path varchar(50) ,p_city varchar(50) ,u_name varchar(50) ,u_avatar_path varchar(50) ,attentionflg varchar(1) , commentcount varchar(10) , favournum varchar(10) , favourflg varchar(1) , diffdistance varchar(10) , diffcount varchar(10) , sharenum varchar(10))");
		db.execSQL("CREATE TABLE comments (p_id varchar(20) ,pc_message varchar(100) ,pc_re_u_id varchar(20) ,u_avatar_path varchar(100) ,u_id varchar(20) ,u_name varchar(50) ,pc_re_pc_id varchar(20) ,pc_created varchar(20) ,re_u_name varchar(20) ,pc_id varchar(20) ,postcard_id varchar(20))");
		db.execSQL("CREATE TABLE spreadinfos (p_id varchar(20) , posttime varchar(20) ,u_id varchar(100) ,u_name varchar(20) ,u_avatar_path varchar(100) ,city varchar(20))");
		createLocal(db);
	}

	private void createLocal(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE photolocal (path varchar(300) , longitude varchar(20) ,latitude varchar(20) ,local varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1-to-2 step is handled; any other version pair leaves the schema as it is.
		if (oldVersion == 1 && newVersion == 2) {
			createLocal(db);
		}
	}

}
