/*
 * Reads and writes the postcard cache through one PostcardDB held by a lazily created singleton.
 * insertPostcardInfo flattens each PostcardShowModel into one postcards row plus its comment and
 * spread rows, all tied together by p_id. getPostcard, getCommonModel, getCardSpread and getPMFar
 * read these back separately, so a caller reassembles a card by calling them with the same p_id.
 * removePostcard and cloearDB delete across the same three tables. savePhotoLocal and
 * getAllPhotoLocal keep the separate path-to-place table.
 */
package com.drarilia.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarilia.db.PostcardDB;
import com.drarilia.model.LocalPhotoModel;
import com.drarilia.model.PostcardCommentModel;
import com.drarilia.model.PostcardModel;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.model.SogouPlaceModel;
import com.drarilia.model.SpreadModel;
import com.yj.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明信片数据库操作
 */
public class PostcardDAO {
	/**
	 * Single helper shared by every method; each call reopens the database through it.
	 */
	private PostcardDB pdb;
	/**
	 * Holds the instance handed out by getInstance.
	 */
	private static PostcardDAO dao;

	private PostcardDAO(Context context) {
		pdb = new PostcardDB(context);
	}

	/**
	 * Only the first call's Context is used to build the helper; later calls return the same DAO
	 * and ignore their argument.
	 */
	public static PostcardDAO getInstance(Context context) {
		if (dao == null) {
			dao = new PostcardDAO(context);
		}
		return dao;
	}

	public void insertPostcardInfo(ArrayList<PostcardShowModel> list) {
		SQLiteDatabase db = pdb.getWritableDatabase();
		for (int i = 0; i < list.size(); i++) {
			// Cards without a p_id are skipped entirely, together with their comments and spreads,
			// because every child row is found through that key.
			if (list.get(i).getCardinfo().getP_id() == null)
				continue;
			PostcardModel pm = list.get(i).getCardinfo();
			ContentValues pv = new ContentValues();
			pv.put("p_id", pm.getP_id());
			pv.put("p_image_path", pm.getP_image_path());
			pv.put("p_time", pm.getP_time());
			pv.put("p_city", pm.getP_city());
			pv.put("u_avatar_path", pm.getU_avatar_path());
			pv.put("u_id", pm.getU_id());
			pv.put("u_name", pm.getU_name());
			pv.put("attentionflg", pm.getAttentionflg());
			pv.put("commentcount", pm.getCommentcount());
			pv.put("favournum", pm.getFavournum());
			pv.put("favourflg", pm.getFavourflg());
			pv.put("diffdistance", pm.getDiffdistance());
			pv.put("diffcount", pm.getDiffcount());
			pv.put("sharenum", pm.getSharenum());
			db.insert("postcards", null, pv);
			// Comment rows take p_id from the comment model itself. The postcard_id column is
			// never written here, so it stays null.
			List<PostcardCommentModel> cList = list.get(i).getCommentlist();
			for (int j = 0; j < cList.size(); j++) {
				PostcardCommentModel pcm = cList.get(j);
				ContentValues cv = new ContentValues();
				cv.put("p_id", pcm.getP_id());
				cv.put("pc_id", pcm.getPc_id());
				cv.put("pc_message", pcm.getPc_message());
				cv.put("pc_re_u_id", pcm.getPc_re_u_id());
				cv.put("u_avatar_path", pcm.getU_avatar_path());
				cv.put("u_id", pcm.getU_id());
				cv.put("u_name", pcm.getU_name());
				cv.put("pc_re_pc_id", pcm.getPc_re_pc_id());
				cv.put("pc_created", pcm.getPc_created());
				cv.put("re_u_name", pcm.getRe_u_name());
				db.insert("comments", null, cv);
			}
			List<SpreadModel> sList = list.get(i).getDiffinfo();
			for (int k = 0; k < sList.size(); k++) {
				SpreadModel sm = sList.get(k);
				ContentValues sv = new ContentValues();
				// Spread rows use the card's p_id rather than one from SpreadModel, so
				// getCardSpread with the card's id finds them.
				sv.put("p_id", pm.getP_id());
				sv.put("posttime", sm.getPosttime());
				sv.put("u_id", sm.getU_id());
				sv.put("u_name", sm.getU_name());
				sv.put("u_avatar_path", sm.getU_avatar_path());
				sv.put("city", sm.getCity());
				db.insert("spreadinfos", null, sv);
			}
		}
		// Closes the writable handle after the whole batch; rows are inserted one by one with no
		// transaction around them.
		db.close();
	}
	
