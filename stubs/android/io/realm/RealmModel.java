// Stand-in for Realm Java's RealmModel (not usable here: its builds need Android-native libraries):
// the mark of a class whose objects Realm keeps.
package io.realm;

public interface RealmModel {
}
