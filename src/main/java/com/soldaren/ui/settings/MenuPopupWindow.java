/*
 * Shows a focusable popup menu over the ringtone activity, with entries that depend on the install
 * channel and on the user's VIP state. At construction it builds matching arrays of icon and text
 * resource ids and feeds them to a ListView through MenuAdapter. A tap on a row is dispatched by
 * the icon id at that position. Depending on the row, it opens an activity, confirms a cache wipe,
 * toggles continuous play or opens a store page, and the popup then dismisses itself. Labels are
 * fixed when the window is built, so only a new instance shows a changed continuous-play state.
 */
package com.soldaren.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.cailing.CuccMemInfoActivity;
import com.soldaren.util.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 菜单的PopupWindow
 */
public class MenuPopupWindow extends PopupWindow {
    /**
     * Picks the icon set from two tests: whether PhoneUtil.getChannel() contains "xiaomi", and
     * whether the user is VIP with vip type 3. The "xiaomi" channels drop the praise entry, and
     * only the VIP case adds the menu_cailing entry, giving 4 to 6 rows; for example, a non-VIP
     * user on another channel gets 5. The order here must match getMenuTexts entry for entry,
     * because both arrays are read at the same position.
     */
    private int[] getMenuIcons() {
        boolean isXiaomi = PhoneUtil.getChannel().contains("xiaomi");
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

        if (isXiaomi) {
            if (userInfo.isVip() && (userInfo.getVipType() == 3)) {
                return new int[]{
                        R.drawable.icon_menu_feedback,
                        R.drawable.icon_menu_clearcache,
                        R.drawable.icon_menu_aboutinfo,
                        R.drawable.menu_cailing,
                        R.drawable.icon_menu_continuous_play
                };
            } else {
                return new int[]{
                        R.drawable.icon_menu_feedback,
                        R.drawable.icon_menu_clearcache,
                        R.drawable.icon_menu_aboutinfo,
                        R.drawable.icon_menu_continuous_play
                };
            }
        } else {
            if (userInfo.isVip() && userInfo.getVipType() == 3) {
                return new int[]{
                        R.drawable.icon_menu_praise,
                        R.drawable.icon_menu_feedback,
                        R.drawable.icon_menu_clearcache,
                        R.drawable.icon_menu_aboutinfo,
                        R.drawable.menu_cailing,
                        R.drawable.icon_menu_continuous_play
                };
            } else {
                return new int[]{
                        R.drawable.icon_menu_praise,
                        R.drawable.icon_menu_feedback,
                        R.drawable.icon_menu_clearcache,
                        R.drawable.icon_menu_aboutinfo,
                        R.drawable.icon_menu_continuous_play
                };
            }
        }
    }

    /**
     * Mirrors getMenuIcons branch for branch, so each text sits at the same index as its icon. The
     * last entry is chosen from the current continuous-play flag: enabled gives the close label
     * and disabled gives the open label.
     */
    private int[] getMenuTexts() {
        boolean isXiaomi = PhoneUtil.getChannel().contains("xiaomi");
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

        if (isXiaomi) {
            if (userInfo.isVip() && (userInfo.getVipType() == 3)) {
                return new int[]{
                        R.string.menu_feedback,
                        R.string.menu_clean_cache,
                        R.string.menu_about,
                        R.string.menu_cailing,
                        PhoneUtil.isContinuousPlayEnabled() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play
                };
            } else {
                return new int[]{
                        R.string.menu_feedback,
                        R.string.menu_clean_cache,
                        R.string.menu_about,
                        PhoneUtil.isContinuousPlayEnabled() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play
                };
            }
        } else {
            if (userInfo.isVip() && userInfo.getVipType() == 3) {
                return new int[]{
                        R.string.menu_praise,
                        R.string.menu_feedback,
                        R.string.menu_clean_cache,
                        R.string.menu_about,
                        R.string.menu_cailing,
                        PhoneUtil.isContinuousPlayEnabled() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play
                };
            } else {
                return new int[]{
                        R.string.menu_praise,
                        R.string.menu_feedback,
                        R.string.menu_clean_cache,
                        R.string.menu_about,
                        PhoneUtil.isContinuousPlayEnabled() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play
                };
            }
        }
    }

