/*
 * Drawable resource ids held as static ints. Each numbered field holds, in decimal, the hex value
 * its name ends with; premiumImage is the one named entry, and DoubleFrameActivity's premium
 * dialog loads it through Glide.
 */
package com.gardatix.birthdayphotoframes;

/**
 * The class is abstract and has only static fields, so it is used through its fields and never
 * instantiated.
 */
public abstract class DrawableIds {
    /**
     * Worked example of the naming rule: 0x7f080095 equals 2131230869.
     */
    public static int drawable7f080095 = 2131230869;
    public static int drawable7f08009c = 2131230876;
    public static int drawable7f08009d = 2131230877;
    public static int drawable7f08009e = 2131230878;
    public static int drawable7f08009f = 2131230879;
    public static int drawable7f0800a3 = 2131230883;
    public static int drawable7f0800a4 = 2131230884;
    public static int drawable7f0800a7 = 2131230887;
    public static int drawable7f0800a8 = 2131230888;
    /**
     * Read by showPremiumDialog, which passes this id to Glide to fill the dialog's image.
     */
    public static int premiumImage = 2131230943;
    public static int drawable7f08014c = 2131231052;
    public static int drawable7f08014d = 2131231053;
    public static int drawable7f08014e = 2131231054;
    public static int drawable7f08014f = 2131231055;
    public static int drawable7f080150 = 2131231056;
    public static int drawable7f080151 = 2131231057;
    public static int drawable7f080152 = 2131231058;
    public static int drawable7f080153 = 2131231059;
    public static int drawable7f080154 = 2131231060;
    public static int drawable7f080155 = 2131231061;
    public static int drawable7f080156 = 2131231062;
    public static int drawable7f080157 = 2131231063;
    public static int drawable7f080158 = 2131231064;
    public static int drawable7f080159 = 2131231065;
    public static int drawable7f08015a = 2131231066;
    public static int drawable7f08015b = 2131231067;
    /**
     * The fields are not declared in numeric order, so a lookup by name is easier than scanning by
     * value.
     */
    public static int drawable7f080063 = 2131230819;
    public static int drawable7f08015c = 2131231068;
    public static int drawable7f080064 = 2131230820;
    public static int drawable7f08015d = 2131231069;
    public static int drawable7f080065 = 2131230821;
    public static int drawable7f08015e = 2131231070;
    public static int drawable7f080066 = 2131230822;
    public static int drawable7f08015f = 2131231071;
    /**
     * None of these fields is final, so none is a compile-time constant: each is read at run time
     * and cannot be used as a switch case label.
     */
    public static int drawable7f080067 = 2131230823;
    public static int drawable7f080068 = 2131230824;
    public static int drawable7f080069 = 2131230825;
    public static int drawable7f08006f = 2131230831;
    public static int drawable7f080070 = 2131230832;
    public static int drawable7f080071 = 2131230833;
    public static int drawable7f080072 = 2131230834;
    public static int drawable7f080073 = 2131230835;
    public static int drawable7f080074 = 2131230836;
    public static int drawable7f080075 = 2131230837;
    public static int drawable7f080076 = 2131230838;
    public static int drawable7f080077 = 2131230839;
    public static int drawable7f080078 = 2131230840;
    public static int drawable7f080079 = 2131230841;
    public static int drawable7f08007a = 2131230842;
    public static int drawable7f08007b = 2131230843;
    public static int drawable7f08007c = 2131230844;
    public static int drawable7f08007d = 2131230845;
    public static int drawable7f08007e = 2131230846;
    public static int drawable7f080092 = 2131230866;
    public static int drawable7f080093 = 2131230867;
    public static int drawable7f080094 = 2131230868;
}