	public void savePhotoLocal(ArrayList<LocalPhotoModel> localList) {
		SQLiteDatabase db = pdb.getWritableDatabase();
		for (int i = 0; i < localList.size(); i++) {
			LocalPhotoModel lpm = localList.get(i);
			ContentValues cv = new ContentValues();
			cv.put("path", lpm.getPath());
			cv.put("longitude", lpm.getLongitude());
			cv.put("latitude", lpm.getLatitude());
			SogouPlaceModel spm = lpm.getSpm();
			// The place name falls back from city to province to a fixed label. For example, an
			// empty city with province "X" stores "X".
			if(StringUtil.isNotEmpty(spm.getCity())){
				cv.put("local", spm.getCity());
			}else if(StringUtil.isNotEmpty(spm.getProvince())){
				cv.put("local", spm.getProvince());
			}else{
				cv.put("local", "其他");
			}
			// Rows are appended without checking for an existing path, so saving a path twice
			// leaves two rows.
			db.insert("photolocal", null, cv);
		}
	}

	/**
	 * Returns every cached card in table order, without comments or spreads. Numeric fields come
	 * back as the strings that were stored.
	 */
	public ArrayList<PostcardModel> getPostcard() {
		ArrayList<PostcardModel> list = new ArrayList<PostcardModel>();
		Cursor c = pdb.getReadableDatabase().rawQuery(
				"select * from postcards", null);
		while (c.moveToNext()) {
			PostcardModel pm = new PostcardModel();
			pm.setP_id(c.getString(c.getColumnIndex("p_id")));
			pm.setP_image_path(c.getString(c.getColumnIndex("p_image_path")));
			pm.setP_time(c.getString(c.getColumnIndex("p_time")));
			pm.setP_city(c.getString(c.getColumnIndex("p_city")));
			pm.setU_avatar_path(c.getString(c.getColumnIndex("u_avatar_path")));
			pm.setU_id(c.getString(c.getColumnIndex("u_id")));
			pm.setU_name(c.getString(c.getColumnIndex("u_name")));
			pm.setAttentionflg(c.getString(c.getColumnIndex("attentionflg")));
			pm.setCommentcount(c.getString(c.getColumnIndex("commentcount")));
			pm.setFavournum(c.getString(c.getColumnIndex("favournum")));
			pm.setFavourflg(c.getString(c.getColumnIndex("favourflg")));
			pm.setDiffdistance(c.getString(c.getColumnIndex("diffdistance")));
			pm.setDiffcount(c.getString(c.getColumnIndex("diffcount")));
			pm.setSharenum(c.getString(c.getColumnIndex("sharenum")));
			list.add(pm);
		}
		c.close();
		return list;
	}

	/**
	 * 清空明信片缓存
	 */
	public void cloearDB() {
		// Clears only the three postcard tables; photolocal is kept.
		SQLiteDatabase db = pdb.getWritableDatabase();
		db.execSQL("delete from postcards");
		db.execSQL("delete from comments");
		db.execSQL("delete from spreadinfos");
	}

	/**
	 * Returns the spread rows stored under one card. p_id is not copied onto the returned models.
	 */
	public ArrayList<SpreadModel> getCardSpread(String p_id) {
		ArrayList<SpreadModel> list = new ArrayList<SpreadModel>();
		SQLiteDatabase db = pdb.getReadableDatabase();
		Cursor c = db.rawQuery("select * from spreadinfos s where s.p_id=?",
				new String[] { p_id });
		while (c.moveToNext()) {
			SpreadModel sm = new SpreadModel();
			sm.setU_id(c.getString(c.getColumnIndex("u_id")));
			sm.setU_avatar_path(c.getString(c.getColumnIndex("u_avatar_path")));
			sm.setU_name(c.getString(c.getColumnIndex("u_name")));
			sm.setCity(c.getString(c.getColumnIndex("city")));
			sm.setPosttime(c.getString(c.getColumnIndex("posttime")));
			list.add(sm);
		}
		c.close();
		return list;
	}

