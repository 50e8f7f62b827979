/*
 * Collects lyric, artist and song name in a form dialog. The positive button checks the three
 * fields in that order and shows a toast naming the first empty one. When all are filled, it shows
 * a progress dialog and posts a task through ThreadUtils that dismisses the dialog and shows a
 * success toast. The progress dialog lives in one field that showProgress creates lazily and
 * hideProgress clears, so the two calls pair up.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.base.bean.CommentData;
import com.soldaren.incallhh.R;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.ToastUtil;

public class LyricUploadDialog extends Dialog {
    private static final String TAG = "UploadLyricDialog";
    /**
     * Null means no progress dialog is on screen; showProgress and hideProgress keep this true.
     */
    private ProgressDialog progressDialog = null;
    private Context context;

    private EditText lyricEdit;
    private EditText artistEdit;
    private EditText songNameEdit;

    private CommentData comment;

    public LyricUploadDialog(Context context, CommentData comment) {
        super(context);
        this.context = context;
        this.comment = comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_lyric);
        lyricEdit = (EditText) findViewById(R.id.et_lyric);
        artistEdit = (EditText) findViewById(R.id.et_artist);
        songNameEdit = (EditText) findViewById(R.id.et_song_name);

        findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lyric = lyricEdit.getText().toString();
                String artistStr = artistEdit.getText().toString();
                String songNameStr = songNameEdit.getText().toString();

                // Only the first missing field is reported: with lyric and artist both empty, only
                // the lyric prompt appears, and a second tap then reports the artist.
                if (StringUtils.isEmpty(lyric)) {
                    ToastUtil.showToast("请填写歌词");
                } else if (StringUtils.isEmpty(artistStr)) {
                    ToastUtil.showToast("请填写歌手");
                } else if (StringUtils.isEmpty(songNameStr)) {
                    ToastUtil.showToast("请填写歌名");
                } else {
                    // The progress dialog is shown before the task is posted, so the hideProgress
                    // inside the task always finds it to dismiss.
                    showWaiting();
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            ToastUtil.showToast("提交成功");
                        }
                    });
                }
            }
        });

        findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    void showWaiting() {
        showProgress("请稍候...");
    }

    void showProgress(String string) {
        // A second call while one is showing keeps the first dialog and its message:
        // showProgress("a") followed by showProgress("b") still shows "a".
        if (progressDialog == null) {
            // Built on the context given to the constructor, so it appears over that context
            // rather than being owned by this dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(string);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    void hideProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            // Reset so the next showProgress builds a fresh dialog instead of reusing a dismissed
            // one.
            progressDialog = null;
        }
    }

    public void display() {
        show();
    }
}
