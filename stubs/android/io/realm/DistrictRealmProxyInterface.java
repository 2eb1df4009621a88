// Stand-in for the DistrictRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity District.
package io.realm;

public interface DistrictRealmProxyInterface
{

    public abstract String realmGet$code();

    public abstract void realmSet$code(String value);

    public abstract String realmGet$name();

    public abstract void realmSet$name(String value);
}
