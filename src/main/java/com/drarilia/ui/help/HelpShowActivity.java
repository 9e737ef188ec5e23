/*
 * Shows one help request with its comments, lets the user post comments or replies, and lets them
 * edit the request in a popup. onCreate wires the views and calls getByCodeAndService, which loads
 * the request and its first comment page. setData then refills datatList, decides whether the
 * comment bar is shown and rebuilds the edit popup through initpop, which starts the area-list
 * fetch. Load-more raises currentPage and getByCodeAndServiceComment appends rows. A sent comment,
 * a saved edit, the CommentDone callback and onResume all re-run the detail fetch, which resets
 * the list to page one.
 */
package com.drarilia.ui.help;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.Messages;
import com.drarilia.model.AreasModel;
import com.drarilia.model.HelpCommentModel;
import com.drarilia.model.HelpModel;
import com.drarilia.model.HelpShowModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.adapter.AddHelpLocalListAdapter;
import com.drarilia.ui.common.interfaces.selectCity;
import com.drarilia.ui.help.adapter.HelpShowAdapter;
import com.drarilia.ui.help.interfaces.CommentSuccess;
import com.drarilia.ui.my.NoScrollGridView;
import com.drarilia.util.CustomListView;
import com.drarilia.util.CustomListView.OnLoadMoreListener;
import com.drarilia.util.CustomListView.OnRefreshListener;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to both adapters as the callback target, so they can trigger a reload
 * (CommentDone), open the edit popup (AddPopDone) and report a picked city (addDone).
 */
