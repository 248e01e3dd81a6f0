package cn.aigestudio.datepicker.bizs.themes;

/**
 * The colours of the date picker; override any of them.
 */
public class DPBaseTheme {
    public int colorBG() {
        return 0xFFFFFFFF;
    }

    public int colorBGCircle() {
        return 0x44000000;
    }

    public int colorTitleBG() {
        return 0xFFF37B7A;
    }

    public int colorTitle() {
        return 0xEEFFFFFF;
    }

    /** Day numbers. */
    public int colorG() {
        return 0xEE333333;
    }

    public int colorWeekend() {
        return 0xEEF78082;
    }

    public int colorDivider() {
        return 0x22000000;
    }

    /** Background of the picked day. */
    public int colorSelectBG() {
        return colorBGCircle();
    }

    /** Number of the picked day. */
    public int colorSelect() {
        return 0xEEFFFFFF;
    }
}
