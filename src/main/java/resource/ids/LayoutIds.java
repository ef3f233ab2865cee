/*
 * Layout resource ids held as static ints, each named by its own hex value; for example,
 * 0x7f0c001f equals 2131492895.
 */
package resource.ids;

public abstract class LayoutIds {
    public static int layout7f0c001f = 2131492895;
    public static int layout7f0c0025 = 2131492901;
    public static int layout7f0c004c = 2131492940;
    public static int layout7f0c0051 = 2131492945;
    public static int layout7f0c0052 = 2131492946;
    public static int layout7f0c0053 = 2131492947;
    public static int layout7f0c005c = 2131492956;
    public static int layout7f0c005e = 2131492958;
    public static int layout7f0c005f = 2131492959;
}
