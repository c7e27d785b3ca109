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

    private final AtomicInteger ids = new AtomicInteger(100);
    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    /** Each user's linked users (caregiver and patient), both ways. */
    public final Map<Integer, Set<Integer>> links = new ConcurrentHashMap<>();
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
