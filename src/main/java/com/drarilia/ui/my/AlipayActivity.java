/*
 * A top-up screen: the user picks one of four preset amounts or types a custom one, then pays
 * through Alipay or WeChat, chosen by the pay_type extra. The amount lives in currierPay, where -1
 * means no preset is chosen; the preset tiles, the focus of the custom field and the pay button
 * all read or reset it. For Alipay, mHandler first receives an order number as message 2, then
 * toPay starts the payment, and the result comes back as message 1 and is shown in a PayPopUtil
 * popup. A WeChat payment starts directly with the amount times 100.
 */
package com.drarilia.ui.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.my.payutil.ali.AliUtil;
import com.drarilia.ui.my.payutil.ali.PayResult;
import com.drarilia.ui.my.payutil.wx.WXUtil;
import com.drarilia.util.PayPopUtil;
import com.yj.util.StringUtil;
import com.yj.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
                                                            PayPopUtil.ActivityClose {

  /**
   * Intent extra key. Its value is compared with VALUE_ALI and VALUE_WEIXIN to set the title and
   * choose the pay route.
   */
  public static final String EXTRA_PAY_TYPE = "pay_type";
  public static final String VALUE_ALI="ali";
  public static final String VALUE_WEIXIN="weixin";
  public static String prepareId;
  /**
   * 微信回调处理
   */
  public static WXPayHandler wxHandler;
  String type;
  TextView btn_pre;
  TextView title;
  /**
   * 10元
   */
  LinearLayout alipay_10;
  ImageView alipay_10_selected;
  TextView alipay_update;
  /**
   * 20元
   */
  LinearLayout alipay_20;
  ImageView alipay_20_selected;
  /**
   * 50元
   */
  LinearLayout alipay_50;
  ImageView alipay_50_selected;
  /**
   * 100元
   */
  LinearLayout alipay_100;
  ImageView alipay_100_selected;
  /**
   * 自定義金額
   */
  EditText alipay_custom;
  /**
   * 10元
   */
  CheckedTextView alipay_sysnum_10;

  /**
   * 20元
   */
  CheckedTextView alipay_sysnum_20;

  /**
   * 50元
   */
  CheckedTextView alipay_sysnum_50;
  /**
   * 100元
   */
  CheckedTextView alipay_sysnum_100;
  /**
   * 10元
   */
  CheckedTextView alipay_sysnum_10_sign;

  /**
   * 20元
   */
  CheckedTextView alipay_sysnum_20_sign;

  /**
   * 50元
   */
  CheckedTextView alipay_sysnum_50_sign;
  /**
   * 100元
   */
  CheckedTextView alipay_sysnum_100_sign;
  AliUtil aliUtil;
  PayPopUtil payUtil;
  RelativeLayout alipay_root;
  /**
   * Passed to AliUtil for both the order-number call and the pay call. what 1 is handled as a pay
   * result string and what 2 as an order number. A no-argument Handler uses the Looper of the
   * thread that creates it, here the thread that builds the activity.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: // 充值结果
        {
          PayResult payResult = new PayResult((String) msg.obj);
          // 分析结果
          String resultInfo = payResult.getResult();
          String resultStatus = payResult.getResultStatus();
          // Only status 9000 is handled as success. The amount is read from the total_fee="..."
          // pair in the result: digits with an optional decimal part, so total_fee="20.00" gives
          // 20.00, which is formatted into pay_success_detail. If no such pair is found, no popup
          // is shown.
          if (TextUtils.equals(resultStatus, "9000")) {
            Pattern p = Pattern.compile("total_fee=\"(\\d+(\\.\\d*)?)\"");
            Matcher m = p.matcher(resultInfo);
            if (m.find()) {
              String num = m.group(1);
              String detail_base = getResources().getString(R.string.pay_success_detail);
              String title = getResources().getString(R.string.pay_success_title);
              String detail = String.format(detail_base, num);
              Drawable d = getResources().getDrawable(R.drawable.check_tip);
              // Passing this activity as the ActivityClose lets the success popup call closeSelf;
              // the failure popup below passes null.
              payUtil.show(d, title, detail, alipay_root,AlipayActivity.this);
            }
          } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
              Toast.makeText(AlipayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
            } else {
              String detail = getResources().getString(R.string.pay_fail_detail);
              String title = getResources().getString(R.string.pay_fail_title);
              Drawable d = getResources().getDrawable(R.drawable.alert);
              payUtil.show(d, title, detail, alipay_root,null);
            }
          }
          break;
        }
        case 2:// 获取编号结果

          // A null order number is ignored, and nothing further happens for that attempt.
          if (msg.obj != null) {
            String orderNum = (String) msg.obj;
            toPay(orderNum);
          }
          break;
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alipay);
    // findviews must run first, because initViews and PayPopUtil use the views it looks up.
    // getIntentData must come before initViews, which reads type.
    findviews();
    getIntentData();
    initViews();
    payUtil = PayPopUtil.getNewInstance(this, alipay_root);
    wxHandler = new WXPayHandler(this);
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  private void getIntentData() {
    type=getIntent().getStringExtra(EXTRA_PAY_TYPE);
  }

  private void initViews() {
    btn_pre.setOnClickListener(this);
    // A type other than the two known values leaves the title unchanged.
    if (type.equals(VALUE_ALI)) {
      title.setText("支付宝充值");
    } else if (type.equals(VALUE_WEIXIN)) {
      title.setText("微信充值");
    }

    alipay_10.setOnClickListener(this);
    alipay_20.setOnClickListener(this);
    alipay_50.setOnClickListener(this);
    alipay_100.setOnClickListener(this);
    alipay_custom.setOnFocusChangeListener(this);
    alipay_update.setOnClickListener(this);
  }

  private void findviews() {
    alipay_root = (RelativeLayout) findViewById(R.id.alipay_root);
    btn_pre = (TextView) findViewById(R.id.btn_pre);
    title = (TextView) findViewById(R.id.title);
    alipay_10 = (LinearLayout) findViewById(R.id.withdraw_10);
    alipay_10_selected = (ImageView) findViewById(R.id.withdraw_10_selected);
    alipay_20 = (LinearLayout) findViewById(R.id.withdraw_20);
    alipay_20_selected = (ImageView) findViewById(R.id.withdraw_20_selected);
    alipay_50 = (LinearLayout) findViewById(R.id.withdraw_50);
    alipay_50_selected = (ImageView) findViewById(R.id.withdraw_50_selected);
    alipay_100 = (LinearLayout) findViewById(R.id.withdraw_100);
    alipay_100_selected = (ImageView) findViewById(R.id.withdraw_100_selected);
    alipay_custom = (EditText) findViewById(R.id.alipay_custom);
    alipay_update = (TextView) findViewById(R.id.alipay_update);
    alipay_sysnum_10 = (CheckedTextView) findViewById(R.id.withdraw_sysnum_10);
    alipay_sysnum_10_sign = (CheckedTextView) findViewById(R.id.withdraw_sysnum_10_sign);
    alipay_sysnum_20 = (CheckedTextView) findViewById(R.id.withdraw);
    alipay_sysnum_20_sign = (CheckedTextView) findViewById(R.id.withdraw_sysnum_20_sign);
    alipay_sysnum_50 = (CheckedTextView) findViewById(R.id.withdraw_sysnum_50);
    alipay_sysnum_50_sign = (CheckedTextView) findViewById(R.id.withdraw_sysnum_50_sign);
    alipay_sysnum_100 = (CheckedTextView) findViewById(R.id.withdraw_sysnum_100);
    alipay_sysnum_100_sign = (CheckedTextView) findViewById(R.id.withdraw_sysnum_100_sign);
  }

  /**
   * The chosen amount in whole units, with -1 meaning no preset is chosen. Presets store 10, 20,
   * 50 or 100, and the pay button or toPay may fill it from the custom field.
   */
  int currierPay = -1;

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Tapping the selected preset again clears the choice to -1, and tapping any other preset
      // selects it. The four cases differ only in the value.
      case R.id.withdraw_10: {
        if (currierPay == 10) {
          currierPayShow(-1);
          currierPay = -1;
        } else {
          currierPay = 10;
          currierPayShow(10);
        }

        break;
      }
      case R.id.withdraw_20: {
        if (currierPay == 20) {
          currierPayShow(-1);
          currierPay = -1;
        } else {
          currierPay = 20;
          currierPayShow(20);
        }

        break;
      }
      case R.id.withdraw_50: {
        if (currierPay == 50) {
          currierPayShow(-1);
          currierPay = -1;
        } else {
          currierPay = 50;
          currierPayShow(50);
        }

        break;
      }
      case R.id.withdraw_100: {
        if (currierPay == 100) {
          currierPayShow(-1);
          currierPay = -1;
        } else {
          currierPay = 100;
          currierPayShow(100);
        }

        break;
      }
      case R.id.alipay_update: {
        // The custom field is read here only when no preset is chosen. For example, custom "30"
        // with no preset gives 30, and WeChat is then sent 30 × 100 = 3000.
        if (currierPay == -1 && StringUtil.isNotEmpty(alipay_custom.getText().toString())) {
          currierPay = Integer.parseInt(alipay_custom.getText().toString());
        }
        // Alipay first fetches an order number and checks the amount later in toPay. WeChat pays
        // at once with the amount times 100; an amount of 0 or less only shows PAY_0.
        if (type.equals(VALUE_ALI)) {
          // A new AliUtil for each tap. toPay later uses this same instance for the payment, so it
          // must be set before message 2 arrives.
          aliUtil = new AliUtil();
          aliUtil.getOrderNum(mHandler, this);
        } else if (currierPay <= 0) {
          ToastUtils.show(Messages.PAY_0);
        } else {
          WXUtil wx = new WXUtil(this);
          wx.toPay(WXUtil.PayType.myAccent,toWXpayNum(currierPay));
        }

        break;
      }
      case R.id.btn_pre:
        closeActivity();
        break;
    }
  }

  /**
   * 转换为微信单位
   */
  private int toWXpayNum(int currier) {
    // For example, 50 becomes 5000. An int holds the product only for amounts up to 21474836.
    return currier * 100;

  }

  private void toPay(String orderNum) {
    // Runs when the order number arrives. If the custom field still has focus and text, that text
    // replaces currierPay. After a preset tap the field holds "0" and has lost focus, so the
    // preset stands. An amount of 0 or less stops with PAY_0, and the order number is not used.
    if (alipay_custom.hasFocus() && StringUtil.isNotEmpty(alipay_custom.getText().toString())) {
      currierPay = Integer.parseInt(alipay_custom.getText().toString());
    }
    if (currierPay <= 0) {
      ToastUtils.show(Messages.PAY_0);
    } else {
      aliUtil.pay(currierPay, mHandler, this, orderNum);
    }
  }

  /**
   * -1 dims all four tiles. A preset highlights its own tile, dims the other three, sets the
   * custom field to "0" and drops its focus so the field does not override the preset. Any other
   * value changes nothing.
   */
  void currierPayShow(int currierNum) {
    switch (currierNum) {
      case -1:
        notChooseNumShow(alipay_10, alipay_sysnum_10, alipay_sysnum_10_sign, alipay_10_selected);
        notChooseNumShow(alipay_20, alipay_sysnum_20, alipay_sysnum_20_sign, alipay_20_selected);
        notChooseNumShow(alipay_50, alipay_sysnum_50, alipay_sysnum_50_sign, alipay_50_selected);
        notChooseNumShow(alipay_100, alipay_sysnum_100, alipay_sysnum_100_sign, alipay_100_selected);
        break;
      case 10:
        alipay_custom.setText("0");
        alipay_custom.clearFocus();
        chooseNumShow(alipay_10, alipay_sysnum_10, alipay_sysnum_10_sign, alipay_10_selected);
        notChooseNumShow(alipay_20, alipay_sysnum_20, alipay_sysnum_20_sign, alipay_20_selected);
        notChooseNumShow(alipay_50, alipay_sysnum_50, alipay_sysnum_50_sign, alipay_50_selected);
        notChooseNumShow(alipay_100, alipay_sysnum_100, alipay_sysnum_100_sign, alipay_100_selected);
        break;
      case 20:
        alipay_custom.setText("0");
        alipay_custom.clearFocus();
        notChooseNumShow(alipay_10, alipay_sysnum_10, alipay_sysnum_10_sign, alipay_10_selected);
        chooseNumShow(alipay_20, alipay_sysnum_20, alipay_sysnum_20_sign, alipay_20_selected);
        notChooseNumShow(alipay_50, alipay_sysnum_50, alipay_sysnum_50_sign, alipay_50_selected);
        notChooseNumShow(alipay_100, alipay_sysnum_100, alipay_sysnum_100_sign, alipay_100_selected);
        break;
      case 50:
        alipay_custom.setText("0");
        alipay_custom.clearFocus();
        notChooseNumShow(alipay_10, alipay_sysnum_10, alipay_sysnum_10_sign, alipay_10_selected);
        notChooseNumShow(alipay_20, alipay_sysnum_20, alipay_sysnum_20_sign, alipay_20_selected);
        chooseNumShow(alipay_50, alipay_sysnum_50, alipay_sysnum_50_sign, alipay_50_selected);
        notChooseNumShow(alipay_100, alipay_sysnum_100, alipay_sysnum_100_sign, alipay_100_selected);
        break;
      case 100:
        alipay_custom.setText("0");
        alipay_custom.clearFocus();
        notChooseNumShow(alipay_10, alipay_sysnum_10, alipay_sysnum_10_sign, alipay_10_selected);
        notChooseNumShow(alipay_20, alipay_sysnum_20, alipay_sysnum_20_sign, alipay_20_selected);
        notChooseNumShow(alipay_50, alipay_sysnum_50, alipay_sysnum_50_sign, alipay_50_selected);
        chooseNumShow(alipay_100, alipay_sysnum_100, alipay_sysnum_100_sign, alipay_100_selected);
        break;
    }
  }

  /**
   * 显示选中的状态
   */
  void chooseNumShow(LinearLayout ll, CheckedTextView num, CheckedTextView num_sign,
                     ImageView choose) {
    ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_alipay_sysnum_back_hover));
    num.setTextColor(getResources().getColor(R.color.alipay_color_hover));
    num_sign.setTextColor(getResources().getColor(R.color.alipay_color_hover));
    choose.setVisibility(View.VISIBLE);
  }

  /**
   * 显示未选中的状态
   */
  void notChooseNumShow(LinearLayout ll, CheckedTextView num, CheckedTextView num_sign,
                        ImageView choose) {
    ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_alipay_sysnum_back));
    num.setTextColor(getResources().getColor(R.color.alipay_color));
    num_sign.setTextColor(getResources().getColor(R.color.alipay_color));
    // INVISIBLE, unlike GONE, keeps the space of the mark, so tiles keep their size when the
    // selection changes.
    choose.setVisibility(View.INVISIBLE);
  }

  /**
   * Focusing the custom field clears any preset so the typed amount is the one used; losing focus
   * changes nothing.
   */
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      currierPay = -1;
      currierPayShow(-1);
    }
  }

  /**
   * The success popup receives this activity as its ActivityClose, and this is the method it uses
   * to close the screen.
   */
  @Override public void closeSelf() {
     closeActivity();
  }

    /**
     * Holds the activity weakly. Only a message with what 10000 and arg1 10001 shows a toast, with
     * arg2 placed in its text, and only while the activity is still reachable; other messages are
     * ignored.
     */
    public static class WXPayHandler extends Handler{
        WeakReference<AlipayActivity> activityRef;

        public WXPayHandler(AlipayActivity activity){
            activityRef = new WeakReference<AlipayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10000: {
                    if(msg.arg1 == 10001 && activityRef.get() != null) {
                        ToastUtils.show("您的"+msg.arg2 + "元充值券已经充值成功");
                    }
                    break;
                }
            }
        }
    }
}
