/*
 * Shows the word units of the current grade as swipeable grid pages, twelve units per page, with a
 * row of dots marking the current page. onCreate reads the page size, opens the database, derives
 * unit and page counts from the word count, builds every page view up front into mListViews for
 * the pager adapter, and then offers to resume saved progress. Tapping a unit, or accepting the
 * resume prompt, opens WordListActivity with the unit number. The unit counts are static so other
 * classes can read the last computed values, and onDestroy saves the page size and closes the
 * database.
 */
package jp.fenvidor.n1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.dao.DaoAdapter;
import jp.fenvidor.n1.util.AppContext;
import jp.fenvidor.n1.util.AppUtil;
import jp.fenvidor.n1.util.Constants;

public class UnitActivity extends Activity {
	private static final String TAG = "UnitActivity";
	/**
	 * Units per pager page; both the page-count arithmetic and makeView rely on it.
	 */
	private static final int VIEW_SIZE = 12;
	/**
	 * Static so the counts from the latest onCreate can be read through getUnitCount and
	 * getLastUnitCount without an instance. lastUnitCount is the word count modulo UNIT_SIZE, the
	 * number of words in the last unit, not a count of units.
	 */
	private static int unitCount;
	private static int lastUnitCount;
	private ViewPager myViewPager;
	private MyPagerAdapter myAdapter;
	// Empty until the pages are built, so the pager finds no pages when the database fails to open.
	private List<View> mListViews = new ArrayList<View>();
	private LayoutInflater mInflater;
	/**
	 * Index of the selected pager page; makeTopToolBar paints that dot red.
	 */
	private int currentViewNo = 0;
	private LinearLayout topToolbarLayout;
	private int viewCount;
	private int lastViewCount;
	private DaoAdapter daoAdapter;
	
