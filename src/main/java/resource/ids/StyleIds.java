/*
 * Style resource id held as a static int, with dialogTheme as an alias for it.
 */
package resource.ids;

public abstract class StyleIds {
    public static int style7f1100f3 = 2131820787;
    public static int dialogTheme = style7f1100f3;
}
