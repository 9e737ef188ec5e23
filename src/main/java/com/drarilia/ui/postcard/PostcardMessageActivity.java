/*
 * Shows one postcard with its comment thread and lets the user post a comment or a reply. onCreate
 * finds the views, attaches listeners, reads the card id and an optional back-handler from the
 * launching intent, then fetches the card. Each fetch that returns code 0 refills the shared
 * dataList and passes the card info to the adapter. Tapping another user's comment turns the next
 * post into a reply by storing that comment's author and id; both are cleared after a successful
 * post, which is followed by a refetch. The close button and photo taps defer to the handler when
 * one was passed in.
 */
package com.drarilia.ui.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.common.Messages;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.PostcardCommentModel;
import com.drarilia.model.PostcardModel;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.interfaces.ITabHostMenuHandler;
import com.drarilia.ui.postcard.adapter.CardMessageAdapter;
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

public class PostcardMessageActivity extends BaseActivity implements CardMessageAdapter.PhotoClick {

    /**
     * Backs the adapter's comment rows. setData clears and refills this same list instead of
     * replacing it, so any adapter built over it sees the new data.
     */
    private List<PostcardCommentModel> dataList = new ArrayList<PostcardCommentModel>();
    Gson gson = new GsonBuilder().create();
    /**
     * The TypeToken makes PostcardShowModel the target type when Gson parses the response's data
     * object.
     */
    Type collectionType = new TypeToken<PostcardShowModel>() {
    }.getType();

    private ListView postcard_photo_message_list;

    private Button postcard_photo_message_close;

    private EditText comment;
    private TextView sendcomment;
    private CardMessageAdapter adapter;
    private String p_id;
    PostcardModel pm;
    ITabHostMenuHandler itabHostMenuHandler;
    /**
     * Author id of the comment being replied to; empty means a plain comment on the card.
     * AddComment sends it as-is, and a successful post resets it to empty.
     */
    private String pc_re_u_id = "";
    /**
     * Id of the comment being replied to. It is set and cleared together with pc_re_u_id.
     */
    private String pc_re_pc_id = "";
    PostcardShowModel showModel;
    public static final String EXTRA_P_ID = "p_id";

    public static boolean isChangeShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("postcardmessage", "create");

        setContentView(R.layout.postcard_photo_message);

