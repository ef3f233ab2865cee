/*
 * Holds view and menu item ids as static ints for findViewById and Menu.findItem. The first block
 * holds fixed numbers, the second reads R.id when the class initializes, and the last gives
 * existing R.id values a second name.
 */
package com.gardatix.birthdayphotoframes;

/**
 * Like LayoutRes, the class is abstract and has only public, non-final static ints, so a
 * reassignment anywhere changes the value for every later lookup.
 */
public abstract class ViewIdRes
{
	/**
	 * Fixed ids are not checked against the build; findViewById returns null for one absent from
	 * the inflated hierarchy.
	 */
	public static int id7f090003 = 2131296259;
	public static int id7f090010 = 2131296272;
	public static int adViewId = 2131296333;
	public static int id7f09004e = 2131296334;
	public static int id7f09004f = 2131296335;
	public static int id7f090050 = 2131296336;
	public static int id7f090051 = 2131296337;
	public static int id7f090052 = 2131296338;
	public static int id7f090053 = 2131296339;
	public static int id7f090054 = 2131296340;
	public static int id7f090055 = 2131296341;
	public static int id7f090056 = 2131296342;
	/**
	 * FilesScreen assigns the view with this id to a FrameLayout field, so it must be a
	 * FrameLayout or the assignment throws ClassCastException; the code-built banner is added to
	 * it.
	 */
	public static int adContainerId = 2131296344;
	public static int id7f09005a = 2131296346;
	public static int id7f09005b = 2131296347;
	public static int id7f090061 = 2131296353;
	public static int id7f090062 = 2131296354;
	public static int id7f090084 = 2131296388;
	public static int id7f090085 = 2131296389;
	public static int id7f090086 = 2131296390;
	public static int id7f090088 = 2131296392;
	public static int id7f090089 = 2131296393;
	public static int id7f09008a = 2131296394;
	public static int id7f09008b = 2131296395;
	public static int id7f09008c = 2131296396;
	public static int id7f09008d = 2131296397;
	public static int id7f09008e = 2131296398;
	public static int id7f09008f = 2131296399;
	public static int id7f090090 = 2131296400;
	public static int id7f090091 = 2131296401;
	public static int id7f090094 = 2131296404;
	public static int id7f090096 = 2131296406;
	public static int id7f090097 = 2131296407;
	public static int id7f090098 = 2131296408;
	public static int id7f090099 = 2131296409;
	public static int id7f09009a = 2131296410;
	public static int id7f0900a6 = 2131296422;
	public static int id7f0900b6 = 2131296438;
	public static int id7f0900b7 = 2131296439;
	public static int id7f0900b8 = 2131296440;
	public static int id7f0900b9 = 2131296441;
	public static int id7f0900d8 = 2131296472;
	public static int id7f0900e0 = 2131296480;
	public static int id7f0900ea = 2131296490;
	public static int id7f0900eb = 2131296491;
	public static int id7f0900f0 = 2131296496;
	public static int id7f090105 = 2131296517;
	public static int id7f09010c = 2131296524;
	public static int id7f09010d = 2131296525;
	public static int id7f090175 = 2131296629;
	public static int id7f090176 = 2131296630;
	public static int id7f090177 = 2131296631;
	public static int id7f090178 = 2131296632;
	public static int id7f090184 = 2131296644;
	public static int id7f090185 = 2131296645;
	public static int id7f090186 = 2131296646;
	public static int id7f09018d = 2131296653;
	public static int id7f090197 = 2131296663;
	public static int id7f090198 = 2131296664;
	public static int id7f09019c = 2131296668;
	/**
	 * FilesScreen casts this view to ImageView, and a click on it calls onBackPressed.
	 */
	public static int backButtonId = 2131296675;
	public static int id7f0901a4 = 2131296676;
	public static int id7f0901a5 = 2131296677;
	public static int id7f0901a6 = 2131296678;
	public static int id7f0901a7 = 2131296679;
	public static int id7f0901a8 = 2131296680;
	public static int id7f0901a9 = 2131296681;
	public static int id7f0901aa = 2131296682;
	public static int id7f0901ab = 2131296683;
	public static int id7f0901ac = 2131296684;
	public static int id7f0901ad = 2131296685;
	public static int id7f0901ae = 2131296686;
	public static int id7f0901af = 2131296687;
	public static int id7f0901b0 = 2131296688;
	public static int id7f0901b1 = 2131296689;
	public static int id7f0901b2 = 2131296690;
	public static int id7f0901b3 = 2131296691;
	public static int id7f0901b7 = 2131296695;
	public static int id7f0901b8 = 2131296696;
	public static int id7f0901b9 = 2131296697;
	public static int id7f0901ba = 2131296698;
	public static int id7f0901bb = 2131296699;
	public static int id7f0901bd = 2131296701;
	public static int id7f0901be = 2131296702;
	public static int id7f0901bf = 2131296703;
	public static int id7f0901c0 = 2131296704;
	public static int id7f0901c1 = 2131296705;
	public static int id7f0901c2 = 2131296706;
	public static int id7f0901cc = 2131296716;
	public static int id7f0901cd = 2131296717;
	public static int id7f0901ce = 2131296718;
	public static int id7f0901cf = 2131296719;
	public static int id7f0901d0 = 2131296720;
	public static int id7f0901d2 = 2131296722;
	public static int id7f0901d3 = 2131296723;
	public static int id7f0901d4 = 2131296724;
	public static int id7f0901d5 = 2131296725;
	public static int id7f0901d6 = 2131296726;
	public static int id7f0901d7 = 2131296727;
	public static int id7f0901d8 = 2131296728;
	/**
	 * FilesScreen gives this view the system-bar sizes as padding, which replaces whatever padding
	 * its layout sets.
	 */
	public static int rootContainerId = 2131296732;
	public static int id7f0901ff = 2131296767;
	public static int id7f090200 = 2131296768;
	public static int id7f09021a = 2131296794;
	public static int id7f090231 = 2131296817;
	public static int id7f090236 = 2131296822;
	public static int id7f09023f = 2131296831;
	public static int id7f090246 = 2131296838;
	public static int id7f090248 = 2131296840;
	public static int id7f09024c = 2131296844;
	public static int id7f09024d = 2131296845;
	public static int id7f09025a = 2131296858;
	public static int id7f09025d = 2131296861;
	public static int id7f09025e = 2131296862;
	public static int id7f09025f = 2131296863;
	public static int id7f090260 = 2131296864;
	public static int id7f090261 = 2131296865;
	public static int id7f090277 = 2131296887;
	public static int id7f090279 = 2131296889;
	public static int id7f09027d = 2131296893;
	public static int id7f09027e = 2131296894;
	public static int id7f09027f = 2131296895;
	/**
	 * This is a menu item id, not a view id. FilesScreen finds it with Menu.findItem in the menu
	 * inflated from AppResources.mainMenuId and expects an androidx ShareActionProvider on it.
	 */
	public static int shareMenuItemId = 2131296896;
	public static int id7f090281 = 2131296897;
	public static int id7f090282 = 2131296898;
	public static int id7f09028a = 2131296906;
	public static int id7f09028b = 2131296907;
	public static int id7f0902a7 = 2131296935;
	/**
	 * Must be a material TabLayout; FilesScreen links it to the pager after the adapter is set.
	 */
	public static int tabLayoutId = 2131296941;
	public static int id7f0902c4 = 2131296964;
	public static int id7f0902c8 = 2131296968;
	public static int id7f0902ca = 2131296970;
	public static int id7f0902cc = 2131296972;
	public static int id7f0902d6 = 2131296982;
	/**
	 * Must be a TextView; FilesScreen rewrites its text on every resume.
	 */
	public static int titleViewId = 2131296985;
	public static int id7f0902dd = 2131296989;
	public static int id7f0902ea = 2131297002;
	public static int id7f0902eb = 2131297003;
	public static int id7f0902ec = 2131297004;
	public static int id7f0902ed = 2131297005;
	public static int id7f0902ee = 2131297006;
	public static int id7f0902ef = 2131297007;
	public static int id7f0902f0 = 2131297008;
	public static int id7f0902f1 = 2131297009;
	public static int id7f0902f2 = 2131297010;
	public static int id7f0902f3 = 2131297011;
	public static int id7f0902f5 = 2131297013;
	public static int id7f0902f6 = 2131297014;
	public static int id7f0902f7 = 2131297015;
	public static int id7f0902f8 = 2131297016;
	public static int id7f0902fc = 2131297020;
	public static int id7f0902fd = 2131297021;
	public static int id7f090302 = 2131297026;
	/**
	 * Must be an androidx ViewPager; FilesScreen gives it a four-page adapter.
	 */
	public static int viewPagerId = 2131297027;
	public static int id7f090308 = 2131297032;
	public static int id7f090309 = 2131297033;
	/**
	 * From here on, values come from R.id at class initialization, so they follow the ids of the
	 * current build.
	 */
	public static int bottomImageId = R.id.bottomImageId;
	public static int bottomLabelId = R.id.bottomLabelId;
	public static int bottomPanelId = R.id.bottomPanelId;
	public static int cancelButtonId = R.id.cancelButtonId;
	public static int canvasLayoutId = R.id.canvasLayoutId;
	public static int categoryListId = R.id.categoryListId;
	public static int closeButtonId = R.id.closeButtonId;
	public static int colorImageId = R.id.colorImageId;
	public static int confirmButtonId = R.id.confirmButtonId;
	public static int emptyTextId = R.id.emptyTextId;
	public static int emptyViewId = R.id.emptyViewId;
	public static int fifthToolIconId = R.id.fifthToolIconId;
	public static int filterGalleryId = R.id.filterGalleryId;
	public static int filterTabId = R.id.filterTabId;
	public static int firstToolIconId = R.id.firstToolIconId;
	public static int fourthToolIconId = R.id.fourthToolIconId;
	public static int frameContainerId = R.id.frameContainerId;
	public static int frameTabId = R.id.frameTabId;
	public static int galleryId = R.id.galleryId;
	public static int galleryTabId = R.id.galleryTabId;
	public static int greetingsTabId = R.id.greetingsTabId;
	public static int gridViewId = R.id.gridViewId;
	public static int imageViewId = R.id.imageViewId;
	public static int insetsRootId = R.id.insetsRootId;
	public static int itemLayoutId = R.id.itemLayoutId;
	public static int mainImageId = R.id.mainImageId;
	/**
	 * This is a view id and is unrelated to LayoutRes.mainLayoutId, which is a layout id, so
	 * always qualify the field with its class.
	 */
	public static int mainLayoutId = R.id.mainLayoutId;
	public static int messageTextId = R.id.messageTextId;
	public static int noImagesTextId = R.id.noImagesTextId;
	public static int opacityTabId = R.id.opacityTabId;
	public static int photoViewId = R.id.photoViewId;
	public static int pickMediaLayoutId = R.id.pickMediaLayoutId;
	public static int pickSecondMediaLayoutId = R.id.pickSecondMediaLayoutId;
	public static int previewImageId = R.id.previewImageId;
	public static int progressBarId = R.id.progressBarId;
	public static int rateButtonId = R.id.rateButtonId;
	public static int recyclerViewId = R.id.recyclerViewId;
	public static int rootLayoutId = R.id.rootLayoutId;
	public static int saveTabId = R.id.saveTabId;
	public static int secondToolIconId = R.id.secondToolIconId;
	public static int selectedMarkerId = R.id.selectedMarkerId;
	public static int stickerListId = R.id.stickerListId;
	public static int stickerTabId = R.id.stickerTabId;
	public static int stickerViewId = R.id.stickerViewId;
	public static int swapTabId = R.id.swapTabId;
	public static int textTabId = R.id.textTabId;
	public static int thirdToolIconId = R.id.thirdToolIconId;
	public static int thumbnailId = R.id.thumbnailId;
	public static int titleTextId = R.id.titleTextId;
	public static int toolIcon1Id = R.id.toolIcon1Id;
	public static int toolIcon2Id = R.id.toolIcon2Id;
	public static int toolIcon3Id = R.id.toolIcon3Id;
	public static int toolIcon4Id = R.id.toolIcon4Id;
	public static int toolbarId = R.id.toolbarId;
	public static int toolbarLayoutId = R.id.toolbarLayoutId;
	public static int topImageId = R.id.topImageId;
	public static int topLabelId = R.id.topLabelId;
	/** The editors share their dialog and item layouts and read some views there under other names. */
	public static int categoryRecyclerId = R.id.categoryListId;
	/**
	 * Each alias holds the same value as the R.id it reads, so findViewById with stickerRecyclerId
	 * or stickerListId finds the same view.
	 */
	public static int stickerRecyclerId = R.id.stickerListId;
	public static int loadingBarId = R.id.progressBarId;
	/**
	 * Reads R.id.backButtonId directly rather than this class's backButtonId field, which holds a
	 * fixed number; the two fields are independent, and reassigning one leaves the other
	 * unchanged.
	 */
	public static int closeDialogButtonId = R.id.backButtonId;
	/**
	 * Reads R.id.adContainerId directly, so it is independent of the adContainerId field above,
	 * which holds a fixed number.
	 */
	public static int nativeAdContainerId = R.id.adContainerId;
	/**
	 * A dialog layout read through titleId and messageId must give its title and message views the
	 * ids titleTextId and messageTextId.
	 */
	public static int titleId = R.id.titleTextId;
	public static int messageId = R.id.messageTextId;
	/**
	 * The stay action must sit on the view with cancelButtonId and the exit action on the view
	 * with confirmButtonId, since these aliases read exactly those ids.
	 */
	public static int stayButtonId = R.id.cancelButtonId;
	public static int exitButtonId = R.id.confirmButtonId;
	/**
	 * Points at the same view as selectedMarkerId, so an item layout needs only one marker view to
	 * satisfy both names.
	 */
	public static int selectedIndicatorId = R.id.selectedMarkerId;
}
