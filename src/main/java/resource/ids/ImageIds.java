/*
 * Image resource ids held as static ints, each field's name giving in hex the value it holds; for
 * example, 0x7f0800e4 equals 2131230948.
 */
package resource.ids;

public abstract class ImageIds {
    public static int image7f0800e4 = 2131230948;
    public static int image7f0800e7 = 2131230951;
    public static int image7f0800f4 = 2131230964;
    public static int image7f08010c = 2131230988;
    public static int image7f08010d = 2131230989;
    public static int image7f08010e = 2131230990;
    public static int image7f08010f = 2131230991;
    public static int image7f080110 = 2131230992;
    public static int image7f080113 = 2131230995;
}
