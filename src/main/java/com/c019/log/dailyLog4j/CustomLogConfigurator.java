package com.c019.log.dailyLog4j;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LogConfigurator that can write the log file through a daily rolling appender: the date pattern
 * comes from DatePatternType and rolled files older than keepDays are deleted.
 * Without daily rolling (or with TOP_OF_TROUBLE) the size-rolling file of LogConfigurator is used.
 */
public class CustomLogConfigurator extends LogConfigurator {
    private boolean useDailyFileAppender;
    private int keepDays;
    private DatePatternType datePatternType = DatePatternType.TOP_OF_DAY;

    public void setUseDailyFileAppender(boolean useDailyFileAppender) {
        this.useDailyFileAppender = useDailyFileAppender;
    }

    public void setKeepDays(int keepDays) {
        this.keepDays = keepDays;
    }

    public void setDatePatternType(DatePatternType datePatternType) {
        this.datePatternType = datePatternType;
    }

    @Override
    public void configure() {
        String datePattern = datePattern(datePatternType);
        if (!useDailyFileAppender || !isUseFileAppender() || datePattern == null) {
            super.configure();
            return;
        }
        // The base class sets up the repository, LogCat and the levels; the file goes to the daily appender.
        setUseFileAppender(false);
        try {
            super.configure();
        } finally {
            setUseFileAppender(true);
        }
        try {
            KeepDaysAppender appender = new KeepDaysAppender(new PatternLayout(getFilePattern()), getFileName(), datePattern, keepDays);
            appender.setImmediateFlush(isImmediateFlush());
            Logger.getRootLogger().addAppender(appender);
        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }
    }

    private static String datePattern(DatePatternType type) {
        switch (type) {
            case TOP_OF_MINUTE:
                return "'.'yyyy-MM-dd-HH-mm";
            case TOP_OF_HOUR:
                return "'.'yyyy-MM-dd-HH";
            case HALF_DAY:
                return "'.'yyyy-MM-dd-a";
            case TOP_OF_DAY:
                return "'.'yyyy-MM-dd";
            case TOP_OF_WEEK:
                return "'.'yyyy-ww";
            case TOP_OF_MONTH:
                return "'.'yyyy-MM";
            default:
                return null;
        }
    }

    /**
     * Whenever the period changes (when log4j rolls the file over) deletes the rolled files last
     * written more than keepDays ago; keepDays 0 keeps them all.
     */
    static class KeepDaysAppender extends DailyRollingFileAppender {
        private final int keepDays;
        private final SimpleDateFormat periodFormat;
        private String period;

        KeepDaysAppender(Layout layout, String fileName, String datePattern, int keepDays) throws IOException {
            super(layout, fileName, datePattern);
            this.keepDays = keepDays;
            periodFormat = new SimpleDateFormat(datePattern);
        }

        @Override
        protected void subAppend(LoggingEvent event) {
            super.subAppend(event);
            String now = periodFormat.format(new Date());
            if (!now.equals(period)) {
                period = now;
                deleteOldFiles();
            }
        }

        private void deleteOldFiles() {
            if (keepDays <= 0) {
                return;
            }
            File file = new File(getFile());
            File[] rolled = file.getAbsoluteFile().getParentFile().listFiles();
            long oldest = System.currentTimeMillis() - keepDays * 24L * 60 * 60 * 1000;
            for (File f : rolled == null ? new File[0] : rolled) {
                if (f.getName().startsWith(file.getName() + ".") && f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
    }
}
