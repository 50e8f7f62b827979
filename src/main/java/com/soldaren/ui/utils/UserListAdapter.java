/*
 * Adapts a UserList of user records into rows with an avatar, a name, an optional intro and a
 * follow toggle, plus the same loading and failure placeholder rows. The toggle's label both shows
 * and decides the next action. It is computed at bind time from the list type, whether setUid
 * named the signed-in user, and the signed-in user's followings. The follow and unfollow HTTP
 * callbacks flip it and update the followings held by the user-info manager. One requesting flag
 * shared by all rows allows one follow request in flight at a time.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.list.UserList;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ScreenUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtil;

public class UserListAdapter extends BaseListAdapter {
	
	private Context context;
	private Handler handler;
    private UserList list;
    private UserList.UserListType listType;
    private String uid;
    private boolean isSelf;
    /**
     * Adapter-wide, not per row: set when a follow or unfollow request starts and cleared in its
     * callbacks.
     */
    private boolean requesting;
    private static final String TAG = "UserListAdapter";
    
	public UserListAdapter(Context context) {
		super();
		this.context = context;
        handler = new Handler();
    }

    /**
     * isSelf is true only when uid is non-null and equals the signed-in uid, so a null uid counts
     * as another user. Call this before rows bind, since getView reads isSelf.
     */
    public void setUid(String uid) {
        this.uid = uid;
        boolean self = false;
        if (uid != null) {
            if (uid.equals(ModMgr.getUserInfoMgr().getUid())) {
                self = true;
            }
        }
        isSelf = self;
    }

    @Override
	public void setData(DDList list) {
        this.list = (UserList)list;
        // The list type is read once here and cached for every later bind.
        listType = this.list.getType();
    }

    @Override
	public int getCount() {
		if (list != null)
			return listState == ListState.LIST_CONTENT ? list.size() : 1;
		return 0;
    }

    @Override
	public Object getItem(int arg0) {
		if (list != null)
			return list.get(arg0);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		int itemType = getItemViewType(arg0);
		switch (itemType) {
			case 0: {
				if (arg1 == null) {
					arg1 = LayoutInflater.from(context).inflate(
                            R.layout.listitem_fans_follow, arg2, false);
				}
                ImageView iconImage = (ImageView) ViewFinder.findView(arg1, R.id.user_head);
                TextView name = (TextView) ViewFinder.findView(arg1, R.id.user_name);
                TextView des = (TextView) ViewFinder.findView(arg1, R.id.user_des);
                Button followbtn = (Button) ViewFinder.findView(arg1, R.id.btn_follow);

                UserData data = (UserData)list.get(arg0);

                ImageLoader.getInstance().displayImage(data.headUrl, iconImage,
                        ImageOptions.getInstance().getUserHeadOptions());
                name.setText(data.userName);
                des.setText(data.intro);
                  
                // An empty intro hides the description view, so rows without an intro lose that
                // line.
                if (StringUtils.isEmpty(data.intro)){
                	des.setVisibility(View.GONE);
                } else {
                	des.setVisibility(View.VISIBLE);
                }
                
                // Captured in a final local so the click callbacks act on the user shown at this
                // bind.
                final String pos = data.uid;
				
				if (listType == UserList.UserListType.fans){
					// The followings value is treated as a "|"-separated string. Wrapping both
					// sides in "|" makes contains match whole ids only: followings "12|345"
					// becomes "|12|345|", which contains "|345|" but not "|34|".
					if (("|" + ModMgr.getUserInfoMgr().getFollowings() + "|").contains("|" + data.uid + "|")){
						followbtn.setText("取消关注");
					}else{
						followbtn.setText("关注");
					}
				}else{
					// In a list that is not a fans list and belongs to the signed-in user, every
					// row gets the unfollow label without checking followings.
					if (isSelf){
						followbtn.setText("取消关注");
					}else{
						if (("|" + ModMgr.getUserInfoMgr().getFollowings() + "|").contains("|" + data.uid + "|")){
							followbtn.setText("取消关注");
						}else{
							followbtn.setText("关注");
						}
					}
				}
				
				followbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The current label is the state: "关注" sends a follow request, and any
						// other label sends an unfollow request.
						String state = ((Button) v).getText().toString();

                        ModMgr.getUserInfoMgr().getUserInfo();

						// While a request is pending, taps on any row are ignored until a callback
						// clears the flag.
						if (requesting) return;

                        requesting = true;

						if ("关注".equals(state)) {
							// The target user's uid is sent as the tuid query parameter.
							HttpRequestUtil.requestAsync("follow", "&tuid=" + pos, new HttpRequestUtil.ResultCallback() {
								@Override
								public void onSuccess(String response) {
									HttpJsonRes httpJsonRes = null;
									try {
										Gson fJson=new Gson();
										httpJsonRes=fJson.fromJson(response,HttpJsonRes.class);
										String result = httpJsonRes.getResult();
										// Only a result of "success" relabels the button and
										// records the following; otherwise the server's message is
										// shown as a toast.
										if(result.equals("success")){
											((Button) v).setText("取消关注");
											ToastUtil.showToast("关注成功");
                                            ModMgr.getUserInfoMgr().addFollowing(pos);
										}
										else{
											String message = httpJsonRes.getMsg();	
											ToastUtil.showToast(message);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									}
                                    // The flag is cleared after the try block, so a
                                    // JsonSyntaxException still releases it.
                                    requesting = false;
								}

								@Override
								public void onError(String errString, String errReason) {
									ToastUtil.showToast("关注失败");
                                    requesting = false;
								}
							});

						} else {
							HttpRequestUtil.requestAsync("unfollow", "&tuid=" + pos, new HttpRequestUtil.ResultCallback() {
								@Override
								public void onSuccess(String response) {
									((Button) v).setText("关注");
									ToastUtil.showToast("取消关注成功");
                                    requesting = false;
                                    // Keeps the followings used by the membership check above in
                                    // step, so later binds show the new label.
                                    ModMgr.getUserInfoMgr().removeFollowing(pos);
								}

								@Override
								public void onError(String errString, String errReason) {
									ToastUtil.showToast("取消失败");
                                    requesting = false;
								}
							});
						}
					}
				});
				
				break;
			}
			// The loading and failure rows work as in SessionListAdapter: fresh inflation, square
			// sizing, a posted animation start and retry on tap.
			case 1: {
				arg1 = LayoutInflater.from(context).inflate(R.layout.list_loading, arg2, false);
				if (ScreenUtils.getWidth() > 0) {
					AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
					layoutParams.width = ScreenUtils.getWidth();
					layoutParams.height = ScreenUtils.getWidth();
					arg1.setLayoutParams(layoutParams);
				}
				ImageView imageView = (ImageView) arg1.findViewById(R.id.loading);
				final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
				break;
			}
			case 2: {
				arg1 = LayoutInflater.from(context).inflate(R.layout.list_failed, arg2, false);
				if (ScreenUtils.getWidth() > 0) {
					AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) arg1.getLayoutParams();
					layoutParams.width = ScreenUtils.getWidth();
					layoutParams.height = ScreenUtils.getWidth();
					arg1.setLayoutParams(layoutParams);
				}
				arg1.findViewById(R.id.network_fail_layout)
						.setOnClickListener(new View.OnClickListener() { // 网络不给力界面的点击监听
							@Override
							public void onClick(View v) {
								// The loading state is set before retrieveData so the spinner
								// shows during the fetch.
								setListState(ListState.LIST_LOADING);
								list.retrieveData();
							}
						});
				break;
			}
		}
		return arg1;
	}
    
    @Override
	public void refresh() {
    }

	@Override
	public void setLoading(boolean hasmore) {
	}

	@Override
	public void clear() {
	}
	
	
}
