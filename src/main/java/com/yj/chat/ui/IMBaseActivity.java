/*
 * Base for chat screens that pairs every start or finish with hiding the keyboard through AppUtil
 * and a horizontal slide. Opening a screen slides it in from the right, and closing slides it back
 * from the left. When the activity has a parent, the transition is set on the parent instead. Back
 * presses go through closeActivity.
 */
package com.yj.chat.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.yj.R;
import com.yj.util.AppUtil;

public class IMBaseActivity extends FragmentActivity {
    private final static String TAG = "BaseActivity";

    public void closeActivity(){
        finish();
        overridePendingTransition(R.anim.chat_slide_in_from_left, R.anim.chat_slide_out_from_right);
        AppUtil.hideKeywordMethod(this);
    }

    /**
     * The backward slide set after intentTo replaces the forward one intentTo just set, so
     * switching screens looks like a return.
     */
    public void closeTo(Intent toIntent) {
        finish();
        AppUtil.hideKeywordMethod(this);
        intentTo(toIntent);
        if(getParent()!=null){
            getParent().overridePendingTransition(R.anim.chat_slide_in_from_left,
                    R.anim.chat_slide_out_from_right);
        }else {
            overridePendingTransition(R.anim.chat_slide_in_from_left,
                    R.anim.chat_slide_out_from_right);
        }
    }

    public void intentTo(Intent toIntent) {
        AppUtil.hideKeywordMethod(this);
        startActivity(toIntent);
        if(getParent()!=null){
            getParent().overridePendingTransition(R.anim.chat_slide_in_from_right,
                    R.anim.chat_slide_out_from_left);
        }else {
            overridePendingTransition(R.anim.chat_slide_in_from_right,
                    R.anim.chat_slide_out_from_left);
        }
    }

    public void intentToResult(Intent intent, int requestCode) {
        AppUtil.hideKeywordMethod(this);
        startActivityForResult(intent, requestCode);
        if(getParent()!=null){
            getParent().overridePendingTransition(R.anim.chat_slide_in_from_right,
                    R.anim.chat_slide_out_from_left);
        }else {
            overridePendingTransition(R.anim.chat_slide_in_from_right,
                    R.anim.chat_slide_out_from_left);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }
}
