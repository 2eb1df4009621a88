// Stand-in for Realm Java's RealmObject (not usable here: its builds need Android-native libraries):
// the base of the stored entities. It holds no fields, so the entities stay plain Gson objects.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
