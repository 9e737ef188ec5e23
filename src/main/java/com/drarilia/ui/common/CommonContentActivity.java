/*
 * Hosts a three-page screen inside a left sliding menu and runs a multi-step publishing flow that
 * can include payment. onCreate looks up the views, reads the menu handler passed in the intent,
 * requests the notice count, wires the pager and the menu, then builds the popups. The static
 * MessageHandler lets other code post badge counts, payment results and one-time guide requests
 * onto the UI thread. The selected page decides the title, what the add button does, whether the
 * menu can be swiped and whether the help page refreshes. Publishing goes from a text-and-city
 * popup to an amount popup filled by a server call, then either straight to addHelpInfo or through
 * the WXUtil or AliUtil payment path, whose success also ends in addHelpInfo and a result popup.
 */
package com.drarilia.ui.common;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.CommonAndroid;
import com.drarilia.common.GlobalData;
import com.drarilia.common.Messages;
import com.drarilia.model.AreasModel;
import com.drarilia.sp.UserSPManager;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.adapter.AddHelpLocalListAdapter;
import com.drarilia.ui.common.adapter.MainPageFragmentAdapter;
import com.drarilia.ui.common.fragment.HelpFragment;
import com.drarilia.ui.common.fragment.MainSlidingmenuFragment;
import com.drarilia.ui.common.interfaces.ITabHostMenuHandler;
import com.drarilia.ui.common.interfaces.selectCity;
import com.drarilia.ui.my.NoScrollGridView;
import com.drarilia.ui.my.UserEditActivity;
import com.drarilia.ui.my.payutil.ali.AliUtil;
import com.drarilia.ui.my.payutil.ali.PayResult;
import com.drarilia.ui.my.payutil.wx.WXUtil;
import com.drarilia.ui.notice.NoticeListActivity;
import com.drarilia.ui.postcard.PostcardFindPhotosActivity;
import com.drarilia.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.yj.chat.ui.MsgMainActivity;
import com.yj.http.EncryptRequestParams;
import com.yj.http.FirstCacheHandler;
import com.yj.http.HttpCacheUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page listener, as the click listener for the title and guide views, as the city
 * callback for the area grid adapter, and as the navigation target of the sliding menu fragment.
 */
public class CommonContentActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,selectCity,MainSlidingmenuFragment.Skip{

    /**
     * Message.what codes read by MessageHandler.handleMessage, next to MESSAGE_NUM, which
     * changeIconNum sends for badge updates.
     */
    public static final int WXPAY_FLAG = 1001;
    public static final int SHOW_PERSONAL_GUIDE = 1003;
    public static final int SHOW_HELP_GUIDE = 1002;
    public static final int SHOW_POSTCARD_SHARED_GUIDE = 1004;
    public static final int MESSAGE_NUM = 1;
    /**
     * Request code sent with the UserEditActivity intent from the add button on page 2.
     */
    private final int USEREDIT_STATUS = 10032;
    /**
     * Last badge count, shared by all instances. -1 means no count has arrived, and initViews then
     * shows 0. changeIconNum writes it even when no handler exists, so a count sent before this
     * screen is created still appears on start.
     */
    static int msg_num = -1;
    SlidingMenu menu;
    RelativeLayout common_content_icon;
    ImageView common_content_title_icon;
    TextView common_content_title_lable;
    TextView common_content_title_icon_num;
    /**
     * Rotate the title icon between 0 and 90 degrees while the menu starts to open or close.
     */
    ObjectAnimator toHAnim, toVAnim;
    private ITabHostMenuHandler tabHostMenuHandler;
    ViewPager viewpager;
    /**
     * Static so that changeIconNum can reach the live activity. Each onCreate replaces it.
     */
    public static MessageHandler handler;
    LayoutInflater inflater;
    /**
     * Last notice count from the server. It is pushed to the menu fragment before each new
     * request.
     */
    int notifyCount = 0;
    View contentView; 
    PopupWindow guidePop;
    View content_guide;
    View content_guide2;
    RelativeLayout guiderView;
    FrameLayout common_content_add_fl;
    CheckedTextView common_personal_radio_switch0;
    CheckedTextView common_personal_radio_switch1;
    CheckedTextView common_personal_radio_switch2;
    
    private RelativeLayout view_root;
    
