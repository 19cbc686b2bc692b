package app.dalmetec;

public final class R {
    public static final class string { public static final int app_name = 0x7f050000; public static final int reminders = 0x7f050001; }
    public static final class raw { public static final int salawat = 0x7f040000; }
    public static final class mipmap { public static final int ic_launcher = 0x7f030000; }
    public static final class menu { public static final int main = 0x7f020000; }
    public static final class id { public static final int action_reminders = 0x7f010000; }
}
