/*
 * A call answer and reject control, built in code from three image buttons and a hint text inside
 * a FrameLayout. startBounce shows the buttons with an enter animation and then starts a shake
 * loop on the slide button. The loop is driven by the main-thread handler and the shake
 * animation's end callback, and stopAnimation breaks it by clearing running and the handler queue.
 * With slideToAnswer set, a press on the slide button becomes a drag of a separate drag button
 * through onDragStart, onDragMove and onDragReleased. Otherwise the answer and slide buttons are
 * plain click targets.
 */
package com.soldaren.ringtone.phonecall.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.phonecall.ResourceIds;
import com.soldaren.ringtone.util.LogUtil;

public class CallBounceButton extends FrameLayout {

	private final String TAG = "CallBounceButton";
	private OnCallButtonClickListener listener;
	/**
	 * Gates the shake loop, because the handler restarts the shake only while it is true; set by
	 * startBounce and at each shake start, cleared by stopAnimation.
	 */
	private boolean running;
	/**
	 * Read once from the slideToAnswer attribute, default false; it chooses between
	 * click-to-reject and drag handling for the slide button.
	 */
	private boolean slideToAnswer;
    private ImageView answerButton, slideButton, dragButton;
    private TextView hintText;
    private Animation shackAnimation;
	private final int resetMessage = 1;
	/**
	 * Bound to the main looper so shake restarts run on the UI thread; stopAnimation removes all
	 * of its pending messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == resetMessage){ //接听滑动动画
				if (running){
					startShake();
				}
			}
		}
	};
	
	public interface OnCallButtonClickListener {
		void onAnswer();
		void onReject();
	}

	public void setOnCallButtonClickListener(OnCallButtonClickListener listener){
		this.listener = listener;
	}

	public CallBounceButton(Context context) {
		this(context, null);
	}

	public CallBounceButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CallBounceButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs);
	}
	
	private void initViews(Context context,AttributeSet attributeSet){
		TypedArray ta = context.obtainStyledAttributes(attributeSet, ResourceIds.StyleableIds.CallBounceButton);
		float slideSize = ta.getDimension(ResourceIds.StyleableIds.CallBounceButton_slideSize, context.getResources().getDimension(ResourceIds.DimenIds.slide_button_size));
		float answerSize = ta.getDimension(ResourceIds.StyleableIds.CallBounceButton_answerSize, context.getResources().getDimension(ResourceIds.DimenIds.answer_button_size));
        slideToAnswer = ta.getBoolean(ResourceIds.StyleableIds.CallBounceButton_slideToAnswer, false);

        hintText = new TextView(context);
        hintText.setText("上滑接听");
        hintText.setTextColor(Color.WHITE);
        hintText.setVisibility(View.GONE);

        answerButton = new ImageView(context);
        answerButton.setVisibility(View.GONE);
		dragButton = new ImageView(context);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onAnswer();
                }
            }
        });
        answerButton.setBackgroundResource(ResourceIds.DrawableIds.answer_button_background);
        answerButton.setImageResource(ResourceIds.DrawableIds.answer_button_icon);

        slideButton = new ImageView(context);
        slideButton.setVisibility(View.GONE);
        // With slideToAnswer on, no click listener is set, and rejection goes through
        // onDragReleased instead.
        if (!slideToAnswer) {
                slideButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onReject();
                        }
                    }
                });
            }
		slideButton.setBackgroundResource(ResourceIds.DrawableIds.slide_button_background);
		slideButton.setImageResource(ResourceIds.DrawableIds.slide_button_icon);

        dragButton.setBackgroundResource(ResourceIds.DrawableIds.slide_button_background);
        dragButton.setImageResource(ResourceIds.DrawableIds.slide_button_icon);
        answerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		slideButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams answerLp = new LayoutParams((int)answerSize, (int)answerSize);
		FrameLayout.LayoutParams slideLp = new LayoutParams((int)slideSize, (int)slideSize);
		FrameLayout.LayoutParams dragLp = new LayoutParams((int)slideSize, (int)slideSize);
		FrameLayout.LayoutParams hintLp = new LayoutParams((int)slideSize, (int)slideSize);
		answerLp.gravity = Gravity.START | Gravity.BOTTOM;
		slideLp.gravity = Gravity.END | Gravity.BOTTOM;
		dragLp.gravity =Gravity.END | Gravity.BOTTOM;
		hintLp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		dragButton.setLayoutParams(dragLp);
		answerButton.setLayoutParams(answerLp);
		slideButton.setLayoutParams(slideLp);
		hintText.setLayoutParams(hintLp);
		addView(answerButton);
		addView(slideButton);
		addView(dragButton);
        addView(hintText);

		dragButton.setVisibility(View.GONE);
		ta.recycle();


		setClipToPadding(false);
		// Three slide sizes of top padding, with clipping to padding off, leave room above the
		// buttons for the drag button to rise. The int cast binds before the multiply, so 56.5
		// gives 168.
		setPadding(getPaddingLeft(), (int)slideSize*3, getPaddingRight(), (int)slideSize);
	}


	/**
	 * The slide button enters at once, the answer button 300 ms later, and the first shake is
	 * queued at 900 ms.
	 */
	public void startBounce(){
		running = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.button_enter);
        slideButton.setVisibility(View.VISIBLE);
        slideButton.startAnimation(anim);
        answerButton.setVisibility(View.GONE);

