/*
 * Shows the search manager's hot keywords in a grid, each with a one-based rank, a trend arrow and
 * a new badge. A tapped keyword goes to the host activity, which must implement HotWordListener or
 * onAttach throws. The adapter keeps no copy of the data; every call reads
 * ModMgr.getSearchMgr().getHotKeywords() again. An EventCenter observer registered in onCreateView
 * and removed in onDestroyView refreshes the grid when hot-word data changes.
 */
package com.soldaren.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.core.ModMgr;
import com.soldaren.listener.FinishListener;
import com.soldaren.incallhh.R;
import com.soldaren.mod.search.HotKeywordData;

public class HotWordFrag extends Fragment {
	private static final String TAG = "HotWordFrag";
	private GridView gridView = null;
	private HotWordAdapter adapter = null;
	private HotWordListener listener;
	/**
	 * Uses adapter, which is assigned in onCreateView before this observer is registered, and the
	 * observer is removed again in onDestroyView.
	 */
	private FinishListener dataObserver = new FinishListener() {
		@Override
		public void onFinish() {
			adapter.notifyDataSetChanged();
		}
	};

	public HotWordFrag() {
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // The host is cast here so a wrong host fails at attach time, with the activity named
            // in the exception message.
            listener = (HotWordListener) activity;
        }
        catch (ClassCastException e)
        {
        	e.printStackTrace();
            throw new ClassCastException(activity.toString() + "must implements IHotKeyWordListener");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search_hotword, container, false);
		gridView = (GridView) root.findViewById(R.id.hotKeywordGrid);
		adapter = new HotWordAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the same list the adapter shows. A null entry is
				// ignored.
				HotKeywordData hotKeywordItem = ModMgr.getSearchMgr().getHotKeywords().get(position);
				if (hotKeywordItem == null)
					return;
				listener.onHotWordSelected(hotKeywordItem.mKeyword);
			}
		});

		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_SEARCH_HOT_WORD, dataObserver);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_SEARCH_HOT_WORD, dataObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	class HotWordAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public HotWordAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			// A null list counts as zero items, so getView, which does not check for null, is not
			// asked to draw anything.
			if (ModMgr.getSearchMgr().getHotKeywords() != null)
				return ModMgr.getSearchMgr().getHotKeywords().size();

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (ModMgr.getSearchMgr().getHotKeywords() != null)
				return ModMgr.getSearchMgr().getHotKeywords().get(position);

			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 如果view未被实例化过，缓存池中没有对应的缓存
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hot_keyword_item, parent, false);
			}

			HotKeywordData hotKeywordItem = ModMgr.getSearchMgr().getHotKeywords().get(position);

			TextView tv = (TextView) convertView.findViewById(R.id.hot_keyword_ranklist_item_sn);
			tv.setText(String.valueOf(position + 1));
			tv = (TextView) convertView.findViewById(R.id.hot_keyword_ranklist_item);
			tv.setText(hotKeywordItem.mKeyword);

			ImageView iv = (ImageView) convertView.findViewById(R.id.trend_icon);
			// The sign of mTrend picks the icon: 5 shows the up arrow, -2 the down arrow, and 0
			// removes the icon from the layout.
			if (hotKeywordItem.mTrend > 0) {
				iv.setImageResource(R.drawable.search_up);
				iv.setVisibility(View.VISIBLE);
			} else if (hotKeywordItem.mTrend < 0) {
				iv.setImageResource(R.drawable.search_down);
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}

			iv = (ImageView) convertView.findViewById(R.id.new_icon);
			// The new badge becomes INVISIBLE rather than GONE, so it keeps its space in the row.
			if (hotKeywordItem.mNew > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Implemented by the host activity and called with the tapped keyword.
	 */
	public interface HotWordListener {
		public void onHotWordSelected(String keyword);
	}
}
