// Stand-in for the NewsRealmProxyInterface that Realm's annotation processor generates (not usable
// here: Realm's builds need Android-native libraries): the accessors of the entity News.
package io.realm;

import java.util.Date;

public interface NewsRealmProxyInterface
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

    public abstract Boolean realmGet$favorite();

    public abstract void realmSet$favorite(Boolean value);

    public abstract boolean realmGet$star();

    public abstract void realmSet$star(boolean value);

    public abstract int realmGet$stars();

    public abstract void realmSet$stars(int value);

    public abstract String realmGet$content();

    public abstract void realmSet$content(String value);

    public abstract Date realmGet$updatedTime();

    public abstract void realmSet$updatedTime(Date value);

    public abstract String realmGet$owner();

    public abstract void realmSet$owner(String value);
}
