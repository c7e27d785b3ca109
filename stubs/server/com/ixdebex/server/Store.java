// Part of the replacement API server: the in-memory store the API modules share.
package com.ixdebex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    /** An account, as SaveUser, CreateWard and FillUser leave it. */
    public static class User {
        public int id;
        public String login = "";
        public String password = "";
        public String email = "";
        public String name = "";
        public String surname = "";
        public String phone = "";
        public String address = "";
        public String photo = "";
        public int roleId = 1;
        public boolean active = true;
        public boolean healthPointAvailable;
        public String deviceNumber = "";
    }

    /** An invitation to link two users; the invitee answers it with its code. */
    public static class Invitation {
        public String code;
        public int inviterId;
        public int inviteeId;
    }

    /** A message from one user to another (SendMessage); date as the app shows it. */
    public static class Message {
        public int id;
        public int addingUserId;
        public int userId;
        public String message = "";
        public String title = "";
        public String date = "";
    }

    /** A wellbeing answer: 0 bad, 1 neutral, 2 good. */
    public static class Wellbeing {
        public int userId;
        public int status;
        public long date;
    }

    /** An appointment in userCallendar's calendar, made by userInvited; date in seconds, as the app sends it. */
    public static class Appointment {
        public int id;
        public int userCallendar;
        public int userInvited;
        public long date;
        public String location = "";
        public String title = "";
        public String description = "";
        public boolean active;
    }

    /** A prescription (SaveAlarm): the drug package, the user it is for, who added it, and its schedules. */
    public static class Rx {
        public int id;
        public int userId;
        public int addingUserId;
        public int drugPackageId;
        public String name = "";
        public String description = "";
        public boolean active = true;
        /** The DailyAlarm and the DateAlarm, null when the prescription has none. */
        public Schedule daily;
        public Schedule date;
        public final List<Schedule> weekly = new CopyOnWriteArrayList<>();

        public List<AlarmTime> times() {
            List<AlarmTime> out = new ArrayList<>();
            for (Schedule s : all()) {
                out.addAll(s.times);
            }
            return out;
        }

        public List<Schedule> all() {
            List<Schedule> out = new ArrayList<>(weekly);
            if (daily != null) {
                out.add(daily);
            }
            if (date != null) {
                out.add(date);
            }
            return out;
        }
    }

    /** A DailyAlarm, a DateAlarm (with an optional shift) or a WeeklyAlarm (with its day): times under one id. */
    public static class Schedule {
        public int id;
        public int dayOfWeek;
        public int startDate;
        /** Null when a DateAlarm has no shift. */
        public Integer shiftType;
        public Integer shiftValue;
        public final List<AlarmTime> times = new CopyOnWriteArrayList<>();
    }

    public static class AlarmTime {
        public int id;
        /** "HH:mm:ss", or "" when the app sends no time (an on-demand dose). */
        public String time = "";
        public String dosage = "";
        public boolean active = true;
        public int occurrenceNumber;
        public long stopDate = -1;
    }

    /** What became of one dose of an alarm time: -1 pending, 0 skipped, 1 taken. */
    public static class Taken {
        public int id;
        public int alarmTimeId;
        public long date;
        public String time = "";
        public int status;
        public int confirmingUserId;
    }

    private final AtomicInteger ids = new AtomicInteger(100);
    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** Each user's linked users (caregiver and patient), both ways. */
    public final Map<Integer, Set<Integer>> links = new ConcurrentHashMap<>();
    /** Open invitations by code. */
    public final Map<String, Invitation> invitations = new ConcurrentHashMap<>();
    public final Map<Integer, Rx> prescriptions = new ConcurrentHashMap<>();
    public final List<Taken> takens = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<Wellbeing> wellbeing = new CopyOnWriteArrayList<>();
    public final Map<Integer, Appointment> appointments = new ConcurrentHashMap<>();
    /** Uploaded pictures by user id. */
    public final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();
    /** The form fields of each report posted to the report address. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    /** A new id, unique across everything the store holds. */
    public int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User addUser(User user) {
        user.id = nextId();
        users.put(user.id, user);
        return user;
    }

    public User user(Integer id) {
        return id == null ? null : users.get(id);
    }

    public User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(login)) {
                return u;
            }
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public List<User> allUsers() {
        return new ArrayList<>(users.values());
    }

    /** The prescription holding that alarm time, or null. */
    public Rx prescriptionOf(Integer alarmTimeId) {
        for (Rx rx : prescriptions.values()) {
            if (alarmTime(rx, alarmTimeId) != null) {
                return rx;
            }
        }
        return null;
    }

    public static AlarmTime alarmTime(Rx rx, Integer alarmTimeId) {
        for (AlarmTime t : rx == null ? new ArrayList<AlarmTime>() : rx.times()) {
            if (alarmTimeId != null && t.id == alarmTimeId) {
                return t;
            }
        }
        return null;
    }

    public void link(int a, int b) {
        links.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
        links.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
    }

    /** The users linked to this one. */
    public List<User> linked(int id) {
        List<User> out = new ArrayList<>();
        for (Integer other : links.getOrDefault(id, ConcurrentHashMap.newKeySet())) {
            out.add(users.get(other));
        }
        return out;
    }
}
