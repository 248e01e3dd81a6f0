/*
 * English labels for the date picker, with weekday abbreviations starting on Sunday.
 */
package cn.aigestudio.datepicker.bizs.languages;

public class EN implements DPLanguage {
    @Override
    public String titleBC() {
        return "B.C.";
    }

    @Override
    public String titleEnsure() {
        return "OK";
    }

    @Override
    public String[] titleMonth() {
        return new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    }

    @Override
    public String[] titleWeek() {
        // DatePicker colours indices 0 and 6 as the weekend.
        return new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    }

    @Override
    public String titleYear() {
        // Empty, so the title is the month name, a space and the year with nothing after it.
        return "";
    }
}
