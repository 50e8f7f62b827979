package com.soldaren.ui.makering;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.collect.UserRingListMgr;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.utils.ListScreenActivity;
import com.soldaren.util.RingAudioProcessor;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.widget.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cuts a ring out of the mp3 in "musicpath" ("step" song_edit) and adds it to the user's works.
 * Without a file it opens the local music list, whose rows lead back here with one.
 */
public class MakeRingActivity extends ListScreenActivity {
    private static final int SCALE = 1000;

    private final RingAudioProcessor processor = RingAudioProcessor.getInstance();
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private EditText nameEdit;
    private Button saveButton;
    private String savePath;
    private String ringName;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RingAudioProcessor.MSG_DECODE_DONE:
                    saveButton.setEnabled(true);
                    showRange();
                    break;
                case RingAudioProcessor.MSG_DECODE_FAILED:
                    ToastUtil.show(getString(R.string.screen_make_ring_decode_failed));
                    break;
                case RingAudioProcessor.MSG_SAVE_SUCCESS:
                    addToWorks();
                    break;
                case RingAudioProcessor.MSG_ERROR:
                    saveButton.setEnabled(true);
                    ToastUtil.show(msg.obj != null ? msg.obj.toString() : getString(R.string.record_save_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String musicPath = getIntent().getStringExtra("musicpath");
        if (TextUtils.isEmpty(musicPath)) {
            startActivity(new Intent(this, LocalMusicActivity.class));
            finish();
            return;
        }
        setScreenTitle(getString(R.string.screen_make_ring));

        String fileName = new File(musicPath).getName();
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView source = new TextView(this);
        source.setText(fileName);
        body.addView(source);
        rangeText = new TextView(this);
        body.addView(rangeText);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end never goes before the start.
                if (endBar.getProgress() < startBar.getProgress()) {
                    if (seekBar == startBar) {
                        endBar.setProgress(progress);
                    } else {
                        startBar.setProgress(progress);
                    }
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar = new SeekBar(this);
        startBar.setMax(SCALE);
        body.addView(startBar);
        endBar = new SeekBar(this);
        endBar.setMax(SCALE);
        endBar.setProgress(SCALE);
        body.addView(endBar);
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        nameEdit = new EditText(this);
        int dot = fileName.lastIndexOf('.');
        nameEdit.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        body.addView(nameEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveButton = new Button(this);
        saveButton.setText(R.string.screen_make_ring_save);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        body.addView(saveButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.screen_container)).addView(body);

        processor.parseLocalFile(musicPath, handler);
    }

    private void showRange() {
        int duration = processor.getDuration();
        rangeText.setText(getString(R.string.screen_make_ring_range,
                duration * startBar.getProgress() / SCALE / 1000, duration * endBar.getProgress() / SCALE / 1000));
    }

    private void save() {
        ringName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ringName) || endBar.getProgress() <= startBar.getProgress()) {
            return;
        }
        saveButton.setEnabled(false);
        processor.setStartPosition(startBar.getProgress() / (float) SCALE);
        processor.setEndPosition(endBar.getProgress() / (float) SCALE);
        savePath = StoragePaths.getDirPath(StoragePaths.DIR_RECORDINGS) + ringName + ".mp3";
        new File(savePath).getParentFile().mkdirs();
        processor.saveAs(savePath, handler);
    }

    private void addToWorks() {
        MakeRingData ring = new MakeRingData();
        ring.name = ringName;
        ring.localPath = savePath;
        ring.duration = processor.getSelectedDuration() / 1000;
        ring.makeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        ModMgr.getUserListMgr().addRing(ring, UserRingListMgr.MAKE_LIST);
        ToastUtil.show(getString(R.string.screen_make_ring_saved));
        finish();
    }
}
