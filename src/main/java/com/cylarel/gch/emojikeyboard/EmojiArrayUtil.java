/*
 * Lazily builds, from two paired string-array resources, an emoji code to resource-name map and a
 * list of EmoticonEntity objects with drawable URIs. Each getter triggers loadEmojis when its own
 * field is null, and loadEmojis replaces both fields together.
 */
package com.cylarel.gch.emojikeyboard;

import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.keyboard.data.EmoticonEntity;
import com.keyboard.utils.imageloader.ImageBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiArrayUtil {


    private static HashMap<String, String> map;
    private static List<EmoticonEntity> list;

    public static void loadEmojis() {

        String[] emoRes = ShopApp.getInstance().getResources().getStringArray(R.array.emo_res);
        String[] emoIds = ShopApp.getInstance().getResources().getStringArray(R.array.emo_code);
        map = new HashMap<>();
        list = new ArrayList<>();
        // The arrays are paired by index; emo_code must be at least as long as emo_res. With a
        // repeated code the map keeps the last resource, while the list keeps every entry.
        for (int i = 0; i < emoRes.length; i++) {
            map.put(emoIds[i], emoRes[i]);
            EmoticonEntity bean = new EmoticonEntity(ImageBase.Scheme.DRAWABLE.toUri(emoRes[i]), emoIds[i]);
            list.add(bean);
        }
    }

    public static HashMap<String, String> getMap() {
        if (map == null) {
            loadEmojis();
        }
        return map;
    }

    public static List<EmoticonEntity> getList() {
        if (list == null) {
            loadEmojis();
        }
        return list;
    }

}
