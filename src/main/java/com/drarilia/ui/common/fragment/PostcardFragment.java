/*
 * Shows a stack of two postcards: the card the user drags (the "third" layout, holding
 * list[currentImage]) and the next card beneath it (the "second" layout, holding list[currentImage
 * + 1]). Cards are read from the local PostcardDAO into list and topped up from the server by
 * advancePostCard when few remain. loadBitmap maps the current index onto both layouts and
 * prefetches the card after them. A vertical drag past FLING_MIN_DISTANCE plays a fly-off
 * animator; its end reports the direction, removes the card from local storage and moves to the
 * next card through show. A short tap, the rotate, share and praise buttons all act on
 * list[currentImage].
 */
package com.drarilia.ui.common.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.GlobalData;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.PostcardModel;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.common.CommonContentActivity;
import com.drarilia.ui.postcard.PostcardMessageActivity;
import com.drarilia.util.UMShareUtils;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yj.common.appData.AppDataFactory;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.ImageLoadUtil;
import com.yj.util.QiniuUtil;
import com.yj.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * function 1.明信片显示 2.3D旋转 3.手势上下滑动切换到下一张明信片
 **/
public class PostcardFragment extends Fragment implements View.OnTouchListener,
		Animator.AnimatorListener, View.OnClickListener {

	/**
	 * Index into list of the card on the dragged layout; it can reach list.size() once every card
	 * is seen, which loadBitmap shows as loading or last-card.
	 */
	private int currentImage = 0; // 当前显示第几个数据
	/**
	 * Sentinel for beginY meaning no drag is active; ACTION_UP, ACTION_CANCEL and animation start
	 * set it, and MOVE or UP events are then ignored until the next accepted DOWN.
	 */
	static final int NO_DOWN = -10000;
	/**
	 * Shared by every getInstance call after the first.
	 */
	private static PostcardFragment instance;
	View view;

	RelativeLayout common_postcard_root;// 根部局
	/**
	 * Holds the card after the current one; onResume makes it visible again because the rotate
	 * click sets it to GONE.
	 */
	RelativeLayout postcard_second_rl; // 原第一层明信片
	ImageView postcard_second_photo; // 原第一层明信片图片
	ImageView postcard_second_headport; // 原第一层明信片头像
	TextView postcard_second_position; // 原第一层明信片地址
	TextView postcard_second_name; // 原第一层明信片名字
	ImageView postcard_second_postmark;// 原第一层明信片邮戳

	/**
	 * The only layout with a touch listener; it is translated by drags and animators and reset to
	 * rest after each fly-off.
	 */
	RelativeLayout postcard_third_rl;// 原第二层明信片
	ImageView postcard_third_photo; // 原第二层明信片图片
	ImageView postcard_third_headport; // 原第二层明信片头像
	TextView postcard_third_position; // 原第二层明信片地址
	TextView postcard_third_name; // 原第二层明信片名字
	ImageView postcard_third_postmark;// 原第二层明信片邮戳


	// 显示“获得了，分享”给别人
	ImageView postcard_rotate;
	/**
	 * Its checked state and text mirror the current card's favour flag and count, set by
	 * changePrizeShared and Addfavourt.
	 */
	CheckedTextView postcard_toprize;
	TextView postcard_toshared;

	TextView postcard_fragment_isload;
	ProgressBar postcard_fragment_pro;

	// 定义动画
	ObjectAnimator topRightAnim;
	ObjectAnimator bottomRightAnim;

	/**
	 * Receives the current card's bitmap from Picasso; created once per onCreate and reused for
	 * every load.
	 */
	Target target;
	/**
	 * Pixel threshold set in onCreateView; release offsets below it count as taps or snap back,
	 * larger ones fly the card off.
	 */
	int FLING_MIN_DISTANCE;
	// 动画相关
	float moveY; // 移动的距离
	float beginY;
	/**
	 * Set on each accepted DOWN; an UP within 300 ms of it and under the distance threshold counts
	 * as a tap.
	 */
	Long beginTime; //点击的起始时间
	View postcard_bound_bottom;
	/**
	 * Avatar size in pixels, used to request a resized avatar image.
	 */
	int headportw = AppDataFactory.getAppData().getContext().getResources()
			.getDimensionPixelSize(R.dimen.common_postcard_headport_w);
	int headporth = AppDataFactory.getAppData().getContext().getResources()
			.getDimensionPixelSize(R.dimen.common_postcard_headport_h);

	/**
	 * False from animation start to end; ACTION_DOWN records beginY only while true, so a touch
	 * during a fly-off cannot start a new drag.
	 */
	boolean isAnimEnd = true;// 动画结束，用于控制touch时间

	/**
	 * Cards in display order: replaced from the DAO when empty, appended by advancePostCard,
	 * single entries replaced by refershCard, and cleared on account change.
	 */
	ArrayList<PostcardModel> list = new ArrayList<PostcardModel>();// 明信片集合
	boolean isDestory = false;
	/**
	 * Gson target type for the server's card array.
	 */
	Type postcardListType = new TypeToken<ArrayList<PostcardShowModel>>()
			{
	}.getType();
	/**
	 * True after the server answered with an empty array; loadBitmap then shows the last-card
	 * image instead of the loading placeholder.
	 */
	boolean noPhoto = false;// 是否没有图片了

	// 状态
	boolean lastThird = false;// 第三张最后一个
	boolean lastSecond = false;// 第二张最后一个
	boolean lastFirst = false;// 最后一个

	/**
	 * Login id seen at the last onResume; a different id there means another account and resets
	 * the card state.
	 */
	String myId;// 记录是不是变化，用来刷新明信片界面用
	/**
	 * Set while a card fetch is in flight so advancePostCard starts at most one; cleared in the
	 * request's onFinish.
	 */
	boolean isAdvance = false;// 是否在刷新

	/**
	 * Creates the fragment on first call and returns that same object afterwards.
	 */
	public static PostcardFragment getInstance() {
		if (instance == null) {
			instance = new PostcardFragment();
		}
		return instance;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		target = new MyTarget();
		isDestory = true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 解析出当前的视图
		view = inflater.inflate(R.layout.common_main_vp_postcard_frag,
				container, false);
		// Reuses the avatar width dimension, so the swipe threshold scales with screen density.
		FLING_MIN_DISTANCE = getResources().getDimensionPixelSize(
				R.dimen.common_postcard_headport_w);
		findViews();

		return view;
	}

	private void findViews() {
		common_postcard_root = (RelativeLayout) view
				.findViewById(R.id.common_postcard_root);
		postcard_second_rl = (RelativeLayout) view
				.findViewById(R.id.postcard_second_rl);
		postcard_second_photo = (ImageView) view
				.findViewById(R.id.postcard_second_photo);
		postcard_second_headport = (ImageView) view
				.findViewById(R.id.postcard_second_headport);
		postcard_second_position = (TextView) view
				.findViewById(R.id.postcard_second_position);
		postcard_second_name = (TextView) view
				.findViewById(R.id.postcard_second_name);
		postcard_second_postmark = (ImageView) view
				.findViewById(R.id.postcard_second_postmark);

		postcard_third_rl = (RelativeLayout) view
				.findViewById(R.id.postcard_third_rl);
		postcard_third_photo = (ImageView) view
				.findViewById(R.id.postcard_third_photo);
		postcard_third_headport = (ImageView) view
				.findViewById(R.id.postcard_third_headport);
		postcard_third_position = (TextView) view
				.findViewById(R.id.postcard_third_position);
		postcard_third_name = (TextView) view
				.findViewById(R.id.postcard_third_name);
		postcard_third_postmark = (ImageView) view
				.findViewById(R.id.postcard_third_postmark);

		postcard_rotate = (ImageView) view
				.findViewById(R.id.postcard_rotate);
		postcard_toprize = (CheckedTextView) view
				.findViewById(R.id.postcard_toprize);
		postcard_toshared = (TextView) view
				.findViewById(R.id.postcard_toshared);
		postcard_fragment_isload = (TextView) view
				.findViewById(R.id.postcard_fragment_isload);
		postcard_fragment_pro = (ProgressBar) view
				.findViewById(R.id.postcard_fragment_pro);
		postcard_bound_bottom = view.findViewById(R.id.postcard_bound_bottom);

	}

	/**
	 * showPro and hidePro toggle the loading text and spinner together; hiding uses INVISIBLE so
	 * the layout keeps their space.
	 */
	private void showPro() {
		postcard_fragment_isload.setVisibility(View.VISIBLE);
		postcard_fragment_pro.setVisibility(View.VISIBLE);
	}

	private void hidePro() {
		postcard_fragment_isload.setVisibility(View.INVISIBLE);
		postcard_fragment_pro.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners and animators are set up on every start, before onResume loads cards into the
		// views.
		initViews();
		initAnims();
	}

	@Override
	public void onResume() {
		super.onResume();
		postcard_second_rl.setVisibility(View.VISIBLE);
		// First resume only records the id; a changed id clears list, index and end flags so
		// advancePhotos reloads from the DAO and server for the new user.
		if (StringUtil.isEmpty(myId)) {
			myId = UserUtil.getLoginUID();
		} else if (!myId.equals(UserUtil.getLoginUID())) {
			myId = UserUtil.getLoginUID();
			list.clear();
			currentImage = 0;
			noPhoto = false;
			lastThird=false;
			lastSecond=false;
		}else{
			myId = UserUtil.getLoginUID();
		}
		/*
		 * resume时，获取明信片
		 */
		advancePhotos();
		// 当改变有Prize 和shared时
		if (PostcardMessageActivity.isChangeShare) {
			PostcardMessageActivity.isChangeShare = false;
			refershCard();
		}
	}

	/**
	 * Requests the current card by id and user; on code 0 it parses data into a PostcardShowModel,
	 * takes its cardinfo and writes it to list at the index current when the reply arrives, to the
	 * praise widget and to the DAO.
	 */
	private void refershCard() {
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("p_id", list.get(currentImage).getP_id());
		params.put("u_id", UserUtil.getLoginUID());
		String urlKey = "http://api.postcard.example/api/postcard/veiw_card_by_id";
		HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
				new FirstCacheHandler() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						// Starts at -1 so a reply without a readable code skips the update.
						int code = -1;
						try {
							code = jsonObject.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (code == 0) {
							Gson gson = new Gson();
							JSONObject json_data = null;
							try {
								json_data = jsonObject.getJSONObject("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String json_string = json_data.toString();
							Type collectionType = new TypeToken<PostcardShowModel>() {
							}.getType();
							PostcardShowModel temp = gson.fromJson(
									json_string, collectionType);
							PostcardModel pm= temp.getCardinfo();
							list.set(currentImage,pm);
							changePrizeShared(pm);
							PostcardDAO dao= PostcardDAO.getInstance(getActivity());
							dao.updatePostcardModelPrizeShared(pm);
						}
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the lower layout's images on pause; the next onResume reloads them through
		// advancePhotos and loadBitmap.
		postcard_second_postmark.setImageBitmap(null);
		postcard_second_photo.setImageBitmap(null);
		postcard_second_headport.setImageBitmap(null);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 初始化动画
	private void initAnims() {
		// Moving by a full screen height takes the card fully off screen.
		final float yMove = GlobalData.SCREEN_HEIGHT;// 移动距离，为屏幕高度
		int duration = 500;// 动画时间
		// The animated value runs from 1 to 0 over 500 ms and the listener turns it into
		// translationY. Example with a 1920-pixel screen and a release at moveY = -300: the value
		// 1 gives -300, 0.5 gives -1260, 0 gives -2220.
		topRightAnim = ObjectAnimator
				.ofFloat(postcard_third_photo, "enter", 1f, 0f)
				.setDuration(duration);
		topRightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				postcard_third_rl
						.setTranslationY(yMove * (cVal - 1.0f) + moveY);
			}
		});
		// The fragment receives start and end of both animators; onAnimationEnd tells them apart
		// by comparing with topRightAnim.
		topRightAnim.addListener(this);
		bottomRightAnim = ObjectAnimator
				.ofFloat(postcard_third_photo, "enter", 1f, 0f)
				.setDuration(duration);
		bottomRightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				// Mirror of the upward case: with moveY = 300 the layout ends at 1920 + 300 = 2220
				// pixels below its rest position.
				postcard_third_rl.setTranslationY(yMove * (1.0f - cVal) + moveY);
			}
		});
		bottomRightAnim.addListener(this);
	}

	// 初始化界面
	private void initViews() {
		// Both photos get the same height so the lower card lines up under the dragged one.
		changeHeight(postcard_third_photo);
		changeHeight(postcard_second_photo);
		postcard_third_rl.setOnTouchListener(this);
		postcard_rotate.setOnClickListener(this);
		postcard_toshared.setOnClickListener(this);
		postcard_toprize.setOnClickListener(this);
	}

	// 动态设置明信片的高度 适应分辨率
	private void changeHeight(ImageView iv) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		p.height = GlobalData.POSTCARD_HEIGHT;
		iv.setLayoutParams(p);
	}

	/***
	 * 先从list中取，如果没有取到，或者离完全读取完只剩两张了，从外界取
	 **/
	private void advancePhotos() {
		PostcardDAO dao = PostcardDAO.getInstance(getActivity());
		// Local storage is read only when list is empty, so cards already in memory keep their
		// order and index.
		if (list == null || list.size() == 0) {
			list = dao.getPostcard();
		}

		// Stored cards are shown before any request, so the screen fills without waiting for the
		// network.
		loadBitmap();

		// 还有2张左右的时候，发起请求获取明信片
		if (list == null || list.size() == 0
				|| list.size() - currentImage <= 2) {
			advancePostCard();
		}

	}
	/***
	 * 处理最后一个
	 **/
	private void processLast() {
		// Setting lastThird also disables dragging in onTouch until a real card is loaded again.
		lastThird = true;
		postcard_third_photo.setImageResource(R.drawable.postcard_lastone);
		hideInLast();// 隐藏次内容
	}
	/**
	 * 显示从最后变为正常的控件
	 **/
	private void showFromLast() {
		// Restores exactly the seven widgets that hideInLast hides.
		postcard_toshared.setVisibility(View.VISIBLE);
		postcard_toprize.setVisibility(View.VISIBLE);
		postcard_rotate.setVisibility(View.VISIBLE);
		postcard_third_headport.setVisibility(View.VISIBLE);
		postcard_third_position.setVisibility(View.VISIBLE);
		postcard_third_name.setVisibility(View.VISIBLE);
		postcard_third_postmark.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏最后一张图片
	 **/
	private void hideInLast() {
		postcard_toshared.setVisibility(View.INVISIBLE);
		postcard_toprize.setVisibility(View.INVISIBLE);
		postcard_rotate.setVisibility(View.INVISIBLE);
		postcard_third_headport.setVisibility(View.INVISIBLE);
		postcard_third_position.setVisibility(View.INVISIBLE);
		postcard_third_name.setVisibility(View.INVISIBLE);
		postcard_third_postmark.setVisibility(View.INVISIBLE);
	}
	/**
	 * 显示从最后一张到不是最后一张时，控件样式
	 **/
	private void showFromLastSecond(){
		// Lower-layout counterpart of showFromLast, undoing hideLastSecond.
		postcard_second_headport.setVisibility(View.VISIBLE);
		postcard_second_position.setVisibility(View.VISIBLE);
		postcard_second_name.setVisibility(View.VISIBLE);
		postcard_second_postmark.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏最后一张，或者下一张为最后一张时 的控件
	 **/
	private void hideLastSecond(){
		postcard_second_headport.setVisibility(View.INVISIBLE);
		postcard_second_position.setVisibility(View.INVISIBLE);
		postcard_second_name.setVisibility(View.INVISIBLE);
		postcard_second_postmark.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载图片上去，当前第三张，或下一张（第二张）
	 **/
	private void loadBitmap() {
		// A reply can arrive after the fragment left its activity; onResume loads the cards again.
		if (getActivity() == null) {
			return;
		}
		// 第三张，第二张
		if (list != null && list.size() > 0) {
			// current
			if (currentImage < list.size()) {
				// Leaving the last-card state restores the hidden widgets before the card's data
				// is bound.
				if(lastThird){//如果是加载完，从显示恢复
					lastThird=false;
					showFromLast();
				}
				// Passing true routes the photo through target, so the spinner hides when the
				// bitmap or a failure arrives.
				matchViewData(currentImage, postcard_third_postmark,
						postcard_third_photo, postcard_third_headport,
						postcard_third_name, postcard_third_position, true);
			} else if (noPhoto) {
				processLast();
			} else {
				postcard_third_photo.setImageResource(R.drawable.loading_bg);
				showPro();
			}
			// next
			if (currentImage + 1 < list.size()) {
				if(lastSecond){
					lastSecond=false;
					showFromLastSecond();
				}
				matchViewData(currentImage + 1, postcard_second_postmark,
						postcard_second_photo, postcard_second_headport,
						postcard_second_name, postcard_second_position,
						false);

			} else if (noPhoto) {
				lastSecond=true;
				hideLastSecond();
				postcard_second_photo
						.setImageResource(R.drawable.postcard_lastone);
			} else {
				postcard_second_photo.setImageResource(R.drawable.loading_bg);
			}
			// predict
			if (currentImage + 2 < list.size()) {
				// fetch() only warms Picasso's cache, with the same width and height that
				// matchViewData later requests, so that load can come from the cache.
				String url = QiniuUtil.getImageUrl(list.get(currentImage + 2)
						.getP_image_path(), GlobalData.SCREEN_WIDTH,
						GlobalData.FULL_SCREEN_CARD_HEIGHT);
				Picasso.with(getActivity()).load(url).fetch();
			}
		} else if (noPhoto) {
			processLast();
		} else {
			postcard_third_photo.setImageResource(R.drawable.loading_bg);
			showPro();
		}
	}

	
	/***
	 * 从服务器获取数据
	 * <p>
	 * 网络请求过来，如果没有东西，则noPhoto=true;保存地址到数据库；loadbitmap
	 **/
	private void advancePostCard() {
		// One fetch at a time, so the same unread cards are not appended twice.
		if (isAdvance) {
			return;
		}
		// Set before the request starts so a second call made before the reply returns at once.
		isAdvance = true;
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("u_id", myId);
		HttpCacheUtil.getDatafromUrl("http://api.postcard.example/api/postcard/read_postcard",
				p.getRequestParams(), new FirstCacheHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Starts at 10000 so a reply without a readable code is treated as
						// failure.
						int code = 10000;
						try {
							code = response.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (code == 0) {
							try {
								JSONArray data = response.getJSONArray("data");
								// json转换为list
								Gson gson = new Gson();

								ArrayList<PostcardShowModel> tempList = gson
										.fromJson(data.toString(),
												postcardListType);
								// An empty array marks the end of cards; a non-empty one clears
								// noPhoto, stores the cards in the DAO and appends their cardinfo
								// to list in server order before redrawing.
								if (tempList == null || tempList.size() == 0) {// 没有返回数据
									noPhoto = true;
									loadBitmap();
								} else {
									noPhoto = false;
									// 数据保存到sql里
									PostcardDAO dao = PostcardDAO
											.getInstance(getActivity());
									dao.insertPostcardInfo(tempList);
									for (int i = 0; i < tempList.size(); i++) {
										PostcardModel pm = tempList.get(i)
												.getCardinfo();
										list.add(pm);
									}
									loadBitmap();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFinish() {
						isAdvance = false;
					}
				});

	}

	/**
	 * Moves the display to index i and handles removal, refill and skipping before redrawing.
	 */
	private void show(int i) {
		// 翻到第10张且未显示过分享引导时，通知显示引导
		if (i == 10 && CommonContentActivity.handler != null
				&& !UserSPManager.isPostcardSharedGuide()) {
			CommonContentActivity.handler.sendEmptyMessage(CommonContentActivity.SHOW_POSTCARD_SHARED_GUIDE);
		}
		// Moving forward deletes the card being left from local storage; it stays in list so
		// indexes do not shift.
		if (i > currentImage) {// 只有向下翻时，才进行移除操作
			if (currentImage < list.size()) {
				PostcardDAO dao = PostcardDAO.getInstance(getActivity());
				dao.removePostcard(list.get(currentImage));
			}
		}
		currentImage = i;
		// 剩余不足4张时，提前获取
		if (list.size() - i < 4) {
			advancePostCard();
		}

		// Past the end, loadBitmap shows the loading or last-card state.
		if ( i >= list.size()) {
			loadBitmap();
		} else {
			// 没有p_id的明信片跳过
			if (list.get(i).getP_id() == null) {
				if (i + 1 >= list.size()) {
					currentImage = i + 1;
					loadBitmap();
					return;
				} else {
					show(i + 1);
				}

			}
			loadBitmap();
		}

	}

	/***
	 * postmard headport name position photoView value
	 **/
	private void matchViewData(int i, ImageView postmark_iv,
			ImageView photo_iv, ImageView headport_iv, TextView name_tv,
			TextView position_tv, boolean isCurrientShow) {
		// Does nothing when i is outside list.
		if (list != null && list.size() != 0 && i <= list.size() - 1) {
			PostcardModel pm = list.get(i);
			// Appending three zeros to p_time's digits scales it by 1000 before parsing;
			// 1400000000 becomes 1400000000000.
			ImageLoadUtil.loadPostmark(getActivity(),
					Long.parseLong(pm.getP_time() + "000"), postmark_iv);
			// The praise widget belongs to the dragged card, so only the current index updates it.
			if(i==currentImage){
				//直接加载奖和赏
				changePrizeShared(pm);
			}
			String url = QiniuUtil.getImageUrl(pm.getP_image_path(),GlobalData.SCREEN_WIDTH,GlobalData.FULL_SCREEN_CARD_HEIGHT);
			// The current card's photo goes through target into postcard_third_photo with the
			// progress display; other slots load straight into photo_iv.
			if (isCurrientShow) {
				
				Picasso.with(getActivity().getApplicationContext()).load(url)
						.placeholder(R.drawable.loading_bg).into(target);
			} else {
				ImageLoadUtil.loadImage(url, photo_iv, R.drawable.loading_bg);
			}
			ImageLoadUtil.loadCirImage(QiniuUtil.getImageUrl(pm.getU_avatar_path(), headportw, headporth),
					headport_iv, R.drawable.headavatar, 0);
			name_tv.setText(pm.getU_name());
			position_tv.setText(pm.getP_city());
		}
	}

	/**
	 * Receives the current card's photo: the placeholder shows with the spinner, then the bitmap
	 * replaces it, and a failure only hides the spinner.
	 */
	class MyTarget implements Target {

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			hidePro();
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			hidePro();
			postcard_third_photo.setImageBitmap(bitmap);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			showPro();
			postcard_third_photo.setImageDrawable(placeHolderDrawable);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false in the end state leaves the event unconsumed, so the card cannot be
		// dragged.
		if (lastThird) {// 当到达最后一个时，
			return false;
		}
		float currY;
		int action = event.getAction();

		switch (action) {
		// Records the start only when no fly-off is running; otherwise beginY stays NO_DOWN and
		// the gesture is ignored.
		case MotionEvent.ACTION_DOWN:
			// 动画结束后
			if (isAnimEnd) {
				// for animations
				this.beginY = event.getRawY();
				beginTime=System.currentTimeMillis();
			}

			break;
		case MotionEvent.ACTION_UP:
			currY = event.getRawY();
			// On release: a short distance is a tap (under 300 ms) or a snap back; a long one with
			// a valid current card flies it off. Example with a 60-pixel threshold: moveY 80 flies
			// down, -80 flies up, exactly 60 falls through to the snap back.
			moveY = currY - beginY;

			// 抬起时
			if (beginY != NO_DOWN) {
				// 判断时直接点击,animstart会把beginY置为NO_DOWN
				if (Math.abs(moveY) < FLING_MIN_DISTANCE) {
					//由时间判断是否点击
					if (System.currentTimeMillis() - beginTime < 300) {
						postcard_third_rl.setTranslationY(0f);
						toMessage();
						postcard_third_rl.setTranslationY(0f);
					} else {
						postcard_third_rl.setTranslationY(0f);
					}

				} else if(list!=null&&list.size()>0&&currentImage<list.size()&&list.get(currentImage)!=null){
					if (moveY > FLING_MIN_DISTANCE) { // 向下滑动距离超过阈值
						bottomRightAnim.start();
					} else if (moveY < -FLING_MIN_DISTANCE) {
						topRightAnim.start();
					} else {
						postcard_third_rl.setTranslationY(0f);
					}
				}else{
					postcard_third_rl.setTranslationY(0f);
					advancePostCard();
				}

			}

			// Ends the gesture so later MOVE events do nothing until a new DOWN.
			beginY = NO_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			// The card follows the finger one to one while dragging.
			if (beginY != NO_DOWN) {
				currY = event.getRawY();
				moveY = currY - beginY;
				postcard_third_rl.setTranslationY(moveY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			beginY = NO_DOWN;
			postcard_third_rl.setTranslationY(0f);

			break;
		default:
			break;
		}

		// Consuming every other event keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * Passes the card's screen position and the factor that scales its width to the screen width,
	 * e.g. 1080 / 900 = 1.2, so the activity can open the current card from where it sits.
	 */
	private void toMessage() {
		if (getActivity() != null) {
			int[] local = new int[2];
			postcard_third_rl.getLocationOnScreen(local);
			float scale = (float) GlobalData.SCREEN_WIDTH
					/ postcard_third_rl.getWidth();
			CommonContentActivity cca = (CommonContentActivity) getActivity();
			if (currentImage < list.size()) {
				cca.scale(list.get(currentImage).getP_id(), local, scale);
			}
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Clearing beginY stops later MOVE and UP events from dragging the flying card.
		isAnimEnd = false;
		this.beginY = NO_DOWN;// 置为-10000 当滑动是，判断初起状态
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// 动画结束
		isAnimEnd = true;
		// 上报操作，移除当前明信片并显示下一张
		if (animation.equals(topRightAnim)) {
			// 上滑动，向上飞出
			spreadCard("1");
		} else {
			// 下滑动，向下飞出
			spreadCard("2");
		}

		show(currentImage + 1);

		// Resets every transform so the dragged layout, now bound to the next card, returns to
		// rest.
		postcard_third_rl.setTranslationX(0);
		postcard_third_rl.setTranslationY(0);
		postcard_third_rl.setScaleY(1f);
		postcard_third_rl.setScaleX(1f);
		postcard_third_rl.setRotationX(0);

	}

	/**
	 * Reports the swipe (op_status "1" for up, "2" for down) for the current card; coordinates are
	 * added only when both latitude and longitude are non-zero, and the reply is not used.
	 */
	private void spreadCard(String status) {
		String myId = UserUtil.getLoginUID();
		String pId = list.get(currentImage).getP_id();
		EncryptRequestParams p = new EncryptRequestParams();
		p.put("u_id", myId);
		p.put("p_id", pId);
		p.put("op_status", status);
		if (GlobalData.LATITUDE != 0 && GlobalData.LONGITUDE != 0) {
			p.put("pp_longitude", GlobalData.LONGITUDE + "");
			p.put("pp_latitude", GlobalData.LATITUDE + "");
		}
		HttpCacheUtil.getDatafromUrl("http://api.postcard.example/api/postcard/operation_postcard",
				p.getRequestParams(), new FirstCacheHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postcard_rotate:
			// Hides the lower card while the activity runs the rotation; onResume shows it again.
			if (currentImage < list.size() && getActivity() != null) {
				postcard_second_rl.setVisibility(View.GONE);
				CommonContentActivity cca = (CommonContentActivity) getActivity();
				cca.rotate3D(list.get(currentImage).getP_id());
			}
			break;
		case R.id.postcard_toshared:
			String shareTitle = "明信片分享——哒哒旅行";
			String shareCon = "我分享了一张明信片，快来看看吧（分享自@哒哒旅行App）";
			// 放大图
			String shareUrl = currentImage < list.size() ? ("http://wap.postcard.example/wap/postcard/view_postcard?p_id="
					+ list.get(currentImage).getP_id()) : "";
					String image_url = "";
					if (currentImage < list.size()
							&& !"".equals(list.get(currentImage).getP_image_path())) {
						image_url = QiniuUtil.getImageUrl(
								list.get(currentImage).getP_image_path(), GlobalData.SCREEN_WIDTH,
								GlobalData.SCREEN_WIDTH);
					}
					UMShareUtils.share(getActivity(), shareTitle, shareCon, shareUrl,
							image_url, R.drawable.icon);
					break;
		case R.id.postcard_toprize:
			Addfavourt(postcard_toprize);
			break;
		default:
			break;
		}
	}

	// 写入Sql，点赞
	private void Addfavourt(final CheckedTextView textview) {

		// Updates the screen and local storage before the request: toggling a "5" count to checked
		// shows " 6" and sets flag "1"; toggling back shows " 5" with flag "2". praise_flg sends
		// the same value.
		PostcardModel pm = list.get(currentImage);
		EncryptRequestParams params = new EncryptRequestParams();

		params.put("p_id", pm.getP_id());

		params.put("u_id", UserUtil.getLoginUID());

		textview.toggle();

		int thisPrize = Integer.parseInt(pm.getFavournum());
		if (textview.isChecked()) {
			thisPrize++;

			postcard_toprize.setText(" " + thisPrize);

			params.put("praise_flg", "1");
			pm.setFavournum(thisPrize + "");
			pm.setFavourflg("1");

		} else {
			thisPrize--;

			postcard_toprize.setText(" " + thisPrize);

			params.put("praise_flg", "2");
			pm.setFavournum(thisPrize + "");
			pm.setFavourflg("2");
		}

		PostcardDAO dao = PostcardDAO.getInstance(getActivity());
		dao.updatePostcardModelPrizeShared(pm);

		String urlKey = "http://api.postcard.example/api/postcard/operate_card_praise";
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
							int code = jsonObject.getInt("code");
							if (code == 0) {
								//取出当前值
								PostcardModel 
								model = list.get(currentImage);
								boolean isCurUp = "1".equals(list.get(currentImage)
										.getFavourflg());
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	
	/**
	 * 某张明信片最新状态，点赞人数，赏标记位
	 * @param pm
	 */
	private void changePrizeShared(PostcardModel pm){
		// Flag "1" checks the widget, any other value unchecks it; a missing or empty count is
		// shown as zero.
		if ("1".equals(pm.getFavourflg())) {
			postcard_toprize.setChecked(true);
		} else {
			postcard_toprize.setChecked(false);
		}
		if (StringUtil.isNotEmpty(pm.getFavournum())) {
			postcard_toprize.setText(" "
					+ pm.getFavournum());
		} else {
			postcard_toprize.setText(" 0");
		}

	}
		

}
