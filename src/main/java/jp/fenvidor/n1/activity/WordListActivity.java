/*
 * Lists the words of one unit, or the favorites when unit_no is -1, and lets the user step between
 * units or open a word's detail page. Each onStart and each prev/next click starts a
 * DataUpdateThread that queries DaoAdapter off the main thread and posts the list to MyHandler.
 * MyHandler builds the rows, sets the title and toolbar icons, and may jump straight to
 * WordDetailActivity. unitNo is shared: the click handlers change it before loading, and the
 * handler uses it to discard results for any other unit.
 */
package jp.fenvidor.n1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.bean.WordBean;
import jp.fenvidor.n1.dao.DaoAdapter;
import jp.fenvidor.n1.util.AppContext;
import jp.fenvidor.n1.util.AppUtil;
import jp.fenvidor.n1.util.Constants;

/**
 * 本类为单词单元显示， 与单词详细显示一一对应
 * */
public class WordListActivity extends Activity {
	
	private static final String TAG = "WordListActivity";
	
	private ListView wordLV;
	private int unitNo;
	/**
	 * A page index to reopen, or -1; when set, the first list that loads immediately opens that
	 * page's detail screen.
	 */
	private int lastPageNo;
	private TextView txTitle;
	private List<WordBean> wordBeanList;
	private DaoAdapter daoAdapter;
	/**
	 * Created in onCreate on the main thread, so messages from the loader threads are handled
	 * there.
	 */
	public MyHandler myHandler;
	private ImageButton btnNext;
	private ImageButton btnPre;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//窗口设置 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        //加载布局
        setContentView(R.layout.word_list);
        
        // With no extra, the screen starts at unit 1.
        unitNo = getIntent().getIntExtra("unit_no", 1);
        lastPageNo = getIntent().getIntExtra("last_page_no", -1);
        
