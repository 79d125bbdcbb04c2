/*
 * Shows one word from a list handed over by the caller, with its example sentences, an optional
 * pronunciation clip and a favorites toggle, and pages through that list. onCreate reads the unit
 * number, page index and word list from the Intent, wires the buttons and opens the database
 * through DaoAdapter. onStart then renders the word at pageNo through showWord, which also
 * refreshes the toolbar icons through changeButtonImage. The prev/next handlers and showWord share
 * pageNo and wordBean as the current position and word. onPause stores the unit and page as
 * reading progress unless the list is the favorites list (unit -1).
 */
package jp.fenvidor.n1.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.bean.WordBean;
import jp.fenvidor.n1.dao.DaoAdapter;
import jp.fenvidor.n1.util.AppUtil;
import jp.fenvidor.n1.util.Constants;

public class WordDetailActivity extends Activity{
	private static final String TAG = "WordDetailActivity";
	private MediaPlayer mMediaPlayer;
	
	private TextView tvWord;
	private TextView tvWordDetail;
	private ImageButton speakBtn;	
	private ImageButton addFavoritesBtn;
	/**
	 * The word on screen, set only by showWord; the speak and favorite handlers read it, so they
	 * rely on onStart having shown a word first.
	 */
	private WordBean wordBean;
	/**
	 * -1 marks the favorites list, and is also the value when the extra is missing; it changes the
	 * title, the last-page rule and whether progress is saved.
	 */
	private int unitNo;
	private int pageNo; // From 0 to (pageCount - 1)
	private List<WordBean> wordList;
	private DaoAdapter daoAdapter;
	//底部工具栏
	private ImageButton btnNext;
	private ImageButton btnPre;
	private ImageButton btnFavorite;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //窗口设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        //加载布局
        setContentView(R.layout.word_detail);
        
        //取数据
        Intent intent = getIntent();
        unitNo = intent.getIntExtra("unit_no", -1);
        pageNo = intent.getIntExtra("page_no", 0);
        // The whole list arrives serialized under the "grammarList" key, and pageNo indexes into
        // it.
        wordList = (List<WordBean>) intent.getSerializableExtra("grammarList");
        
        //Top bar
        TextView txTitle = (TextView) findViewById(R.id.txTitle);
        if(unitNo != -1) {
        	txTitle.setText(getString(R.string.unit) + unitNo);
        } else { //  favorite list 
        	txTitle.setText(getString(R.string.favorites));
        }
        
        //返回键
        ImageButton backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        //底部工具栏
        getToolBarView();
        
