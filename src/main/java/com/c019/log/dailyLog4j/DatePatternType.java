/*
 * Names the rollover intervals a daily log appender can use.
 */
package com.c019.log.dailyLog4j;

public enum DatePatternType {
    TOP_OF_TROUBLE,
    TOP_OF_MINUTE,
    TOP_OF_HOUR,
    HALF_DAY,
    TOP_OF_DAY,
    TOP_OF_WEEK,
    TOP_OF_MONTH
}
