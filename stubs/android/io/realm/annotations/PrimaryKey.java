// Stand-in for Realm Java's @PrimaryKey (not usable here: its builds need Android-native libraries):
// marks the field by which Realm.copyToRealmOrUpdate replaces a stored object.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
