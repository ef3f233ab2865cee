/*
 * String resource ids held as static ints, each field's name ending with the hex form of its
 * value. For example, 0x7f100022 equals 2131755042. None of the fields is final, so each is read
 * at run time.
 */
package resource.ids;

public abstract class StringIds {
    public static int string7f100022 = 2131755042;
    public static int string7f100024 = 2131755044;
    public static int string7f100025 = 2131755045;
    public static int string7f10002b = 2131755051;
    public static int string7f10002c = 2131755052;
    public static int string7f100053 = 2131755091;
    public static int string7f10007b = 2131755131;
    public static int string7f1000cd = 2131755213;
    public static int string7f1000e7 = 2131755239;
    public static int string7f100102 = 2131755266;
    public static int string7f100105 = 2131755269;
    public static int string7f100109 = 2131755273;
    public static int string7f10011b = 2131755291;
}
