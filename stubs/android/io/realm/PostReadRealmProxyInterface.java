// Stand-in for the PostReadRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity PostRead.
package io.realm;

public interface PostReadRealmProxyInterface
{

    public abstract String realmGet$id();

    public abstract void realmSet$id(String value);

    public abstract boolean realmGet$isRead();

    public abstract void realmSet$isRead(boolean value);

    public abstract String realmGet$userId();

    public abstract void realmSet$userId(String value);
}
