package com.zalrilix.felicito;

public final class R {
    public static final class anim {
        public static final int launchanim=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int fondo=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int bateria=0x7f090001;
        public static final int latitud=0x7f090003;
        public static final int longitud=0x7f090002;
        public static final int widget=0x7f090000;
    }
    public static final class layout {
        public static final int widget=0x7f030000;
    }
    public static final class raw {
        public static final int santos=0x7f060000;
        public static final int santos0=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int borrar=0x7f070005;
        public static final int hello=0x7f070002;
        public static final int limpia=0x7f070004;
        public static final int muestra=0x7f070003;
        public static final int widget_name=0x7f070001;
    }
    public static final class style {
        public static final int Text=0x7f080001;
        public static final int Text_Definition=0x7f080003;
        public static final int Text_Loading=0x7f080002;
        public static final int WidgetBackground=0x7f080000;
    }
    public static final class xml {
        public static final int widget_def=0x7f050000;
    }
}
