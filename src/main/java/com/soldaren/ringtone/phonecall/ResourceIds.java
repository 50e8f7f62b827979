package com.soldaren.ringtone.phonecall;

import com.soldaren.incallhh.R;

/** Resource ids of the in-call screen, taken from the app's R. */
public final class ResourceIds {

    public static final class IdIds {
        public static final int avatarImage = R.id.avatarImage;
        public static final int callButton = R.id.callButton;
        public static final int hangButton = R.id.hangButton;
        public static final int hintLayout = R.id.hintLayout;
        public static final int locationText = R.id.locationText;
        public static final int nameText = R.id.nameText;
        public static final int numberText = R.id.numberText;
        public static final int previewContainer = R.id.previewContainer;
        public static final int topLayout = R.id.topLayout;
    }

    public static final class LayoutIds {
        public static final int phoneCallView = R.layout.phone_call_view;
    }

    public static final class DrawableIds {
        public static final int answer_button_background = R.drawable.answer_button_background;
        public static final int answer_button_icon = R.drawable.answer_button_icon;
        public static final int defaultAvatar = R.drawable.default_avatar;
        public static final int floatTipsBackground = R.drawable.float_tips_background;
        public static final int floatTipsIcon = R.drawable.float_tips_icon;
        public static final int notification_icon = R.drawable.notification_icon;
        public static final int slide_button_background = R.drawable.slide_button_background;
        public static final int slide_button_icon = R.drawable.slide_button_icon;
    }

    public static final class AnimIds {
        public static final int button_enter = R.anim.button_enter;
        public static final int button_shake = R.anim.button_shake;
    }

    public static final class DimenIds {
        public static final int answer_button_size = R.dimen.answer_button_size;
        public static final int floatTipsPadding = R.dimen.floatTipsPadding;
        public static final int floatTipsSize = R.dimen.floatTipsSize;
        public static final int slide_button_size = R.dimen.slide_button_size;
    }

    public static final class StyleableIds {
        public static final int[] CallBounceButton = R.styleable.CallBounceButton;
        public static final int CallBounceButton_answerSize = R.styleable.CallBounceButton_answerSize;
        public static final int CallBounceButton_slideSize = R.styleable.CallBounceButton_slideSize;
        public static final int CallBounceButton_slideToAnswer = R.styleable.CallBounceButton_slideToAnswer;
        public static final int[] ResizingTextView = R.styleable.ResizingTextView;
        public static final int ResizingTextView_minTextSize = R.styleable.ResizingTextView_minTextSize;
    }
}
