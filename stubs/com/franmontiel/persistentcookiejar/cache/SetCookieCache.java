// Stand-in for PersistentCookieJar's in-memory cookie set.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

public class SetCookieCache {

    private final List<Cookie> cookies = new ArrayList<>();

    /** Adds each cookie, replacing one of the same name, domain and path. */
    public synchronized void addAll(Collection<Cookie> added) {
        for (Cookie cookie : added) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
    }

    public synchronized List<Cookie> snapshot() {
        return new ArrayList<>(cookies);
    }

    public synchronized void remove(Cookie cookie) {
        cookies.remove(cookie);
    }
}
