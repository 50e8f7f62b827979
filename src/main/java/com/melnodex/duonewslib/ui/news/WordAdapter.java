package com.melnodex.duonewslib.ui.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.ad.AdProvider;
import com.melnodex.duonewslib.bean.HotWordBean;
import com.melnodex.duonewslib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the hot words the host's AdProvider supplies; a tap hands the word to the listener.
 */
public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordHolder> {

    public interface WordClickListener {
        void onWordClick(String word);
    }

    private final Context context;
    private final WordClickListener listener;
    private final List<String> words = new ArrayList<>();

    public WordAdapter(Context context, WordClickListener listener) {
        this.context = context;
        this.listener = listener;
        AdProvider provider = DuoNewsLib.getInstance().getAdProvider();
        List<HotWordBean> hotWords = provider != null ? provider.getHotWords() : null;
        if (hotWords != null) {
            for (HotWordBean bean : hotWords) {
                if (bean != null && bean.getKeyword() != null && bean.getKeyword().length() > 0) {
                    words.add(bean.getKeyword());
                }
            }
        }
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int padding = DensityUtil.dp2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new WordHolder(textView);
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        final String word = words.get(position);
        holder.textView.setText(word);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWordClick(word);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        WordHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
