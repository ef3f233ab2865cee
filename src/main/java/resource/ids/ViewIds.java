/*
 * View resource ids held as static ints, each field named after the hex form of the value it
 * holds. For example, 0x7f090041 equals 2131296321. The fields are not final, so they are not
 * compile-time constants and cannot serve as switch case labels; each one is read at run time.
 */
package resource.ids;

public abstract class ViewIds {
    public static int view7f090041 = 2131296321;
    public static int view7f090048 = 2131296328;
    public static int view7f09007a = 2131296378;
    public static int view7f0900a6 = 2131296422;
    public static int view7f0900bd = 2131296445;
    public static int view7f0900f3 = 2131296499;
    public static int view7f0900fd = 2131296509;
    public static int view7f0900fe = 2131296510;
    public static int view7f0900ff = 2131296511;
    public static int view7f090100 = 2131296512;
    public static int view7f09010a = 2131296522;
    public static int view7f09010b = 2131296523;
    public static int view7f0901b4 = 2131296692;
    public static int view7f090247 = 2131296839;
    public static int view7f090252 = 2131296850;
    public static int view7f09026c = 2131296876;
    public static int view7f0902af = 2131296943;
    public static int view7f0902dd = 2131296989;
    public static int view7f0902e8 = 2131297000;
    public static int view7f090301 = 2131297025;
    public static int view7f090303 = 2131297027;
}
