/*
 * Lazily created process-wide holder of the theme that DatePicker reads on every draw.
 */
package cn.aigestudio.datepicker.bizs.themes;

/**
 * Holds the theme every date picker draws with.
 */
public final class DPTManager {
    private static DPTManager sManager;
    private DPBaseTheme theme = new DPBaseTheme();

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        if (sManager == null) sManager = new DPTManager();
        return sManager;
    }

    public void initCalendar(DPBaseTheme theme) {
        // Views pick up the new theme on their next onDraw; nothing here invalidates them.
        this.theme = theme;
    }

    public DPBaseTheme getTheme() {
        return theme;
    }
}
