/*
 * Keeps the logged-in session in Android SharedPreferences. The token and unread-message count
 * live in the file named by R.string.pref_name, and the user profile is flattened into the
 * SHARED_PREFERENCES_NAME_USER file with one key per field. login saves the token, then calls
 * refresh to write the profile; getCurrentUser rebuilds a UserDto from those keys, and logout
 * removes the token and clears the profile file. Reads are gated on token(), which goes through
 * the static context field. refresh, refreshCurrentUser and getCurrentUser overwrite that field
 * with their argument.
 */
package com.cylarel.gch.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.UserService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.Numbers;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.Strings;

import java.util.Date;

/**
 * 会话Session
 */
public class Sessions {
    static final String LOG_TAG = "===" + Sessions.class + "===";
    /**
     * Name of the separate preferences file that holds the flattened user profile; logout clears
     * this file entirely.
     */
    public static final String SHARED_PREFERENCES_NAME_USER = "SHARED_PREFERENCES_NAME_USER";//用户share名字
    /**
     * Key of the unread-message count in the pref_name file. messages(Context,int) stores it as a
     * string, and logout removes it.
     */
    static final String SESSON_MESSAGE_UNREAD_COUNT = "SESSON_MESSAGE_UNREAD_COUNT";

    /**
     * Every static method shares this field. token() reads preferences through it, and refresh,
     * refreshCurrentUser and getCurrentUser replace it with their argument. If
     * ShopApp.GLOBAL_CONTEXT is null when the class loads, token() returns an empty string until
     * one of those methods sets it.
     */
    private static Context context = ShopApp.GLOBAL_CONTEXT;

    /**
     * 保存登录的session返回的token到本地
     *
     * @param context
     * @param user
     */
    public static void login(Context context, UserDto user) {
        // Nothing is saved unless the user carries a non-empty session string. A null context or
        // user is ignored silently.
        if (context != null && user != null && !Strings.isEmpty(user.getSession())) {
            //记录token到本地
            final SharedPreferencesUtils mPrefUtils = new SharedPreferencesUtils(context, R.string.pref_name);
            // The token must be written before refresh runs, because refresh writes the profile
            // only when token() is non-empty. refresh also switches the static context to this
            // one.
            mPrefUtils.saveData(R.string.pref_token, user.getSession());

            //记录当前用户信息
            refresh(context, user);
        }
    }

    /**
     * 判断是否登陆
     *
     * @return
     */
    public static boolean isLogined() {
        // Depends on the static context, so it returns false whenever context is null, even if a
        // token was saved earlier.
        return Strings.isNotEmpty(Sessions.token());
    }

    /**
     * 返回令牌值
     *
     * @return
     */
    public static String token() {
        if (context == null) {
            return "";
        } else {
            final SharedPreferencesUtils mPrefUtils = new SharedPreferencesUtils(context, R.string.pref_name);
            // A missing token reads as an empty string, which isLogined and the other gates treat
            // as logged out.
            return mPrefUtils.getData(R.string.pref_token, "");
        }
    }

