// Stand-in for the BannerRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity Banner.
package io.realm;

public interface BannerRealmProxyInterface
{

    public abstract String realmGet$id();

    public abstract void realmSet$id(String value);

    public abstract String realmGet$title();

    public abstract void realmSet$title(String value);

    public abstract String realmGet$image();

    public abstract void realmSet$image(String value);

    public abstract String realmGet$channel();

    public abstract void realmSet$channel(String value);

    public abstract String realmGet$url();

    public abstract void realmSet$url(String value);
}
