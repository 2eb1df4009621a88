// Stand-in for the NewsListRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity NewsList.
package io.realm;

public interface NewsListRealmProxyInterface
{

    public abstract String realmGet$id();

    public abstract void realmSet$id(String value);

    public abstract String realmGet$title();

    public abstract void realmSet$title(String value);

    public abstract String realmGet$image();

    public abstract void realmSet$image(String value);

    public abstract String realmGet$abstracts();

    public abstract void realmSet$abstracts(String value);

    public abstract Integer realmGet$comments();

    public abstract void realmSet$comments(Integer value);

    public abstract String realmGet$updatedTimeFormat();

    public abstract void realmSet$updatedTimeFormat(String value);

    public abstract int realmGet$views();

    public abstract void realmSet$views(int value);

    public abstract int realmGet$stars();

    public abstract void realmSet$stars(int value);

    public abstract String realmGet$key();

    public abstract void realmSet$key(String value);

    public abstract String realmGet$channel();

    public abstract void realmSet$channel(String value);
}
