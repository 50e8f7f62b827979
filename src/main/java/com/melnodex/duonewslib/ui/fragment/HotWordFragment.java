/*
 * Shows a two-column grid of words through WordAdapter and forwards each tapped word to the host
 * activity when that activity implements OnWordClickListener.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonewslib.AppResources;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.ui.news.WordAdapter;

public class HotWordFragment extends BaseFragment{

    private RecyclerView recyclerView;
    /**
     * Set in onAttach only when the context implements the interface and cleared in onDetach;
     * clicks while it is null are ignored.
     */
    private OnWordClickListener listener;

    @Override
    protected int getLayoutId() {
        return AppResources.layout.ddl_fragment_hot_word;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(AppResources.id.hot_word_list_view);
        // A span count of 2 puts two words on each row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new WordAdapter(getContext(), new WordAdapter.WordClickListener() {
            @Override
            public void onWordClick(String word) {
                if (listener != null) {
                    listener.onWordClick(word);
                }
            }
        }));
    }

    /**
     * Nothing to fetch: WordAdapter is built with only a context and the click callback.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWordClickListener) {
            listener = (OnWordClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
