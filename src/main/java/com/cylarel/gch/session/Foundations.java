/*
 * Reloads cached reference data. refreshCodes fetches the code list on a new background thread and
 * replaces the local Code table. refresh starts that thread, then calls the Project, Province and
 * Channel refresh methods in turn without waiting for the codes.
 */
package com.cylarel.gch.session;

import android.util.Log;

import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.circle.Channel;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.project.Project;
import com.cylarel.gch.storage.util.DbUtils;

import java.util.List;

/**
 * 基础数据
 */
public class Foundations {
    /**
     * Concatenating the Class object uses Class.toString, so the tag reads "===class
     * com.cylarel.gch.session.Foundations===".
     */
    static final String LOG_TAG = "===" + Foundations.class + "===";

    /**
     * 刷新基础代码
     */
    public static void refreshCodes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FoundationService s = new FoundationService();
                    List<Code> codes = s.list();
                    // Old codes are deleted only when the fetch returned something. A null or
                    // empty result, or a BusinessException, leaves the existing table in place.
                    if (codes != null && !codes.isEmpty()) {
                        DbUtils.delete(Code.class);
                        DbUtils.save(codes);
                    }
                } catch (BusinessException e) {
                    Log.w(LOG_TAG, e.message);
                }
            }
        }).start();
    }

    /**
     * 刷新所有的基础数据
     */
    public static void refresh() {
        refreshCodes();
        Project.refresh();
        Province.refresh();
        Channel.refresh();
    }
}
