package com.gardatix.birthdayphotoframes;

/**
 * Fixed layout resource ids. Each name carries its value in hex: layout7f0c001c is 0x7f0c001c =
 * 2131492892. mainLayoutId is 2131492939 = 0x7f0c004b, which is why it sits between the 0049 and
 * 004d entries. Values must match the packaged resources, or setContentView inflates the wrong
 * layout or fails.
 */
public abstract class LayoutRes
{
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
}
