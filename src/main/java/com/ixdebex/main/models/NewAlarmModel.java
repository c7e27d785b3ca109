/*
 * Describes one alarm as an immutable tree: the top-level record carries identity, owner and drug
 * links, a daily and a date schedule, and arrays of weekly and monthly schedules. Each schedule
 * type carries its own user ids, a start or target date and an array of AlarmTime entries giving
 * time, dosage, active flag, occurrence count and stop date. Every value is fixed by its
 * constructor with no validation, defaults or null checks, so callers decide which parts are
 * present and pass null for the rest.
 */
package com.ixdebex.main.models;

public final class NewAlarmModel
{
    public final long id;
    public final String name;
    public final String description;
    public final DailyAlarm dailyAlarm;
    public final DateAlarm dateAlarm;
    /**
     * Weekly and monthly schedules come as arrays, allowing several entries each with its own
     * dayOfWeek or dayOfMonth, while the daily and date schedules are single objects.
     */
    public final WeeklyAlarm[] weeklyAlarms;
    public final MonthlyAlarm[] monthlyAlarms;
    public final long userDrugId;
    public final boolean isActive;
    public final long addingUserId;
    public final long userId;
    public final long drugPackageId;

    /**
     * Stores each argument as given; the arrays are kept by reference, so the final fields block
     * reassignment but a caller still holding an array can change its elements afterwards. Nothing
     * checks that userId and addingUserId here match those inside the nested schedules.
     */
    public NewAlarmModel(
            final long id,
            final String name,
            final String description,
            final DailyAlarm dailyAlarm,
            final DateAlarm dateAlarm,
            final WeeklyAlarm[] weeklyAlarms,
            final MonthlyAlarm[] monthlyAlarms,
            final long userDrugId,
            final boolean isActive,
            final long addingUserId,
            final long userId,
            final long drugPackageId)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.dailyAlarm = dailyAlarm;
        this.dateAlarm = dateAlarm;
        this.weeklyAlarms = weeklyAlarms;
        this.monthlyAlarms = monthlyAlarms;
        this.userDrugId = userDrugId;
        this.isActive = isActive;
        this.addingUserId = addingUserId;
        this.userId = userId;
        this.drugPackageId = drugPackageId;
    }

    /**
     * Daily schedule: a start date and an array of AlarmTime entries, carrying its own copy of the
     * user ids.
     */
    public static final class DailyAlarm
    {
        public final long userId;
        public final long addingUserId;
        public final long startDate;
        public final long id;
        public final AlarmTime[] alarmTimes;
        public DailyAlarm(
                final long userId,
                final long addingUserId,
                final long startDate,
                final long id,
                final AlarmTime[] alarmTimes)
        {
            this.userId = userId;
            this.addingUserId = addingUserId;
            this.startDate = startDate;
            this.id = id;
            this.alarmTimes = alarmTimes;
        }

        /**
         * Each schedule class declares its own AlarmTime with the same six fields; the four are
         * distinct types, so an entry built for one schedule cannot go into another schedule's
         * array without copying its fields into a new object.
         */
        public static final class AlarmTime
        {
            public final long id;
            public final String time;
            public final String dosage;
            public final boolean isActive;
            public final long occurrenceNumber;
            public final long stopDate;
            /**
             * occurrenceNumber and stopDate are plain longs; nothing here relates them to each
             * other or to the parent schedule's start date.
             */
            public AlarmTime(
                    final long id,
                    final String time,
                    final String dosage,
                    final boolean isActive,
                    final long occurrenceNumber,
                    final long stopDate)
            {
                this.id = id;
                this.time = time;
                this.dosage = dosage;
                this.isActive = isActive;
                this.occurrenceNumber = occurrenceNumber;
                this.stopDate = stopDate;
            }
        }
    }

    /**
     * Date-based schedule: a single date, an AlarmShift that nothing here requires to be non-null,
     * and its own AlarmTime entries.
     */
    public static final class DateAlarm
    {
        public final long userId;
        public final long addingUserId;
        public final long date;
        public final AlarmShift alarmShift;
        public final long id;
        public final AlarmTime[] alarmTimes;
        public DateAlarm(
                final long userId,
                final long addingUserId,
                final long date,
                final AlarmShift alarmShift,
                final long id,
                final AlarmTime[] alarmTimes)
        {
            this.userId = userId;
            this.addingUserId = addingUserId;
            this.date = date;
            this.alarmShift = alarmShift;
            this.id = id;
            this.alarmTimes = alarmTimes;
        }

        public static final class AlarmTime
        {
            public final long id;
            public final String time;
            public final String dosage;
            public final boolean isActive;
            public final long occurrenceNumber;
            public final long stopDate;
            public AlarmTime(
                    final long id,
                    final String time,
                    final String dosage,
                    final boolean isActive,
                    final long occurrenceNumber,
                    final long stopDate)
            {
                this.id = id;
                this.time = time;
                this.dosage = dosage;
                this.isActive = isActive;
                this.occurrenceNumber = occurrenceNumber;
                this.stopDate = stopDate;
            }
        }

        /**
         * Shift data is stored as numeric codes; shiftType and shiftValue are not interpreted
         * anywhere in this class. dateAlarmId is a plain long, so it is not checked against the id
         * of the DateAlarm that holds this shift.
         */
        public static final class AlarmShift
        {
            public final long id;
            public final long shiftType;
            public final long shiftValue;
            public final long occurrenceNumber;
            public final long dateAlarmId;
            public AlarmShift(
                    final long id,
                    final long shiftType,
                    final long shiftValue,
                    final long occurrenceNumber,
                    final long dateAlarmId)
            {
                this.id = id;
                this.shiftType = shiftType;
                this.shiftValue = shiftValue;
                this.occurrenceNumber = occurrenceNumber;
                this.dateAlarmId = dateAlarmId;
            }
        }
    }

    /**
     * Weekly schedule: dayOfWeek is a raw long with no range check, stored beside a start date and
     * AlarmTime entries.
     */
    public static final class WeeklyAlarm
    {
        public final long userId;
        public final long addingUserId;
        public final long dayOfWeek;
        public final long startDate;
        public final long id;
        public final AlarmTime[] alarmTimes;
        public WeeklyAlarm(
                final long userId,
                final long addingUserId,
                final long dayOfWeek,
                final long startDate,
                final long id,
                final AlarmTime[] alarmTimes)
        {
            this.userId = userId;
            this.addingUserId = addingUserId;
            this.dayOfWeek = dayOfWeek;
            this.startDate = startDate;
            this.id = id;
            this.alarmTimes = alarmTimes;
        }

        public static final class AlarmTime
        {
            public final long id;
            public final String time;
            public final String dosage;
            public final boolean isActive;
            public final long occurrenceNumber;
            public final long stopDate;
            public AlarmTime(
                    final long id,
                    final String time,
                    final String dosage,
                    final boolean isActive,
                    final long occurrenceNumber,
                    final long stopDate)
            {
                this.id = id;
                this.time = time;
                this.dosage = dosage;
                this.isActive = isActive;
                this.occurrenceNumber = occurrenceNumber;
                this.stopDate = stopDate;
            }
        }
    }

    /**
     * Monthly schedule: dayOfMonth is a raw long with no range check, so any value is accepted as
     * given.
     */
    public static final class MonthlyAlarm
    {
        public final long userId;
        public final long addingUserId;
        public final long dayOfMonth;
        public final long startDate;
        public final long id;
        public final AlarmTime[] alarmTimes;
        public MonthlyAlarm(
                final long userId,
                final long addingUserId,
                final long dayOfMonth,
                final long startDate,
                final long id,
                final AlarmTime[] alarmTimes)
        {
            this.userId = userId;
            this.addingUserId = addingUserId;
            this.dayOfMonth = dayOfMonth;
            this.startDate = startDate;
            this.id = id;
            this.alarmTimes = alarmTimes;
        }

        public static final class AlarmTime
        {
            public final long id;
            public final String time;
            public final String dosage;
            public final boolean isActive;
            public final long occurrenceNumber;
            public final long stopDate;
            public AlarmTime(
                    final long id,
                    final String time,
                    final String dosage,
                    final boolean isActive,
                    final long occurrenceNumber,
                    final long stopDate)
            {
                this.id = id;
                this.time = time;
                this.dosage = dosage;
                this.isActive = isActive;
                this.occurrenceNumber = occurrenceNumber;
                this.stopDate = stopDate;
            }
        }
    }
}
