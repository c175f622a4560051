package com.fenvoro.iptv;

public final class R {
   private R() {
   }

   public static final class color {
      public static int bg_card;
      public static int bg_dark;
      public static int bg_input;
      public static int black;
      public static int divider;
      public static int green_vpn;
      public static int purple_dark;
      public static int purple_light;
      public static int purple_primary;
      public static int red_error;
      public static int text_hint;
      public static int text_primary;
      public static int text_secondary;
      public static int white;

      static {
         bg_card = 2131099683;
         bg_dark = 2131099684;
         bg_input = 2131099685;
         black = 2131099686;
         divider = 2131099745;
         green_vpn = 2131099759;
         purple_dark = 2131100426;
         purple_light = 2131100427;
         purple_primary = 2131100428;
         red_error = 2131100429;
         text_hint = 2131100445;
         text_primary = 2131100446;
         text_secondary = 2131100447;
         white = 2131100450;
      }

      private color() {
      }
   }

   public static final class drawable {
      public static int banner_tv;
      public static int bg_btn_login;
      public static int bg_card_focus;
      public static int bg_card_glass;
      public static int bg_card_glass_large;
      public static int bg_card_small;
      public static int bg_dash_card;
      public static int bg_glow_purple;
      public static int bg_gradient;
      public static int bg_grid_focus;
      public static int bg_input_login;
      public static int bg_item_focus;
      public static int bg_item_selected;
      public static int bg_login_card;
      public static int bg_login_glow;
      public static int bg_pill_purple;
      public static int bg_rating_badge;
      public static int bg_search;
      public static int bg_vpn_btn_off;
      public static int bg_vpn_btn_on;
      public static int btn_play_focus;
      public static int ic_heart_filled;
      public static int ic_heart_outline;
      public static int ic_settings;
      public static int ic_sort;
      public static int item_episode_focus;
      public static int logo_newvision;

      static {
         banner_tv = 2131230841;
         bg_btn_login = 2131230842;
         bg_card_focus = 2131230843;
         bg_card_glass = 2131230844;
         bg_card_glass_large = 2131230845;
         bg_card_small = 2131230846;
         bg_dash_card = 2131230847;
         bg_glow_purple = 2131230848;
         bg_gradient = 2131230849;
         bg_grid_focus = 2131230850;
         bg_input_login = 2131230851;
         bg_item_focus = 2131230852;
         bg_item_selected = 2131230853;
         bg_login_card = 2131230854;
         bg_login_glow = 2131230855;
         bg_pill_purple = 2131230856;
         bg_rating_badge = 2131230857;
         bg_search = 2131230858;
         bg_vpn_btn_off = 2131230859;
         bg_vpn_btn_on = 2131230860;
         btn_play_focus = 2131230865;
         ic_heart_filled = 2131230963;
         ic_heart_outline = 2131230964;
         ic_settings = 2131230982;
         ic_sort = 2131230983;
         item_episode_focus = 2131230988;
         logo_newvision = 2131230989;
      }

      private drawable() {
      }
   }

