// Stand-in for the CityRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity City.
package io.realm;

import com.cylarel.gch.storage.entity.area.District;

public interface CityRealmProxyInterface
{

    public abstract String realmGet$code();

    public abstract void realmSet$code(String value);

    public abstract String realmGet$name();

    public abstract void realmSet$name(String value);

    public abstract RealmList<District> realmGet$districts();

    public abstract void realmSet$districts(RealmList<District> value);
}
