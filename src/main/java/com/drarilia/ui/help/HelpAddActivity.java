/*
 * Screen for publishing a new help request, or for editing one when it is started with a non-empty
 * uh_id extra. onCreate first builds the city popup in initpop, which fetches all areas into
 * localList; tapping a grid cell sets ar_code and the location label. In edit mode,
 * getByCodeAndService loads the existing request and fills the form through
 * setData(HelpShowModel). Submit runs checkInfo, disables the button, then calls editHelp or
 * addHelp; both send the city code, user id, description and amount, and on result code 0 move on
 * to MainActivity through closeTo.
 */
package com.drarilia.ui.help;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.model.AreasModel;
import com.drarilia.model.HelpShowModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.ui.help.adapter.LocalListAdapter;
import com.drarilia.ui.my.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAddActivity extends BaseActivity {
	private ImageView headeravatar;
	private EditText helpmsg;
	private EditText pricenum;
	private TextView pricetag;
	private TextView location;
	private TextView username;
	private Button closebtn, subbtn;
	private View view_root;
	private PopupWindow popmoney;
	// 弹出框
	private PopupWindow pop;

	private TextView locatname_pop;
	private Button cancel_pop;
	private NoScrollGridView locatgridview_pop;
	private LocalListAdapter mAdapter;
	/**
	 * Filled from a loaded request in setData; initpop copies it into the popup header when the
	 * popup is built in onCreate, before any request has been loaded.
	 */
	private String ar_name;
	/**
	 * Area code sent to the server. It starts empty and is only set by tapping a cell in the city
	 * grid, so checkInfo blocks submission until a city is picked, also in edit mode.
	 */
	private String ar_code = "";
	/**
	 * The one list instance backing mAdapter; setData(List) refills it in place, so the adapter
	 * keeps seeing the same object.
	 */
	private List<AreasModel> localList = new ArrayList<AreasModel>();
	/**
	 * Intent extra key; its value picks edit mode over add mode.
	 */
	public static final String EXTRA_UH_ID = "uh_id";
	private String uh_id;
	
	Gson gson = new GsonBuilder().create();

	/**
	 * The TypeToken subclass keeps the generic List<AreasModel> type, so Gson builds AreasModel
	 * elements for the area response.
	 */
	Type collectionType = new TypeToken<List<AreasModel>>() {
	}.getType();

	/**
	 * Target type for parsing one request's "data" object into a HelpShowModel.
	 */
	Type collectionTypeHelp = new TypeToken<HelpShowModel>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_add);

		// initpop runs before the views below are looked up. Its grid listener writes to location,
		// which is safe because cells can only be tapped after the popup is shown, by then
		// location is set.
		initpop();
		// Null when the extra is absent; null and "" both mean add mode.
		uh_id = getIntent().getStringExtra(EXTRA_UH_ID);
		closebtn = (Button) this.findViewById(R.id.closebtn);
		subbtn = (Button) this.findViewById(R.id.subbtn);
		headeravatar = (ImageView) this.findViewById(R.id.headeravatar);
		helpmsg = (EditText) this.findViewById(R.id.helpmsg);
		pricenum = (EditText) this.findViewById(R.id.pricenum);
		pricetag = (TextView) this.findViewById(R.id.pricetag);
		location = (TextView) this.findViewById(R.id.location);
		username = (TextView) this.findViewById(R.id.username);
		view_root = this.findViewById(R.id.view_root);
		// The stored avatar path is turned into a full URL by QiniuUtil, then loaded into the
		// circular header image.
		String imageurl = QiniuUtil.getImageUrl(UserSPManager.getCurrentUser().getU_avatar_path());
		ImageLoadUtil.loadCirImage(imageurl, headeravatar, R.drawable.headavatar, 15);
		username.setText(UserSPManager.getCurrentUser().getU_name());
		
		// "".equals(null) is false, so this check is safe to run before the null test.
		if(!"".equals(uh_id) && uh_id != null){
			getByCodeAndService();
		}
		
		subbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button is disabled before the request goes out, so repeated taps can't send
				// twice; only the failure branches of the callbacks enable it again.
				if (checkInfo()) {
					subbtn.setClickable(false);
					if(!"".equals(uh_id) &&uh_id != null){
						editHelp();
					}else{
						addHelp();
					}
				}
			}
		});

		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 居中显示弹出框
				pop.showAtLocation(view_root, Gravity.CENTER, 0, 0);

			}
		});

		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		pricenum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The tag is coloured only for a positive amount; empty text, zero or a partial number
				// such as a lone "." stays grey.
				String str = pricenum.getText().toString().trim();
				// Examples: "12.5" gives the coloured tag, "0" and "-1" give grey, and "abc"
				// throws and gives grey.
				if (!"".equals(str)) {
					try {
						if (Float.parseFloat(str) > 0) {
							pricetag.setTextColor(getResources().getColor(R.color.pricetag_color));
						} else {
							pricetag.setTextColor(getResources().getColor(R.color.pricetag_grey));
						}
					} catch (NumberFormatException e) {
						pricetag.setTextColor(getResources().getColor(R.color.pricetag_grey));
					}
				} else {
					pricetag.setTextColor(getResources().getColor(R.color.pricetag_grey));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		

	}

	/**
	 * Fetches the request named by uh_id for the current user. On code 0 it parses "data" into a
	 * HelpShowModel and fills the form; other codes and JSON errors only print a trace.
	 */
	public void getByCodeAndService() {
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("uh_id", uh_id);
		p.put("u_id", UserSPManager.getCurrentUser().getU_id());

		String urlKey = "https://api.helpapp.example/api/help/view_help";

		HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// This empty instance is replaced by the Gson result two lines below.
						HelpShowModel temp = new HelpShowModel();
						JSONObject json_data = jsonObject.getJSONObject("data");
						String json_string = json_data.toString();
						 temp = gson.fromJson(json_string, collectionTypeHelp);
						 setData(temp);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Fills the form from a loaded request. The city label gets a leading space, the same as after
	 * a grid tap.
	 */
	private void setData(HelpShowModel helpinfo) {
		ar_name = helpinfo.getInfo().getUh_city();
		helpmsg.setText(helpinfo.getInfo().getUh_description());
		// setText fires the TextWatcher right away, which colours the tag from the amount; the
		// setTextColor call below then overrides that colour.
		pricenum.setText(helpinfo.getInfo().getUh_money());
		location.setText(" " + helpinfo.getInfo().getUh_city());
		pricetag.setTextColor(getResources().getColor(R.color.help_price_logo));
	}
	
	/**
	 * Sends the edited request with its uh_id. Any non-zero code shows the HELP_NOMONEY toast and
	 * enables the button again.
	 */
	private void editHelp() {
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("uh_id", uh_id);
		p.put("uh_city", ar_code);
		p.put("u_id", UserSPManager.getCurrentUser().getU_id());
		p.put("uh_description", helpmsg.getText().toString().trim());
		// Float.parseFloat can't throw here because checkInfo already parsed the same trimmed
		// text. It also normalises the amount: "5" is sent as "5.0" and "05.50" as "5.5".
		p.put("uh_money", "" + Float.parseFloat(pricenum.getText().toString().trim()));

		String urlKey = "https://api.helpapp.example/api/help/update_help";

		HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject json_data = jsonObject.getJSONObject("data");
						Intent i = new Intent(HelpAddActivity.this, MainActivity.class);

						// Navigation to MainActivity goes through BaseActivity's closeTo.
						closeTo(i);
					} else {
						ToastUtils.show(getApplicationContext(),Messages.HELP_NOMONEY);
						subbtn.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Publishes a new request with no uh_id. Code 0 moves on to MainActivity, code 5 shows the
	 * HELP_NOMONEY toast and enables the button again, and any other code leaves the button
	 * disabled.
	 */
	private void addHelp() {

		EncryptRequestParams p = new EncryptRequestParams();
		p.put("uh_city", ar_code);
		p.put("u_id", UserSPManager.getCurrentUser().getU_id());
		p.put("uh_description", helpmsg.getText().toString().trim());
		p.put("uh_money", "" + Float.parseFloat(pricenum.getText().toString().trim()));

		String urlKey = "https://api.helpapp.example/api/help/publish_help";

		HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject json_data = jsonObject.getJSONObject("data");
						Intent i = new Intent(HelpAddActivity.this, MainActivity.class);

						closeTo(i);
					} else if (code == 5) {
						ToastUtils.show(getApplicationContext(),Messages.HELP_NOMONEY);
						subbtn.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Checks run in order: city, description, price. The first failure shows its toast and stops.
	 * The price is only checked for being a number, not for its amount.
	 */
	private boolean checkInfo() {

		// ar_code only changes when a grid cell is tapped, so this is the check that requires a
		// city pick.
		if ("".equals(ar_code)) {
			ToastUtils.show(getApplicationContext(),Messages.MAIN_CHOOSE_CITY);
			return false;
		}

		String helpmsgStr = helpmsg.getText().toString().trim();
		if ("".equals(helpmsgStr)) {
			ToastUtils.show(getApplicationContext(),Messages.HELP_CONTENT);
			return false;
		}

		String pricenumStr = pricenum.getText().toString().trim();
		if ("".equals(pricenumStr)) {
			ToastUtils.show(getApplicationContext(),Messages.HELP_PRIZE_NUM);
			return false;
		}
		// Rejects text that isn't a float, such as "abc" or "1.2.3"; "0" and "-3" pass.
		try {
			Float.parseFloat(pricenumStr);
		} catch (NumberFormatException e) {
			ToastUtils.show(getApplicationContext(),Messages.HELP_PRIZE_NUM);
			return false;
		}

		return true;
	}

	// 初始化弹出框
	private void initpop() {

		// The popup fills the screen and takes focus. A background drawable is set so that outside
		// touches and the back key can dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.location_pop, null);

		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		locatname_pop = (TextView) view.findViewById(R.id.locatname_pop);
		locatname_pop.setText(ar_name);
		cancel_pop = (Button) view.findViewById(R.id.cancel_pop_pp);
		locatgridview_pop = (NoScrollGridView) view.findViewById(R.id.locatgridview_pop);

		cancel_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// The adapter wraps localList while it is still empty; the area request below fills it
		// later.
		mAdapter = new LocalListAdapter(this, localList);
		locatgridview_pop.setAdapter(mAdapter);
		locatgridview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// position indexes localList directly, the same list the adapter shows, so the
				// label and code always come from the tapped cell.
				location.setText(" " + localList.get(position).getAr_name());
				ar_code = localList.get(position).getAr_code();
				pop.dismiss();
			}
		});

		// The area list is requested with no parameters; on code 0 the parsed list replaces
		// localList's contents.
		EncryptRequestParams p = new EncryptRequestParams();
		String urlKey = "https://api.helpapp.example/api/areas/get_all_areas";
		HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						List<AreasModel> tempList = new ArrayList<AreasModel>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						tempList = gson.fromJson(jsonArray.toString(), collectionType);
						setData(tempList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the same area popup as initpop, from the same layout, and stores it in the same
	 * fields (pop, mAdapter and the popup views), so calling it replaces what initpop set up.
	 * popmoney is not assigned here.
	 */
	private void initpopmoney() {

		View view = LayoutInflater.from(this).inflate(R.layout.location_pop, null);

		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		locatname_pop = (TextView) view.findViewById(R.id.locatname_pop);
		locatname_pop.setText(ar_name);
		cancel_pop = (Button) view.findViewById(R.id.cancel_pop_pp);
		locatgridview_pop = (NoScrollGridView) view.findViewById(R.id.locatgridview_pop);

		cancel_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		mAdapter = new LocalListAdapter(this, localList);
		locatgridview_pop.setAdapter(mAdapter);
		locatgridview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				location.setText(" " + localList.get(position).getAr_name());
				ar_code = localList.get(position).getAr_code();
				pop.dismiss();
			}
		});

		EncryptRequestParams p = new EncryptRequestParams();
		String urlKey = "https://api.helpapp.example/api/areas/get_all_areas";
		HttpCacheUtil.getDatafromUrl(urlKey, p.getRequestParams(), new FirstCacheHandler() {

			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					int code = jsonObject.getInt("code");
					if (code == 0) {
						List<AreasModel> tempList = new ArrayList<AreasModel>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						tempList = gson.fromJson(jsonArray.toString(), collectionType);
						setData(tempList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Overload picked by the argument type (List, not HelpShowModel). It clears and refills the
	 * shared list, then notifies the adapter so the grid redraws with the new areas.
	 */
	private void setData(List<AreasModel> tmpList) {
		localList.clear();
		localList.addAll(tmpList);
		mAdapter.notifyDataSetChanged();
	}

}