    /**
     * 退出登录,清空Token
     */
    public static void logout(Context context) {
        if (context != null) {
            SharedPreferencesUtils mPrefUtils = new SharedPreferencesUtils(context, R.string.pref_name);
            // Only the token and the unread count are removed from the pref_name file; other
            // entries in it stay.
            mPrefUtils.remove(R.string.pref_token);
            mPrefUtils.remove(SESSON_MESSAGE_UNREAD_COUNT);

            SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCES_NAME_USER, Activity.MODE_PRIVATE);
            Editor editor = shared.edit();
            // The whole profile file is cleared here. This is the only place stale profile keys
            // are removed, since refresh never deletes keys.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * 记录登录的用户信息
     *
     * @param ctx
     * @param user
     */
    public static void refresh(Context ctx, UserDto user) {
        // Replaces the shared static context, which token() then reads on the next line.
        context = ctx;
        // Without a stored token, or with a null user, nothing is written, so a null user coming
        // from refreshCurrentUser changes nothing.
        if (!Strings.isEmpty(token()) && user != null) {
            SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCES_NAME_USER, Activity.MODE_PRIVATE);
            Editor editor = shared.edit();

            // Each field is written only when present. An empty or null value leaves the earlier
            // stored value under that key, so the stored profile is a merge of past writes, not a
            // snapshot of this user.
            if (Strings.isNotEmpty(user.id)) {
                editor.putString("id", user.id);
            }

            if (Strings.isNotEmpty(user.mobile)) {
                editor.putString("mobile", user.mobile);
            }

            if (Strings.isNotEmpty(user.nickname)) {
                editor.putString("nickname", user.nickname);
            }

            if (Strings.isNotEmpty(user.realname)) {
                editor.putString("realname", user.realname);
            }

            if (Strings.isNotEmpty(user.sex)) {
                editor.putString("sex", user.sex);
            }

            // birthday is stored as epoch milliseconds, and getCurrentUser treats 0 as absent.
            if (user.birthday != null) {
                editor.putLong("birthday", user.birthday.getTime());
            }

            // getCurrentUser treats -1 as absent, so a stored age of -1 reads back as unset.
            if (user.age != null) {
                editor.putInt("age", user.age);
            }

            if (Strings.isNotEmpty(user.city)) {
                editor.putString("city", user.city);
            }

            if (Strings.isNotEmpty(user.photo)) {
                editor.putString("photo", user.photo);
            }

            if (Strings.isNotEmpty(user.mood)) {
                editor.putString("mood", user.mood);
            }

            if (Strings.isNotEmpty(user.introduction)) {
                editor.putString("introduction", user.introduction);
            }

            if (Strings.isNotEmpty(user.education)) {
                editor.putString("education", user.education);
            }

            if (Strings.isNotEmpty(user.province)) {
                editor.putString("province", user.province);
            }

            if (Strings.isNotEmpty(user.provinceFormat)) {
                editor.putString("provinceFormat", user.provinceFormat);
            }

            if (Strings.isNotEmpty(user.cityFormat)) {
                editor.putString("cityFormat", user.cityFormat);
            }

            if (Strings.isNotEmpty(user.email)) {
                editor.putString("email", user.email);
            }

            if (Strings.isNotEmpty(user.address)) {
                editor.putString("address", user.address);
            }

            if (Strings.isNotEmpty(user.website)) {
                editor.putString("website", user.website);
            }

            // Tags are joined with commas. For tags {"a","b"} the buffer becomes "a,b,"; user.tagz
            // gets that string with its trailing comma, and "a,b" is stored after deleteCharAt
            // drops the last character. A null or empty array leaves the stored tagz unchanged.
            if (user.tags != null && user.tags.length > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < user.tags.length; i++) {
                    sb.append(user.tags[i] + ",");
                }
                user.tagz = sb.toString();
                editor.putString("tagz", sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "");
            }

            // alreadyInfo is written on every call, unlike the fields above, so a false value
            // overwrites an earlier true.
            editor.putBoolean("alreadyInfo", user.alreadyInfo);

            // Certification entries use dotted keys such as certification.worker.status. Each
            // sub-object is skipped when null and each of its fields when empty, with the same
            // merge behaviour as above.
            if (user.certification != null) {
                if (user.certification.career != null) { //在读学生
                    if (Strings.isNotEmpty(user.certification.career.status)) {
                        editor.putString("certification.career.status", user.certification.career.status);
                    }
                }

                if (user.certification.worker != null) { //技术人员
                    if (Strings.isNotEmpty(user.certification.worker.status)) {
                        editor.putString("certification.worker.status", user.certification.worker.status);
                    }

                    if (Strings.isNotEmpty(user.certification.worker.workerPositionFormat)) {
                        editor.putString("certification.worker.workerPositionFormat", user.certification.worker.workerPositionFormat);
                    }

                    if (Strings.isNotEmpty(user.certification.worker.cityFormat)) {
                        editor.putString("certification.worker.cityFormat", user.certification.worker.cityFormat);
                    }

                    if (Strings.isNotEmpty(user.certification.worker.workerPersonsFormat)) {
                        editor.putString("certification.worker.workerPersonsFormat", user.certification.worker.workerPersonsFormat);
                    }
                }

                if (user.certification.rent != null) { //租赁商
                    if (Strings.isNotEmpty(user.certification.rent.status)) {
                        editor.putString("certification.rent.status", user.certification.rent.status);
                    }

                    if (Strings.isNotEmpty(user.certification.rent.position)) {
                        editor.putString("certification.rent.position", user.certification.rent.position);
                    }

                    if (Strings.isNotEmpty(user.certification.rent.company)) {
                        editor.putString("certification.rent.company", user.certification.rent.company);
                    }
                }

                if (user.certification.produce != null) { //配件生产商
                    if (Strings.isNotEmpty(user.certification.produce.status)) {
                        editor.putString("certification.produce.status", user.certification.produce.status);
                    }

                    if (Strings.isNotEmpty(user.certification.produce.position)) {
                        editor.putString("certification.produce.position", user.certification.produce.position);
                    }

                    if (Strings.isNotEmpty(user.certification.produce.company)) {
                        editor.putString("certification.produce.company", user.certification.produce.company);
                    }
                }

                if (user.certification.company != null) { //企业经理
                    if (Strings.isNotEmpty(user.certification.company.position)) {
                        editor.putString("certification.company.position", user.certification.company.position);
                    }

                    if (Strings.isNotEmpty(user.certification.company.shortname)) {
                        editor.putString("certification.company.shortname", user.certification.company.shortname);
                    }

                    if (Strings.isNotEmpty(user.certification.company.company)) {
                        editor.putString("certification.company.company", user.certification.company.company);
                    }

                    if (Strings.isNotEmpty(user.certification.company.status)) {
                        editor.putString("certification.company.status", user.certification.company.status);
                    }
                }

                if (user.certification.identity != null) { //实名认证
                    if (Strings.isNotEmpty(user.certification.identity.status)) {
                        editor.putString("certification.identity.status", user.certification.identity.status);
                    }
                }

                // completeness is stored as an int. getCurrentUser reads it back only when a job
                // status is also stored, with -1 meaning absent.
                if (user.certification.job != null) { //求职信息
                    if (user.certification.job.completeness != null) {
                        editor.putInt("certification.job.completeness", user.certification.job.completeness);
                    }

                    if (Strings.isNotEmpty(user.certification.job.status)) {
                        editor.putString("certification.job.status", user.certification.job.status);
                    }
                }
            }
            // A single commit applies all the puts together and writes synchronously.
            editor.commit();
        }
    }

    /**
     * 更新当前用户
     *
     * @param ctx
     */
    public static void refreshCurrentUser(Context ctx) {
        // The context is set on the calling thread before the token check, so token() and the
        // later refresh both use it.
        context = ctx;//赋值context
        if (!Strings.isEmpty(token())) {//不为空，实时更新
            // The user-info request runs on a new thread and the caller returns at once. refresh
            // reads the static context when the request finishes, which may differ from ctx if
            // another method replaced it in the meantime.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserService s = new UserService();
                        //service获取当前用户信息
                        UserDto user = s.info();
                        //更新用户信息
                        refresh(context, user);
                    } catch (BusinessException e) {
                        // A failed request only logs a warning and leaves the cached profile as it
                        // was.
                        Log.w(LOG_TAG, e.message);
                    }
                }
            }).start();
        }
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public static String getUserId() {
        // Passes the application instance, which also becomes the shared static context. Returns
        // an empty string when not logged in; a logged-in user with no stored id also gets the
        // empty default.
        UserDto dto = getCurrentUser(ShopApp.getInstance());
        return (dto == null) ? ("") : (dto.id);
    }

    /**
     * 读取缓存的登录用户信息
     *
     * @param ctx
     */
    public static UserDto getCurrentUser(Context ctx) {
        // Replaces the shared static context. The method returns null when no token is stored.
        context = ctx;

        UserDto user = null;
        if (!Strings.isEmpty(token())) {//已经登录
            SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCES_NAME_USER, Activity.MODE_PRIVATE);//固定名字
            user = new UserDto();//初始化
            user.id = shared.getString("id", "");
            user.mobile = shared.getString("mobile", "");
            user.nickname = shared.getString("nickname", "");
            user.realname = shared.getString("realname", "");
            user.sex = shared.getString("sex", "");

            // 0 is the missing-value default, matching how refresh stores birthday in
            // milliseconds, so a birthday exactly at the epoch reads back as unset.
            long time = shared.getLong("birthday", 0);
            if (time != 0) {
                user.birthday = new Date(time);
            }

            // -1 marks a missing age.
            int age = shared.getInt("age", -1);
            if (age != -1) {
                user.age = age;
            }

            user.city = shared.getString("city", "");
            user.photo = shared.getString("photo", "");
            user.mood = shared.getString("mood", "");
            user.introduction = shared.getString("introduction", "");
            user.education = shared.getString("education", "");
            user.province = shared.getString("province", "");
            user.provinceFormat = shared.getString("provinceFormat", "");
            user.cityFormat = shared.getString("cityFormat", "");
            user.address = shared.getString("address", "");
            user.email = shared.getString("email", "");
            user.website = shared.getString("website", "");
            // tagz comes back as the comma-joined string, for example "a,b"; the tags array itself
            // is not rebuilt.
            user.tagz = shared.getString("tagz", "");
            user.alreadyInfo = shared.getBoolean("alreadyInfo", false);

            //认证信息

            String identity = shared.getString("certification.identity.status", ""); //实名认证
            // The identity, company, job, worker and career sub-objects are always created, even
            // when nothing is stored, so their status can be read without a null check. produce
            // and rent below stay null unless a status was stored.
            user.certification = new CertificationDto();
            user.certification.identity = new CertificationDto.Identity();
            if (Strings.isNotEmpty(identity)) {
                user.certification.identity.status = identity;
            }

            String company = shared.getString("certification.company.status", ""); //企业经理
            user.certification.company = new CertificationDto.Company();
            // The company's other fields are read only when its status is stored; otherwise
            // position, shortname and company stay unset.
            if (Strings.isNotEmpty(company)) {
                user.certification.company.status = company;
                String position = shared.getString("certification.company.position", ""); //企业经理
                if (Strings.isNotEmpty(position)) {
                    user.certification.company.position = position;
                }
                String shortname = shared.getString("certification.company.shortname", ""); //企业经理
                if (Strings.isNotEmpty(shortname)) {
                    user.certification.company.shortname = shortname;
                }
                String name = shared.getString("certification.company.company", ""); //企业经理
                if (Strings.isNotEmpty(name)) {
                    user.certification.company.company = name;
                }
            }

            String job = shared.getString("certification.job.status", ""); //求职信息
            user.certification.job = new CertificationDto.Job();
            if (Strings.isNotEmpty(job)) {
                user.certification.job.status = job;
                // Completeness is restored only alongside a job status, and -1 marks a missing
                // value.
                int c = shared.getInt("certification.job.completeness", -1); //求职信息完善
                if (c != -1) {
                    user.certification.job.completeness = c;
                }

            }

            String worker = shared.getString("certification.worker.status", ""); //技术人员
            user.certification.worker = new CertificationDto.Worker();
            if (Strings.isNotEmpty(worker)) {
                user.certification.worker.status = worker;
                // Unlike the company block, these fields are assigned directly and become empty
                // strings when missing.
                user.certification.worker.workerPositionFormat = shared.getString("certification.worker.workerPositionFormat", "");
                user.certification.worker.cityFormat = shared.getString("certification.worker.cityFormat", "");
                user.certification.worker.workerPersonsFormat = shared.getString("certification.worker.workerPersonsFormat", "");
            }

            String produce = shared.getString("certification.produce.status", "");
            // produce and rent reuse the CertificationDto.Company type and are created only when a
            // status exists, so either may be null in the returned user.
            if (Strings.isNotEmpty(produce)) { //配件生产商
                user.certification.produce = new CertificationDto.Company();
                user.certification.produce.status = produce;
                user.certification.produce.position = shared.getString("certification.produce.position", "");
                user.certification.produce.company = shared.getString("certification.produce.company", "");
            }

            String rent = shared.getString("certification.rent.status", "");
            if (Strings.isNotEmpty(rent)) { //租赁商
                user.certification.rent = new CertificationDto.Company();
                user.certification.rent.status = rent;
                user.certification.rent.position = shared.getString("certification.rent.position", "");
                user.certification.rent.company = shared.getString("certification.rent.company", "");
            }

            String career = shared.getString("certification.career.status", ""); //在读学生
            user.certification.career = new CertificationDto.Career();
            if (Strings.isNotEmpty(career)) {
                user.certification.career.status = career;
            }
        }
        return user;
    }

    /**
     * 未读消息记录
     *
     * @param context
     * @param count   未读消息数量
     */
    public static void messages(Context context, int count) {
        // The count is saved as its decimal string, so 3 becomes "3", in the same pref_name file
        // as the token.
        final SharedPreferencesUtils mPrefUtils = new SharedPreferencesUtils(context, R.string.pref_name);
        mPrefUtils.saveData(SESSON_MESSAGE_UNREAD_COUNT, count + "");
    }

    /**
     * 获取消息数量
     *
     * @param context
     * @return
     */
    public static int messages(Context context) {
        final SharedPreferencesUtils mPrefUtils = new SharedPreferencesUtils(context, R.string.pref_name);
        String count = mPrefUtils.getData(SESSON_MESSAGE_UNREAD_COUNT, "0");
        // Only strings that Numbers.isPositiveNumber accepts are parsed. Otherwise the result is
        // 0, as when nothing was saved or after logout removed the key and the "0" default comes
        // back.
        if (Numbers.isPositiveNumber(count)) {
            return Integer.valueOf(count);
        }
        return 0;
    }
}