        //对应布局中各控件
        txTitle = (TextView)findViewById(R.id.txTitle);
        ImageButton backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
          //对各控件进行设置及赋值
        wordLV = (ListView) findViewById(R.id.grammarLV);
        wordLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		         // The detail screen gets the whole loaded list plus the tapped position, so it
		         // can page through the unit without querying again.
		         Intent intent = new Intent();
		         intent.putExtra("page_no", pos);
		         intent.putExtra("unit_no", unitNo);
	             Bundle bundle = new Bundle();
	             bundle.putSerializable("grammarList", (Serializable) wordBeanList);
	             intent.putExtras(bundle);
		         intent.setClass(WordListActivity.this, WordDetailActivity.class);
		         startActivity(intent);
            }
        });
        
        //底部工具栏
        getToolBarView();
        daoAdapter = DaoAdapter.getInstance(this);
        myHandler = new MyHandler();
    }

	@Override
	protected void onStart() {
		super.onStart();
        //启动显示数据
        new Thread(new DataUpdateThread(AppContext.getGrade(), unitNo)).start();
		//全屏设置
		if(SettingActivity.getFullScreen(this)) {
			AppUtil.setFullScreen(this);
		} else {
			AppUtil.quitFullScreen(this);
		}
	}
	
	private void getToolBarView() {
		//Pre
		btnPre = (ImageButton) findViewById(R.id.btnPrePage);
		btnPre.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// unitNo changes before the load starts, so MyHandler accepts only the result for
				// the new unit.
				if(unitNo > 1 && unitNo != -1) {
					--unitNo;
					new Thread(new DataUpdateThread(AppContext.getGrade(), unitNo)).start();
				}
			}
		});
		
		//Next
		btnNext = (ImageButton) findViewById(R.id.btnNextPage);
		btnNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(unitNo < UnitActivity.getUnitCount() && unitNo != -1) {
					++unitNo;
					new Thread(new DataUpdateThread(AppContext.getGrade(), unitNo)).start();
				}
			}
		});
		
		//Favorite
		ImageButton btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		// The favorites view hides its own favorites shortcut.
		if(unitNo == -1) {
			btnFavorite.setVisibility(View.GONE);
		}
		btnFavorite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
		         Intent intent = new Intent();
		         intent.putExtra("unit_no", -1);
		         // Starts a new instance of this activity in favorites mode on top of the current
		         // one.
		         intent.setClass(WordListActivity.this, WordListActivity.class);
		         startActivity(intent);
			}
		});
	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A list for a unit the buttons have already left is dropped, whichever load ends last.
				if(msg.arg1 != unitNo) {
					break;
				}
				// The list is kept so that item clicks and the lastPageNo jump can pass it to
				// WordDetailActivity.
				wordBeanList = (List<WordBean>) msg.obj;
				List<Map<String, Object>> wordListData = new ArrayList<Map<String, Object>>();
				for(WordBean bean : wordBeanList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", bean.getId());
					map.put("grammar", bean.getWord());
					map.put("isFavorite", bean.getIsFavorite());
					// Any non-zero flag counts as a favorite here.
					if(bean.getIsFavorite() == 0) {
						map.put("img", R.drawable.favorite_add);
					} else {
						map.put("img", R.drawable.favorite);
					}
					wordListData.add(map);
				}
				ListDetailAdapter adapter = new ListDetailAdapter(WordListActivity.this, unitNo, wordBeanList, wordListData);
				
				wordLV.setAdapter(adapter);
				unitNo = msg.arg1;
				//title
				if(unitNo == -1) {  
					txTitle.setText(getString(R.string.favorites));
					//前后按钮
					btnPre.setImageResource(R.drawable.pre_d);
					btnNext.setImageResource(R.drawable.next_d);
				} else {
					txTitle.setText(getString(R.string.unit) + unitNo);
					//设置前后按钮的状态
					if(unitNo == 1) {
						btnPre.setImageResource(R.drawable.pre_d);
					} else {
						btnPre.setImageResource(R.drawable.pre);
					}
					
					// The icons mirror the click bounds: unit 1 greys prev, the last unit greys
					// next, and the favorites list greys both.
					if(unitNo == UnitActivity.getUnitCount()) {
						btnNext.setImageResource(R.drawable.next_d);
					} else {
						btnNext.setImageResource(R.drawable.next);
					}
				}
				//如果有LastPageNo,那么就直接显示单词单元
				if(lastPageNo != -1) {
			         Intent intent = new Intent();
			         intent.putExtra("page_no", lastPageNo);
			         intent.putExtra("unit_no", unitNo);
		             Bundle bundle = new Bundle();
		             bundle.putSerializable("grammarList", (Serializable) wordBeanList);
		             intent.putExtras(bundle);
			         intent.setClass(WordListActivity.this, WordDetailActivity.class);
			         startActivity(intent);
			         // Cleared after one use, so the reload in a later onStart doesn't reopen the
			         // detail page.
			         lastPageNo = -1;
				}
				break;
			}
		}
	}
	
	class DataUpdateThread implements Runnable {
		private int grade;
		/**
		 * The unit requested when this loader was made, so the posted arg1 names that unit even if
		 * the activity's field changes in the meantime.
		 */
		private int unitNo;

		public DataUpdateThread(int grade, int unitNo) {
			this.grade = grade;
			this.unitNo = unitNo;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "Get the word list of unitNo=" + unitNo);
			List<WordBean> wordList = null;
			if(unitNo == -1) {//当unitNo == -1时，表示显示收藏夹
				wordList = daoAdapter.getFavoriteWordList(grade);
			} else {
				// Each unit holds UNIT_SIZE (20) words, so unit 3 starts at offset 40.
				int start = (unitNo - 1) * Constants.UNIT_SIZE;
				// For unit 1 the start is 0; the query asks for UNIT_SIZE rows from start.
				wordList = daoAdapter.getWordList(grade, start, Constants.UNIT_SIZE);
			}
			// obtainMessage targets myHandler, so sendMessage delivers the result to the main
			// thread; what=1 is the only case handleMessage acts on.
			Message msg = myHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = unitNo;
			msg.obj = wordList;
			myHandler.sendMessage(msg);
		}

	}
}
