/*
 * Shows the spread records stored in the local database for one postcard id taken from the intent,
 * together with their count and a distance in km. When the activity receives a new intent, it
 * reads the id and a callback again and reloads the data. Tapping the rotate image asks that
 * callback for a 0-to-90-degree rotation toward the content side.
 */
package com.drarilia.ui.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.R;
import com.drarilia.db.dao.PostcardDAO;
import com.drarilia.model.PostcardShowModel;
import com.drarilia.model.SpreadModel;
import com.drarilia.ui.BaseActivity;
import com.drarilia.ui.common.MainActivity;
import com.drarilia.ui.common.interfaces.ITabHostMenuHandler;
import com.drarilia.ui.postcard.adapter.CardPrizeInfoAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查看明信片详情
 */
public class PostcardSpreadActivity extends BaseActivity {
	ImageView postcard_prize_list_ratote;
	// 中间信息
	TextView postcard_prize_list_num;
	TextView postcard_prize_list_far;
	ListView postcard_prize_list;


	private String p_id;

	// 用于回调
	private ITabHostMenuHandler tabHostMenuHandler;

	Gson gson = new GsonBuilder().create();
	Type collectionType = new TypeToken<PostcardShowModel>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcard_spread);
		findViews();
		initViews();
		// initData needs p_id from the intent, so it runs after getIntentData. The click listener
		// only reads the callback when tapped, so initViews can run first.
		getIntentData();
		initData();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		p_id = intent.getStringExtra("p_id");
		// Both extras are replaced, so later taps use the callback from the newest intent.
		tabHostMenuHandler = (ITabHostMenuHandler) intent.getExtras()
				.getSerializable("list");
		initData();
	}

	
	private void findViews() {
		postcard_prize_list_ratote = (ImageView) findViewById(R.id.postcard_prize_list_ratote);
		postcard_prize_list_num = (TextView) findViewById(R.id.postcard_prize_list_num);
		postcard_prize_list_far = (TextView) findViewById(R.id.postcard_prize_list_far);
		postcard_prize_list = (ListView) findViewById(R.id.postcard_prize_list);
	}

	private void initViews() {
		postcard_prize_list_ratote.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tabHostMenuHandler.applyRotation(MainActivity.SPREAD_TO_CONTENT, 0, 90, "");
					}
				});
		//行号监听
		postcard_prize_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    }
                });
	}

	private void initData() {
		PostcardDAO dao = PostcardDAO.getInstance(this);
		// The adapter wraps the same list returned here, which clear relies on.
		dataList = dao.getCardSpread(p_id);

		adapter = new CardPrizeInfoAdapter(this, dataList);
		postcard_prize_list.setAdapter(adapter);

		String far = dao.getPMFar(p_id);

		postcard_prize_list_num.setText(dataList.size() + "");
		// The distance string from the database is shown unchanged, with km appended.
		postcard_prize_list_far.setText(far + "km");
	}

	CardPrizeInfoAdapter adapter;
	private List<SpreadModel> dataList = null;

	/**
	 * A second call does nothing, because the field is null after the first; initData builds a
	 * fresh list and adapter.
	 */
	public void clear() {
		if (dataList != null) {// 如果不为空，则清空数据
			// The list is emptied first, since the adapter holds the same list; then the field is
			// nulled before the adapter is notified.
			dataList.clear();
			dataList = null;
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("postcardspread", "ondestory");
	}

	private void getIntentData() {
		Intent intentGet = getIntent();

		p_id = intentGet.getStringExtra("p_id");
		tabHostMenuHandler = (ITabHostMenuHandler) intentGet.getExtras()
				.getSerializable("list");
	}
}