   public static final class id {
      public static int bottomNav;
      public static int btnAddPlayer;
      public static int btnAudio;
      public static int btnBack;
      public static int btnBackGenerali;
      public static int btnClearCache;
      public static int btnFavorite;
      public static int btnLogin;
      public static int btnLogout;
      public static int btnNext;
      public static int btnPlay;
      public static int btnPlayPause;
      public static int btnPrev;
      public static int btnRefreshEpg;
      public static int btnRefreshLists;
      public static int btnRetry;
      public static int btnSaveEpg;
      public static int btnSaveFormato;
      public static int btnSaveGenerali;
      public static int btnSaveParental;
      public static int btnSavePlayer;
      public static int btnSettings;
      public static int btnSettingsBack;
      public static int btnSort;
      public static int btnStartSpeedtest;
      public static int btnSubtitle;
      public static int btnTogglePassword;
      public static int btnUser;
      public static int cardLive;
      public static int cardMovies;
      public static int cardSeries;
      public static int cbAutoCache;
      public static int cbAutoNextEpisode;
      public static int cbAutoStart;
      public static int cbBlockAdult;
      public static int cbBlockPurchase;
      public static int cbEpgEnabled;
      public static int cbEpgOnChannelList;
      public static int cbEpgOnPlayer;
      public static int cbParentalEnabled;
      public static int cbPip;
      public static int cbShowEpg;
      public static int cbShowGuide;
      public static int cbSubtitles;
      public static int chipGroupCategories;
      public static int chipGroupSeasons;
      public static int errorLayout;
      public static int etParentalPin;
      public static int etPassword;
      public static int etSearch;
      public static int etUserAgent;
      public static int etUsername;
      public static int ivChannelIcon;
      public static int ivCover;
      public static int ivLogo;
      public static int ivPlay;
      public static int ivPoster;
      public static int layoutEpg;
      public static int layoutExternalPlayers;
      public static int layoutInfo;
      public static int menuControlloGenitori;
      public static int menuFormatoStream;
      public static int menuGenerali;
      public static int menuGuidaTv;
      public static int menuPlayer;
      public static int menuSpeedtest;
      public static int nav_live;
      public static int nav_movies;
      public static int nav_series;
      public static int overlayBottom;
      public static int overlayTop;
      public static int previewContainer;
      public static int previewSurface;
      public static int progressChannels;
      public static int progressLogin;
      public static int progressPlayer;
      public static int progressPreview;
      public static int progressSeries;
      public static int progressSpeedtest;
      public static int progressVod;
      public static int rootLayout;
      public static int rvCategories;
      public static int rvChannels;
      public static int rvEpisodes;
      public static int sectionControlloGenitori;
      public static int sectionFormatoStream;
      public static int sectionGenerali;
      public static int sectionGuidaTv;
      public static int sectionPlayer;
      public static int sectionSpeedtest;
      public static int seekBar;
      public static int settingsContent;
      public static int spinnerAutoNext;
      public static int spinnerEpgInterval;
      public static int spinnerHistoryLimit;
      public static int spinnerLanguage;
      public static int spinnerLiveFormat;
      public static int spinnerPlayer;
      public static int spinnerRecentLimit;
      public static int spinnerSeriesFormat;
      public static int spinnerVodFormat;
      public static int swipeRefresh;
      public static int tvCast;
      public static int tvCatCount;
      public static int tvCatName;
      public static int tvCategory;
      public static int tvCategoryTitle;
      public static int tvChannelName;
      public static int tvDateTime;
      public static int tvDownloadSpeed;
      public static int tvDuration;
      public static int tvEpgStatus;
      public static int tvEpisodeNum;
      public static int tvEpisodeTitle;
      public static int tvError;
      public static int tvExpiry;
      public static int tvFullscreenHint;
      public static int tvGenre;
      public static int tvLiveCount;
      public static int tvLoadingStatus;
      public static int tvLoggedAs;
      public static int tvMovieCount;
      public static int tvName;
      public static int tvNoEpg;
      public static int tvPing;
      public static int tvPlot;
      public static int tvPosition;
      public static int tvPreviewChannel;
      public static int tvRating;
      public static int tvRatingDuration;
      public static int tvSeriesCount;
      public static int tvSeriesName;
      public static int tvSpeedtestStatus;
      public static int tvTitle;
      public static int tvUploadSpeed;
      public static int tvUserInfo;
      public static int tvVpnStatus;
      public static int videoSurface;

