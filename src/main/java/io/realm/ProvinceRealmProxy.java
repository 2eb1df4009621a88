/*
 * Maps the Province model onto a Realm table with three columns: a nullable string primary key
 * code, a required string name and a list of links to City rows. Static entry points build managed
 * rows from unmanaged objects, JSON objects or JSON streams, and build unmanaged copies from a
 * managed row. Each of them hands the cities list to the matching CityRealmProxy method and passes
 * its cache along, so a City already in the cache is reused. initTable creates the schema and
 * validateTable checks it, returning the column positions that the instance accessors use on the
 * proxy's bound row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceRealmProxy extends Province
    implements RealmObjectProxy, ProvinceRealmProxyInterface
{

    /**
     * Looks up each field's column position in the Province table once, so accessors index by
     * number instead of by name; the same positions are also registered by name through
     * setIndicesMap.
     */
    static final class ProvinceColumnInfo extends ColumnInfo
    {

        public final long codeIndex;
        public final long nameIndex;
        public final long citiesIndex;

        ProvinceColumnInfo(String path, Table table)
        {
            // Sized for exactly the three persisted fields.
            Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            codeIndex = getValidColumnIndex(path, table, "Province", "code");
            indicesMap.put("code", Long.valueOf(codeIndex));
            nameIndex = getValidColumnIndex(path, table, "Province", "name");
            indicesMap.put("name", Long.valueOf(nameIndex));
            citiesIndex = getValidColumnIndex(path, table, "Province", "cities");
            indicesMap.put("cities", Long.valueOf(citiesIndex));
            setIndicesMap(indicesMap);
        }
    }


    /**
     * Filled once in the static block at the end of the class and wrapped as unmodifiable.
     */
    private static final List<String> FIELD_NAMES;
    /**
     * Built lazily by realmGet$cities and then returned on every later call for the life of this
     * proxy.
     */
    private RealmList<City> citiesRealmList;
    private final ProvinceColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy reads and writes; callers such as copyOrUpdate bind them
     * through setRealm$realm and setRow$realm after construction.
     */
    private final ProxyState proxyState;

    /**
     * The argument must be a ProvinceColumnInfo or the cast throws; the proxy has no row until its
     * ProxyState is bound.
     */
    ProvinceRealmProxy(ColumnInfo columnInfo)
    {
        this.columnInfo = (ProvinceColumnInfo)columnInfo;
        proxyState = new ProxyState(Province.class, this);
    }

    /**
     * Always creates a new row keyed by newObject's code and copies every field into it. The new
     * row goes into the cache before the cities are copied, so nested copies that reach newObject
     * again find this row instead of creating another.
     */
    public static Province copy(Realm realm, Province newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache)
    {
        Province realmObject = realm.createObject(Province.class, ((ProvinceRealmProxyInterface)newObject).realmGet$code());
        cache.put(newObject, (RealmObjectProxy)realmObject);
        ((ProvinceRealmProxyInterface)realmObject).realmSet$code(((ProvinceRealmProxyInterface)newObject).realmGet$code());
        ((ProvinceRealmProxyInterface)realmObject).realmSet$name(((ProvinceRealmProxyInterface)newObject).realmGet$name());
        RealmList<City> citiesList = ((ProvinceRealmProxyInterface)newObject).realmGet$cities();
        if(citiesList != null)
        {
            // This is the new row's own link list; items are appended in source order.
            RealmList<City> citiesRealmList = ((ProvinceRealmProxyInterface)realmObject).realmGet$cities();
            for(int i = 0; i < citiesList.size(); i++)
            {
                City citiesItem = citiesList.get(i);
                // Cities already copied during this call are linked directly rather than copied
                // twice.
                City cachedCity = (City)cache.get(citiesItem);
                if(cachedCity != null)
                    citiesRealmList.add(cachedCity);
                else
                    citiesRealmList.add(CityRealmProxy.copyOrUpdate(realm, citiesList.get(i), update, cache));
            }
        }
        return realmObject;
    }

    /**
     * Rejects objects managed by a Realm on another thread and returns objects already managed by
     * a Realm at this path unchanged. Otherwise, with update true it looks for an existing row by
     * code: found means the row is overwritten through update, not found means a new row through
     * copy. Example: update true, code "11", no such row, so canUpdate drops to false and copy
     * creates row "11".
     */
    public static Province copyOrUpdate(Realm realm, Province object, boolean update, Map<RealmModel, RealmObjectProxy> cache)
    {
        if((object instanceof RealmObjectProxy) && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId)
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        // Same file path means the object already lives in this Realm, so no copy is made.
        if((object instanceof RealmObjectProxy) && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath()))
        {
            return object;
        } else
        {
            Province realmObject = null;
            boolean canUpdate = update;
            if(canUpdate)
            {
                Table table = realm.getTable(Province.class);
                long pkColumnIndex = table.getPrimaryKey();
                String value = ((ProvinceRealmProxyInterface)object).realmGet$code();
                long rowIndex;
                // A null code matches the first row whose primary key is null.
                if(value == null)
                    rowIndex = table.findFirstNull(pkColumnIndex);
                else
                    rowIndex = table.findFirstString(pkColumnIndex, value);
                // -1 means no row has this key.
                if(rowIndex != -1L)
                {
                    realmObject = new ProvinceRealmProxy(realm.schema.getColumnInfo(Province.class));
                    ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                    ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                    // Cached before update runs so nested cities that point back here reuse this
                    // row.
                    cache.put(object, (RealmObjectProxy)realmObject);
                } else
                {
                    canUpdate = false;
                }
            }
            // copy still gets the original update flag, so the cities it copies are themselves
            // copied or updated with that flag.
            if(canUpdate)
                return update(realm, realmObject, object, cache);
            else
                return copy(realm, object, update, cache);
        }
    }

    /**
     * Builds an unmanaged Province limited to maxDepth levels of links. A null object or a depth
     * past maxDepth yields null. At maxDepth the cities list is set to null; below it each city is
     * copied at depth + 1. Example: maxDepth 1 and currentDepth 1 gives code and name but cities
     * null.
     */
    public static Province createDetachedCopy(Province realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
    {
        Province unmanagedObject;
        if(currentDepth > maxDepth || realmObject == null)
            unmanagedObject = null;
        else
        {
            RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
            if(cachedObject != null)
            {
                // An entry made at the same or a shallower depth is already at least this
                // complete. Example: cached at 2 and reached again at 3, so it is returned as is;
                // reached at 1, so it is refilled below and minDepth becomes 1.
                if(currentDepth >= cachedObject.minDepth)
                    return (Province)cachedObject.object;
                unmanagedObject = (Province)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            } else
            {
                unmanagedObject = new Province();
                // Keyed by the managed object so later visits find this unmanaged instance.
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
            }
            ((ProvinceRealmProxyInterface)unmanagedObject).realmSet$code(((ProvinceRealmProxyInterface)realmObject).realmGet$code());
            ((ProvinceRealmProxyInterface)unmanagedObject).realmSet$name(((ProvinceRealmProxyInterface)realmObject).realmGet$name());
            if(currentDepth == maxDepth)
                ((ProvinceRealmProxyInterface)unmanagedObject).realmSet$cities(null);
            else
            {
                RealmList<City> managedCitiesList = ((ProvinceRealmProxyInterface)realmObject).realmGet$cities();
                RealmList<City> unmanagedCitiesList = new RealmList<City>();
                ((ProvinceRealmProxyInterface)unmanagedObject).realmSet$cities(unmanagedCitiesList);
                int nextDepth = currentDepth + 1;
                int size = managedCitiesList.size();
                for(int i = 0; i < size; i++)
                {
                    City item = CityRealmProxy.createDetachedCopy(managedCitiesList.get(i), nextDepth, maxDepth, cache);
                    unmanagedCitiesList.add(item);
                }

            }
        }
        return unmanagedObject;
    }

    /**
     * With update true it first looks up an existing row by the JSON code; org.json's isNull is
     * also true for a missing key, so an absent code searches for the null-keyed row. If no row is
     * found, a new one is created. Fields absent from the JSON keep their stored values. A JSON
     * null for cities empties the list. An array for cities replaces the list, with each element
     * handled by City's method using the same update flag.
     */
    public static Province createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException
    {
        Province obj = null;
        if(update)
        {
            Table table = realm.getTable(Province.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex;
            if(json.isNull("code"))
                rowIndex = table.findFirstNull(pkColumnIndex);
            else
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("code"));
            if(rowIndex != -1L)
            {
                obj = new ProvinceRealmProxy(realm.schema.getColumnInfo(Province.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Only reached when update was false or no row matched; a missing code key creates the row
        // without passing a key.
        if(obj == null)
            if(json.has("code"))
                if(json.isNull("code"))
                    obj = (ProvinceRealmProxy)realm.createObject(Province.class, null);
                else
                    obj = (ProvinceRealmProxy)realm.createObject(Province.class, json.getString("code"));
            else
                obj = (ProvinceRealmProxy)realm.createObject(Province.class);
        // Rewritten even on a matched row, where it equals the value the row was found by.
        if(json.has("code"))
        {
            if(json.isNull("code"))
                ((ProvinceRealmProxyInterface)obj).realmSet$code(null);
            else
                ((ProvinceRealmProxyInterface)obj).realmSet$code(json.getString("code"));
        }
        if(json.has("name"))
        {
            if(json.isNull("name"))
                ((ProvinceRealmProxyInterface)obj).realmSet$name(null);
            else
                ((ProvinceRealmProxyInterface)obj).realmSet$name(json.getString("name"));
        }
        if(json.has("cities"))
        {
            if(json.isNull("cities"))
                ((ProvinceRealmProxyInterface)obj).realmSet$cities(null);
            else
            {
                ((ProvinceRealmProxyInterface)obj).realmGet$cities().clear();
                // getJSONArray throws JSONException when cities is not an array.
                JSONArray array = json.getJSONArray("cities");
                for(int i = 0; i < array.length(); i++)
                {
                    City item = CityRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((ProvinceRealmProxyInterface)obj).realmGet$cities().add(item);
                }

            }
        }
        return obj;
    }

    /**
     * Always creates a new row and fills it as names arrive; unknown names are skipped with
     * skipValue. The reader must be positioned at the start of an object and is left just past its
     * end.
     */
    public static Province createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException
    {
        Province obj = realm.createObject(Province.class);
        reader.beginObject();
        while(reader.hasNext()) 
        {
            String name = reader.nextName();
            if(name.equals("code"))
                if(reader.peek() == JsonToken.NULL)
                {
                    // The null token must still be consumed so the reader moves on to the next
                    // name.
                    reader.skipValue();
                    ((ProvinceRealmProxyInterface)obj).realmSet$code(null);
                } else
                {
                    ((ProvinceRealmProxyInterface)obj).realmSet$code(reader.nextString());
                }
            else
            if(name.equals("name"))
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    ((ProvinceRealmProxyInterface)obj).realmSet$name(null);
                } else
                {
                    ((ProvinceRealmProxyInterface)obj).realmSet$name(reader.nextString());
                }
            else
            if(name.equals("cities"))
                if(reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    ((ProvinceRealmProxyInterface)obj).realmSet$cities(null);
                } else
                {
                    // Each element is read by City's stream method, which consumes one whole
                    // object per pass.
                    reader.beginArray();
                    while(reader.hasNext()) 
                    {
                        City item = CityRealmProxy.createUsingJsonStream(realm, reader);
                        ((ProvinceRealmProxyInterface)obj).realmGet$cities().add(item);
                    }
                    reader.endArray();
                }
            else
                reader.skipValue();
        }
        reader.endObject();
        return obj;
    }

    public static String getTableName()
    {
        return "class_Province";
    }

    public static List<String> getFieldNames()
    {
        return FIELD_NAMES;
    }

    /**
     * Creates the table only if it is missing: code is a nullable string, name a non-null string
     * and cities a link list. Code gets a search index and becomes the primary key. An existing
     * table is returned without any checks; validateTable does those.
     */
    public static Table initTable(ImplicitTransaction transaction)
    {
        Table table;
        if(!transaction.hasTable("class_Province"))
        {
            table = transaction.getTable("class_Province");
            table.addColumn(RealmFieldType.STRING, "code", true);
            table.addColumn(RealmFieldType.STRING, "name", false);
            // The link column needs its target table, so the City table is created first when
            // absent.
            if(!transaction.hasTable("class_City"))
                CityRealmProxy.initTable(transaction);
            table.addColumnLink(RealmFieldType.LIST, "cities", transaction.getTable("class_City"));
            table.addSearchIndex(table.getColumnIndex("code"));
            table.setPrimaryKey("code");
        } else
        {
            table = transaction.getTable("class_Province");
        }
        return table;
    }

    /**
     * Overwrites name and replaces cities; code is left alone because the row was found by it. The
     * list is cleared even when the source list is null, so a null source leaves the row with no
     * cities. Nested cities always go through copyOrUpdate with update true.
     */
    static Province update(Realm realm, Province realmObject, Province newObject, Map<RealmModel, RealmObjectProxy> cache)
    {
        ((ProvinceRealmProxyInterface)realmObject).realmSet$name(((ProvinceRealmProxyInterface)newObject).realmGet$name());
        RealmList<City> citiesList = ((ProvinceRealmProxyInterface)newObject).realmGet$cities();
        RealmList<City> citiesRealmList = ((ProvinceRealmProxyInterface)realmObject).realmGet$cities();
        citiesRealmList.clear();
        if(citiesList != null)
        {
            for(int i = 0; i < citiesList.size(); i++)
            {
                City citiesItem = citiesList.get(i);
                City cachedCity = (City)cache.get(citiesItem);
                if(cachedCity != null)
                    citiesRealmList.add(cachedCity);
                else
                    citiesRealmList.add(CityRealmProxy.copyOrUpdate(realm, citiesList.get(i), true, cache));
            }

        }
        return realmObject;
    }

    /**
     * Checks an existing table against the model: the table is present, there are exactly three
     * columns, types are right, code is nullable, the primary key and search index are on code,
     * name is non-null and cities links to a table with City's schema. The first mismatch throws
     * RealmMigrationNeededException; a full match returns the resolved column positions.
     */
    public static ProvinceColumnInfo validateTable(ImplicitTransaction transaction)
    {
        if(!transaction.hasTable("class_Province"))
        {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Province class is missing from the schema for this Realm.");
        } else
        {
            Table table = transaction.getTable("class_Province");
            if(table.getColumnCount() != 3L)
                throw new RealmMigrationNeededException(transaction.getPath(), (new StringBuilder()).append("Field count does not match - expected 3 but was ").append(table.getColumnCount()).toString());
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            // Only the first three columns are read; the count check above makes that all of them.
            for(long i = 0L; i < 3L; i++)
            {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Built before the per-field checks because the nullability and link checks need its
            // positions.
            ProvinceColumnInfo columnInfo = new ProvinceColumnInfo(transaction.getPath(), table);
            if(!columnTypes.containsKey("code"))
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'code' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            if(columnTypes.get("code") != RealmFieldType.STRING)
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'code' in existing Realm file.");
            if(!table.isColumnNullable(columnInfo.codeIndex))
                throw new RealmMigrationNeededException(transaction.getPath(), "@PrimaryKey field 'code' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
            if(table.getPrimaryKey() != table.getColumnIndex("code"))
                throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'code' in existing Realm file. Add @PrimaryKey.");
            if(!table.hasSearchIndex(table.getColumnIndex("code")))
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'code' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            if(!columnTypes.containsKey("name"))
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            if(columnTypes.get("name") != RealmFieldType.STRING)
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
            if(table.isColumnNullable(columnInfo.nameIndex))
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'name' or migrate using RealmObjectSchema.setNullable().");
            if(!columnTypes.containsKey("cities"))
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cities'");
            if(columnTypes.get("cities") != RealmFieldType.LIST)
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'City' for field 'cities'");
            if(!transaction.hasTable("class_City"))
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_City' for field 'cities'");
            Table cityTable = transaction.getTable("class_City");
            // Compares the link column's target with the City table by schema, not by name.
            if(!table.getLinkTarget(columnInfo.citiesIndex).hasSameSchema(cityTable))
                throw new RealmMigrationNeededException(transaction.getPath(), (new StringBuilder()).append("Invalid RealmList type for field 'cities': '").append(table.getLinkTarget(columnInfo.citiesIndex).getName()).append("' expected - was '").append(cityTable.getName()).append("'").toString());
            else
                return columnInfo;
        }
    }

    /**
     * Every accessor first checks that the owning Realm is still valid, then reads the bound row
     * at the cached column position.
     */
    public String realmGet$code()
    {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.codeIndex);
    }

    /**
     * Wraps the row's LinkView once; edits to the returned list go to the stored links.
     */
    public RealmList<City> realmGet$cities()
    {
        proxyState.getRealm$realm().checkIfValid();
        if(citiesRealmList != null)
            return citiesRealmList;
        LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.citiesIndex);
        citiesRealmList = new RealmList<City>(City.class, linkView, proxyState.getRealm$realm());
        return citiesRealmList;
    }

    public String realmGet$name()
    {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    public ProxyState realmGet$proxyState()
    {
        return proxyState;
    }

    public void realmSet$code(String value)
    {
        proxyState.getRealm$realm().checkIfValid();
        // The primary key column is nullable, so null is stored as a real null.
        if(value == null)
        {
            proxyState.getRow$realm().setNull(columnInfo.codeIndex);
            return;
        } else
        {
            proxyState.getRow$realm().setString(columnInfo.codeIndex, value);
            return;
        }
    }

    /**
     * Clears the stored links and then adds the row index of each element. Every element must be a
     * valid managed object from this same Realm instance, compared by identity, or
     * IllegalArgumentException is thrown. A null value leaves the list empty.
     */
    public void realmSet$cities(RealmList<City> value)
    {
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.citiesIndex);
        links.clear();
        if(value != null)
        {
            for(RealmModel linkedObject : value)
            {
                if(!RealmObject.isValid(linkedObject))
                    throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
                if(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm())
                    throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
                links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }

        }
    }

    public void realmSet$name(String value)
    {
        proxyState.getRealm$realm().checkIfValid();
        // name is a required column, so null is rejected before anything is written.
        if(value == null)
            throw new IllegalArgumentException("Trying to set non-nullable field name to null.");
        else
            proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
    }

    /**
     * Lists code and name, but cities only by size, e.g. "Province =
     * [{code:11},{name:Aceh},{cities:RealmList<City>[3]}]"; an invalid object prints "Invalid
     * object".
     */
    public String toString()
    {
        if(RealmObject.isValid(this))
        {
            StringBuilder stringBuilder = new StringBuilder("Province = [");
            stringBuilder.append("{code:");
            stringBuilder.append(realmGet$code() != null ? realmGet$code() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{name:");
            stringBuilder.append(realmGet$name());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{cities:");
            stringBuilder.append("RealmList<City>[").append(realmGet$cities().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append("]");
            return stringBuilder.toString();
        } else
        {
            return "Invalid object";
        }
    }

    /**
     * Hashes the row's identity: Realm path, table name and row index, with 527 being 17 times 31
     * as the seed. The long index folds its high half into its low half before the int cast, so
     * equal rows hash alike whatever their field values.
     */
    public int hashCode()
    {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();
        int realmHash;
        if(realmName != null)
            realmHash = realmName.hashCode();
        else
            realmHash = 0;
        return ((realmHash + 527) * 31 + (tableName == null ? 0 : tableName.hashCode())) * 31 + (int)(rowIndex ^ rowIndex >>> 32);
    }

    /**
     * Two proxies are equal when they point at the same row: same Realm path, same table name and
     * same row index. Field values are never compared.
     */
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        ProvinceRealmProxy aProvince = (ProvinceRealmProxy)o;
        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aProvince.proxyState.getRealm$realm().getPath();
        if(path != null ? !path.equals(otherPath) : otherPath != null)
            return false;
        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aProvince.proxyState.getRow$realm().getTable().getName();
        if(tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;
        return proxyState.getRow$realm().getIndex() == aProvince.proxyState.getRow$realm().getIndex();
    }

    static 
    {
        // Order matches the column order used by initTable.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("code");
        fieldNames.add("name");
        fieldNames.add("cities");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }
}
