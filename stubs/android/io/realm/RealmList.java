// Stand-in for Realm Java's RealmList (not usable here: its builds need Android-native libraries):
// the list of linked objects that an entity holds, stored with it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
    }
}
