package daldabex.la.fssp.daldabex;

public final class R {

    public static final class color {
        public static final int colorAccent = 2131034161;
        public static final int colorPrimary = 2131034162;
        public static final int colorPrimaryDark = 2131034163;
        public static final int main_color = 2131034185;
        public static final int main_color_dark = 2131034186;

        private color() {
        }
    }

    public static final class drawable {
        public static final int attach = 2131165265;
        public static final int back_butt = 2131165266;
        public static final int back_butt_white = 2131165267;
        public static final int bkg_image = 2131165268;
        public static final int bulletinboard = 2131165277;
        public static final int cancel = 2131165278;
        public static final int coffee = 2131165279;
        public static final int comment = 2131165280;
        public static final int dismiss_butt = 2131165300;
        public static final int divider = 2131165301;
        public static final int email = 2131165302;
        public static final int featured_butt = 2131165303;
        public static final int featured_icon = 2131165304;
        public static final int forward = 2131165305;
        public static final int ic_launcher_background = 2131165308;
        public static final int image_placeholder = 2131165310;
        public static final int incognito = 2131165311;
        public static final int info_icon = 2131165312;
        public static final int launch_screen = 2131165313;
        public static final int like_butt = 2131165314;
        public static final int like_butt_white = 2131165315;
        public static final int liked_butt = 2131165316;
        public static final int liked_butt_white = 2131165317;
        public static final int likes_icon = 2131165318;
        public static final int list_butt = 2131165319;
        public static final int logo = 2131165320;
        public static final int logout_butt = 2131165321;
        public static final int mail_icon = 2131165322;
        public static final int paper = 2131165335;
        public static final int paragraphs_icon = 2131165336;
        public static final int play_butt = 2131165337;
        public static final int prayerhand_butt = 2131165338;
        public static final int rate_icon = 2131165339;
        public static final int read_icon = 2131165340;
        public static final int refresh_butt = 2131165341;
        public static final int reply = 2131165342;
        public static final int report = 2131165343;
        public static final int report_butt = 2131165344;
        public static final int report_butt_white = 2131165345;
        public static final int rounded_corner = 2131165346;
        public static final int send = 2131165347;
        public static final int share = 2131165348;
        public static final int share_butt = 2131165349;
        public static final int share_icon = 2131165350;
        public static final int tab_account = 2131165351;
        public static final int tab_categories = 2131165352;
        public static final int tab_home = 2131165353;
        public static final int tab_likes = 2131165354;
        public static final int tab_prq = 2131165355;
        public static final int tab_search = 2131165356;
        public static final int tab_settings = 2131165357;
        public static final int write_icon = 2131165361;

        private drawable() {
        }
    }

    private R() {
    }

    public static final class layout {
        public static final int account = 2131427356;
        public static final int activity_screen = 2131427357;
        public static final int answers = 2131427359;
        public static final int answers_cell = 2131427360;
        public static final int bulletinboard = 2131427363;
        public static final int cell_activity = 2131427364;
        public static final int cell_comment = 2131427365;
        public static final int cell_news = 2131427366;
        public static final int cell_paragraph = 2131427367;
        public static final int cell_story = 2131427368;
        public static final int comments = 2131427369;
        public static final int edit_profile = 2131427371;
        public static final int home = 2131427372;
        public static final int image_preview = 2131427373;
        public static final int liked_stories = 2131427374;
        public static final int login = 2131427375;
        public static final int news_details = 2131427376;
        public static final int other_user_profile = 2131427393;
        public static final int pd = 2131427394;
        public static final int prayer_wall = 2131427395;
        public static final int question_cell = 2131427396;
        public static final int search = 2131427397;
        public static final int sign_up = 2131427401;
        public static final int splash_screen = 2131427402;
        public static final int story_details = 2131427403;
        public static final int terms_of_use = 2131427405;
        public static final int write_paragraph = 2131427406;
        public static final int write_story = 2131427407;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_foreground = 2131492865;
        public static final int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 2131820545;

        private xml() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131689477;
        public static final int Splashscreen = 2131689665;

        private style() {
        }
    }

