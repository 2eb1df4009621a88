// Stand-in for Realm Java's RealmQuery (not usable here: its builds need Android-native libraries):
// the objects of one class whose named fields equal the given values.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final Map<String, Object> filters = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        filters.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        return Realm.find(clazz, filters, Integer.MAX_VALUE);
    }

    /** The first match, or null when there is none. */
    public E findFirst() {
        RealmResults<E> results = Realm.find(clazz, filters, 1);
        return results.isEmpty() ? null : results.get(0);
    }
}