    private RingToneMelnodexActivity activity;
    private View menuView;
    private ListView menuList;
    /**
     * Runs parallel to menuTexts, and its resource ids double as the keys the click listener
     * switches on.
     */
    private int[] menuIcons;
    private int[] menuTexts;
    private boolean animated;

    public MenuPopupWindow(RingToneMelnodexActivity activity, boolean animated) {
        super(activity);

        this.activity = activity;
        // Inflated with no parent because the view becomes the popup's content rather than part of
        // the activity's view tree.
        this.menuView = ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu, null);
        this.menuList = menuView.findViewById(R.id.menu_list);

        // Both arrays must be filled before the adapter is attached, because MenuAdapter reads
        // their length and entries.
        this.menuIcons = getMenuIcons();
        this.menuTexts = getMenuTexts();

        this.menuList.setAdapter(new MenuAdapter());
        this.menuList.setItemsCanFocus(false);
        this.menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.menuList.setOnItemClickListener(itemClickListener);

        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable makes the popup, not the activity beneath it, receive input while it is shown.
        this.setFocusable(true);

        if (animated) {
            this.setAnimationStyle(R.style.menuPopupStyle);
        }

        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Treats a finger lift above the top edge of menu_layout as a tap outside the list and
        // closes the popup. For example, with the layout top at 300 px, lifting at y=120 dismisses
        // and lifting at y=450 does not. Every touch event is consumed by returning true.
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = menuView.findViewById(R.id.menu_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Reads the old flag, stores its inverse, then reports based on the old value. If play was on,
     * it is now off, so the close message and the DISABLE event are sent.
     */
    private void toggleContinuousPlay() {
        boolean isContinuousPlay = PhoneUtil.isContinuousPlayEnabled();
        PhoneUtil.setContinuousPlayEnabled(!isContinuousPlay);

        int msgId = isContinuousPlay ? R.string.continus_play_close : R.string.continus_play_open;
        Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show();
        MobclickAgent.onEvent(activity, isContinuousPlay ?
                "CONTINUOUS_PLAY_DISABLE" : "CONTINUOUS_PLAY_ENABLE");
    }

    private void showAbout() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a position past the icon array, so a stray index cannot throw.
            if (position >= menuIcons.length) {
                return;
            }

            // Dispatch is by icon resource id rather than by position, because the same action
            // sits at different positions across channel and VIP variants. For example, feedback
            // is row 0 on the "xiaomi" channels and row 1 elsewhere.
            switch (menuIcons[position]) {
                case R.drawable.icon_menu_aboutinfo:
                    showAbout();
                    break;

                case R.drawable.icon_menu_feedback:
                    Intent intent2 = new Intent(RingDDApp.getContext(), UserFeedbackActivity.class);
                    activity.startActivity(intent2);
                    break;

                case R.drawable.icon_menu_clearcache:
                    // The popup dismisses right after this dialog is shown, and the cache is
                    // cleaned only if the user confirms with OK.
                    new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.hint))
                            .setMessage(R.string.clean_cache_confirm)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.cleanCache();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;

                case R.drawable.menu_cailing:
                    Intent intent1 = new Intent(activity, CuccMemInfoActivity.class);
                    activity.startActivity(intent1);
                    break;

                case R.drawable.icon_menu_continuous_play:
                    toggleContinuousPlay();
                    break;

                case R.drawable.icon_menu_praise:
                    // startActivity throws when no installed app handles the market URI, so the
                    // failure is caught and shown as a toast instead of crashing.
                    try {
                        activity.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + "com.soldaren.ringtone")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity,
                                R.string.not_found_store, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            // Each row closes the popup once its action has been started, including the cache row
            // whose confirmation dialog stays open.
            dismiss();
        }
    };

    /**
     * Presents the two arrays as rows. The item and id are just the position, and clicks are
     * resolved through menuIcons rather than through getItem.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates only otherwise. Icon
            // and text are set every time, so recycled rows never keep stale content.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.menu_item,
                        parent, false);
            }

            ImageView logo = convertView.findViewById(R.id.menu_logos);
            TextView text = (TextView) convertView.findViewById(R.id.menu_item_text);
            logo.setImageResource(menuIcons[position]);
            text.setText(menuTexts[position]);
            return convertView;
        }
    }
}
