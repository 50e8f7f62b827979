package com.melnodex.duonewslib;

import com.soldaren.incallhh.R;

/** Resource ids of the news library, taken from the app's R. */
public final class AppResources {

    public static final class id {
        public static final int container = R.id.container;
        public static final int ddl_search_entry = R.id.ddl_search_entry;
        public static final int empty_view_stub = R.id.empty_view_stub;
        public static final int empty_view_stub_s = R.id.empty_view_stub_s;
        public static final int full_loading_view = R.id.full_loading_view;
        public static final int hot_word_list_view = R.id.hot_word_list_view;
        public static final int newsRecyclerView = R.id.newsRecyclerView;
        public static final int recyclerView = R.id.recyclerView;
        public static final int refreshLayout = R.id.refreshLayout;
        public static final int tab_layout = R.id.tab_layout;
        public static final int tip_text_view = R.id.tip_text_view;
        public static final int view_pager = R.id.view_pager;
    }

    public static final class Id {
        public static final int adContainer = R.id.adContainer;
        public static final int authorAvatar = R.id.authorAvatar;
        public static final int authorName = R.id.authorName;
        public static final int clickArea = R.id.clickArea;
        public static final int commentCount = R.id.commentCount;
        public static final int duration = R.id.duration;
        public static final int footerLayout = R.id.footerLayout;
        public static final int footerMessage = R.id.footerMessage;
        public static final int footerProgress = R.id.footerProgress;
        public static final int footerText = R.id.footerText;
        public static final int label = R.id.label;
        public static final int newsCommentCount = R.id.newsCommentCount;
        public static final int newsCountLabel = R.id.newsCountLabel;
        public static final int newsCoverImage = R.id.newsCoverImage;
        public static final int newsDateText = R.id.newsDateText;
        public static final int newsExtra = R.id.newsExtra;
        public static final int newsGridIcon = R.id.newsGridIcon;
        public static final int newsImage1 = R.id.newsImage1;
        public static final int newsImage2 = R.id.newsImage2;
        public static final int newsImage3 = R.id.newsImage3;
        public static final int newsImageContainer = R.id.newsImageContainer;
        public static final int newsItemLayout = R.id.newsItemLayout;
        public static final int newsLabel = R.id.newsLabel;
        public static final int newsSingleCountLabel = R.id.newsSingleCountLabel;
        public static final int newsSingleImage = R.id.newsSingleImage;
        public static final int newsSource = R.id.newsSource;
        public static final int newsTagIcon = R.id.newsTagIcon;
        public static final int newsTime = R.id.newsTime;
        public static final int newsTitle = R.id.newsTitle;
        public static final int playIcon = R.id.playIcon;
        public static final int refreshHint = R.id.refreshHint;
        public static final int refreshTime = R.id.refreshTime;
        public static final int singleCover = R.id.singleCover;
        public static final int source = R.id.source;
        public static final int threeImage1 = R.id.threeImage1;
        public static final int threeImage2 = R.id.threeImage2;
        public static final int threeImage3 = R.id.threeImage3;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int videoCover = R.id.videoCover;
        public static final int videoDuration = R.id.videoDuration;
    }

    public static final class layout {
        public static final int ddl_fragment_duo_news = R.layout.ddl_fragment_duo_news;
        public static final int ddl_fragment_hot_word = R.layout.ddl_fragment_hot_word;
        public static final int ddl_fragment_news = R.layout.ddl_fragment_news;
        public static final int ddl_fragment_search_result = R.layout.ddl_fragment_search_result;
    }

    public static final class Layout {
        public static final int itemNewsAd = R.layout.ddl_item_news_ad;
        public static final int itemNewsFooter = R.layout.ddl_item_news_footer;
        public static final int itemNewsGridImage = R.layout.ddl_item_news_grid_image;
        public static final int itemNewsGridText = R.layout.ddl_item_news_grid_text;
        public static final int itemNewsOneImage = R.layout.ddl_item_news_one_image;
        public static final int itemNewsSingleImage = R.layout.ddl_item_news_single_image;
        public static final int itemNewsTripleImage = R.layout.ddl_item_news_triple_image;
    }

    public static final class Layout2 {
        public static final int itemNewsAuthorVideo = R.layout.ddl_item_news_author_video;
        public static final int itemNewsFooter = R.layout.ddl_item_news_footer;
        public static final int itemNewsPlain = R.layout.ddl_item_news_plain;
        public static final int itemNewsSingleImage = R.layout.ddl_item_news_single_image;
        public static final int itemNewsThreeImage = R.layout.ddl_item_news_three_image;
        public static final int itemNewsVideo = R.layout.ddl_item_news_video;
    }

    public static final class string {
        public static final int ddl_load_failed = R.string.ddl_load_failed;
        public static final int ddl_network_error = R.string.ddl_network_error;
    }

    public static final class StringRes {
        public static final int durationFormat = R.string.durationFormat;
        public static final int labelFormat = R.string.labelFormat;
        public static final int newsLabelFormat = R.string.newsLabelFormat;
        public static final int progressBarDrawable = R.drawable.ddl_progress_bar;
        public static final int videoDurationFormat = R.string.videoDurationFormat;
    }

    public static final class color {
        public static final int ddl_theme_color = R.color.ddl_theme_color;
    }

    public static final class ColorRes {
        public static final int authorVideoTitle = R.color.authorVideoTitle;
        public static final int defaultEmpty = R.color.defaultEmpty;
        public static final int defaultError = R.color.defaultError;
        public static final int defaultLoading = R.color.defaultLoading;
        public static final int defaultPageSize = R.color.defaultPageSize;
        public static final int defaultRetry = R.color.defaultRetry;
        public static final int labelText = R.color.labelText;
        public static final int newsGridTitle = R.color.newsGridTitle;
        public static final int newsLabel = R.color.newsLabel;
        public static final int newsTitleRead = R.color.newsTitleRead;
        public static final int newsTitleUnread = R.color.newsTitleUnread;
        public static final int snackbarBackground = R.color.snackbarBackground;
        public static final int titleRead = R.color.titleRead;
        public static final int titleUnread = R.color.titleUnread;
    }

    public static final class Styleable {
        public static final int[] FixedImageView = R.styleable.FixedImageView;
        public static final int FixedImageView_aspectMode = R.styleable.FixedImageView_aspectMode;
    }
}
