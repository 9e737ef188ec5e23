/*
 * Stand-in for the Umeng social SDK's WXCallbackActivity, the base of the app's
 * <package>.wxapi.WXEntryActivity that WeChat answers to. The app's subclass makes its own IWXAPI
 * and handles every response itself (onReq / onResp), so this stand-in only supplies the base: an
 * Activity that is an IWXAPIEventHandler. Own code; replaces the real Umeng social SDK, which is
 * not in the build.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
}
