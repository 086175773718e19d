package nova.priv.hand.easypluto;

public final class R {
	private R() {}
	public static final class drawable {
		private drawable() {}
		public static int ic_launcher = 0x7f07015d;
		public static int ic_one_key_login_close = 0x7f07015f;
		public static int launch_background = 0x7f0701e5;
		public static int launch_logo = 0x7f0701e6;
		public static int launcher_backgroundColor = 0x7f0701e7;
		public static int login_logo_en = 0x7f0701ec;
		public static int splash = 0x7f070270;
	}
	public static final class id {
		private id() {}
		public static int iv_close = 0x7f0800dd;
		public static int status_bar_spacer = 0x7f0801b1;
		public static int tv_title = 0x7f0801e7;
		public static int webView = 0x7f080200;
	}
	public static final class layout {
		private layout() {}
		public static int activity_custom_web = 0x7f0b001d;
	}
	public static final class mipmap {
		private mipmap() {}
		public static int ic_launcher = 0x7f0c0007;
		public static int login_logo_en = 0x7f0c0008;
		public static int splash = 0x7f0c0009;
	}
	public static final class string {
		private string() {}
		public static int appName = 0x7f0e002e;
	}
	public static final class style {
		private style() {}
		public static int CustomWebViewTheme = 0x7f0f00ae;
		public static int LaunchTheme = 0x7f0f00b1;
		public static int NormalTheme = 0x7f0f00b2;
	}
	public static final class xml {
		private xml() {}
		public static int data_extraction_rules = 0x7f110000;
	}
}