        answerButton.postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.button_enter);
                answerButton.setVisibility(View.VISIBLE);
                answerButton.startAnimation(anim);
            }
        }, 300);

		handler.sendEmptyMessageDelayed(resetMessage, 300 * 3);
	}
	
	/**
	 * Loaded once and reused. The end callback posts a restart 500 ms later, and the handler
	 * replays the shake only while running is true, so the loop lasts until stopAnimation clears
	 * the flag and the queue.
	 */
	private void startShake(){
		if (shackAnimation == null){
			shackAnimation = AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.button_shake);
			shackAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					running = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					handler.sendEmptyMessageDelayed(resetMessage, 500);
				}
			});
		}
		slideButton.startAnimation(shackAnimation);
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void reset() {
		stopAnimation(true);
	}
	
	/**
	 * With stopAnswer false, the answer button's visibility is left untouched, as onDragStart
	 * needs during a drag.
	 */
	private void stopAnimation(boolean stopAnswer) {
		running = false;
		if (stopAnswer){
			answerButton.setVisibility(View.GONE);
		}
		slideButton.setVisibility(View.GONE);
		handler.removeCallbacksAndMessages(null);
	}

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (!slideToAnswer) {
            return super.onTouchEvent(motionEvent);
        }

        // The slide button's on-screen rectangle is taken fresh on every event; its bottom minus
        // half its height is the reference line for drag offsets.
        Rect touchRect = new Rect();
	    slideButton.getGlobalVisibleRect(touchRect);
	    LogUtil.debug(TAG, touchRect.toString());

	    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	        LogUtil.debug(TAG, "x : " + motionEvent.getRawX() + " , y : " + motionEvent.getRawY());
	        if (touchRect.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {
	            LogUtil.debug(TAG, "touch accept button");
	            // With bottom 1800 and height 120, the line is 1740, so a touch at raw y 1720
	            // gives -20. Returning true claims the gesture so that MOVE and UP follow.
	            onDragStart(motionEvent.getRawY() - (touchRect.bottom - slideButton.getHeight()/2));
	            return true;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE){
            onDragMove(motionEvent.getRawY() - (touchRect.bottom - slideButton.getHeight()/2));
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onDragReleased();
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Calls onReject only when the drag button sits more than its own height above rest: with
     * height 120, -130 rejects and -100 does not. Either way the views go back to idle and the
     * shake restarts.
     */
    private void onDragReleased() {
        float tx = dragButton.getTranslationY();
	    LogUtil.debug(TAG, "translationY : " + tx + " , height : " + dragButton.getHeight());
	    if (-tx > dragButton.getHeight()) {
	        if (listener != null) {
	            listener.onReject();
            }
        }

	    hintText.setVisibility(View.GONE);
	    slideButton.setVisibility(View.VISIBLE);
        dragButton.setVisibility(View.GONE);
        dragButton.setTranslationY(0);
        startShake();
    }

    /**
     * tx is the current translation plus y. Past three heights upward (below -360 for height 120)
     * the move is ignored, and a positive tx pins the button at rest. Otherwise the translation
     * becomes y.
     */
    private void onDragMove(float y) {
	    float tx = dragButton.getTranslationY() + y;
	    if (-tx > dragButton.getHeight() * 3) {
	        return;
        }

        if (tx > 0) {
            dragButton.setTranslationY(0);
            return;
        }

	    dragButton.setTranslationY(y);
    }

    /**
     * Only an upward offset is applied, so a press below the reference line starts at rest. The
     * shake loop is stopped while the drag button and hint replace the hidden slide button.
     */
    private void onDragStart(float offset){
        if (offset < 0) {
            dragButton.setTranslationY(offset);
        }
        slideButton.clearAnimation();
        stopAnimation(false);
        dragButton.setVisibility(View.VISIBLE);
        slideButton.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.VISIBLE);
    }
}
