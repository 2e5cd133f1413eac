package jp.gr.java_conf.kuniron.android.pika;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_pika1=0x7f020001;
        public static final int ic_pika2=0x7f020002;
    }
    public static final class id {
        public static final int button1=0x7f060001;
        public static final int imageButton1=0x7f060002;
        public static final int linearLayout1=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int widget=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int buttonSwitch=0x7f050002;
        public static final int hello=0x7f050000;
    }
    public static final class xml {
        public static final int appwidget=0x7f040000;
    }
}