public class HelpShowActivity extends BaseActivity implements CommentSuccess,
		selectCity {
	/**
	 * Intent extra holding the help request id; onCreate stores it in uh_id, which the detail,
	 * comment-list and edit requests send.
	 */
	public static final String EXTRA_UH_ID = "uh_id";
	private CustomListView mlistView;
	private HelpShowAdapter mAdapter;
	private AddHelpLocalListAdapter mAdapterLocat;
	/**
	 * One-based page of the comment list. Refresh and setData reset it to 1, and load-more raises
	 * it before fetching, so the request asks for the next page.
	 */
	private int currentPage = 1;
	/**
	 * Shared by reference with HelpShowAdapter. setData clears and refills it from the detail
	 * response, and load-more appends pages to it.
	 */
	private List<HelpCommentModel> datatList = new ArrayList<HelpCommentModel>();
	/**
	 * Page size sent to the server; a returned page shorter than this turns load-more off.
	 */
	private static final int PERPAGE = 10;
	private String uh_id;
	private Button closebtn;
	private EditText comment;// 内容
	private TextView sendcomment;// 发送评论
	private LinearLayout commentview;
	private View back_view;
	private PopupWindow pop;
	private ImageButton cancel_pop;// 关闭
	private EditText helpmsg;// 内容
	private ImageButton save_pop;
	private Button addmomey;
	private TextView xuanshangjin;
	private NoScrollGridView addlocation_list;
	/**
	 * Set from the request's city code when the popup opens, replaced by addDone when the user
	 * picks an area, and sent by editHelp as uh_city.
	 */
	private String citystr;// 保存选择的城市代码
	/**
	 * Reply target. Both stay empty for a plain comment; an item click sets them, and a successful
	 * send clears them.
	 */
	private String re_u_id = "";
	private String re_uhc_id = "";
	/**
	 * Raw "robflg" value from the detail response; setData shows the comment bar when it equals
	 * "1".
	 */
	private String robflg;
	private HelpModel helpinfo;
	Gson gson = new GsonBuilder().create();
	/**
	 * Gson targets: the detail object, a comment page and the area list.
	 */
	Type collectionType = new TypeToken<HelpShowModel>() {
	}.getType();
	Type collectionCommnetType = new TypeToken<List<HelpCommentModel>>() {
	}.getType();
	private List<AreasModel> localList = new ArrayList<AreasModel>();
	Type collectionTypeLocat = new TypeToken<List<AreasModel>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_show);
		back_view = findViewById(R.id.back_view);
		closebtn = (Button) findViewById(R.id.closebtn);
		closebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		commentview = (LinearLayout) findViewById(R.id.commentview);
		comment = (EditText) findViewById(R.id.comment);
		sendcomment = (TextView) findViewById(R.id.sendcomment);
		sendcomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects input that is empty after trimming.
				if ("".equals(comment.getText().toString().trim())) {
					ToastUtils.show(getApplicationContext(),
							Messages.HELP_LIVE_MESSAGE);

				} else if (comment.getText().toString().trim().getBytes().length > 140 * 3) {
					ToastUtils.show(getApplicationContext(),
							Messages.HELP_CONTENT_LONGGER_140);

				} else {
					// Blocks a second tap while the request runs; the handler's onFinish makes the
					// button clickable again.
					sendcomment.setClickable(false);
					sendComment();
				}
			}
		});
		mlistView = (CustomListView) findViewById(R.id.helplist);
		mAdapter = new HelpShowAdapter(this, datatList, this);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPage = 1;
				getByCodeAndService();
			}
		});
		mlistView.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Pages are requested only after a raise, so the first load-more asks for page 2,
				// since page 1 came with the detail.
				currentPage = currentPage + 1;
				getByCodeAndServiceComment();
			}
		});
		mlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 评论列表，点击回复

				if (datatList.size() > 0 && position > 2
						&& !UserUtil.getLoginUID()
								.equals(datatList.get(position - 3).getU_id())) {
					comment.setText("");
					String hintText = "@"
							+ datatList.get(position - 3).getU_name();
					comment.setHint(hintText);
					// 要回复用户ID,要回复评论的ID
					setRe_u_id(datatList.get(position - 3).getU_id());
					setRe_uhc_id(datatList.get(position - 3).getUhc_id());
					// 弹出输入法
					CommonAndroid.showKeywordMethod(comment,
							HelpShowActivity.this);

				}

			}
		});
		// Pull-to-refresh is off, so the onRefresh listener above never fires; only load-more
		// reaches the server.
		mlistView.setCanRefresh(false);
		// Must be read before the first fetch, which sends it.
		uh_id = getIntent().getStringExtra(EXTRA_UH_ID);
		getByCodeAndService();
	}

	/**
	 * Posts the typed comment. The request id comes from helpinfo, so setData must already have
	 * run.
	 */
	private void sendComment() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("u_id", UserUtil.getLoginUID() + "");// 用户ID
		params.put("uh_id", getHelpinfo().getUh_id() + "");// 帮忙ID
		params.put("uhc_message", comment.getText().toString().trim() + "");// 评论内容
		params.put("uhc_re_u_id", getRe_u_id() + "");// 需要回复的用户ID
		params.put("uhc_re_uhc_id", getRe_uhc_id() + "");// 需要回复的评论ID
		String urlKey = "http://api.ddlx.example/api/help_comment/add_help_comment";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code;
							code = jsonObject.getInt("code");
							// On success the input and reply target are reset, and the detail is
							// reloaded, which clears and rebuilds the comment list. Other codes
							// change nothing here.
							if (code == 0) {
								comment.setText("");
								comment.setHint("请输入留言");
								setRe_u_id("");
								setRe_uhc_id("");
								// 隐藏输入法
								CommonAndroid
										.hideKeywordMethod(HelpShowActivity.this);
								// 评论成功，刷新数据
								getByCodeAndService();
								sendcomment.setClickable(true);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// However the request ends (failed, refused or unreadable), another comment can be sent.
						sendcomment.setClickable(true);
					}

				});

	}

	/**
	 * Loads the request, its current-user flags and the first page of comments, then hands the
	 * result to setData.
	 */
	public void getByCodeAndService() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("uh_id", uh_id);
		params.put("u_id", UserUtil.getLoginUID());
		String urlKey = "http://api.ddlx.example/api/help/view_help";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code;
							code = jsonObject.getInt("code");
							if (code == 0) {
								HelpShowModel temp = new HelpShowModel();
								JSONObject json_data = jsonObject
										.getJSONObject("data");
								// robflg is given to the activity and to the adapter before
								// setData runs, because setData reads it. A missing key throws
								// JSONException, and setData is skipped.
								setRobflg(json_data.get("robflg").toString());
								mAdapter.setRobflg(json_data.get("robflg")
										.toString());
								String json_string = json_data.toString();
								temp = gson.fromJson(json_string,
										collectionType);
								setData(temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * 获取评论列表
	 */
	public void getByCodeAndServiceComment() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("uh_id", uh_id);
		params.put("page", currentPage);
		params.put("perpage", PERPAGE);
		params.put("u_id", UserSPManager.getCurrentUser().getU_id());
		String urlKey = "http://api.ddlx.example/api/help_comment/list_help_comment";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code;
							code = jsonObject.getInt("code");
							if (code == 0) {
								List<HelpCommentModel> tempList = new ArrayList<HelpCommentModel>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								tempList = gson.fromJson(jsonArray.toString(),
										collectionCommnetType);
								// An empty page only stops load-more. A non-empty page is
								// appended. With PERPAGE 10, a page of 7 appends 7 and stops; a
								// page of 10 leaves load-more on.
								if (tempList.size() <= 0) {
									mlistView.setCanLoadMore(false);
								} else {
									datatList.addAll(tempList);
									if (tempList.size() < PERPAGE) {
										mlistView.setCanLoadMore(false);
									} else {
										mlistView.setCanLoadMore(true);
									}
									mAdapter.notifyDataSetChanged();
									mlistView.onLoadMoreComplete();

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Rebuilds the screen from a detail response. The list and page are reset first, so reloads
	 * never duplicate comments.
	 */
	private void setData(HelpShowModel helpShow) {
		datatList.clear();
		currentPage = 1;
		// The comment bar shows when robflg is "1", when the logged-in user owns the request, or
		// when its status is "3". Otherwise comments are not listed, and load-more stays off.
		if ("1".equals(getRobflg())
				|| UserUtil.getLoginUID().equals(helpShow.getInfo().getU_id())
				|| "3".equals(helpShow.getInfo().getUh_status())) {
			commentview.setVisibility(View.VISIBLE);
			// The list's bottom margin equals the bar's height from its last layout pass, so the
			// last rows are not hidden under the bar.
			int h = commentview.getHeight();
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, h);
			mlistView.setLayoutParams(lp);
			if (helpShow.getComment() != null) {
				mlistView.setDividerHeight(1);
				datatList.addAll(helpShow.getComment());
				// A first page of PERPAGE or more comments enables load-more. For example, 10
				// comments turn it on, and the next scroll asks for page 2.
				if (datatList.size() >= PERPAGE) {
					mlistView.setCanLoadMore(true);// 加载更多，重新设置为true
				} else {
					mlistView.setCanLoadMore(false);
				}

			} else {
				mlistView.setDividerHeight(0);
				mlistView.setCanLoadMore(false);
			}
			// The rob list is passed to the adapter only when the comment bar is shown.
			mAdapter.setHelpRobList(helpShow.getRoblist());
		} else {
			mlistView.setCanLoadMore(false);
			commentview.setVisibility(View.GONE);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 0);
			mlistView.setLayoutParams(lp);
			mlistView.setDividerHeight(0);
		}
		mAdapter.setHelpinfo(helpShow.getInfo());
		setHelpinfo(helpShow.getInfo());
		mAdapter.notifyDataSetChanged();
		// Runs on every detail load, replacing the previous popup and fetching the area list
		// again.
		initpop();
	}

	public HelpModel getHelpinfo() {
		return helpinfo;
	}

	public void setHelpinfo(HelpModel helpinfo) {
		this.helpinfo = helpinfo;
	}

	@Override
	public void CommentDone() {
		getByCodeAndService();

	}

	/**
	 * 编辑求帮忙信息的弹窗
	 */
	private void initpop() {
		View view = LayoutInflater.from(this).inflate(R.layout.addhelp_one_pop,
				null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		// 点击空白区域。消失
		pop.setFocusable(true);
		// 点击空白区域。消失
		pop.setOutsideTouchable(true);
		// Focusable with a background drawable, so touches outside the popup and the back key
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				back_view.setVisibility(View.GONE);
			}
		});
		cancel_pop = (ImageButton) view.findViewById(R.id.cancel_pop);
		save_pop = (ImageButton) view.findViewById(R.id.save_pop);
		// Edit mode: save and the reward total are shown, and the add-money button is hidden.
		save_pop.setVisibility(View.VISIBLE);
		xuanshangjin = (TextView) view.findViewById(R.id.xuanshangjin);
		xuanshangjin.setVisibility(View.VISIBLE);
		addmomey = (Button) view.findViewById(R.id.addmomey);
		addmomey.setVisibility(View.GONE);
		helpmsg = (EditText) view.findViewById(R.id.helpmsg);
		addlocation_list = (NoScrollGridView) view
				.findViewById(R.id.addlocation_list);

		// 关闭
		cancel_pop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

			}

		});
		// 保存
		save_pop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判空
				if ("".equals(helpmsg.getText().toString().trim())) {
					ToastUtils
							.show(getApplicationContext(), Messages.MAIN_HELP_NULL);
				} else {
					// 提交修改
					editHelp();
				}
			}

		});
		// The adapter shares localList. setDataLocal fills it without notifying, and AddPopDone
		// notifies before showing the popup.
		mAdapterLocat = new AddHelpLocalListAdapter(this, localList, this);
		addlocation_list.setAdapter(mAdapterLocat);
		getLocalList();
	}

	/**
	 * 修改帮忙信息
	 */
	private void editHelp() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("uh_id", uh_id);
		// 地理位置代码
		params.put("uh_city", getCitystr());
		params.put("u_id", UserUtil.getLoginUID());
		// 阐述
		params.put("uh_description", helpmsg.getText().toString().trim() + "");
		String urlKey = "http://api.ddlx.example/api/help/update_help";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code;
							code = jsonObject.getInt("code");
							if (code == 0) {
								ToastUtils.show(getApplicationContext(),
										Messages.HELP_ALTER_SUCCESS);
								currentPage = 1;
								getByCodeAndService();
								pop.dismiss();
							} else {
								ToastUtils.show(getApplicationContext(),
										jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * 获取地区列表
	 */
	private void getLocalList() {
		EncryptRequestParams params = new EncryptRequestParams();
		String urlKey = "http://api.ddlx.example/api/areas/get_all_areas";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						try {
							int code;
							code = jsonObject.getInt("code");
							if (code == 0) {
								List<AreasModel> tempList = new ArrayList<AreasModel>();
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								tempList = gson.fromJson(jsonArray.toString(),
										collectionTypeLocat);
								setDataLocal(tempList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Changes the list in place, so the adapter holding the same reference sees the new areas.
	 */
	private void setDataLocal(List<AreasModel> tmpList) {
		localList.clear();
		localList.addAll(tmpList);

	}

	/**
	 * 修改帮忙信息，获取所在城市代码
	 */
	@Override
	public void addDone(String cityStr) {
		setCitystr(cityStr);
	}

	/**
	 * 填充并显示编辑弹窗
	 */
	@Override
	public void AddPopDone() {
		helpmsg.setText(getHelpinfo().getUh_description());
		xuanshangjin.setText("悬赏总金额" + getHelpinfo().getUh_money() + "￥");
		// Resets any city picked earlier to the request's saved city, and passes that code to the
		// area adapter.
		setCitystr(getHelpinfo().getUh_city_code());
		mAdapterLocat.setCitystr(getHelpinfo().getUh_city_code());
		mAdapterLocat.notifyDataSetChanged();
		back_view.setVisibility(View.VISIBLE);
		pop.showAtLocation(back_view, Gravity.CENTER, 0, 0);

	}

	public String getCitystr() {
		return citystr;
	}

	public void setCitystr(String citystr) {
		this.citystr = citystr;
	}

	public String getRe_u_id() {
		return re_u_id;
	}

	public void setRe_u_id(String re_u_id) {
		this.re_u_id = re_u_id;
	}

	public String getRe_uhc_id() {
		return re_uhc_id;
	}

	public void setRe_uhc_id(String re_uhc_id) {
		this.re_uhc_id = re_uhc_id;
	}

	public String getRobflg() {
		return robflg;
	}

	public void setRobflg(String robflg) {
		this.robflg = robflg;
	}

	@Override
	protected void onResume() {
		// Runs after onCreate as well, so the first display sends two detail requests. Coming back
		// to the screen always reloads it from page one.
		super.onResume();
		// 返回详情，刷新数据
		getByCodeAndService();
	}
}