      static {
         bottomNav = 2131361889;
         btnAddPlayer = 2131361894;
         btnAudio = 2131361895;
         btnBack = 2131361896;
         btnBackGenerali = 2131361897;
         btnClearCache = 2131361898;
         btnFavorite = 2131361899;
         btnLogin = 2131361900;
         btnLogout = 2131361901;
         btnNext = 2131361902;
         btnPlay = 2131361903;
         btnPlayPause = 2131361904;
         btnPrev = 2131361905;
         btnRefreshEpg = 2131361906;
         btnRefreshLists = 2131361907;
         btnRetry = 2131361908;
         btnSaveEpg = 2131361909;
         btnSaveFormato = 2131361910;
         btnSaveGenerali = 2131361911;
         btnSaveParental = 2131361912;
         btnSavePlayer = 2131361913;
         btnSettings = 2131361914;
         btnSettingsBack = 2131361915;
         btnSort = 2131361916;
         btnStartSpeedtest = 2131361917;
         btnSubtitle = 2131361918;
         btnTogglePassword = 2131361919;
         btnUser = 2131361920;
         cardLive = 2131361926;
         cardMovies = 2131361927;
         cardSeries = 2131361928;
         cbAutoCache = 2131361930;
         cbAutoNextEpisode = 2131361931;
         cbAutoStart = 2131361932;
         cbBlockAdult = 2131361933;
         cbBlockPurchase = 2131361934;
         cbEpgEnabled = 2131361935;
         cbEpgOnChannelList = 2131361936;
         cbEpgOnPlayer = 2131361937;
         cbParentalEnabled = 2131361938;
         cbPip = 2131361939;
         cbShowEpg = 2131361940;
         cbShowGuide = 2131361941;
         cbSubtitles = 2131361942;
         chipGroupCategories = 2131361954;
         chipGroupSeasons = 2131361955;
         errorLayout = 2131362024;
         etParentalPin = 2131362025;
         etPassword = 2131362026;
         etSearch = 2131362027;
         etUserAgent = 2131362028;
         etUsername = 2131362029;
         ivChannelIcon = 2131362132;
         ivCover = 2131362133;
         ivLogo = 2131362134;
         ivPlay = 2131362135;
         ivPoster = 2131362136;
         layoutEpg = 2131362141;
         layoutExternalPlayers = 2131362142;
         layoutInfo = 2131362143;
         menuControlloGenitori = 2131362180;
         menuFormatoStream = 2131362181;
         menuGenerali = 2131362182;
         menuGuidaTv = 2131362183;
         menuPlayer = 2131362184;
         menuSpeedtest = 2131362185;
         nav_live = 2131362220;
         nav_movies = 2131362221;
         nav_series = 2131362222;
         overlayBottom = 2131362261;
         overlayTop = 2131362262;
         previewContainer = 2131362281;
         previewSurface = 2131362282;
         progressChannels = 2131362283;
         progressLogin = 2131362284;
         progressPlayer = 2131362285;
         progressPreview = 2131362286;
         progressSeries = 2131362287;
         progressSpeedtest = 2131362288;
         progressVod = 2131362289;
         rootLayout = 2131362303;
         rvCategories = 2131362306;
         rvChannels = 2131362307;
         rvEpisodes = 2131362308;
         sectionControlloGenitori = 2131362330;
         sectionFormatoStream = 2131362331;
         sectionGenerali = 2131362332;
         sectionGuidaTv = 2131362333;
         sectionPlayer = 2131362334;
         sectionSpeedtest = 2131362335;
         seekBar = 2131362336;
         settingsContent = 2131362340;
         spinnerAutoNext = 2131362360;
         spinnerEpgInterval = 2131362361;
         spinnerHistoryLimit = 2131362362;
         spinnerLanguage = 2131362363;
         spinnerLiveFormat = 2131362364;
         spinnerPlayer = 2131362365;
         spinnerRecentLimit = 2131362366;
         spinnerSeriesFormat = 2131362367;
         spinnerVodFormat = 2131362368;
         swipeRefresh = 2131362392;
         tvCast = 2131362440;
         tvCatCount = 2131362441;
         tvCatName = 2131362442;
         tvCategory = 2131362443;
         tvCategoryTitle = 2131362444;
         tvChannelName = 2131362445;
         tvDateTime = 2131362446;
         tvDownloadSpeed = 2131362447;
         tvDuration = 2131362448;
         tvEpgStatus = 2131362449;
         tvEpisodeNum = 2131362450;
         tvEpisodeTitle = 2131362451;
         tvError = 2131362452;
         tvExpiry = 2131362453;
         tvFullscreenHint = 2131362454;
         tvGenre = 2131362455;
         tvLiveCount = 2131362456;
         tvLoadingStatus = 2131362457;
         tvLoggedAs = 2131362458;
         tvMovieCount = 2131362459;
         tvName = 2131362460;
         tvNoEpg = 2131362461;
         tvPing = 2131362462;
         tvPlot = 2131362463;
         tvPosition = 2131362464;
         tvPreviewChannel = 2131362465;
         tvRating = 2131362466;
         tvRatingDuration = 2131362467;
         tvSeriesCount = 2131362468;
         tvSeriesName = 2131362469;
         tvSpeedtestStatus = 2131362470;
         tvTitle = 2131362471;
         tvUploadSpeed = 2131362472;
         tvUserInfo = 2131362473;
         tvVpnStatus = 2131362474;
         videoSurface = 2131362482;
      }

      private id() {
      }
   }

   public static final class layout {
      public static int activity_channels;
      public static int activity_home;
      public static int activity_live_tv;
      public static int activity_login;
      public static int activity_player;
      public static int activity_series_detail;
      public static int activity_settings;
      public static int activity_vod_detail;
      public static int item_category;
      public static int item_channel;
      public static int item_episode;
      public static int item_grid;
      public static int item_live_channel;

      static {
         activity_channels = 2131558428;
         activity_home = 2131558429;
         activity_live_tv = 2131558430;
         activity_login = 2131558431;
         activity_player = 2131558432;
         activity_series_detail = 2131558433;
         activity_settings = 2131558434;
         activity_vod_detail = 2131558435;
         item_category = 2131558466;
         item_channel = 2131558467;
         item_episode = 2131558468;
         item_grid = 2131558469;
         item_live_channel = 2131558470;
      }

      private layout() {
      }
   }

   public static final class menu {
      public static int bottom_nav_menu;

      static {
         bottom_nav_menu = 2131689472;
      }

      private menu() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher;
      public static int ic_launcher_foreground;
      public static int ic_launcher_round;

      static {
         ic_launcher = 2131755009;
         ic_launcher_foreground = 2131755010;
         ic_launcher_round = 2131755011;
      }

      private mipmap() {
      }
   }

   public static final class string {
      public static int app_name;

      static {
         app_name = 2131886144;
      }

      private string() {
      }
   }

   public static final class style {
      public static int Theme_FenvoRo;
      public static int Theme_FenvoRo_Player;

      static {
         Theme_FenvoRo = 2131952278;
         Theme_FenvoRo_Player = 2131952279;
      }

      private style() {
      }
   }

   public static final class xml {
      public static int file_paths;
      public static int network_security_config;

      static {
         file_paths = 2132082689;
         network_security_config = 2132082690;
      }

      private xml() {
      }
   }
}
