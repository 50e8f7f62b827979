/*
 * Confirms that a ring-back tone was set, naming it when a name is given, and reports closing
 * through CancelListener. Both buttons call cancel() rather than dismiss(), so they fire the same
 * OnCancelListener as the back key, and each of these paths ends in onCancelled.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.incallhh.R;

public class SetCailingSuccessDialog extends Dialog{
	private String cailingName;
	private CancelListener listener;

	public SetCailingSuccessDialog(Context context, String cailingName, CancelListener listener) {
		super(context, R.style.MelnoDexDialog);
		this.listener = listener;
		this.cailingName = cailingName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_cailing_set_success);

		TextView tvCailingName = (TextView) findViewById(R.id.set_cailing_name);
		// A null name hides the name view instead of showing empty text.
		if (cailingName != null) {
			tvCailingName.setText(cailingName);
		} else {
			tvCailingName.setVisibility(View.GONE);
		}

		findViewById(R.id.set_cailing_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		findViewById(R.id.set_cailing_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancelled();
				}
			}
		});
	}

	public interface CancelListener {
		void onCancelled();
	}
}