	/**
	 * Unit and page parsed from saved progress, kept in fields so the resume dialog's button can
	 * pass them on.
	 */
	private int lastUnitNo = 0;
	private int lastPageNo = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unit_main);

		// Copied into AppContext so it can be read without a Context; saveSettings writes it back
		// on destroy.
		int iPageSize = SettingActivity.getPageSize(this);
		AppContext.setPageSize(iPageSize);

		// Get the screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int screenWidth = (int) (dm.widthPixels * density + 0.5f);
		int screenHeight = (int) (dm.heightPixels * density + 0.5f);
		Log.i(TAG, "widthPixels=" + dm.widthPixels + "; dm.heightPixels="
				+ dm.heightPixels + "; density=" + density);
		Log.i(TAG, "screenWidth=" + screenWidth + " ; screenHeight="
				+ screenHeight);

		myViewPager = (ViewPager) this.findViewById(R.id.viewpagerLayout);
		myAdapter = new MyPagerAdapter();
		myViewPager.setAdapter(myAdapter);
		// Each page change records the new index and rebuilds the dot row, so the red dot follows
		// the pager.
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentViewNo = position;
				makeTopToolBar(topToolbarLayout);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Set up before the database opens, so the settings and help buttons work even when
		// opening fails.
		getBottomToolBar();

		// Open Database
		daoAdapter = DaoAdapter.getInstance(this);
		try {
			daoAdapter.OpenDb();
		} catch (Exception e) {
			String errMsg = this.getString(R.string.msg_db_fail);
			Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
			// On failure no pages, page dots or resume prompt are built, and onDestroy closes nothing.
			daoAdapter = null;
			return;
		}

		// 20 words per unit, VIEW_SIZE units per page
		int wordCount = daoAdapter.getWordCount(AppContext.getGrade());
		// Both divisions round up: with 250 words at 20 per unit, lastUnitCount is 10 and
		// unitCount 13; then lastViewCount is 1 and viewCount 2, so the second page holds one
		// unit. A zero remainder means the last unit or page is full.
		lastUnitCount = (wordCount % Constants.UNIT_SIZE);
		unitCount = (lastUnitCount == 0) ? wordCount / Constants.UNIT_SIZE
				: wordCount / Constants.UNIT_SIZE + 1;
		lastViewCount = (unitCount % VIEW_SIZE);
		viewCount = (lastViewCount == 0) ? unitCount / VIEW_SIZE
				: unitCount / VIEW_SIZE + 1;
		Log.d(TAG, "View Count:" + viewCount + "; Last unit count:"
				+ lastViewCount);

		// Pages are built once here; the adapter only attaches and detaches these same views, so
		// nothing is rebuilt on a swipe.
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();

		// Make the views
		for (int viewIndex = 0; viewIndex < viewCount; viewIndex++) {
			Log.d(TAG, "View NO:" + viewIndex);
			RelativeLayout layout = (RelativeLayout) mInflater.inflate(
					R.layout.unit, null);
			makeView(viewIndex, layout);
			mListViews.add(layout);
		}
		// Starts on the first page and resets currentViewNo to match it.
		myViewPager.setCurrentItem(0);
		this.currentViewNo = 0;

		// Top tool bar
		topToolbarLayout = (LinearLayout) findViewById(R.id.topToolbarLayout);
		makeTopToolBar(topToolbarLayout);
		
		// check the user's learning progress.
		this.showConfirmProgressDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();

		boolean isFullScreen = SettingActivity.getFullScreen(this);
		if (isFullScreen) {
			AppUtil.setFullScreen(this);
		} else {
			AppUtil.quitFullScreen(this);
		}
	}

	private void makeTopToolBar(LinearLayout topToolbarLayout) {
		// Clears and re-adds one dot per page on each call, so the row always matches viewCount;
		// with viewCount 0 the bar is left empty.
		topToolbarLayout.removeAllViews();

		// add the pointer
		for (int i = 0; i < viewCount; i++) {
			ImageView imageView = new ImageView(this);
			if (i == currentViewNo) {
				imageView.setImageResource(R.drawable.point_red);
			} else {
				imageView.setImageResource(R.drawable.point_gray);
			}
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setPadding(5, 0, 5, 0);
			topToolbarLayout.addView(imageView);
		}
	}

	/**
	 * Serves the prebuilt views in mListViews by position; each view is its own page key, which
	 * isViewFromObject checks by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The view just added is returned as the page key, so destroyItem can remove the same
			// view by its position.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void makeView(int viewNo, RelativeLayout layout) {
		GridView unitGrid = (GridView) layout.findViewById(R.id.unitGrid);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// count becomes the exclusive end index of this page's units: each page holds VIEW_SIZE
		// except the last, which holds lastViewCount when that is nonzero. For page 1 of 2 with
		// lastViewCount 1, j runs from 12 to 12, giving only unit 13.
		int count = viewNo * VIEW_SIZE;
		if (viewNo == viewCount - 1) {
			count += (lastViewCount == 0) ? VIEW_SIZE : lastViewCount;
		} else {
			count += VIEW_SIZE;
		}

		for (int j = viewNo * VIEW_SIZE; j < count; j++) {
			// Unit numbers are 1-based; unit_no is mapped to view id 0, so SimpleAdapter binds it
			// to no view and it only rides along in the row data.
			int unitNo = j + 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.book);
			map.put("ItemText", getString(R.string.unit) + unitNo);
			map.put("unit_no", unitNo);

			lstImageItem.add(map);
		}

		String[] keys = new String[] { "ItemImage", "ItemText", "unit_no" };
		int[] ids = new int[] { R.id.ItemImage, R.id.ItemText, 0 };
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.unit_item, keys, ids);

		unitGrid.setAdapter(saImageItems);
		unitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's map carries its unit number, which is handed to
				// WordListActivity as the unit_no extra.
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				int unitNo = (Integer) item.get("unit_no");

				Intent intent = new Intent();
				intent.putExtra("unit_no", unitNo);
				intent.setClass(UnitActivity.this, WordListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void saveSettings() {
		Log.d(TAG, "Save the settings.");
		// Writes to the private file named by Constants.SETTING under Constants.PAGE_SIZE,
		// separate from the default preferences that SettingActivity reads.
		SharedPreferences settings = this.getSharedPreferences(Constants.SETTING,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(Constants.PAGE_SIZE, AppContext.getPageSize());
		edit.commit();
	}

	private void getBottomToolBar() {
		LinearLayout layBottomToolbar = (LinearLayout) findViewById(R.id.bottomToolbarLayout);
		// Alpha 150 of 255 leaves the bottom bar partly transparent.
		layBottomToolbar.getBackground().setAlpha(150);

		ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UnitActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		ImageButton btnHelp = (ImageButton) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(UnitActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the exit prompt and is consumed; auto-repeated back
		// events and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showConfirmExitDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showConfirmProgressDialog() {
		String stProgress = SettingActivity.getProgress(this);
		// Saved progress holds a unit and a page number joined by Constants.COMMA_SEPARATOR; no
		// prompt appears if it is empty or has fewer than two parts, and both of the first two
		// parts must parse as integers.
		if (stProgress != null && !"".equals(stProgress)) {
			String[] arr = stProgress.split(Constants.COMMA_SEPARATOR);
			if (arr != null && arr.length >= 2) {
				lastUnitNo = Integer.parseInt(arr[0]);
				lastPageNo = Integer.parseInt(arr[1]);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.question);
				// Pages count from zero within a unit: unit 3, page 4 at 20 words per unit gives
				// word (3-1)*20+4+1 = 45.
				int wordNo = (lastUnitNo - 1) * Constants.UNIT_SIZE + lastPageNo + 1;
				builder.setMessage(String.format(getString(R.string.msg_confirm_progress), lastUnitNo, wordNo));
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("unit_no", lastUnitNo);
						// Uses the same unit_no key as a grid tap, plus last_page_no so
						// WordListActivity can resume inside the unit.
						intent.putExtra("last_page_no", lastPageNo);
						intent.setClass(UnitActivity.this, WordListActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	}
	private void showConfirmExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.question);
		builder.setMessage(R.string.msg_confirm_quit);
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// After finish the process is killed, ending the whole app rather than
						// only this screen.
						finish();
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * saveSettings and AdsMogoLayout.clear run even when the database never opened.
	 */
	@Override
	protected void onDestroy() {
		// save the settings for this program
		saveSettings();

		// release the resources used by AdsMogoLayout.
		AdsMogoLayout.clear();
        
        // daoAdapter is null if onCreate stopped before it was assigned or the database failed to open.
        if(daoAdapter != null){
        	daoAdapter.CloseDb();
        }
		super.onDestroy();
	}

	/**
	 * Returns the count from the latest onCreate that reached the database, or what setUnitCount
	 * last stored, and 0 before either happens.
	 */
	public static int getUnitCount() {
		return unitCount;
	}

	public static void setUnitCount(int unitCount) {
		UnitActivity.unitCount = unitCount;
	}

	public static int getLastUnitCount() {
		return lastUnitCount;
	}

	public static void setLastUnitCount(int lastUnitCount) {
		UnitActivity.lastUnitCount = lastUnitCount;
	}
}
