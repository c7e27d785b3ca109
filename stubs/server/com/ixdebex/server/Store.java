// Part of the replacement API server: the in-memory store the API modules share.
package com.ixdebex.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

    /** A new id, unique across everything the store holds. */
    public int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User addUser(User user) {
        user.id = nextId();
        users.put(user.id, user);
        return user;
    }

    public User user(int id) {
        return users.get(id);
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
}
