package cn.aigestudio.datepicker.bizs.languages;

/**
 * Holds the language every date picker labels itself in (Chinese until set).
 */
public final class DPLManager {
    private static DPLManager sManager;
    private DPLanguage language = new CN();

    private DPLManager() {
    }

    public static DPLManager getInstance() {
        if (sManager == null) sManager = new DPLManager();
        return sManager;
    }

    public void initLanguage(DPLanguage language) {
        this.language = language;
    }

    public DPLanguage getLanguage() {
        return language;
    }
}
