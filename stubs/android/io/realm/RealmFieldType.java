// Stand-in for Realm Java's RealmFieldType (not usable here: its builds need Android-native
// libraries): the column types that the generated ProvinceRealmProxy names.
package io.realm;

public enum RealmFieldType {
    STRING,
    LIST
}
