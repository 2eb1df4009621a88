// Stand-in for the ChannelRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity Channel.
package io.realm;

public interface ChannelRealmProxyInterface
{

    public abstract String realmGet$code();

    public abstract void realmSet$code(String value);

    public abstract String realmGet$name();

    public abstract void realmSet$name(String value);
}
