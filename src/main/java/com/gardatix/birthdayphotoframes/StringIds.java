/*
 * Holds string resource ids as mutable static ints for code in this package to pass to getString.
 * The entries at the top are fixed literal numbers, while the named entries at the end read their
 * values from R.string when the class initializes. GreetingsActivity reads adUnitId for the
 * banner's ad unit and greetingTitle for its title text. Because none of the fields are final, any
 * assignment at runtime changes the id seen by every later reader.
 */
package com.gardatix.birthdayphotoframes;

public abstract class StringIds {
    /**
     * These literals are fixed in the source and do not follow R.string if the generated ids
     * change between builds.
     */
    public static int string_7f1000c6 = 2131755206;
    public static int string_7f1000c7 = 2131755207;
    public static int string_7f1000cb = 2131755211;
    public static int string_7f1000cc = 2131755212;
    public static int string_7f1000d0 = 2131755216;
    public static int string_7f1000e7 = 2131755239;
    public static int string_7f1000ea = 2131755242;
    public static int string_7f1000f4 = 2131755252;
    public static int string_7f1000ff = 2131755263;
    public static int string_7f100100 = 2131755264;
    public static int string_7f100107 = 2131755271;
    public static int string_7f100108 = 2131755272;
    public static int string_7f100109 = 2131755273;
    public static int string_7f10010b = 2131755275;
    public static int string_7f10010c = 2131755276;
    public static int string_7f10010d = 2131755277;
    public static int string_7f100114 = 2131755284;
    public static int string_7f100118 = 2131755288;
    public static int string_7f100119 = 2131755289;
    public static int string_7f10011a = 2131755290;
    public static int string_7f10011c = 2131755292;
    public static int string_7f100120 = 2131755296;
    public static int string_7f100122 = 2131755298;
    public static int string_7f100125 = 2131755301;
    public static int string_7f100126 = 2131755302;
    public static int string_7f100127 = 2131755303;
    /**
     * GreetingsActivity resolves this with getString and passes the result to AdView.setAdUnitId
     * before the banner loads.
     */
    public static int adUnitId = 2131755038;
    public static int string_7f10001f = 2131755039;
    public static int string_7f100020 = 2131755040;
    public static int string_7f100028 = 2131755048;
    public static int string_7f100030 = 2131755056;
    public static int string_7f100031 = 2131755057;
    public static int string_7f100038 = 2131755064;
    public static int string_7f100051 = 2131755089;
    public static int string_7f100053 = 2131755091;
    public static int string_7f100054 = 2131755092;
    public static int string_7f100057 = 2131755095;
    public static int string_7f100058 = 2131755096;
    public static int string_7f100059 = 2131755097;
    public static int string_7f10005a = 2131755098;
    public static int string_7f10005e = 2131755102;
    public static int string_7f100064 = 2131755108;
    public static int string_7f100065 = 2131755109;
    public static int string_7f10006e = 2131755118;
    /**
     * GreetingsActivity resolves this and sets it as the text of its title view in onCreate.
     */
    public static int greetingTitle = 2131755123;
    public static int string_7f100079 = 2131755129;
    public static int string_7f10007c = 2131755132;
    public static int string_7f10007d = 2131755133;
    public static int string_7f10008a = 2131755146;
    public static int string_7f10009f = 2131755167;
    public static int string_7f1000a1 = 2131755169;
    public static int string_7f1000a2 = 2131755170;
    /**
     * From here to the end, each value is copied from R.string when this class initializes, so
     * these entries track whatever ids the build generates.
     */
    public static int appFolderName = R.string.appFolderName;
    public static int appName = R.string.appName;
    public static int cancelText = R.string.cancelText;
    public static int doubleFramesTitle = R.string.doubleFramesTitle;
    public static int exitCancel = R.string.exitCancel;
    public static int exitConfirm = R.string.exitConfirm;
    public static int exitMessage = R.string.exitMessage;
    public static int exitText = R.string.exitText;
    public static int exitTitle = R.string.exitTitle;
    public static int folderName = R.string.folderName;
    public static int imageSavedMessage = R.string.imageSavedMessage;
    public static int imagesTitle = R.string.imagesTitle;
    public static int noImages = R.string.noImages;
    public static int openSettings = R.string.openSettings;
    public static int permissionMessage = R.string.permissionMessage;
    public static int permissionTitle = R.string.permissionTitle;
    public static int photoLabel = R.string.photoLabel;
    public static int savedMessage = R.string.savedMessage;
    public static int savingMessage = R.string.savingMessage;
    public static int savingTitle = R.string.savingTitle;
    public static int selectBothImagesMessage = R.string.selectBothImagesMessage;
    public static int settingsText = R.string.settingsText;
    public static int singleFramesTitle = R.string.singleFramesTitle;
    public static int wallpaperTitle = R.string.wallpaperTitle;
}
