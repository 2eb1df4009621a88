// Stand-in for Realm Java's RealmResults (not usable here: its builds need Android-native libraries):
// the copies that a query found, which can also delete the stored objects they came from.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {
    /** The stored objects, in the order of their copies. */
    final List<Object> sources = new ArrayList<>();

    RealmResults() {
    }

    public boolean deleteAllFromRealm() {
        Realm.remove(sources);
        boolean deleted = !isEmpty();
        clear();
        sources.clear();
        return deleted;
    }
}
