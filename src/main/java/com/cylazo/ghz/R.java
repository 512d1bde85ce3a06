package com.cylazo.ghz;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int icon = 0x7f020000;
	}
	public static final class raw {
		public static final int device = 0x7f030000;
		public static final int w_0 = 0x7f030001;
		public static final int w_1 = 0x7f030002;
		public static final int w_2 = 0x7f030003;
		public static final int w_3 = 0x7f030004;
		public static final int w_4 = 0x7f030005;
		public static final int w_5 = 0x7f030006;
		public static final int w_6 = 0x7f030007;
		public static final int w_7 = 0x7f030008;
		public static final int w_8 = 0x7f030009;
	}
	public static final class string {
		public static final int about = 0x7f04000a;
		public static final int about_tri = 0x7f04000b;
		public static final int app_name = 0x7f040000;
		public static final int device = 0x7f04000d;
		public static final int dialog_button_parent_layout = 0x7f040011;
		public static final int dialog_content = 0x7f040013;
		public static final int dialog_message = 0x7f040014;
		public static final int dialog_negaviButton = 0x7f040015;
		public static final int dialog_parent_layout = 0x7f040012;
		public static final int dialog_posiveButton = 0x7f040016;
		public static final int dialog_title = 0x7f040017;
		public static final int disable_smooth_scale = 0x7f04000f;
		public static final int enable_smooth_scale = 0x7f040010;
		public static final int exit_cancel = 0x7f040006;
		public static final int exit_briviro = 0x7f040001;
		public static final int exit_ok = 0x7f040007;
		public static final int exit_string = 0x7f040009;
		public static final int exit_title = 0x7f040008;
		public static final int launcher = 0x7f040003;
		public static final int midlet_not_found = 0x7f040002;
		public static final int no_midlet_found = 0x7f040005;
		public static final int restart = 0x7f040004;
		public static final int service_name = 0x7f04000c;
		public static final int skip = 0x7f04000e;
	}
	public static final class style {
		public static final int Theme_NoBackground = 0x7f050000;
	}
}
