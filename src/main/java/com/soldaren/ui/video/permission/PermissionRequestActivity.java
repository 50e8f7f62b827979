/*
 * Screen that lists the permission items from PermissionManager, each with a fix button, plus
 * help, preview, allow and close controls. It shares the manager's list directly, so refreshing
 * the manager and calling notifyDataSetChanged updates the rows. A fix button starts a request
 * with code 2 for the default dialer and code 1 for any other item. onActivityResult refreshes the
 * flags for either code, and for code 2 it may also show a notice dialog. The screen finishes with
 * result 2 for preview, or result 1 once all items are granted.
 */
package com.soldaren.ui.video.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ui.video.CallShowHelperActivity;
import com.soldaren.util.RomUtil;
import com.soldaren.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PermissionRequestActivity extends AppCompatActivity {

	private List<PermissionItem> permissions;

	private RecyclerView permissionList;
	private PermissionAdapter adapter;

	private TextView allowButton;
	private TextView helpButton;
	private TextView previewButton;
	public static final int RESULT_PREVIEW = 2;
	public static final int RESULT_GRANTED = 1;

	/**
	 * These values serve both as request codes for the permission screens started from the rows
	 * and as result codes returned to the caller.
	 */
	private final int previewCode = RESULT_PREVIEW;
	private final int grantedCode = RESULT_GRANTED;
	private View outContainer;
	private boolean showSetButton = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_request);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		permissions = PermissionManager.getInstance().getPermissions();
		// Resets the stored fix-tip flag each time this screen is created.
		PermissionManager.getInstance().setFixTipShown(false);
		initViews();
	}

	private void initViews() {
		permissionList = (RecyclerView) findViewById(R.id.permission_list);
		Intent data = getIntent();
		if(data!=null){
			// Defaults to true; when false, the button container is hidden, and dismissing the
			// notice dialog also closes the screen.
			showSetButton = data.getBooleanExtra("show_set_btn", true);
			findViewById(R.id.btn_container).setVisibility(showSetButton?View.VISIBLE:View.GONE);
		}
		TextView tip = (TextView) findViewById(R.id.permission_open_tip);
		// On that ROM the tip text is replaced with extra guidance on where to enable the
		// permissions.
		if(RomUtil.isVivo()){
			tip.setText("来电秀需要开启以下权限 (在权限管理界面找到示例应用，并开启对应权限)");
		}
		allowButton = (TextView) findViewById(R.id.permission_allow);
		helpButton = (TextView) findViewById(R.id.permission_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PermissionRequestActivity.this, CallShowHelperActivity.class));
				MobclickAgent.onEvent(PermissionRequestActivity.this, "call_show_help", "set_callshow");
			}
		});
		previewButton = (TextView) findViewById(R.id.permission_preview);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(previewCode);
				finish();
			}
		});
		allowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads only the stored flags, so the result reflects the last refresh, not the
				// current system state.
				if (PermissionManager.getInstance().areAllGranted()) {
					setResult(grantedCode);
					PermissionRequestActivity.this.finish();
				} else {
					ToastUtil.show("请开启以上权限");
				}
			}
		});
		outContainer = findViewById(R.id.out_container);
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the outer layout closes the screen too.
		findViewById(R.id.permission_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new PermissionAdapter();
		permissionList.setLayoutManager(new LinearLayoutManager(this));
		permissionList.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// Uses the same fade animation on exit as on entry.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 comes from the default dialer request: the rows are refreshed first, then the
		// notice dialog may follow.
		if (requestCode == previewCode) {
			PermissionManager.getInstance().refreshAll();
			adapter.notifyDataSetChanged();
			showCallShowDialog();
		} else if (requestCode == grantedCode) {
			PermissionManager.getInstance().refreshAll();
			adapter.notifyDataSetChanged();
		}
	}

	private void showCallShowDialog() {
		// The dialog is shown only when this app is now the default dialer; otherwise nothing more
		// happens.
		final boolean isDialer = PermissionUtils.isDefaultDialer(this);
		if (isDialer) {
			android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.MelnoDexDialog).setMessage("您可以在‘我的 - 设置’中关闭来电秀功能哦")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!showSetButton){
						finish();
					}
				}
			});
			dialog.show();
		}
	}

	private class PermissionAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((PermissionViewHolder) holder, position);
		}

		public PermissionViewHolder createItemView(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_tip, parent,
					false);
			return new PermissionViewHolder(itemView);
		}

		public void bindItem(PermissionViewHolder holder, int position) {
			holder.bind();
		}

		@Override
		public int getItemCount() {
			// The row count follows the shared list held by the manager.
			return permissions.size();
		}

		class PermissionViewHolder extends RecyclerView.ViewHolder {

			private TextView serialLabel;
			private TextView nameText;
			private TextView descriptionText;
			private TextView setButton;

			public PermissionViewHolder(View itemView) {
				super(itemView);
				setButton = (TextView) itemView.findViewById(R.id.permission_set);
				serialLabel = (TextView) itemView.findViewById(R.id.permission_ser);
				nameText = (TextView) itemView.findViewById(R.id.permission_name);
				descriptionText = (TextView) itemView.findViewById(R.id.permission_description);
			}

			public void bind() {
				// Uses the holder's current adapter position; a position outside the list leaves
				// the row unchanged.
				int position = getAdapterPosition();
				if (position < 0 || position >= permissions.size()) {
					return;
				}
				PermissionItem item = permissions.get(position);
				nameText.setText(PermissionItems.getPermissionTitle(item.getKey()));
				// The serial label is one-based, e.g. position 0 shows "1.".
				serialLabel.setText((position + 1) + ".");
				descriptionText.setText(item.getDescription());
				// On blacklisted devices only the default call app row can show as fixed; every
				// other row keeps its fix button whatever its flag.
				if (!PermissionManager.getInstance().isInBlackList()) {
					if (item.isGranted()) {
						showFixed();
					} else {
						showFixAction();
					}
				} else {
					if ("default_call_app".equalsIgnoreCase(item.getKey())) {
						if (item.isGranted()) {
							showFixed();
						} else {
							showFixAction();
						}
					} else {
						showFixAction();
					}
				}
			}

			private void showFixed() {
				// Disabled, so tapping a fixed row starts no request.
				setButton.setEnabled(false);
				setButton.setText("已修复");
				setButton.setTextColor(Color.parseColor("#9a9a9a"));
			}


			private void showFixAction() {
				setButton.setEnabled(true);
				setButton.setText("去修复");
				setButton.setTextColor(Color.parseColor("#3bcc79"));
				// The listener is attached only here; a row that later shows as fixed is disabled,
				// so this listener cannot fire on it.
				setButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = PermissionViewHolder.this.getAdapterPosition();
						PermissionItem item = permissions.get(position);
						// Exact, case-sensitive key match; the dialer request is allowed only once
						// every other item is granted.
						if ("default_call_app".equals(item.getKey())) {
							if (PermissionManager.getInstance().areRequiredGranted()) {
								PermissionUtils.requestSelfAsDefaultDialer(PermissionRequestActivity.this, previewCode);
							} else {
								ToastUtil.show("请先开启以上权限");
							}
						} else {
							// Every other key opens the same request screen with code 1.
							PermissionUtils.requestBackgroundPopupPermission(PermissionRequestActivity.this,
									grantedCode);
						}
					}
				});
			}
		}
	}
}