        //对应布局中各控件         
        tvWord = (TextView) findViewById(R.id.tvWord);
        // One player is reused for every clip: the speak handler resets it before each new source,
        // and onDestroy releases it.
        mMediaPlayer = new MediaPlayer();
        speakBtn = (ImageButton) findViewById(R.id.speakBtn);
        speakBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The asset is opened again on each click, because showWord closes the descriptor
				// it opens only to check that the clip exists.
				AssetFileDescriptor fileDescriptor = getMp3File(wordBean.getId());
				if(fileDescriptor != null) {
					try {
						// reset returns the player to its idle state, so setDataSource is allowed
						// even after an earlier clip has played or is still playing.
						mMediaPlayer.reset();
						// The offset and length pick out this clip's bytes inside the packaged
						// asset data; the file descriptor alone does not describe them.
						mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength()); 
						// The player keeps its own copy of the descriptor, so this one can be closed.
						fileDescriptor.close();
			            mMediaPlayer. setAudioStreamType (AudioManager.STREAM_MUSIC );
			            // prepare is synchronous, so start runs only once the clip is ready; any
			            // failure is printed and the click then does nothing.
			            mMediaPlayer.prepare();
			            mMediaPlayer.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
		});
        
        addFavoritesBtn = (ImageButton) findViewById(R.id.addFavoritesBtn);
        addFavoritesBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The database is written first, and the in-memory flag and the icon change only
				// when updateFavorites reports success, so a failed write leaves both as they
				// were.
				if(wordBean.getIsFavorite() != 1) { // not favorite
					//add to favorites!
					boolean isOk = daoAdapter.updateFavorites(wordBean.getId(), 1);
					if(isOk) {
						wordBean.setIsFavorite(1);
						addFavoritesBtn.setImageResource(R.drawable.favorite_remove);
						Log.d(TAG, "成功加入收藏夹！");
					}
				} else {
					//remove from favorites!
					boolean isOk = daoAdapter.updateFavorites(wordBean.getId(), 0);
					if(isOk) {
						wordBean.setIsFavorite(0);
						addFavoritesBtn.setImageResource(R.drawable.favorite_add);
					}
				}
			}
		});
        tvWordDetail = (TextView) findViewById(R.id.tvWordDetail);
        
        // Opened after the views are set, so a failed open still leaves onStart a word to show.
        //init db
        daoAdapter = DaoAdapter.getInstance(this);
        try {
			daoAdapter.OpenDb();
		} catch (Exception e1) {
			String errMsg = getString(R.string.msg_db_fail);
			Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		}
    }

	@Override
	protected void onStart() {
		super.onStart();
		showWord(pageNo);  
		//全屏设置
		if(SettingActivity.getFullScreen(this)) {
			AppUtil.setFullScreen(this);
		} else {
			AppUtil.quitFullScreen(this);
		}
		//字号设定
		tvWordDetail.setTextSize(SettingActivity.getTextSize(this));
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	// Progress is the unit and page joined by Constants.COMMA_SEPARATOR; for example, unit 3
    	// at page 5 gives "3", the separator, then "5".
    	if(unitNo != -1) { // don't save favorites
    		String progress = unitNo + Constants.COMMA_SEPARATOR + pageNo;
    		Log.d(TAG, "***********progress = " + progress);
    		SettingActivity.setProgress(this, progress);
    	}
    }
	
    @Override
    protected void onDestroy() {
    	// Releasing here rather than in onPause keeps the player usable when the activity comes
    	// back from the background.
    	if(mMediaPlayer != null) {
    		mMediaPlayer.release();
    	}
    	super.onDestroy();
    }
    
	private void showWord(int index) {
		// An out-of-range index returns early, so wordBean and the views keep showing the previous
		// word.
		if(index < 0 || index > wordList.size() - 1) {
			Log.e(TAG, "uncorrected index!");
			return;
		}
		wordBean = wordList.get(index);
		if(wordBean == null) {
			Toast.makeText(this, "Fail to find the grammar!", Toast.LENGTH_SHORT).show();
			return;
		}
		//文法音频
		AssetFileDescriptor fileDescriptor = getMp3File(wordBean.getId());
		if(fileDescriptor == null) {// not exist the mp3
			speakBtn.setVisibility(View.GONE);
		} else {
			speakBtn.setVisibility(View.VISIBLE);
			// Opened only to see that the asset exists.
			try {
				fileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int isFavorite = wordBean.getIsFavorite();
		// In the favorites list a favorite shows the remove icon; a word removed here shows the
		// add icon again, as its flag and the button's handler say.
		if(unitNo == -1 && isFavorite == 1) {   // is in favorite
			addFavoritesBtn.setImageResource(R.drawable.favorite_remove);
		} else {
			// Outside the favorites list a favorite gets the plain favorite icon, while the click
			// handler still treats it as removable.
			if(isFavorite == 1) {
				addFavoritesBtn.setImageResource(R.drawable.favorite);
			} else {
				addFavoritesBtn.setImageResource(R.drawable.favorite_add);
			}
		}
	 //对各控件进行设置及赋值
	  	tvWord.setText(wordBean.getWord());
	  	StringBuffer buff = new StringBuffer();
	  	// Examples are separated by ◆, and only pieces containing 「 are shown: the text from 「 on
	  	// becomes a bold numbered heading, and the text before it appears beneath in colour after
	  	// a ◆. For "A「B」◆C" the first piece gives heading "1.「B」" and the line "◆A"; "C" has no 「,
	  	// so it is skipped without using up a number.
	  	String[] temp = wordBean.getExample().split("◆");
	  	int i = 1;
	  	for(String str : temp) {
	  		int start = str.indexOf("「");
	  		if(start >= 0) { // 只显示含「」的例句
	  			String tag = str.substring(start);
	  			String orgSentence = str.substring(0, start);
	  			buff.append("<b ><big> " + i + "." + tag + "</b></big><br>");
	  			
	  			buff.append("<font color=\"#2b4a89\"> ◆"+ orgSentence + "</font><p>");
	  			i++;
	  		}
	  	}
	  	tvWordDetail.setText(Html.fromHtml(buff.toString()));
	  	// This runs after every page change, so the prev/next icons follow pageNo.
	  	changeButtonImage();
	}
	
    /**
     * Returns an open descriptor for the word's clip, or null when the asset can't be opened; a
     * caller that gets a descriptor must close it.
     */
    private AssetFileDescriptor  getMp3File(int wordId) {
       	AssetManager assetManager = this.getAssets();
       	AssetFileDescriptor fd = null;
       	try {
            // 音频文件名为 w<单词ID>.mp3
			String fileName = "w" + wordId + ".mp3";
			Log.d(TAG, "Get the mp3 fileName: " + fileName);
            // openFd throws IOException for a missing asset (or one stored compressed), and that
            // exception becomes the null result here.
            fd = assetManager.openFd(fileName);  
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return fd ;
    }
    
    private void changeButtonImage() {
    	// These icon rules match the bounds in the next-button handler in getToolBarView, so the
    	// greyed icons appear exactly where clicks stop moving.
    	if(pageNo == 0) {  // 第一个单词
    		btnPre.setImageResource(R.drawable.pre_d);
    	} else {
    		btnPre.setImageResource(R.drawable.pre);
    	}
    	if(unitNo == -1) { //收藏夹
    		if(pageNo == wordList.size() - 1) {
    			btnNext.setImageResource(R.drawable.next_d);
    		} else {
    			btnNext.setImageResource(R.drawable.next);
    		}
    	} else if(unitNo == UnitActivity.getUnitCount() && UnitActivity.getLastUnitCount() != 0) { //最后一单元
    		if(pageNo == (UnitActivity.getLastUnitCount() - 1)) {
    			btnNext.setImageResource(R.drawable.next_d);
    		} else {
    			btnNext.setImageResource(R.drawable.next);
    		}
    	} else { // 普通情况
    		// The last index of a full unit, the same unit size WordListActivity loads.
    		if(pageNo == Constants.UNIT_SIZE - 1) {
    			btnNext.setImageResource(R.drawable.next_d);
    		} else {
    			btnNext.setImageResource(R.drawable.next);
    		}
    	}
    }
    
	private void getToolBarView() {
		//Pre
		btnPre = (ImageButton) findViewById(R.id.btnPrePage);
		btnPre.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// pageNo changes before showWord runs, so onPause saves the new page.
				if(pageNo > 0) {
					--pageNo;
					showWord(pageNo);
				}
			}
		});
		
		//Next
		btnNext = (ImageButton) findViewById(R.id.btnNextPage);
		btnNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(unitNo  == -1) { //收藏夹
					if(pageNo < wordList.size() - 1) {
						++pageNo;
						showWord(pageNo);
					}
				} else if(unitNo  == UnitActivity.getUnitCount() && UnitActivity.getLastUnitCount() != 0) { // 最后一单元
					if(pageNo < (UnitActivity.getLastUnitCount() - 1)) {
						++pageNo;
						showWord(pageNo);
					}
				} else { // 普通情况
					if(pageNo < Constants.UNIT_SIZE - 1) {
						++pageNo;
						showWord(pageNo);
					}
				}
			}
		});
		
		//Favorite
		btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		btnFavorite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
		         // Opens the word list in favorites mode; this activity stays on the back stack
		         // beneath it.
		         Intent intent = new Intent();
		         intent.putExtra("unit_no", -1);
		         intent.setClass(WordDetailActivity.this, WordListActivity.class);
		         startActivity(intent);
			}
		});
	}
}