	public ArrayList<PostcardCommentModel> getCommonModel(String p_id) {
		ArrayList<PostcardCommentModel> list = new ArrayList<PostcardCommentModel>();
		SQLiteDatabase db = pdb.getReadableDatabase();
		Cursor c = db.rawQuery("select * from comments s where s.p_id=?",
				new String[] { p_id });
		while (c.moveToNext()) {
			PostcardCommentModel pcm = new PostcardCommentModel();
			// p_id is set from the argument rather than read from the column; both are equal
			// because of the WHERE clause.
			pcm.setP_id(p_id);
			pcm.setPc_created(c.getString(c.getColumnIndex("pc_created")));
			pcm.setPc_id(c.getString(c.getColumnIndex("pc_id")));
			pcm.setPc_message(c.getString(c.getColumnIndex("pc_message")));
			pcm.setPc_re_u_id(c.getString(c.getColumnIndex("pc_re_u_id")));
			pcm.setU_avatar_path(c.getString(c.getColumnIndex("u_avatar_path")));
			pcm.setU_id(c.getString(c.getColumnIndex("u_id")));
			pcm.setU_name(c.getString(c.getColumnIndex("u_name")));
			pcm.setPc_re_pc_id(c.getString(c.getColumnIndex("pc_re_pc_id")));
			pcm.setRe_u_name(c.getString(c.getColumnIndex("re_u_name")));
			list.add(pcm);
		}
		c.close();
		return list;
	}

	/**
	 * Returns "" when no card has this id, and null when the row exists but diffdistance is NULL.
	 */
	public String getPMFar(String p_id) {
		SQLiteDatabase db = pdb.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select diffdistance from postcards p where p.p_id=?",
				new String[] { p_id });
		String far = "";
		if (c.moveToFirst()) {
			far = c.getString(c.getColumnIndex("diffdistance"));
		}
		c.close();
		return far;
	}

	public void removePostcard(PostcardModel pm) {
		SQLiteDatabase db = pdb.getWritableDatabase();
		// A null id needs IS NULL, because "p_id = ?" never matches NULL and a bind argument
		// cannot be null. isnull on the third table is SQLite's postfix form of the same test.
		if (pm.getP_id() == null) {
			db.execSQL("delete from postcards where p_id is null");
			db.execSQL("delete from comments where p_id is null");
			db.execSQL("delete from spreadinfos where p_id isnull");
		} else {
			db.execSQL("delete from postcards where p_id=?",
					new String[] { pm.getP_id() });
			db.execSQL("delete from comments where p_id=?",
					new String[] { pm.getP_id() });
			db.execSQL("delete from spreadinfos where p_id=?",
					new String[] { pm.getP_id() });
		}
		db.close();
	}

	/**
	 * Rewrites only the favour count, favour flag and share count of the matching card. An unknown
	 * p_id updates nothing.
	 */
	public void updatePostcardModelPrizeShared(PostcardModel pm) {
		SQLiteDatabase db = pdb.getWritableDatabase();
		db.execSQL(
				"update postcards set favournum = ? ,favourflg = ? , sharenum = ? where p_id = ?",
				new String[] { pm.getFavournum(), pm.getFavourflg(),
						pm.getSharenum(), pm.getP_id() });
	}
	/**
	 * 获得所有图片所在地
	 */
	public Map<String, String> getAllPhotoLocal() {
		// Builds a map from photo path to stored place name. When a path has several rows,
		// HashMap.put keeps the last one the cursor returns.
		SQLiteDatabase db = pdb.getReadableDatabase();
		Map<String, String> locals = new HashMap<String, String>();
		Cursor c = db.rawQuery ("select path,local from photolocal",null);
		while(c.moveToNext()){
			String path = c.getString(c.getColumnIndex("path"));
			String local = c.getString(c.getColumnIndex("local"));
			locals.put(path, local);
		}
		c.close();
		return locals;
	}
}
