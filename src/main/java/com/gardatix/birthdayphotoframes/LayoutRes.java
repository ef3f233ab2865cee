/*
 * Holds layout resource ids as plain static ints for inflation calls such as setContentView. Some
 * fields hold fixed numbers; the rest copy an id from the generated R.layout class when this class
 * is first initialized.
 */
package com.gardatix.birthdayphotoframes;

/**
 * Fields are public and not final, so any code can reassign them and every later reader sees the
 * new value; because they are not compile-time constants, they cannot serve as switch case labels.
 */
public abstract class LayoutRes
{
	/**
	 * Fixed ids are used as written and are not checked against the built resources; an id that
	 * matches no layout makes inflation throw Resources.NotFoundException.
	 */
	public static int layout7f0c001c = 2131492892;
	public static int layout7f0c001d = 2131492893;
	public static int layout7f0c0020 = 2131492896;
	public static int layout7f0c0021 = 2131492897;
	public static int layout7f0c0022 = 2131492898;
	public static int layout7f0c0023 = 2131492899;
	public static int layout7f0c0024 = 2131492900;
	public static int layout7f0c0027 = 2131492903;
	public static int layout7f0c0028 = 2131492904;
	public static int layout7f0c0029 = 2131492905;
	public static int layout7f0c002a = 2131492906;
	public static int layout7f0c002b = 2131492907;
	public static int layout7f0c002c = 2131492908;
	public static int layout7f0c002d = 2131492909;
	public static int layout7f0c002f = 2131492911;
	public static int layout7f0c0044 = 2131492932;
	public static int layout7f0c0045 = 2131492933;
	public static int layout7f0c0046 = 2131492934;
	public static int layout7f0c0047 = 2131492935;
	public static int layout7f0c0048 = 2131492936;
	public static int layout7f0c0049 = 2131492937;
	/**
	 * FilesScreen passes this to setContentView; the layout must contain the titleViewId,
	 * backButtonId, adContainerId, tabLayoutId and viewPagerId views, or a later call on the
	 * missing view throws NullPointerException.
	 */
	public static int mainLayoutId = 2131492939;
	public static int layout7f0c004d = 2131492941;
	public static int layout7f0c004e = 2131492942;
	public static int layout7f0c004f = 2131492943;
	public static int layout7f0c0050 = 2131492944;
	public static int layout7f0c0054 = 2131492948;
	public static int layout7f0c005a = 2131492954;
	public static int layout7f0c005b = 2131492955;
	public static int layout7f0c005d = 2131492957;
	public static int layout7f0c0060 = 2131492960;
	public static int layout7f0c0061 = 2131492961;
	public static int layout7f0c0063 = 2131492963;
	public static int layout7f0c009f = 2131493023;
	public static int layout7f0c00a5 = 2131493029;
	public static int layout7f0c00b9 = 2131493049;
	/**
	 * From here on, names need not match the resource: activityLayoutId holds
	 * R.layout.double_frame_edit, and editLayoutId holds R.layout.greeting_edit.
	 */
	public static int activityLayoutId = R.layout.double_frame_edit;
	public static int activity_double_frame = R.layout.activity_double_frame;
	public static int activity_wallpaper = R.layout.activity_wallpaper;
	public static int categoryItemLayoutId = R.layout.editor_category_item;
	public static int dialog_premium = R.layout.dialog_premium;
	public static int dialog_unlock = R.layout.dialog_unlock;
	public static int editLayoutId = R.layout.greeting_edit;
	public static int exitDialogLayoutId = R.layout.editor_exit_dialog;
	public static int fragment_greetings = R.layout.fragment_greetings;
	public static int fragment_mine = R.layout.fragment_mine;
	public static int fragment_saved = R.layout.fragment_saved;
	public static int greetingsLayoutId = R.layout.greetings_list;
	public static int item_color = R.layout.item_color;
	public static int item_frame = R.layout.item_frame;
	public static int item_greeting = R.layout.item_greeting;
	public static int item_image = R.layout.item_image;
	public static int photoItemLayoutId = R.layout.greeting_list_item;
	public static int rateDialogLayoutId = R.layout.rate_dialog;
	public static int stickerDialogLayoutId = R.layout.editor_sticker_dialog;
	public static int stickerItemLayoutId = R.layout.editor_sticker_item;
}