    public static final class id {
        public static final int ScrollView01 = 2131230730;
        public static final int aAnswerTxt = 2131230731;
        public static final int aAvatarImg = 2131230732;
        public static final int aContainerLayout = 2131230733;
        public static final int aDateTxt = 2131230734;
        public static final int aFullNameTxt = 2131230735;
        public static final int aListView = 2131230736;
        public static final int aReportButt = 2131230737;
        public static final int aboutDaldabexTxt = 2131230738;
        public static final int acLikeButt = 2131230739;
        public static final int accActivityButt = 2131230740;
        public static final int accAvatarImg = 2131230741;
        public static final int accEditProfileButt = 2131230742;
        public static final int accUsernameTxt = 2131230743;
        public static final int acclogOutButt = 2131230778;
        public static final int actAvatarImage = 2131230779;
        public static final int actDateTxt = 2131230780;
        public static final int actListView = 2131230781;
        public static final int actTextTxt = 2131230782;
        public static final int anBackButt = 2131230814;
        public static final int anRefreshButt = 2131230815;
        public static final int answerButt = 2131230818;
        public static final int answerTxt = 2131230819;
        public static final int askButt = 2131230823;
        public static final int askTxt = 2131230824;
        public static final int bottom_rl = 2131230837;
        public static final int cBackButt = 2131230848;
        public static final int cCommentTxt = 2131230849;
        public static final int cCommentsListView = 2131230850;
        public static final int cNewsTitleTxt = 2131230851;
        public static final int cRefreshButt = 2131230852;
        public static final int cSendCommButt = 2131230853;
        public static final int cTitleTxt = 2131230854;
        public static final int cTopLayout = 2131230855;
        public static final int card_view = 2131230859;
        public static final int card_view2 = 2131230860;
        public static final int ccAvatarImg = 2131230862;
        public static final int ccCommTxt = 2131230863;
        public static final int ccDateTxt = 2131230864;
        public static final int ccUsernameTxt = 2131230865;
        public static final int cnDateTxt = 2131230879;
        public static final int cnNewsImg = 2131230880;
        public static final int cnNewsTextTxt = 2131230881;
        public static final int cnTitletxt = 2131230882;
        public static final int cpCreatedByDateButt = 2131230889;
        public static final int cpLikeButt = 2131230890;
        public static final int cpParagraphLikesTxt = 2131230891;
        public static final int cpParagraphOptionsButt = 2131230892;
        public static final int cpParagraphTxt = 2131230893;
        public static final int csCoverImg = 2131230894;
        public static final int csCreatedByDateButt = 2131230895;
        public static final int csDeleteButt = 2131230896;
        public static final int csFeaturedImage = 2131230897;
        public static final int csLikesTxt = 2131230898;
        public static final int csParagraphsTxt = 2131230899;
        public static final int csPreviewTxt = 2131230900;
        public static final int csTitleTxt = 2131230901;
        public static final int emailTxt2 = 2131230932;
        public static final int epBackButt = 2131230935;
        public static final int epEmailTxt = 2131230936;
        public static final int epFullNameTxt = 2131230937;
        public static final int epUpdateButt = 2131230938;
        public static final int forgotPassButt = 2131230946;
        public static final int fullnameTxt = 2131230949;
        public static final int hAddAttachmentButt = 2131230956;
        public static final int hAttachmentImage = 2131230957;
        public static final int hLatestButt = 2131230958;
        public static final int hMostReadButt = 2131230959;
        public static final int hSearchTxt = 2131230960;
        public static final int hSortByFeaturedButt = 2131230961;
        public static final int hTitleTxt = 2131230962;
        public static final int hWriteButt = 2131230963;
        public static final int imageView = 2131230975;
        public static final int imageView3 = 2131230976;
        public static final int imageView5 = 2131230977;
        public static final int imageView6 = 2131230978;
        public static final int imageView7 = 2131230979;
        public static final int imageView8 = 2131230980;
        public static final int ipImage = 2131230985;
        public static final int line = 2131230995;
        public static final int linearLayout2 = 2131230999;
        public static final int lnStripe = 2131231002;
        public static final int lnTopLayout = 2131231003;
        public static final int loginButt = 2131231004;
        public static final int lsStoriesListView = 2131231005;
        public static final int main_rl = 2131231006;
        public static final int ndBackButt = 2131231014;
        public static final int ndCommentButt = 2131231015;
        public static final int ndDateTxt = 2131231016;
        public static final int ndLikeButt = 2131231017;
        public static final int ndNewsDetailsTxt = 2131231018;
        public static final int ndNewsImg = 2131231019;
        public static final int ndNewsTitleTxt = 2131231020;
        public static final int ndPlayVideoButt = 2131231021;
        public static final int ndReadsTxt = 2131231022;
        public static final int ndShareButt = 2131231023;
        public static final int ndTitleTxt = 2131231024;
        public static final int news_rv = 2131231028;
        public static final int oupBackButt = 2131231044;
        public static final int oupReportUserButt = 2131231045;
        public static final int oupStoriesListView = 2131231046;
        public static final int oupUsernameTxt = 2131231047;
        public static final int passwordTxt = 2131231053;
        public static final int passwordTxt2 = 2131231054;
        public static final int pdMessTxt = 2131231057;
        public static final int pdTitleTxt = 2131231058;
        public static final int progressBar1 = 2131231063;
        public static final int progressBar2 = 2131231064;
        public static final int qAnwerButt = 2131231067;
        public static final int qAvatarImg = 2131231068;
        public static final int qContainerLayout = 2131231069;
        public static final int qContainerLayout2 = 2131231070;
        public static final int qDateTxt = 2131231071;
        public static final int qFullNameTxt = 2131231072;
        public static final int qInfoTxt = 2131231073;
        public static final int qLikeButt = 2131231074;
        public static final int qQuestionTxt = 2131231075;
        public static final int qReportButt = 2131231076;
        public static final int qcAttachmentImg = 2131231077;
        public static final int ques_rv = 2131231078;
        public static final int relativeLayout = 2131231082;
        public static final int relativeLayout2 = 2131231083;
        public static final int relativeLayout3 = 2131231084;
        public static final int sListView = 2131231089;
        public static final int scrollView = 2131231094;
        public static final int scrollView2 = 2131231095;
        public static final int sdBackButt = 2131231096;
        public static final int sdCoverImg = 2131231097;
        public static final int sdCreatedByDateButt = 2131231098;
        public static final int sdFeaturedImage = 2131231099;
        public static final int sdFirstParagraphTxt = 2131231100;
        public static final int sdLikeStoryButt = 2131231101;
        public static final int sdLikesTxt = 2131231102;
        public static final int sdParagraphsListView = 2131231103;
        public static final int sdParagraphsTxt = 2131231104;
        public static final int sdReportStoryButt = 2131231105;
        public static final int sdShareButt = 2131231106;
        public static final int sdStoryLayout = 2131231107;
        public static final int sdTitleTxt = 2131231108;
        public static final int sdWriteParagraphButt = 2131231109;
        public static final int searchTxt = 2131231110;
        public static final int signUpButt = 2131231128;
        public static final int signUpButt2 = 2131231129;
        public static final int stories_rv = 2131231152;
        public static final int swiperefresh = 2131231156;
        public static final int tabBar = 2131231157;
        public static final int tab_account = 2131231159;
        public static final int tab_bba = 2131231160;
        public static final int tab_home = 2131231161;
        public static final int tab_one = 2131231162;
        public static final int tab_prq = 2131231163;
        public static final int tab_search = 2131231164;
        public static final int tab_three = 2131231165;
        public static final int tab_two = 2131231166;
        public static final int textEmailEggsplain = 2131231182;
        public static final int textVersion = 2131231185;
        public static final int textView = 2131231186;
        public static final int textView10 = 2131231187;
        public static final int textView11 = 2131231188;
        public static final int textView12 = 2131231189;
        public static final int textView13 = 2131231190;
        public static final int textView14 = 2131231191;
        public static final int textView15 = 2131231192;
        public static final int textView16 = 2131231193;
        public static final int textView17 = 2131231194;
        public static final int textView18 = 2131231195;
        public static final int textView2 = 2131231196;
        public static final int textView3 = 2131231197;
        public static final int textView4 = 2131231198;
        public static final int textView5 = 2131231199;
        public static final int textView6 = 2131231200;
        public static final int textView7 = 2131231201;
        public static final int textView8 = 2131231202;
        public static final int textView9 = 2131231203;
        public static final int topBar = 2131231210;
        public static final int top_bar = 2131231212;
        public static final int touButt = 2131231213;
        public static final int usernameTxt = 2131231221;
        public static final int usernameTxt2 = 2131231222;
        public static final int webView = 2131231231;
        public static final int wpBackButt = 2131231235;
        public static final int wpParagraphTxt = 2131231236;
        public static final int wpRemainingCharactersTxt = 2131231237;
        public static final int wpSubmitParagraphButt = 2131231238;
        public static final int wsBackButt = 2131231242;
        public static final int wsCharacterCount = 2131231243;
        public static final int wsParagraphTxt = 2131231244;
        public static final int wsSubmitButt = 2131231245;
        public static final int wsTitleTxt = 2131231246;

        private id() {
        }
    }

    public static final class string {
        public static final int ADMOB_INTERSTITIAL_UNIT_ID = 2131623936;
        public static final int app_name = 2131623965;
        public static final int default_web_client_id = 2131623985;
        public static final int facebook_app_id = 2131623986;
        public static final int firebase_database_url = 2131623991;
        public static final int forgot = 2131623992;
        public static final int gcm_defaultSenderId = 2131623993;
        public static final int google_api_key = 2131623994;
        public static final int google_app_id = 2131623995;
        public static final int google_crash_reporting_api_key = 2131623996;
        public static final int google_storage_bucket = 2131623997;
        public static final int project_id = 2131624017;

        private string() {
        }
    }
}
