/*
 * Supplies per-language title, month and weekday strings for the date picker.
 */
package cn.aigestudio.datepicker.bizs.languages;

public interface DPLanguage {
    String titleBC();

    String titleEnsure();

    String[] titleMonth();

    String[] titleWeek();

    String titleYear();
}
