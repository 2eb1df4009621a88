/*
 * Accessors that ProvinceRealmProxy implements so callers can read and write code, name and cities
 * through the bound Realm row.
 */
package io.realm;

import com.cylarel.gch.storage.entity.area.City;

public interface ProvinceRealmProxyInterface
{

    public abstract RealmList<City> realmGet$cities();

    public abstract String realmGet$code();

    public abstract String realmGet$name();

    public abstract void realmSet$cities(RealmList<City> value);

    public abstract void realmSet$code(String value);

    public abstract void realmSet$name(String value);
}
