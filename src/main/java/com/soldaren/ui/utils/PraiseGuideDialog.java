/*
 * Asks the user to rate the app. The ok button opens the store details page, and both buttons then
 * close the dialog.
 */
package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soldaren.incallhh.R;
import com.soldaren.util.widget.ToastUtil;

/**
 * 引导用户给个好评。
 */

public class PraiseGuideDialog extends Dialog implements View.OnClickListener{

    public PraiseGuideDialog(Context context) {
        super(context, R.style.MelnoDexDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_praise_guide);

        findViewById(R.id.refuse).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

		// Touches outside the dialog do not close it. Cancelable is left unchanged, so the back
		// key still cancels it.
		setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            openMarketPage();
        }
        // Runs for either button, so the dialog closes whether or not the store opened.
        cancel();

    }

    private void openMarketPage() {
        try {
            Uri uri = Uri.parse("market://details?id=com.example.ringapp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(R.string.not_found_store);
        }
    }
}
