/*
 * Lists the device's images, groups them by a place name and shows them as a grid from which the
 * user picks photos for a postcard. The loader delivers the media cursor to onLoadFinished, which
 * builds one model per image, sorts them newest first and sets a place on each. A photo gets its
 * place from the DAO's path-to-place map, from a remote reverse-geocoding call, or from the
 * fallback label. Every path then runs addToCollection over lpmLists and ends in initGridLayout.
 * The selection is passed on to PostcardResultActivity.
 */
package com.drarilia.ui.postcard;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.LayoutModel;
import com.drarilia.model.LocalPhotoModel;
import com.drarilia.model.PostcardTitleModel;
import com.drarilia.model.SogouPlaceModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.postcard.adapter.CardGridLayoutAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;
import com.yj.widget.ListenScrollView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the cursor loader's callback and the check-change listener for the two CheckBoxes
 * used as buttons.
 */
public class PostcardFindPhotosActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener {
	CheckBox postcard_find_choose;
	CheckBox postcard_find_close;
	ListenScrollView postcard_find_sl;
	RelativeLayout posrcard_find_abs;
	CardGridLayoutAdapter adapter;
	TextView postcard_find_tv;

	/**
	 * Set by toResult from the adapter's checked photos, and passed whole to the result screen.
	 */
	List<LocalPhotoModel> checkeds;
	/**
	 * Photos that have coordinates but no place in the DAO map, in sorted order; the geocoder
	 * reply is matched to them by index.
	 */
	ArrayList<LocalPhotoModel> hasLocal = new ArrayList<LocalPhotoModel>();
	/**
	 * Maps each place to its grid items: a PostcardTitleModel first, then that place's photos.
	 */
	Map<String, ArrayList<LayoutModel>> collection = new HashMap<String, ArrayList<LayoutModel>>();
	/**
	 * Columns for the loader query; the file path is not among them and is fetched per image in
	 * onLoadFinished.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, // 显示名称
			MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
			MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, };
	/**
	 * Every image from the last cursor pass, sorted newest first.
	 */
	ArrayList<LocalPhotoModel> lpmLists;
	/**
	 * Place names in the order addToCollection first met them, which follows the newest-first
	 * sort.
	 */
	ArrayList<String> places;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcard_find_photos);
		findViews();
		initViews();
		// The loader id 0 is the only one used, so onCreateLoader ignores its arguments.
		getLoaderManager().initLoader(0, null, this);
	}

	// 初始化界面
	private void initViews() {
		postcard_find_tv.setText("正在读取图片");
		postcard_find_close.setOnCheckedChangeListener(this);
		postcard_find_choose.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 结果页成功后返回时关闭本页面
		if (PostcardResultActivity.isSuccess) {
			PostcardResultActivity.isSuccess = false;
			closeActivity();
		}
	}

	private void findViews() {
		postcard_find_close = (CheckBox) findViewById(R.id.postcard_find_close);
		postcard_find_choose = (CheckBox) findViewById(R.id.postcard_find_choose);
		postcard_find_sl = (ListenScrollView) findViewById(R.id.postcard_find_sl);
		posrcard_find_abs = (RelativeLayout) findViewById(R.id.posrcard_find_abs);
		postcard_find_tv = (TextView) findViewById(R.id.postcard_find_tv);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null selection and sort order return every external image in the provider's order;
		// fastSort orders them afterwards.
		return new CursorLoader(this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
				null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Collects "lon,lat" pairs joined by ";", one pair per photo in hasLocal and in the same
		// order, e.g. "116.3,39.9;121.4,31.2".
		StringBuffer sb = new StringBuffer();
		// Each delivery rebuilds all state, so a reload does not append to the previous grid.
		hasLocal.clear();
		collection.clear();
		places = new ArrayList<String>();
		PostcardDAO dao = PostcardDAO.getInstance(this);
		Map<String, String> map = dao.getAllPhotoLocal();
		lpmLists = new ArrayList<LocalPhotoModel>();
		// A cursor delivered again, e.g. after a rotation, is still at its end from the last pass.
		data.moveToPosition(-1);
		while (data.moveToNext()) {
			LocalPhotoModel lpm = new LocalPhotoModel();
			String _id = data.getString(data
					.getColumnIndex(MediaStore.Images.Media._ID));
			String longitude = data.getString(data
					.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
			String latitude = data.getString(data
					.getColumnIndex(MediaStore.Images.Media.LATITUDE));
			Long timeStamp = data.getLong(data
					.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
			lpm.setTimeStamp(timeStamp);
			lpm.setLongitude(longitude);
			lpm.setLatitude(latitude);
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
					.appendPath(_id).build();
			// Opens a query per image, by its id URI, to read the DATA column; when no row comes
			// back the model keeps no path.
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor.moveToFirst()) {
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				lpm.setPath(path);
			}
			cursor.close();
			// Milliseconds cut to whole seconds as text, e.g. 1500000000123 becomes "1500000000".
			String phpTimeStamp = timeStamp / 1000 + "";
			lpm.setPhpTimeStamp(phpTimeStamp);
			lpmLists.add(lpm);
		}
		fastSort(lpmLists, 0, lpmLists.size());
		for (int i = 0; i < lpmLists.size(); i++) {
			LocalPhotoModel lpm = lpmLists.get(i);

			if (StringUtil.isNotEmpty(lpm.getLongitude())
					&& StringUtil.isNotEmpty(lpm.getLatitude())) {
				// A path already in the DAO map reuses the stored place and stays out of the
				// lookup.
				if (map.containsKey(lpm.getPath())) {
					lpm.setLocal(map.get(lpm.getPath()));
				} else {
					hasLocal.add(lpm);
					if (sb.length() == 0) {
						sb.append(lpm.getLongitude() + "," + lpm.getLatitude());
					} else {
						sb.append(";" + lpm.getLongitude() + ","
								+ lpm.getLatitude());
					}
				}
			} else {
				// Photos without both coordinates go under the fallback label.
				String noLocal = "其他";
				lpm.setLocal(noLocal);

			}
		}
		// Only the lookup path runs asynchronously; otherwise the grid is built at once from the
		// known places.
		if (hasLocal.size() > 0) {
			postcard_find_tv.setText("正在解析地址");
			getPlaces(sb);
		} else {
			for (int i = 0; i < lpmLists.size(); i++) {
				addToCollection(lpmLists.get(i), lpmLists.get(i).getLocal());
			}
			initGridLayout();
			return;
		}

	}

	// 快速排序方法
	private void fastSort(ArrayList<LocalPhotoModel> list, int begin, int end) {
		if (end - begin >= 1) {
			Long key = list.get(begin).getTimeStamp();
			int i = begin;
			int j = end - 1;
			boolean order = false;
			while (i != j) {
				if (order == false) {
					if (list.get(j).getTimeStamp() < key) {
						j--;
					} else {
						changetItem(list, i, j);
						i++;
						order = true;
					}
				} else {
					if (list.get(i).getTimeStamp() > key) {
						i++;
					} else {
						changetItem(list, i, j);
						j--;
						order = false;
					}
				}
			}
			// Index i now holds the pivot, so both recursive ranges leave it out.
			fastSort(list, begin, i);
			fastSort(list, i + 1, end);

		} else {
			return;
		}

	}

	// 快速排序交换数组元素方法
	private void changetItem(ArrayList<LocalPhotoModel> list, int i, int j) {
		LocalPhotoModel tempL = list.get(i);
		list.set(i, list.get(j));
		list.set(j, tempL);
	}

	private void addToCollection(LocalPhotoModel lpm, String place) {
		// The first photo of a new place also adds its title item and records the place in places.
		if (collection.get(place) == null) {
			collection.put(place, new ArrayList<LayoutModel>());
			places.add(place);
			PostcardTitleModel tm = new PostcardTitleModel();
			tm.setTitle(place);
			collection.get(place).add(tm);
			collection.get(place).add(lpm);
		} else {
			collection.get(place).add(lpm);
		}
	}

	private void getPlaces(StringBuffer sb) {
		EncryptRequestParams p = new EncryptRequestParams();
		// Sends all pairs in one request, so one reply covers all of hasLocal.
		p.put("lonandlat", sb.toString());
		HttpCacheUtil
				.getDatafromUrl(
						"https://api.app.example/api/postcard/regeocoder",
						p.getRequestParams(), new FirstCacheHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								int code = 0;
								try {
									code = response.getInt("code");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (code == 0) {
									JSONArray data = null;
									try {
										data = response.getJSONArray("data");

									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (data != null) {
										Gson gson = new Gson();
										Type conType = new TypeToken<ArrayList<SogouPlaceModel>>() {
										}.getType();
										ArrayList<SogouPlaceModel> tempList = gson
												.fromJson(data.toString(),
														conType);
										// A reply of a different length cannot be matched by
										// index, so those photos fall back like a failed call.
										if (tempList.size() == hasLocal.size()) {
											for (int i = 0; i < tempList.size(); i++) {
												hasLocal.get(i).setSpm(
														tempList.get(i));
											}
											PostcardDAO dao = PostcardDAO
													.getInstance(PostcardFindPhotosActivity.this);
											// Stores the returned places through the DAO that
											// fills the path-to-place map read at the start of
											// onLoadFinished.
											dao.savePhotoLocal(hasLocal);
											initHasLocalPhotos();

											for (int i = 0; i < lpmLists
													.size(); i++) {
												addToCollection(
														lpmLists.get(i),
														lpmLists.get(i)
																.getLocal());
											}
											initGridLayout();

										} else {
											for (int i = 0; i < hasLocal.size(); i++) {
												hasLocal.get(i).setLocal("其他");
											}
											for (int i = 0; i < lpmLists
													.size(); i++) {
												addToCollection(
														lpmLists.get(i),
														lpmLists.get(i)
																.getLocal());
											}
											initGridLayout();

										}
									} else {
										for (int i = 0; i < hasLocal.size(); i++) {
											hasLocal.get(i).setLocal("其他");
										}
										for (int i = 0; i < lpmLists.size(); i++) {
											addToCollection(lpmLists.get(i),
													lpmLists.get(i).getLocal());
										}
										initGridLayout();
									}
								} else {
									for (int i = 0; i < hasLocal.size(); i++) {
										hasLocal.get(i).setLocal("其他");
									}
									for (int i = 0; i < lpmLists.size(); i++) {
										addToCollection(lpmLists.get(i),
												lpmLists.get(i).getLocal());
									}
									initGridLayout();
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								// Both other failure variants go on to the JSONObject overload, so
								// every kind of failure ends in the same fallback grid.
								onFailure(statusCode, headers, throwable, (JSONObject) null);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								onFailure(statusCode, headers, throwable, (JSONObject) null);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// A failed lookup files the photos under the fallback place, as a
								// non-zero code does.
								for (int i = 0; i < hasLocal.size(); i++) {
									hasLocal.get(i).setLocal("其他");
								}
								for (int i = 0; i < lpmLists.size(); i++) {
									addToCollection(lpmLists.get(i),
											lpmLists.get(i).getLocal());
								}
								initGridLayout();
							}

						});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter release what it holds before the activity goes away.
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
	}

	private void initGridLayout() {
		adapter = new CardGridLayoutAdapter(collection, this, posrcard_find_abs,
				places);

		// initMap works out the content height from collection and places before any view is
		// added.
		final int height = adapter.initMap();
		// Posting defers the work until the layout can be measured; removeAllViews stops a second
		// build from stacking onto the first.
		posrcard_find_abs.post(new Runnable() {

			@Override
			public void run() {
				posrcard_find_abs.removeAllViews();
				ViewGroup.LayoutParams p = posrcard_find_abs.getLayoutParams();
				p.height = height;
				posrcard_find_abs.setLayoutParams(p);
				adapter.layoutTitle(posrcard_find_abs);
				adapter.layoutPhotos(posrcard_find_abs);
				// The adapter receives the scroll view's scroll events as its listener.
				postcard_find_sl.setSListener(adapter);
			}
		});

	}

	/**
	 * Each photo takes the city from its geocoder result, else the province, else the fallback
	 * label; it runs only after setSpm has filled every item.
	 */
	private void initHasLocalPhotos() {
		for (LocalPhotoModel lpm : hasLocal) {
			String loc = "";
			if (lpm.getSpm().getCity() != null) {
				loc = lpm.getSpm().getCity();
			} else  if (lpm.getSpm().getProvince() != null) {
				loc = lpm.getSpm().getProvince();
			}else{
				loc = "其他";
			}
			lpm.setLocal(loc);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both controls are CheckBoxes used as buttons: close acts on any change, choose only when
		// it becomes checked.
		switch (buttonView.getId()) {
		case R.id.postcard_find_close:
			closeActivity();
			break;
		case R.id.postcard_find_choose:
			if (postcard_find_choose.isChecked()) {
				toResult();
			}
			break;

		default:
			break;
		}
	}

	private void toResult() {
		if (adapter != null) {
			checkeds = adapter.getAllChecked();
			for (LocalPhotoModel model : checkeds) {
				Log.i("path", model.getPath());
			}
			if (checkeds != null && checkeds.size() != 0) {
				// A valid selection has one to nine photos; anything else shows a message and
				// stays on this screen.
				if (checkeds.size() > 9) {
					ToastUtils.show("一次上传不能大于9张");
				} else {

					for (LocalPhotoModel model : checkeds) {
						// Clears each model's view reference before the list goes into the Bundle
						// as a Serializable.
						model.setView(null);
					}
					Intent intent = new Intent(this,
							PostcardResultActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("lists", (Serializable) checkeds);
					intent.putExtra("bundle", b);
					startActivity(intent);
				}
			} else {
				ToastUtils.show("至少选择一张图片");
			}

		}
	}

}
