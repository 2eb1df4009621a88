// Stand-in for Realm Java's RealmMigrationNeededException (not usable here: its builds need
// Android-native libraries): a stored schema that does not match the classes.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
    }
}
