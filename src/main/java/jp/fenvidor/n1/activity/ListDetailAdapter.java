/*
 * Binds word rows to a list view, and lets each row's icon add the word to favorites or remove it
 * through DaoAdapter. Each row's display data comes from a map in wordListData, while wordBeanList
 * holds the matching WordBean at the same index. Row count and item ids come from wordListData
 * alone. A list opened with unitNo -1 only removes favorites; any other list only adds them. After
 * a successful database update, both in-memory lists change and notifyDataSetChanged redraws the
 * rows, so the icons follow the stored state.
 */
package jp.fenvidor.n1.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.bean.WordBean;
import jp.fenvidor.n1.dao.DaoAdapter;

/**
 * 显示自定义列表项的Adapter
 *
 */
public class ListDetailAdapter extends BaseAdapter {
	
	private static final String TAG = "ListDetailAdapter";
	private LayoutInflater mInflater;//列表项布局文件。
	/**
	 * Needs one map per row, with an Integer under "id" and "isFavorite" and a String under
	 * "grammar"; the casts in getItemId and getView fail otherwise.
	 */
	private List<HashMap<String, Object>> wordListData;
	/**
	 * Must stay index-aligned with wordListData, because the click handler removes or updates the
	 * same position in both lists.
	 */
	private List<WordBean> wordBeanList;
	private Context context;
	private int unitNo;
	/**
	 * 自定义Adapter。
	 * @param context
	 * @param unitNo 单元号 如果是收藏的数据，那么就会显示删除单词的图标
	 * @param wordBeanList 单词数据
	 * @param wordListData
	 */
	public ListDetailAdapter(Context context, int unitNo, List<WordBean> wordBeanList, List wordListData) {
		this.context = context;
		this.unitNo = unitNo;
		this.wordBeanList = wordBeanList;
		this.wordListData =  wordListData;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return wordListData.size();
	}

	@Override
	public Object getItem(int position) {
		return wordListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A missing "id" fails when it is unboxed, and a value that is not an Integer fails the
		// cast.
		int id = (Integer) wordListData.get(position).get("id");		
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows take their ViewHolder from the tag and skip inflation and view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.word_list_item, null);
			holder.serialNo = (TextView) convertView.findViewById(R.id.serialNo);
			holder.word = (TextView) convertView.findViewById(R.id.grammar);
			holder.addFavoritesBtn = (ImageButton) convertView.findViewById(R.id.addFavoritesBtn);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.serialNo.setText(wordListData.get(position).get("id").toString());
		holder.word.setText((String)wordListData.get(position).get("grammar"));
		final int isFavorite = (Integer) wordListData.get(position).get("isFavorite");
		//显示加入到收藏夹或者从收藏夹移除的图标，unitNo为-1时是收藏夹列表
		if (unitNo == -1) {
			holder.addFavoritesBtn.setImageResource(R.drawable.favorite_remove);
		} else {
			if (isFavorite == 1) {//如果已经是
				holder.addFavoritesBtn.setImageResource(R.drawable.favorite);
			} else {
				holder.addFavoritesBtn.setImageResource(R.drawable.favorite_add);
			}		
		}
		
		//从收藏夹中移除或者添加到收藏夹，根据单词所处的列表来区分
		holder.addFavoritesBtn.setOnClickListener(new OnClickListener() {

			// The listener is set again on every bind, so the captured position and isFavorite
			// always belong to the row being shown.
			public void onClick(View v) {
				int id = (int) getItemId(position);//获取到单词的ID号，因为这个列表可能是unitNo =-1的收藏夹中列表
				//如果是从收藏夹列表移除。移除图标也属于从收藏夹列表移除。
				if (unitNo == -1) {
					boolean isOK = DaoAdapter.getInstance(context).updateFavorites(id, 0);
					if (isOK) {
						// Removing the same index from both lists keeps them aligned; with three
						// rows, removing position 1 moves the former position 2 up to 1 before the
						// redraw.
						wordListData.remove(position);
						wordBeanList.remove(position);
						notifyDataSetChanged();
						Toast.makeText(context, R.string.msg_remove_from_favorites, Toast.LENGTH_SHORT).show();
					}
				} else {//添加到收藏夹列表。与移除相对
					//不是已经添加状态
					if (isFavorite != 1) {
						boolean isOK = DaoAdapter.getInstance(context).updateFavorites(id, 1);
						if(isOK){
							Log.d(TAG,"成功加入收藏夹！");
							// Both the row's map and the word's bean, which goes on to the detail
							// screen, are marked.
							wordListData.get(position).put("isFavorite", 1);
							wordBeanList.get(position).setIsFavorite(1);
							// The redraw rebinds this row, which switches its icon to the favorite
							// one and gives its new listener the updated isFavorite value, so a
							// second tap only logs.
							notifyDataSetChanged();
							Toast.makeText(context, R.string.msg_add_to_favorites, Toast.LENGTH_SHORT).show();
						}
					}else{
						Log.d(TAG,"已经加入收藏夹了，无需再加入！");
					}
				}
			}
		});
		return convertView;
		
		
	}
	/**
	 * 当View复用的时候，这里的持有对象也会被复用。
	 *
	 */
	final class ViewHolder {
		public TextView serialNo;
		public TextView word;
		public ImageButton addFavoritesBtn;
	}

}
