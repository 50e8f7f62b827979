/*
 * Builds a checklist of permission fixes and lets the user open the matching settings screen for
 * each one. The list holds the rules from OpenRuleManager.getSupportedRules(), plus a
 * default-dialer step of type 101 when PermissionUtils.hasDialerChangeActivity is true. For each
 * row, PermissionChecker2 decides whether to show a disabled fixed label or a fix button. The fix
 * button starts a settings intent for a result, using the step type as the request code, and opens
 * GuideActivity on top of it. onActivityResult then either asks the user whether auto-start or
 * lock-screen display was enabled and stores the answer, or simply rebinds the list so every row
 * is checked again.
 */
package com.soldaren.ui.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.dalvevik.accessibility.rules.OpenRuleManager;
import com.dalvevik.accessibility.rules.RuleRepository;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.ui.guide.GuideActivity;
import com.dalvevik.accessibility.utils.PermissionChecker2;
import com.dalvevik.accessibility.utils.prefs.PrefsHelper;
import com.soldaren.incallhh.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionFixActivity extends BaseActivity {
    /**
     * Passed as the request code for the default-dialer and background-popup requests. Its value 1
     * is neither 3 nor 32, so those results reach the plain refresh branch of onActivityResult.
     */
    private final int typeOverlay = 1;
    private final int typeReadCall = 2;
    public static final int FIX_OVERLAY = 1; // 修复悬浮窗
    public static final int FIX_READ_CALL = 2; // 修复读取来电通知
    /**
     * Compared with the request code in onActivityResult, because fix intents are started with the
     * step type as the request code. It is also the result code returned when the user taps the
     * allow text.
     */
    public static final int FIX_AUTO_START = 3; // 修复手机开机自启动

    public static final String FROM_VIDEO_PLAY = "from_video_play";
    public static final String FROM_MINE = "from_mine";
    public static final String EXTRA_FROM = "from";//打开修复界面的来源
    /**
     * Read once in onCreate. It is null when the caller set no extra, and then the screen behaves
     * like the non-video entry: no allow text and no checkbox.
     */
    private String from;

    /**
     * Supported rules in their given order, then the optional dialer step. The list index is both
     * the shown serial number minus one and the adapter position that click handlers use to find a
     * step's type.
     */
    private List<TaskStep> items;
    private RecyclerView recyclerView;
    private CheckBox tipCheckBox;
    private PermissionAdapter adapter;
    private TextView allowText;

    /**
     * Started for a result so the caller can see FIX_AUTO_START when the user taps the allow text.
     */
    public static void startFromVideoPlay(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PermissionFixActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_VIDEO_PLAY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromMine(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PermissionFixActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_MINE);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);
        // The navigation bar color API needs Lollipop (API 21). Older devices only get the status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.duoshow_colorPrimary));
        }

        setContentView(R.layout.activity_permission_fix);
        // A null rule list still leaves an empty, non-null items, so getItemCount never meets
        // null.
        List<TaskStep> rules = OpenRuleManager.getInstance().getSupportedRules();
        items = new ArrayList<>();
        if (rules != null)
            items.addAll(rules);

        if (PermissionUtils.hasDialerChangeActivity(this)) {
            // 修复默认拨号
            TaskStep fixDialer = new TaskStep();
            // 101 is outside the rule types handled by the title switch. The row therefore shows
            // this title, and bindItem and the click handler special-case 101.
            fixDialer.setType(101);
            fixDialer.setTitle("替换默认通话应用");
            items.add(fixDialer);
        }

        // Must be read before initViews, which chooses the video-play layout from it.
        from = getIntent().getStringExtra(EXTRA_FROM);
        initViews();
    }

    private boolean isFromVideoPlay() {
        return (!TextUtils.isEmpty(from)) && from.equals(FROM_VIDEO_PLAY);
    }

    private void initViews() {
        findViewById(R.id.permission_fix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionFixActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.permission_list);
        tipCheckBox = (CheckBox) findViewById(R.id.permission_fix_tip);
        allowText = (TextView) findViewById(R.id.permission_allow);

        adapter = new PermissionAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the video-play entry shows the allow text, the tip checkbox and the replaced title.
        if (isFromVideoPlay()) {
            allowText.setVisibility(View.VISIBLE);
            tipCheckBox.setVisibility(View.VISIBLE);
            allowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(FIX_AUTO_START);
                    finish();
                }
            });
            tipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores every toggle immediately, so leaving the screen any other way still
                    // keeps the last state.
                    PermissionManager.getInstance().setFixTipShown(isChecked);
                }
            });
            TextView title = (TextView) findViewById(R.id.permission_fix_title);
            title.setText("设置来电秀");
        } else {
            allowText.setVisibility(View.GONE);
            tipCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code equals the type of the step that was tapped, so 3 means auto-start and
        // 32 means lock-screen display. On Vivo and MIUI the method returns with no dialog and no
        // list refresh.
        if (requestCode == FIX_AUTO_START || requestCode == 32) {//32 为锁屏显示
            // 从权限设置返回后，询问是否已经成功打开
            if (RomUtil.isVivo() || RomUtil.isMiui()) {
                return;
            }
            String permissionName = "自启动";
            if (requestCode == 32) {
                permissionName = "锁屏显示";
            }

            // The user's answer is stored as a boolean. For auto-start it goes to both PrefsUtils
            // and PrefsHelper under "permission_auto_start". For lock-screen display it goes only
            // to PrefsHelper under "screen_lock_display".
            new AlertDialog.Builder(this).setMessage("是否已经成功开启了【" + permissionName + "】权限？")
                    .setNegativeButton("还没打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 保存为没有开启
                            if (requestCode == FIX_AUTO_START) {
                                PrefsUtils.putBoolean(PermissionFixActivity.this, "permission_auto_start", false);
                                PrefsHelper.getInstance(getApplicationContext()).putBoolean("permission_auto_start", false);
                            } else {
                                PrefsHelper.getInstance(getApplicationContext()).putBoolean("screen_lock_display", false);
                            }
                            dialog.cancel();
                        }
                    }).setPositiveButton("已经打开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 保存开启状态.
                    if (requestCode == FIX_AUTO_START) {
                        PrefsUtils.putBoolean(PermissionFixActivity.this, "permission_auto_start", true);
                        PrefsHelper.getInstance(getApplicationContext()).putBoolean("permission_auto_start", true);
                    } else {
                        PrefsHelper.getInstance(getApplicationContext()).putBoolean("screen_lock_display", true);
                    }
                    dialog.cancel();
                    // Only the positive answer rebinds the rows. The negative answer leaves the
                    // list as it was shown.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }).create().show();
        } else {
            // Any other request code, including 1 from the dialer and popup requests, rebinds
            // every row so PermissionChecker2 runs again.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Raw adapter over the activity's items, so onBindViewHolder casts each holder to
     * PermissionViewHolder.
     */
    private class PermissionAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PermissionViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public PermissionViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_tip, parent, false);
            return new PermissionViewHolder(view);
        }

        /**
         * The position argument is ignored; bindItem reads getAdapterPosition itself.
         */
        public void bindHolder(PermissionViewHolder holder, int position) {
            holder.bindItem();
        }

        class PermissionViewHolder extends RecyclerView.ViewHolder {
            private TextView setButton;
            private TextView serialText;
            private TextView nameText;
            private TextView descriptionText;

            public PermissionViewHolder(View view) {
                super(view);
                setButton = (TextView) view.findViewById(R.id.permission_set);
                serialText = (TextView) view.findViewById(R.id.permission_ser);
                nameText = (TextView) view.findViewById(R.id.permission_name);
                descriptionText = (TextView) view.findViewById(R.id.permission_description);
            }

            public void bindItem() {
                int position = getAdapterPosition();
                // getAdapterPosition returns -1 (NO_POSITION) while the holder is not bound to a
                // current item. That case, and any index past the list, leave the row unchanged.
                if (position < 0 || position >= items.size()) {
                    return;
                }

                TaskStep step = items.get(position);
                int type = step.getType();
                String title;
                // Types 1, 2, 3, 31 and 32 get fixed titles. Any other type, such as 101, falls
                // back to the step's own title.
                switch (type) {
                    case 1:
                        title = "展示来电视频";
                        break;
                    case 2:
                        title = "读取来电时的通知";
                        break;
                    case 3:
                        title = "保持来电秀正常启动";
                        break;
                    case 31:
                        title = "修改手机来电铃声";
                        break;
                    case 32:
                        title = "锁屏显示权限";
                        break;
                    default:
                        title = step.getTitle();
                }

                nameText.setText(title);
                // The serial is one-based: position 0 shows "1.".
                serialText.setText(position + 1 + ".");

                RuleRepository ruleRepository = RuleRepository.getInstance();
                if (ruleRepository != null) {
                    // The map is looked up by step type. The description is only set when a label
                    // exists for that type.
                    Map<Integer, String> labelToIdMap = ruleRepository.getIdToLabel();
                    if (labelToIdMap != null) {
                        String label = labelToIdMap.get(type);
                        if (label != null) {
                            descriptionText.setText(label);
                        }
                    }
                }

                // Runs after the label lookup, so the dialer step's fixed description replaces any
                // label.
                if (type == 101) {
                    descriptionText.setText("防止来电秀失效");
                }

                // 结果为 3 表示该项已修复
                if (PermissionChecker2.checkPermission(getApplicationContext(), type, 2) == 3) {
                    showFixed();
                } else {
                    showFixAction();
                }
            }

            /**
             * The view is disabled, so a click listener left from an earlier bind of this recycled
             * holder does not fire.
             */
            private void showFixed() {
                setButton.setEnabled(false);
                setButton.setText("已修复");
                setButton.setTextColor(Color.parseColor("#9a9a9a"));
            }

            private void showFixAction() {
                setButton.setEnabled(true);
                setButton.setText("去修复");
                setButton.setTextColor(Color.parseColor("#3bcc79"));
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // The position is read again at click time, because rows may have moved
                        // since binding.
                        int position = getAdapterPosition();
                        int type = items.get(position).getType();
                        if (type == 101) {
                            PermissionUtils.requestSelfAsDefaultDialer(PermissionFixActivity.this, typeOverlay);
                        } else if (type == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent intent2 = new Intent(PermissionFixActivity.this, GuideActivity.class);
                            intent2.putExtra("type", type);
                            // XOR with the flag that was just set clears it, so the settings
                            // screen opens without FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(intent.getFlags() ^ Intent.FLAG_ACTIVITY_NEW_TASK);
                            // If launching fails, for example because no activity handles the
                            // intent, the code falls back to the background-popup request with
                            // request code 1.
                            try {
                                PermissionFixActivity.this.startActivityForResult(intent, type);
                            } catch (Exception e) {
                                PermissionUtils.requestBackgroundPopupPermission(PermissionFixActivity.this, typeOverlay);
                            }
                            // GuideActivity is started right after the settings intent, on every
                            // path, so it opens above that screen.
                            GuideActivity.start(PermissionFixActivity.this, type);
                        } else {
                            // Here the rule manager supplies the intent for the type. A null
                            // intent goes straight to the background-popup fallback.
                            intent = OpenRuleManager.getInstance().getRuleIntent(type);
                            Intent intent2 = new Intent(PermissionFixActivity.this, GuideActivity.class);
                            intent2.putExtra("type", type);
                            if (intent != null) {
                                // XOR flips FLAG_ACTIVITY_NEW_TASK: an intent that carries it
                                // loses it, and one without it gains it.
                                intent.setFlags(intent.getFlags() ^ Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    PermissionFixActivity.this.startActivityForResult(intent, type);
                                } catch (Exception e) {
                                    PermissionUtils.requestBackgroundPopupPermission(PermissionFixActivity.this, typeOverlay);
                                }
                            } else {
                                PermissionUtils.requestBackgroundPopupPermission(PermissionFixActivity.this, typeOverlay);
                            }
                            GuideActivity.start(PermissionFixActivity.this, type);
                        }
                    }
                });
            }
        }
    }
}