    /**
     * pop is the first step (text and city) and Moneypop the second (amount and payment).
     * paySuccpop and payFailpop show the publish result. back_view is shown behind them and hidden
     * by each dismiss listener.
     */
    private PopupWindow pop,Moneypop,paySuccpop,payFailpop;
    private Button addmomey,subbtn;
    private TextView butie,tips,xuanshang_tip,xuanshangtitle,xsjine,alipay_btn,alipay_txt,wxpay_btn,wxpay_txt;
    private ImageButton cancel_pop;
    private View back_view;
    private Button closepop;
    private EditText xuanshang,helpmsg;
    private NoScrollGridView addlocation_list;
    private AddHelpLocalListAdapter mAdapter;
    /**
     * The same list instance is held by mAdapter. setData refills it in place so the adapter sees
     * the new areas.
     */
    private List<AreasModel> localList = new ArrayList<AreasModel>();
    Gson gson = new GsonBuilder().create();
    /**
     * Generic runtime type that lets Gson build a List<AreasModel> from the area array.
     */
    Type collectionType = new TypeToken<List<AreasModel>>() {
    }.getType();
    /**
     * Set by getUserCash from the server response and read by the amount watcher and addHelpInfo.
     * citystr instead comes from the area grid through addDone.
     */
    private String citystr,u_cash,subsidy,publishid;
    boolean isFirst = true;
    /**
     * maxmoney caps the computed subsidy, and maxmonyOne caps the amount the user enters.
     */
    private int maxmoney;
    int maxmonyOne;
    AliUtil pay;
    /**
     * At most one of these is true. When both are false, subbtn publishes directly, because the
     * watcher clears both only when the balance covers the amount.
     */
    boolean isAlipay=false;
    boolean isWxpay=false;
    /**
     * paymony is the shortfall over the balance, money is the entered amount, and sys_money is the
     * computed subsidy.
     */
    int paymony;
    int money,sys_money;
    public static String prepareId; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_content_activity);
        // findViews must run first. initViews, initAnim and the popups all use the views it looks
        // up, and contentView must exist before initSlidingmenu places it in the menu.
        findViews();
        getIntentData();
        getNotifyCount();
        initViews();
        initAnim();
        // Replaces any earlier instance's handler so badge and payment messages reach this
        // activity.
        handler = new MessageHandler(this);
	        // initpop also starts loading the area list used by the first publishing step.
	        initpop();
	        initPaySuccpop();
	        initPayFailpop();
    }

    /**
     * Both animators apply the rotation through their update listeners. toVAnim turns the icon
     * from 0 to 90 degrees when the menu starts opening, and toHAnim turns it back to 0 when the
     * menu starts closing.
     */
    private void initAnim() {
        toVAnim = ObjectAnimator.ofFloat(common_content_title_icon, "xxx",
                new float[] { 0f, 90f });
        toVAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue()))
                        .floatValue();
                common_content_title_icon.setRotation(value);
            }
        });
        toHAnim = ObjectAnimator.ofFloat(common_content_title_icon, "xxx",
                new float[] { 90f, 0f });
        toHAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue()))
                        .floatValue();
                common_content_title_icon.setRotation(value);
            }
        });
    }

    /**
     * Requires the launching intent to carry extras with a Serializable ITabHostMenuHandler under
     * "content". rotate3D and scale call into it, and without extras getExtras() returns null
     * here.
     */
    private void getIntentData() {
        tabHostMenuHandler = (ITabHostMenuHandler) getIntent().getExtras().getSerializable("content");
    }

    /**
     * Callable from any class. It always records the count, and posts MESSAGE_NUM only when a
     * handler exists, so the badge changes on the handler's thread. For example, changeIconNum(5)
     * sets msg_num to 5, and the title or menu badge then shows 5.
     */
    public static void changeIconNum(int num) {
        msg_num = num;
        if(handler != null){
            Message msg = handler.obtainMessage();
            msg.what = MESSAGE_NUM;
            msg.arg1 = num;
            handler.sendMessage(msg);
        }
    }

    /**
     * The pager must have its adapter and starting page before chooseViewpager reads
     * getCurrentItem to check the matching tab.
     */
    private void initViews() {
        initSlidingmenu();
        initViewpager();
        common_content_icon.setOnClickListener(this);
        common_content_add_fl.setOnClickListener(this);
        // The stored count is reused when one has arrived; otherwise the badge starts hidden.
        if (msg_num != -1) {
            changeMessageNum(msg_num);
        } else {
            changeMessageNum(0);
        }
        
        chooseViewpager(viewpager.getCurrentItem());
        
        initGuiderPop();
    }
    
    /**
     * Built once and reused by the show*Guide methods. The popup takes focus and ignores outside
     * touches, so only taps on the two guide views, handled in onClick, advance or close it.
     */
    private void initGuiderPop(){
        if(inflater == null){
            inflater = LayoutInflater.from(this);
        }
        guiderView = (RelativeLayout) inflater.inflate(R.layout.common_content_guide, view_root, false);

        guidePop = new PopupWindow(guiderView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        guidePop.setOutsideTouchable(false);
        
        content_guide = guiderView.findViewById(R.id.content_guide);
        content_guide.setClickable(true);
        content_guide.setOnClickListener(this);

        content_guide2 = guiderView.findViewById(R.id.content_guide2);
        content_guide2.setClickable(true);
        content_guide2.setOnClickListener(this);
    }

    /**
     * One-step guide: a single image on content_guide, which closes the popup when tapped.
     */
    private void showPostcardGuide(){
        content_guide.setVisibility(View.VISIBLE);
        content_guide2.setVisibility(View.GONE);
        content_guide.setBackgroundDrawable(getResources().getDrawable(R.drawable.postcard_guide));
        guidePop.showAtLocation(view_root, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Two-step guide: content_guide2 shows first. Tapping it hides it and shows content_guide with
     * a second image, and tapping that closes the popup.
     */
    private void showHelpGuide(){
        content_guide.setVisibility(View.GONE);
        content_guide2.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_guide));
        content_guide2.setVisibility(View.VISIBLE);
        guidePop.showAtLocation(view_root, Gravity.BOTTOM, 0, 0);
    }
    
    private void showPersonalGuide(){
        
    }
   
    /**
     * Same one-step layout as the postcard guide, with a different image.
     */
    private void showPostcardSharedGuide(){
        content_guide.setVisibility(View.VISIBLE);
        content_guide2.setVisibility(View.GONE);
        content_guide.setBackgroundDrawable(getResources().getDrawable(R.drawable.postcard_shared_guide));
        guidePop.showAtLocation(view_root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * setCurrentItem runs before the page listener is attached, so the jump to page 1 (when the
     * "from" extra is non-empty) does not fire onPageSelected. initViews then syncs the tab checks
     * itself.
     */
    private void initViewpager() {
        isFirst = false;
        MainPageFragmentAdapter adapter = new MainPageFragmentAdapter(
                getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        if(StringUtil.isNotEmpty(getIntent().getStringExtra("from"))){
            viewpager.setCurrentItem(1);
        }
        viewpager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();  
        // Reapplies the title and the help refresh state for the current page each time the screen
        // returns.
        initHeadName(viewpager.getCurrentItem());
        // The flag is set by toNotify, so the count is fetched again after returning from the
        // notice list.
        if(isToNotify){
        	isToNotify = false;
        	getNotifyCount();
        }
    }

    private void findViews() {
        view_root = (RelativeLayout)findViewById(R.id.view_root);
        back_view = findViewById(R.id.back_view);
        common_content_title_icon = (ImageView) findViewById(R.id.common_content_title_icon);
        common_content_title_lable = (TextView) findViewById(R.id.common_content_title_lable);
        common_content_title_add = (ImageView) findViewById(R.id.common_content_title_add);
        common_content_add_fl = (FrameLayout) findViewById(R.id.common_content_add_fl);
        common_content_icon = (RelativeLayout) findViewById(R.id.common_content_icon);
        common_content_title_icon_num = (TextView) findViewById(R.id.common_content_title_icon_num);
        menu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // Cached here. initGuiderPop reuses it and creates one only if this is still null.
        inflater = LayoutInflater.from(this);
        // Inflated against the menu's content root for its layout params, but not attached.
        // initSlidingmenu adds it with setContent.
        contentView = inflater.inflate(R.layout.common_content,menu.getContentRoot(),false);
        viewpager = (ViewPager) contentView.findViewById(R.id.viewpager);
        common_personal_radio_switch0 = (CheckedTextView) contentView.findViewById(R.id.common_personal_radio_switch0);
        common_personal_radio_switch1 = (CheckedTextView) contentView.findViewById(R.id.common_personal_radio_switch1);
        common_personal_radio_switch2 = (CheckedTextView) contentView.findViewById(R.id.common_personal_radio_switch2);
    }
    
    /**
     * Puts the message badge where it is visible: in the menu fragment while the menu is open,
     * otherwise on the title icon.
     */
    private void changeMessageNum(int num) {
        if (isOpen) {
            MainSlidingmenuFragment.getInstance().changeMessageIcon(num);
        } else {
            changeTitleIcon(num);
        }
    }

    private void changeTitleIcon(int num) {
        // Both 0 and -1 hide the badge. The argument decides only visibility; the text shown
        // always comes from msg_num.
        if (num == 0 || num == -1) {
            common_content_title_icon_num.setVisibility(View.INVISIBLE);
        } else {
            String num_info = getShowString(msg_num);
            common_content_title_icon_num.setText(num_info);
            common_content_title_icon_num.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caps the badge text. Above 99 it gives "...", 1 to 99 gives the number itself (for example
     * 42 gives "42"), and zero or negative gives an empty string.
     */
    private String getShowString(int num) {
        return num > 99 ? "..."
                : (num > 0 ? String.valueOf(num)
                        : "");
    }
    
    /**
     * Pushes the cached count first so the menu shows something at once, then asks the server and
     * updates the menu again when the response code is 0.
     */
    private void getNotifyCount(){
        MainSlidingmenuFragment.getInstance().changeNotifyIcon(notifyCount);
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("u_id", UserUtil.getLoginUID());
        HttpCacheUtil.getDatafromUrl("http://api.sample.example/api/notice/getNews",
                params.getRequestParams(), new FirstCacheHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Stays -1 when "code" is missing, which skips the update. A missing count keeps
                // the previous notifyCount.
                int code = -1;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(code == 0){
                    try {
                        notifyCount = response.getJSONObject("data").getInt("count");
                        MainSlidingmenuFragment.getInstance().changeNotifyIcon(notifyCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    

    /**
     * Checks exactly one of the three tab views for indexes 0 to 2. Any other index leaves them as
     * they are.
     */
    private void chooseViewpager(int index){
        switch (index) {
        case 0:
            common_personal_radio_switch0.setChecked(true);
            common_personal_radio_switch1.setChecked(false);
            common_personal_radio_switch2.setChecked(false);
            break;
        case 1:
            common_personal_radio_switch0.setChecked(false);
            common_personal_radio_switch1.setChecked(true);
            common_personal_radio_switch2.setChecked(false);
            break;
        case 2:
            common_personal_radio_switch0.setChecked(false);
            common_personal_radio_switch1.setChecked(false);
            common_personal_radio_switch2.setChecked(true);
            break;
        default:
            break;
        }
    }

    /**
     * Delegates to the handler from the intent. The MainActivity constants select which transition
     * it applies.
     */
    public void rotate3D(String p_id) {
        tabHostMenuHandler.applyRotation(MainActivity.CONTENT_TO_SPREAD, 0, 90, p_id);
    }

    public void scale(String p_id,int[] local,float scale) {
        tabHostMenuHandler.applyScale(MainActivity.CONTENT_TO_MESSAGE, p_id, local, scale);
        
    }

    /**
     * The content starts with swiping off (TOUCHMODE_NONE), and onPageSelected enables edge swipes
     * only on page 0. The menu fragment is a shared instance, and setSkip makes this activity
     * receive its navigation callbacks.
     */
    private void initSlidingmenu() {
        menu.setContent(contentView);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setMenu(R.layout.common_main_slidingmenu);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.common_main_slimenu, 
                        MainSlidingmenuFragment.getInstance()).commit();
        MainSlidingmenuFragment.getInstance().setSkip(this);
        
        // The Closed and Opened listeners fire when the slide finishes, and the Open and Close
        // listeners when it starts. While the menu covers page 1, the help refresh is paused;
        // after it closes the refresh resumes and the badge moves back to the title.
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                isOpen = false;
                if(viewpager.getCurrentItem() == 1){
                	HelpFragment.getInstance().beginRefersh();
                }
                
                changeTitleIcon(msg_num);
                MainSlidingmenuFragment.getInstance().changeMessageIcon(0);
            }
        });
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                // Each opening refreshes the notice count and hides the add button so it cannot be
                // tapped behind the menu.
                toVAnim.start();
                getNotifyCount();
                common_content_add_fl.setVisibility(View.INVISIBLE);
            }
        });
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                toHAnim.start();
                common_content_add_fl.setVisibility(View.VISIBLE);
            }
        });

        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                isOpen = true;
                if(viewpager.getCurrentItem() == 1){
                	HelpFragment.getInstance().stopRefersh();
                }
                changeTitleIcon(0);
                MainSlidingmenuFragment.getInstance().changeMessageIcon(
                        msg_num);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    ImageView common_content_title_add;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    /**
     * Runs on user swipes and on setCurrentItem calls from the menu callbacks. Only page 0 allows
     * dragging the menu from the edge. The postcard guide appears once, because its stored flag is
     * set right after it is shown.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
        case 0:
            chooseViewpager(0);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            MainSlidingmenuFragment.getInstance().changeMenu(MainSlidingmenuFragment.POSTCARD);
            if(!UserSPManager.isPostcardGuide()){
                showPostcardGuide();
                UserSPManager.postcardGuideComplete();
            }
            break;
        case 1:
            chooseViewpager(1);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            MainSlidingmenuFragment.getInstance().changeMenu(MainSlidingmenuFragment.HELP);
            break;
        case 2:
            chooseViewpager(2);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            MainSlidingmenuFragment.getInstance().changeMenu(MainSlidingmenuFragment.PERSONAL);
            break;
        }
        initHeadName(position);
    }

    /**
     * Sets the title and add icon for each page. HelpFragment refreshes only while page 1 is
     * visible, so moving to any other page stops it.
     */
    private void initHeadName(int position) {
        switch (position) {
        case 0:
            common_content_title_add.setImageDrawable(getResources().getDrawable(R.drawable.selector_common_add));
            common_content_title_lable.setText(R.string.common_main_postcard);
           HelpFragment.getInstance().stopRefersh();
            break;
        case 1:
            common_content_title_add.setImageDrawable(getResources().getDrawable(R.drawable.selector_common_add));
            common_content_title_lable.setText(R.string.common_main_recourse);
            HelpFragment.getInstance().beginRefersh();
            break;
        case 2:
            common_content_title_add.setImageDrawable(getResources().getDrawable(R.drawable.write));
            common_content_title_lable.setText(R.string.common_main_personal);
            HelpFragment.getInstance().stopRefersh();
            break;
        }
    }
    
    /**
     * Built once. The background drawable lets outside touches dismiss the popup, and its dismiss
     * listener then hides back_view.
     */
    private void initpop() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.addhelp_one_pop, null);
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                back_view.setVisibility(View.GONE);
            }
        });
        cancel_pop = (ImageButton) view.findViewById(R.id.cancel_pop);
        addmomey = (Button) view.findViewById(R.id.addmomey);
        helpmsg = (EditText) view.findViewById(R.id.helpmsg);
        addlocation_list = (NoScrollGridView) view.findViewById(R.id.addlocation_list);
        cancel_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                back_view.setVisibility(View.GONE);
            }
        });
        addmomey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a city is chosen (null or empty fails), the
                // description is not blank, and the trimmed text is at most 1000 bytes in the
                // platform default charset, so multi-byte characters count more than once. Only
                // when all pass does the flow move to the amount step.
                if(getCitystr() == null){
                    ToastUtils.show(getApplicationContext(), Messages.MAIN_CHOOSE_CITY);
                }else if("".equals(getCitystr())){
                    ToastUtils.show(getApplicationContext(), Messages.MAIN_CHOOSE_CITY);
                }else if("".equals(helpmsg.getText().toString().trim())){
                    ToastUtils.show(getApplicationContext(), Messages.MAIN_HELP_NULL);
                }else if (helpmsg.getText().toString().trim().getBytes().length > 1000) {
                    ToastUtils.show(getApplicationContext(), Messages.MAIN_HELP_500);
                }else{
                    pop.dismiss();
                    back_view.setVisibility(View.VISIBLE);
                    initMoneypop();
                }
            }
        });

        // The activity is passed twice: as the context and as the selectCity callback that
        // receives the chosen city.
        mAdapter = new AddHelpLocalListAdapter(this, localList,this);
        addlocation_list.setAdapter(mAdapter);
        
        // Started once here, so the grid has areas by the time the first popup is opened.
        getLocalList();
    }


    /**
     * Fetches all areas. With code 0, Gson turns the data array into AreasModel objects. Other
     * codes or a JSON error leave the list as it was.
     */
    private void getLocalList() {
        EncryptRequestParams params = new EncryptRequestParams();
        String urlKey = "http://api.sample.example/api/areas/get_all_areas";
        HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
                new FirstCacheHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject jsonObject) {
                        int code;
                        try {
                            code = jsonObject.getInt("code");
                            if (code == 0) {
                                List<AreasModel> tempList = new ArrayList<AreasModel>();
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("data");
                                tempList = gson.fromJson(
                                        jsonArray.toString(), collectionType);
                                setData(tempList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Refills the adapter's own list rather than replacing it. There is no notify here; the grid
     * is redrawn when pop is opened from onClick or btn_pre.
     */
    private void setData(List<AreasModel> tmpList) {
        localList.clear();
        localList.addAll(tmpList);
    }


    /**
     * Builds a new popup and new listeners on every call and points the view fields at this
     * popup's views. The popup is shown only from getUserCash's success callback, so the balance,
     * subsidy and limits are set before an amount can be typed.
     */
    private void initMoneypop() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.addhelp_two_pop, null);
        
        Moneypop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                GlobalData.SCREEN_HEIGHT-GlobalData.STATUS_BAR_HEIGHT);
        Moneypop.setOutsideTouchable(true);
        Moneypop.setFocusable(true);
        Moneypop.setOutsideTouchable(true);
        Moneypop.setBackgroundDrawable(new BitmapDrawable());
        Moneypop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                back_view.setVisibility(View.GONE);
            }
        });
        xuanshang = (EditText) view.findViewById(R.id.xuanshang);
        CommonAndroid.showKeywordMethod(xuanshang, this);
        butie = (TextView) view.findViewById(R.id.butie);
        tips = (TextView) view.findViewById(R.id.tips);
        xuanshang_tip = (TextView) view.findViewById(R.id.xuanshang_tip);
        alipay_btn = (TextView) view.findViewById(R.id.alipay_btn);
        wxpay_btn = (TextView) view.findViewById(R.id.wxpay_btn);
        subbtn = (Button) view.findViewById(R.id.subbtn);
        alipay_txt = (TextView) view.findViewById(R.id.alipay_txt);
        wxpay_txt = (TextView) view.findViewById(R.id.wxpay_txt);
        //支付宝
        alipay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing one method deselects the other. The watcher disables both buttons while
                // the balance covers the amount.
                alipay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_tip));
                wxpay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_gray));
                isAlipay = true;
                isWxpay = false;
            }
        });
        //微信支付
        wxpay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxpay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_tip));
                alipay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_gray));
                isWxpay = true;
                isAlipay = false;
            }
        });
        
        // Checks run in this order: empty amount, amount above maxmonyOne, then the chosen method.
        // WXUtil receives 100 times the shortfall, so a shortfall of 8 passes 800. AliUtil first
        // fetches an order number through mHandler. With neither method chosen, the help is
        // published at once.
        subbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(xuanshang.getText().toString().trim())){
                    ToastUtils.show(getApplicationContext(), "请输入悬赏金额");
                }else if(money > getMaxmonyOne()){
                    ToastUtils.show(getApplicationContext(), "悬赏金额不能超过"+getMaxmonyOne()+"元");
                }else if(isWxpay){
                    WXUtil wx = new WXUtil(CommonContentActivity.this);
                    wx.toPay(WXUtil.PayType.reward,100*paymony);
                }else if(isAlipay){
                    pay= new AliUtil();
                    pay.getOrderNum(mHandler,CommonContentActivity.this);
                }else if((!isWxpay)&&(!isAlipay)){
                    addHelpInfo();
                }
            }
        });
        
        // Top bar of the amount popup. btn_pre goes back to the first step, and btn_next shows the
        // balance once getUserCash succeeds.
        btn_pre = (TextView) view.findViewById(R.id.btn_pre);
        btn_next = (TextView) view.findViewById(R.id.btn_next);
        btn_next.setVisibility(View.VISIBLE);
        btn_next.setTextColor(getResources().getColor(R.color.common_green));
        btn_next.setTextSize(16);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing Moneypop hides back_view through its listener, so back_view is shown
                // again before the first popup reopens with the current city.
                Moneypop.dismiss();
                back_view.setVisibility(View.VISIBLE);
                mAdapter.setCitystr(getCitystr());
                mAdapter.notifyDataSetChanged();
                pop.showAtLocation(back_view, Gravity.CENTER, 0, 0);
            }
        });
        
        // Every edit recomputes the shortfall, which payment methods are enabled, and the subsidy
        // shown in butie.
        xuanshang.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String str = xuanshang.getText().toString().trim();
                if(!"".equals(str)){
                    money = Integer.parseInt(str);
                    if(money > getMaxmonyOne()){
                        ToastUtils.show(getApplicationContext(), "悬赏金额不能超过"+getMaxmonyOne()+"元");
                    }
                    subbtn.setClickable(true);
                    // The balance string is truncated to whole units, so "12.8" gives 12. An
                    // amount of 20 then gives paymony 8, and both methods offer 8. When the amount
                    // is at most the balance, paymony is zero or negative and both methods are
                    // turned off.
                    float float_U_cash=Float.parseFloat(getU_cash());
                    int U_cash=(int) float_U_cash;
                    paymony= money-U_cash;
                    if(money > U_cash){
                        tips.setText("账户余额不足只能支付"+getU_cash()+"元");
                        Drawable drawable = getResources().getDrawable(R.drawable.info_tip);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tips.setCompoundDrawables(drawable, null, null, null);
                        tips.setVisibility(View.VISIBLE);
                        // Keeps the method already chosen, and selects the AliUtil path when none
                        // was chosen.
                        if(isAlipay){
                            alipay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_tip));
                            isAlipay=true;
                        }else if(isWxpay){
                            wxpay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_tip));
                            isWxpay=true;
                        }else{
                            alipay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_tip));
                            isAlipay=true;
                        }
                        alipay_txt.setText("使用支付宝支付"+paymony+"元");
                        wxpay_txt.setText("使用微信支付"+paymony+"元");
                        alipay_btn.setClickable(true);
                        wxpay_btn.setClickable(true);
                    }else{
                    	tips.setText("账户余额充足，使用余额支付");
                    	Drawable drawable = getResources().getDrawable(R.drawable.info_right);
                    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    	tips.setCompoundDrawables(drawable, null, null, null);
                    	tips.setVisibility(View.VISIBLE);
                        alipay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_gray));
                        wxpay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_gray));
                        isAlipay=false;
                        isWxpay=false;
                        alipay_txt.setText("使用支付宝支付");
                        wxpay_txt.setText("使用微信支付");
                        alipay_btn.setClickable(false);
                        wxpay_btn.setClickable(false);
                    }
                    // The subsidy is a percentage of the amount, rounded, then capped. An amount
                    // of 50 with subsidy 10 gives round(5.0) = 5; with maxmoney 3 it becomes 3.
                    // The text in butie is what addHelpInfo sends.
                    int subsidy = Integer.parseInt(getSubsidy());
                    sys_money = Math.round(money*subsidy/100f);
                    if(sys_money > getMaxmoney()){
                    	sys_money = getMaxmoney();
                    }
                    butie.setText(sys_money+"");
                }else{
                    // An empty field clears the subsidy and disables all three buttons. money
                    // keeps its last parsed value.
                    butie.setText("");
                    butie.setHint("0");
                    alipay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_gray));
                    wxpay_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_gray));
                    alipay_btn.setClickable(false);
                    wxpay_btn.setClickable(false);
                    subbtn.setClickable(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        // The payment buttons stay disabled until an entered amount exceeds the balance.
        alipay_btn.setClickable(false);
        wxpay_btn.setClickable(false);
        getUserCash();
    }

    /**
     * Loads the balance, subsidy percentage, both caps and the publish id. With code 0 it stores
     * them, fills the hint texts and only then shows Moneypop; otherwise the amount step does not
     * appear.
     */
    private void getUserCash(){
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("u_id",UserUtil.getLoginUID());
        String urlKey = "http://api.sample.example/api/help/get_cash_subsidy11";
        HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
                new FirstCacheHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject jsonObject) {
                        int code;
                        try {
                            code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                setU_cash(jsondata.getString("u_cash"));
                                setSubsidy(jsondata.getString("subsidy"));
                                setMaxmoney(jsondata.getInt("maxmoney"));
                                setPublishid(jsondata.getString("publishid"));
                                setMaxmonyOne(jsondata.getInt("maxhelpmoney"));
                                btn_next.setText("账户余额 "+jsondata.getString("u_cash")+"￥");
                                xuanshang_tip.setText("(悬赏金额最高"+jsondata.getInt("maxhelpmoney")+"元，补贴金额最高"+jsondata.getInt("maxmoney")+"元)" );
                                
                                Moneypop.showAtLocation(back_view, Gravity.BOTTOM, 0, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
    
    /**
     * Result popup for a successful publish. Closing it clears the description so the next publish
     * starts empty.
     */
    private void initPaySuccpop() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.addhelp_succ_pop, null);
        paySuccpop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paySuccpop.setOutsideTouchable(true);
        paySuccpop.setFocusable(true);
        paySuccpop.setOutsideTouchable(true);
        paySuccpop.setBackgroundDrawable(new BitmapDrawable());
        paySuccpop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                back_view.setVisibility(View.GONE);
            }
        });
        xuanshangtitle = (TextView) view.findViewById(R.id.xuanshangtitle);
        xsjine = (TextView) view.findViewById(R.id.xsjine);
        closepop = (Button) view.findViewById(R.id.closepop);
        closepop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpmsg.setText("");
                paySuccpop.dismiss();
            }
        });
    }
    
    /**
     * Result popup shown when addHelpInfo receives code 5.
     */
    private void initPayFailpop() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.addhelp_fail_pop, null);
        payFailpop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        payFailpop.setOutsideTouchable(true);
        payFailpop.setFocusable(true);
        payFailpop.setOutsideTouchable(true);
        payFailpop.setBackgroundDrawable(new BitmapDrawable());
        payFailpop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                back_view.setVisibility(View.GONE);
            }
        });
        Button closepop = (Button) view.findViewById(R.id.closepop);
        closepop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFailpop.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        // The title icon toggles the menu open or closed.
        case R.id.common_content_icon:
            if (menu.isMenuShowing()) {
                menu.showContent();
            } else {
                menu.showMenu();
            }
            break;
        case R.id.common_content_add_fl:
            // The add button acts per page. Each branch also dismisses the guide popup in case it
            // is showing.
            switch(viewpager.getCurrentItem()){
                case 0:
                    intent = new Intent(this, PostcardFindPhotosActivity.class);
                    intentTo(intent);
                    guidePop.dismiss();
                    break;
                case 1:
                    mAdapter.setCitystr(getCitystr());
                    mAdapter.notifyDataSetChanged();
                    back_view.setVisibility(View.VISIBLE);
                    pop.showAtLocation(back_view, Gravity.CENTER, 0, 0);
                    guidePop.dismiss();
                    break;
                case 2:
                    Intent UserEdit = new Intent(CommonContentActivity.this, UserEditActivity.class);
                    intentToResult(UserEdit, USEREDIT_STATUS);
                    guidePop.dismiss();
                    break;
                default:
                    guidePop.dismiss();
                    break;
            }
            break;
        // Final guide step, which closes the guide.
        case R.id.content_guide:
            guidePop.dismiss();
            break;
        // First step of the help guide. It swaps to the second image on content_guide, and tapping
        // that view then closes the popup.
        case R.id.content_guide2:
            content_guide2.setVisibility(View.GONE);
            content_guide.setVisibility(View.VISIBLE);
            content_guide.setBackgroundDrawable(getResources().getDrawable(R.drawable.help_guide));
            break;
        }
    }

    /**
     * Holds the activity weakly, so the static handler does not keep a finished activity alive.
     * Each case stops when the activity has been collected.
     */
    public static class MessageHandler extends Handler{
        WeakReference<CommonContentActivity> ccaR;
        public MessageHandler(CommonContentActivity cca){
            ccaR = new WeakReference<CommonContentActivity>(cca);
        }
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case MESSAGE_NUM:
                if (ccaR.get() != null) {
                    // Also records the count so a later initViews or menu event shows it.
                    msg_num = msg.arg1;
                    CommonContentActivity cca = ccaR.get();
                    cca.changeMessageNum(msg.arg1);
                }
                break;
            // arg1 == 1 publishes the help; any other value does nothing.
            case WXPAY_FLAG:
                if(ccaR.get() == null){
                    return;
                }
                if(msg.arg1 == 1){
                    ccaR.get().addHelpInfo();
                }
                break;
            // Each guide is shown at most once, because its stored flag is set right after showing
            // it.
            case SHOW_HELP_GUIDE:
                if(ccaR.get() == null){
                    return;
                }
                if(!UserSPManager.isHelpGuide()){
                    ccaR.get().showHelpGuide();
                    UserSPManager.helpGuideComplete();
                }
                break;
            case SHOW_POSTCARD_SHARED_GUIDE:
                if(ccaR.get() == null){
                    return;
                }
                if(!UserSPManager.isPostcardSharedGuide()){
                    ccaR.get().showPostcardSharedGuide();
                    UserSPManager.postcardSharedGuideComplete();
                }
                break;
           
            }
        }
    }
    
    public String getCitystr() {
        return citystr;
    }

    public void setCitystr(String citystr) {
        this.citystr = citystr;
    }

    /**
     * Called by the area grid adapter when a city is picked. The value is read when validating and
     * publishing.
     */
    @Override
    public void addDone(String cityStr) {
        setCitystr(cityStr);
    }


    public String getU_cash() {
        return u_cash;
    }

    public void setU_cash(String u_cash) {
        this.u_cash = u_cash;
    }

    public String getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(String subsidy) {
        this.subsidy = subsidy;
    }

    public String getPublishid() {
        return publishid;
    }

    public void setPublishid(String publishid) {
        this.publishid = publishid;
    }

    public int getMaxmoney() {
        return maxmoney;
    }

    public void setMaxmoney(int maxmoney) {
        this.maxmoney = maxmoney;
    }

    public int getMaxmonyOne() {
        return maxmonyOne;
    }

    public void setMaxmonyOne(int maxmony2) {
        this.maxmonyOne = maxmony2;
    }
    
    
    /**
     * Menu navigation switches the page and closes the menu, so onClosed restores the badge and
     * the refresh. If the pager is already on that page, onPageSelected does not run.
     */
    @Override
    public void toPostcard() {
        viewpager.setCurrentItem(0);
        menu.showContent();
    }

    @Override
    public void toPersonal() {
        viewpager.setCurrentItem(2);
        menu.showContent();
    }

    @Override
    public void toRecourse() {
        viewpager.setCurrentItem(1);
        menu.showContent();
    }

    @Override
    public void toMsg() {
        Intent MsgMain = new Intent(this, MsgMainActivity.class);
        intentTo(MsgMain);
    }
    /**
     * Set by the menu's opened and closed listeners and read by changeMessageNum.
     */
    boolean isOpen = false;
    boolean isToNotify = false;
    @Override
    public void toNotify() {
    	// onResume consumes this flag to refetch the notice count.
    	isToNotify = true;
        Intent noticeList = new Intent(this, NoticeListActivity.class);
        intentTo(noticeList);
    }
    
    /**
     * Second step of the AliUtil path, reached from mHandler case 2 with the order number. It pays
     * paymony, and the result comes back to mHandler as case 1.
     */
    private void toPay(String orderNum){
        if(isAlipay){
            pay.pay(paymony, mHandler,this,orderNum); //支付接口
        }
    }
    
    /**
     * Reached from subbtn, MessageHandler WXPAY_FLAG and a successful mHandler result. It sends
     * the city, the description, the amount and subsidy texts as shown, and the publish id from
     * getUserCash. Code 0 shows the success popup with amount plus subsidy (20 + 2 shows 22), code
     * 5 shows the failure popup, and other codes change nothing.
     */
    private void addHelpInfo() {
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("uh_city",getCitystr());
        params.put("u_id",UserUtil.getLoginUID());
        params.put("uh_description",helpmsg.getText().toString().trim());
        params.put("uh_money", xuanshang.getText().toString().trim()+"");
        params.put("uh_sys_money", butie.getText().toString().trim()+"");
        params.put("publishid", getPublishid());
        String urlKey = "http://api.sample.example/api/help/publish_help11";
        HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(),
                new FirstCacheHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject jsonObject) {
                        int code;
                        try {
                            code = jsonObject.getInt("code");
                            if (code == 0) {
                                xuanshangtitle.setText(helpmsg.getText().toString().trim());
                                xsjine.setText((money + sys_money) + "");
                                Moneypop.dismiss();
                                back_view.setVisibility(View.VISIBLE);
                                paySuccpop.showAtLocation(back_view, Gravity.CENTER, 0, 0);
                            }else if(code ==5){
                                Moneypop.dismiss();
                                back_view.setVisibility(View.VISIBLE);
                                payFailpop.showAtLocation(back_view, Gravity.CENTER, 0, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
    
    
    /**
     * Receives AliUtil callbacks. what 2 carries an order number to pay with, and what 1 carries
     * the payment result string.
     */
    private Handler mHandler= new Handler() {
        public void handleMessage(android.os.Message msg) {
        	String resultInfo;
	         switch (msg.what) {
	         	case 1: 
		             PayResult payResult = new PayResult((String) msg.obj);
		              resultInfo = payResult.getResult();
		             
		             String resultStatus = payResult.getResultStatus();
		              // 判断resultStatus 为9000则代表支付成功
	             if (TextUtils.equals(resultStatus, "9000")) { 
	             	// Extracts the number inside total_fee="..." (digits with an optional decimal
	             	// part). The help is published only when this field is found, after a toast
	             	// showing the amount.
	             	Pattern pattern = Pattern.compile("total_fee=\"(\\d+(\\.\\d*)?)\"");//匹配数字
                 	Matcher matcher = pattern.matcher(resultInfo);
                 	if (matcher.find()) {
                 		String num =matcher.group(1);
	                 ToastUtils.show(getApplicationContext(), "您已成功使用支付宝支付"+num+"元");
			             addHelpInfo();
                 	}
	             
	         } else if(TextUtils.equals(resultStatus, "8000")){
			             // Pending status shows only a toast and publishes nothing.
			             ToastUtils.show(getApplicationContext(), "支付结果确认中");
			         } else { //支付失败
			              ToastUtils.show(getApplicationContext(), "支付失败");
			         }
	
	             break;
		         
	          case 2:
	        	  // A null order number means no payment is started.
	        	  if (msg.obj != null) {
				       String orderNum = (String) msg.obj;
				       toPay(orderNum);
					}
        	  break;
	         default:
	              break;
	         }
    	};
    };
    
}