        // The order matters: views must be found before listeners are attached to them and before
        // initData sets the adapter on the list.
        findViews();
        initViews();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        String new_pid = intent.getStringExtra(EXTRA_P_ID);
        // For the same card with a model already loaded, the list is redrawn from the cached model
        // without a network call. The extra must be present, because a null id throws here.
        if (new_pid.equals(p_id) && showModel != null) {
            setData(showModel);
        } else {
            // For a different card, its id and handler are adopted, the adapter is rebuilt over
            // the shared dataList, and fresh data is fetched.
            p_id = new_pid;
            itabHostMenuHandler = (ITabHostMenuHandler) intent.getExtras().getSerializable("message");
            adapter = new CardMessageAdapter(PostcardMessageActivity.this, dataList, this);
            postcard_photo_message_list.setAdapter(adapter);
            postcard_photo_message_list.setSelection(0);
            getByCodeAndService();
        }
    }

    ;

    private void initData() {

        getIntentData();
        adapter = new CardMessageAdapter(PostcardMessageActivity.this, dataList, this);
        postcard_photo_message_list.setAdapter(adapter);
        postcard_photo_message_list.setSelection(0);
        getByCodeAndService();
    }

    private void initViews() {
        sendcomment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input that is empty or only whitespace shows a prompt and sends nothing.
                if ("".equals(comment.getText().toString().trim())) {
                    ToastUtils.show(getApplicationContext(), Messages.MINE_WRITE_MESSAGE);
                } else {
                    // The limit is checked on the trimmed text. For example, 141 characters after
                    // trimming is rejected and exactly 140 is sent.
                    if (comment.getText().toString().trim().length() > 140) {
                        ToastUtils.show(getApplicationContext(), Messages.HELP_CONTENT_LONGGER_140);
                    } else {
                        // The button stays disabled until the request's onFinish re-enables it, so
                        // repeated taps during a request do not post the same text again.
                        sendcomment.setClickable(false);
                        AddComment();
                    }
                }
            }
        });
        postcard_photo_message_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no handler from the intent, the activity closes itself; otherwise
                // navigation is handed to the handler.
                if (itabHostMenuHandler == null) {
                    closeActivity();
                } else {
                    itabHostMenuHandler.back();
                }

            }
        });
        postcard_photo_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the card itself; comment rows start at 1
                if (position > 0) {
                    // Tapping someone else's comment prepares a reply: the input is cleared, the
                    // hint shows that author's name, and the author and comment ids are stored for
                    // AddComment.
                    if (!UserUtil.getLoginUID().equals(dataList.get(position - 1).getU_id())) {
                        comment.setText("");
                        String str = "回复" + dataList.get(position - 1).getU_name() + "：";
                        comment.setHint(str);
                        setPc_re_u_id(dataList.get(position - 1).getU_id());
                        setPc_re_pc_id(dataList.get(position - 1).getPc_id());
                        showKeywordMethod(comment);
                    } else {
                        // Tapping one's own comment only restores the default hint. Reply ids
                        // stored by an earlier tap stay set.
                        comment.setHint(getResources().getString(R.string.cardcomment_text));
                    }
                }
            }
        });
    }

    private void findViews() {
        postcard_photo_message_close = (Button) findViewById(R.id.postcard_photo_message_close);
        comment = (EditText) findViewById(R.id.comment);
        sendcomment = (TextView) findViewById(R.id.sendcomment);
        postcard_photo_message_list = (ListView) findViewById(R.id.postcard_photo_message_list);
    }

    private void getIntentData() {
        Intent intentGet = getIntent();
        p_id = intentGet.getStringExtra(EXTRA_P_ID);
        // getExtras() must be non-null. The handler itself may be absent, which leaves close and
        // photo taps on their fallback paths.
        itabHostMenuHandler = (ITabHostMenuHandler) intentGet.getExtras().getSerializable("message");
    }

    private void AddComment() {
        EncryptRequestParams params = new EncryptRequestParams();
        // Appending "" turns a null value into the text "null" instead of leaving the parameter
        // out.
        params.put("p_id", p_id + "");
        params.put("u_id", UserUtil.getLoginUID() + "");
        params.put("pc_message", comment.getText().toString().trim());
        params.put("pc_re_u_id", getPc_re_u_id() + "");
        params.put("pc_re_pc_id", getPc_re_pc_id() + "");
        String urlKey = "http://api.postcard-app.example/api/postcard_comment/add_postcard_comment";
        HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only code 0 counts as success. The keyboard is hidden, the input and reply
                    // target are reset, and the card is refetched so the new comment appears. Any
                    // other code leaves the typed text in place.
                    if (code == 0) {
                        ToastUtils.show(getApplicationContext(), Messages.MINE_MESSAGE_SUCCESS);
                        hideKeywordMethod();
                        comment.setText("");
                        comment.setHint(getResources().getString(R.string.cardcomment_text));
                        setPc_re_pc_id("");
                        setPc_re_u_id("");
                        getByCodeAndService();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the send button that the click listener disabled before the request.
                sendcomment.setClickable(true);
            }

        });
    }

    private void getByCodeAndService() {
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("p_id", p_id);
        params.put("u_id", UserUtil.getLoginUID());
        String urlKey = "http://api.postcard-app.example/api/postcard/veiw_card_by_id";
        HttpCacheUtil.getDatafromUrl(urlKey, params.getRequestParams(), new FirstCacheHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A non-zero code leaves the current list and model unchanged.
                    if (code == 0) {
                        JSONObject json_data = response.getJSONObject("data");
                        String json_string = json_data.toString();
                        // Kept in a field so onNewIntent can redraw the same card without fetching
                        // it again.
                        showModel = gson.fromJson(json_string, collectionType);
                        setData(showModel);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The failure overrides only delegate to the base handler, so the screen keeps
            // whatever it showed before.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    private void setData(PostcardShowModel cardInfo) {
        // The fetched card is written to the local store through the DAO before it is shown.
        pm = cardInfo.getCardinfo();
        PostcardDAO dao = PostcardDAO.getInstance(PostcardMessageActivity.this);
        dao.updatePostcardModelPrizeShared(pm);
        // clearPm sets the adapter to null, so one is created here over dataList before it is
        // used.
        if (adapter == null) {
            adapter = new CardMessageAdapter(PostcardMessageActivity.this, dataList, this);
        }
        adapter.setPostInfo(pm);
        dataList.clear();
        dataList.addAll(cardInfo.getCommentlist());
        // Row 0 shows the card set through setPostInfo, and comment rows follow, which is why the
        // item listener subtracts one.
        adapter.notifyDataSetChanged();
    }

    public String getPc_re_u_id() {
        return pc_re_u_id;
    }

    public void setPc_re_u_id(String pc_re_u_id) {
        this.pc_re_u_id = pc_re_u_id;
    }

    public String getPc_re_pc_id() {
        return pc_re_pc_id;
    }

    public void setPc_re_pc_id(String pc_re_pc_id) {
        this.pc_re_pc_id = pc_re_pc_id;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showKeywordMethod(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard on this input without forcing it.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeywordMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View dView = getCurrentFocus();
        // When no view has focus there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (dView != null) {
            imm.hideSoftInputFromWindow(dView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Empties the screen by dropping the header view, the comments and the adapter itself. A later
     * setData creates a new adapter when data arrives.
     */
    public void clearPm() {
        if (adapter != null) {
            adapter.clearHeadView();
            dataList.clear();
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("postcardmessage", "destory");
    }

    @Override
    public void photoClick() {
        // Photo taps navigate back only when a handler was passed in; otherwise they do nothing.
        if (itabHostMenuHandler != null) {
            itabHostMenuHandler.back();
        }

    }
}
