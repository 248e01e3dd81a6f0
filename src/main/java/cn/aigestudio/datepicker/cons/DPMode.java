package cn.aigestudio.datepicker.cons;

/**
 * How the date picker lets the user pick days: NONE picks nothing, SINGLE picks one day.
 */
public enum DPMode {
    SINGLE, NONE
}
