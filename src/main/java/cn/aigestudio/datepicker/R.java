package cn.aigestudio.datepicker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int TextSize = 2130968576;
        public static final int TitleHeight = 2130968577;
        public static final int TitleTextSize = 2130968578;
        public static final int WeekTextSize = 2130968579;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int datepicker_TextSize = 0;
        public static final int datepicker_TitleHeight = 1;
        public static final int datepicker_TitleTextSize = 2;
        public static final int datepicker_WeekTextSize = 3;
        public static final int[] datepicker = {2130968576, 2130968577, 2130968578, 2130968579};

        private styleable() {
        }
    }
}
