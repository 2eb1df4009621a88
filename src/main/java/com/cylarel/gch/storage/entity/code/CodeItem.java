package com.cylarel.gch.storage.entity.code;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码项: one option of a code dictionary, as the server sends it ({code, name}).
 */
public class CodeItem extends RealmObject {
    public String code;

    public String name;

    public CodeItem() {
    }

    public CodeItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 选中项的编码, joined with commas, e.g. "A,B"; null when nothing is selected.
     */
    public static String getByCode(List<CodeItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        StringBuilder codes = new StringBuilder();
        for (CodeItem item : items) {
            if (codes.length() > 0) {
                codes.append(",");
            }
            codes.append(item.realmGet$code());
        }
        return codes.toString();
    }

    /**
     * The items of a comma-joined code string, as getByCode makes it; code only, no name. Null or
     * empty text gives an empty list.
     */
    public static List<CodeItem> getByString(String codes) {
        List<CodeItem> items = new ArrayList<>();
        if (codes == null || codes.isEmpty()) {
            return items;
        }
        for (String code : codes.split(",")) {
            items.add(new CodeItem(code, null));
        }
        return items;
    }

    @Override
    public String toString() {
        return realmGet$name();
    }

    public String realmGet$code() {
        return code;
    }

    public void realmSet$code(String code) {
        this.code = code;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }
}
