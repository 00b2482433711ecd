/*
 * Keeps one process-wide list of device entries, each holding an address, name and token.
 * getInstance lazily builds the single registry, and its constructor creates the static list, so
 * calls must go through getInstance first. put and add then insert or replace entries by
 * Entry.equals.
 */
package cn.calvito.le_android_sdk.command;

import java.util.ArrayList;
import java.util.List;

public class DeviceRegistry {
    private static DeviceRegistry instance = null;
    private static List<Entry> entries = null;

    private DeviceRegistry() {
        entries = new ArrayList<>();
    }

    /**
     * Synchronized, so only one instance is ever built.
     */
    public static synchronized DeviceRegistry getInstance() {
        if (instance == null) {
            instance = new DeviceRegistry();
        }
        return instance;
    }

    public boolean contains(Entry entry) {
        return entries.indexOf(entry) != -1;
    }

    public boolean add(String address, String name, String token) {
        Entry entry = new Entry();
        entry.setAddress(address);
        entry.setName(name);
        entry.setToken(token);
        put(entry);
        return true;
    }

    /**
     * An entry equal to an existing one replaces it in place, so re-adding the same address and
     * name with a new token updates the token without duplicating or reordering.
     */
    public void put(Entry entry) {
        int index = entries.indexOf(entry);
        if (index == -1) {
            entries.add(entry);
        } else {
            entries.set(index, entry);
        }
    }

    public void remove(Entry entry) {
        entries.remove(entry);
    }

    public static class Entry {
        String address;
        String name;
        String token;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Two entries count as equal when their address and name match, so the token is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry other = (Entry) o;
            return address.equals(other.address) && name.equals(other.name);
        }

        /**
         * Sums the two field hashes so entries that are equal by address and name also hash alike,
         * matching equals.
         */
        @Override
        public int hashCode() {
            return address.hashCode() + name.hashCode();
        }
    }
}
