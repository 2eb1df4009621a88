// Stand-in for Realm Java's @Required (not usable here: its builds need Android-native libraries):
// marks a field that Realm keeps non-null. The stand-in stores the objects as they are given.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
