package com.tellenex.teletubbiesplaytime.resources;

public final class R {
	public static final class xml {
		public static final int provider_paths=0x7f0f0000;
	}
    public static final class string {
        public static final int app_name=0x7f0c0013;
    }
    public static final class raw {
        public static final int alert=0x7f0b0000;
    }
    public static final class layout {
        public static final int ac_image_grid=0x7f090019;
		public static final int cameralayout=0x7f09001c;
		public static final int row_multiphoto_item=0x7f090039;
    }
    public static final class id {
		public static final int camera_preview=0x7f070027;
		public static final int camera_preview_layout=0x7f070028;
		public static final int captureButton=0x7f07002b;
		public static final int checkBox1=0x7f07002f;
		public static final int closeButton=0x7f070034;
		public static final int doneSelectImages=0x7f07004c;
		public static final int gridview=0x7f070056;
		public static final int imageView1=0x7f07005e;
    }
    public static final class drawable {
        public static final int ic_empty=0x7f06007a;
        public static final int ic_error=0x7f06007b;
        public static final int ic_launcher=0x7f06007c;
        public static final int ic_stub=0x7f060080;
    }  

}
