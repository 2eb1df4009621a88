/*
 * Static helpers shared across screens. They choose the server and map addresses, read the app's
 * preferences and login state, format units and text, check the shape of phone and ID numbers, and
 * show popups, the keyboard and the certification badge and caption of a user or friend. The
 * server choice reads a system property first and then the "isRelease" preference that setRelease
 * writes, both through getSp. The two certificate entry points copy their entity's fields into
 * judge, which picks one badge by a fixed priority and passes it to certificateJudge and
 * showOrHide, so every caller gets the same visibility rules.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylarel.gch.activity.WebActivity;
import com.cylarel.gch.BuildConfig;
import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.user.UserDto;

import java.util.List;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 系统属性 gch.server.url 指定的服务器优先(本机的后台替身)，否则按 "isRelease" 偏好选正式或测试服务器
     */
    public static String getBaseUrl() {
        // An empty property counts as unset, so only a non-empty value bypasses the preference.
        // With nothing saved, "isRelease" reads false and the test server is returned.
        String url = System.getProperty("gch.server.url");
        if (url != null && url.length() > 0) {
            return url;
        }
        return getSp().getBoolean("isRelease", false) ? BuildConfig.API_SERVER_URL : BuildConfig.API_TEST_SERVER_URL;
    }

    /**
     * 百度地图的逆地址解析服务；设了系统属性 gch.server.url 时由那里的后台替身代答
     */
    public static String getMapUrl() {
        // Same override rule as getBaseUrl; without it, the fixed public map host is used.
        String url = System.getProperty("gch.server.url");
        return url != null && url.length() > 0 ? url : "http://api.map.baidu.com";
    }

    /**
     * 切换正式/测试服务器；Constants 的地址在类加载时已经生成，不随之改变
     */
    public static void setRelease(boolean isRelease) {
        // commit writes synchronously before returning, and its success result is not checked
        // here.
        getSp().edit().putBoolean("isRelease", isRelease).commit();
    }

    public static SharedPreferences getSp() {
        // A new SharedPreferencesUtils wrapper is built on each call over the application context
        // and the pref_name file, so callers need no Context of their own.
        return new SharedPreferencesUtils(ShopApp.GLOBAL_CONTEXT, R.string.pref_name).getmPreferences();
    }

    public static boolean stringIsNull(String str) {
        return Strings.isEmpty(str);
    }

    /**
     * 本地存有令牌即为已登录
     */
    public static boolean isLogin(Context context) {
        // Login is judged only by whether a token is stored and non-empty, not by whether the
        // token is still valid.
        return Strings.isNotEmpty(new SharedPreferencesUtils(context, R.string.pref_name).getData(R.string.pref_token, ""));
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 没有昵称时显示手机号
     */
    public static String getUserNickname(Context context, UserDto user) {
        // user must not be null; an empty nickname falls back to mobile, which may itself be
        // empty.
        return Strings.isEmpty(user.nickname) ? user.mobile : user.nickname;
    }

    /**
     * 在应用内网页中打开链接
     */
    public static void openUrl(Context context, String url) {
        if (stringIsNull(url)) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        CommonUtil.changeActivityAd(context, WebActivity.class, null, url);
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor) {
        showAsDropDown(popupWindow, anchor, 0, 0);
    }

    /**
     * 7.0 起全屏高度的弹窗会盖住锚点，这里把高度限制在锚点以下
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The height becomes the screen height minus the anchor's visible bottom edge: on a
            // 1920px screen with the anchor ending at 300px, the popup is 1620px tall. Only
            // MATCH_PARENT popups on API 24 and later are changed, and the new height stays on the
            // popup for later shows.
            popupWindow.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * 把 text 中所有 keyword 标成 color 后显示
     */
    public static void setSpecifiedTextsColor(TextView textView, String text, String keyword, int color) {
        // A null text is shown as empty instead of being passed to SpannableString.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        colorKeyword(spannable, keyword, color);
        textView.setText(spannable);
    }

    static void colorKeyword(Spannable spannable, String keyword, int color) {
        if (stringIsNull(keyword)) {
            return;
        }
        // Both sides are lower-cased so matching ignores case, while the spans go on the original
        // spannable at the same offsets.
        String text = spannable.toString().toLowerCase();
        String key = keyword.toLowerCase();
        // Each search restarts after the end of the previous match, so matches never overlap: in
        // "aaaa" the key "aa" colours offsets 0–2 and 2–4, not 1–3.
        for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 认证标志和认证说明：按创业、企业、就业、生产企业、租赁企业的顺序，只显示第一项已认证的
     */
    public static void userCertifacateJudge(DynamicUser user, ImageView typeView, TextView jobView) {
        if (user == null) {
            certificateJudge(typeView, jobView, 0, null);
            return;
        }
        judge(typeView, jobView, user.careerd, user.careerCertFormat, user.companyd,
                user.workerd, user.workerPositionFormat, user.workerCityFormat, user.workerPersonsFormat,
                user.produced, user.rentd, user.company, user.position);
    }

    public static void friendCertifacateJudge(Friend friend, ImageView typeView, TextView jobView) {
        if (friend == null) {
            certificateJudge(typeView, jobView, 0, null);
            return;
        }
        judge(typeView, jobView, friend.careerd, friend.careerCertFormat, friend.companyd,
                friend.workerd, friend.workerPositionFormat, friend.workerCityFormat, friend.workerPersonsFormat,
                friend.produced, friend.rentd, friend.company, friend.position);
    }

    private static void judge(ImageView typeView, TextView jobView, boolean careerd, String careerCertFormat, boolean companyd,
                              boolean workerd, String workerPosition, String workerCity, String workerPersons,
                              boolean produced, boolean rentd, String company, String position) {
        // This caption is shared by the company, produce and rent badges. Position "P" with
        // company "C" gives "P | C", a missing position gives just "C", and a missing company
        // gives null, which hides the caption.
        String companyLine = stringIsNull(company) ? null : (stringIsNull(position) ? "" : position + " | ") + company;
        // Only the first true flag in this chain decides the badge; later flags are ignored even
        // when they are also set.
        if (careerd) {
            certificateJudge(typeView, jobView, R.drawable.certificate, careerCertFormat);
        } else if (companyd) {
            certificateJudge(typeView, jobView, R.drawable.construction_business, companyLine);
        } else if (workerd) {
            // The worker caption needs all three parts. If any part is empty, the caption is null
            // and hidden, while the worker badge still shows.
            boolean complete = !stringIsNull(workerPosition) && !stringIsNull(workerCity) && !stringIsNull(workerPersons);
            certificateJudge(typeView, jobView, R.drawable.worker,
                    complete ? workerPosition + " | " + workerCity + " | " + workerPersons : null);
        } else if (produced) {
            certificateJudge(typeView, jobView, R.drawable.produce, companyLine);
        } else if (rentd) {
            certificateJudge(typeView, jobView, R.drawable.rent, companyLine);
        } else {
            certificateJudge(typeView, jobView, 0, null);
        }
    }

    private static void certificateJudge(ImageView typeView, TextView jobView, int badge, String text) {
        // A badge of 0 means no badge: the image view is hidden and its previous image is left in
        // place.
        typeView.setVisibility(badge == 0 ? View.GONE : View.VISIBLE);
        if (badge != 0) {
            typeView.setImageResource(badge);
        }
        showOrHide(jobView, text);
    }

    private static void showOrHide(TextView view, String text) {
        // The text is set before the visibility check, so a null or empty caption also clears any
        // earlier text.
        view.setText(text);
        view.setVisibility(stringIsNull(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 省市同名(直辖市)时只显示一次
     */
    public static void showProvenceCity(TextView view, String province, String city) {
        StringBuilder sb = new StringBuilder();
        if (!stringIsNull(province)) {
            sb.append(province);
        }
        // A city equal to the province is skipped, so "Beijing"/"Beijing" shows once, while
        // "Guangdong"/"Shenzhen" shows as "Guangdong Shenzhen". The space is added only when
        // something comes before the city.
        if (!stringIsNull(city) && !city.equals(province)) {
            sb.append(sb.length() > 0 ? " " : "").append(city);
        }
        showOrHide(view, sb.toString());
    }

    /**
     * 米数显示为 "500m" 或 "1.2km"
     */
    public static String formatDistance(String distance) {
        if (stringIsNull(distance)) {
            return "";
        }
        try {
            double meters = Double.parseDouble(distance);
            // Below 1000 the metres are truncated, not rounded, so "999.9" gives "999m". From 1000
            // up, one decimal is kept, so "1234" gives "1.2km". Unparsable input returns an empty
            // string, as null input does.
            return meters < 1000 ? (int) meters + "m" : String.format("%.1fkm", meters / 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static boolean isMobileNO(String mobile) {
        // matches must cover the whole string: exactly 11 digits, the first being 1.
        return mobile != null && mobile.matches("^1[0-9]{10}$");
    }

    public static boolean isIdCard(String idCard) {
        // Checks shape only: 17 digits, then a digit or X in either case; the check digit is not
        // verified.
        return idCard != null && idCard.matches("^[0-9]{17}[0-9Xx]$");
    }

    /** 当前访问过的 Activity 和 Fragment 名 */
    private static List<String> activityAndFragments;

    public static List<String> getActivityAndFragments() {
        return activityAndFragments;
    }

    /**
     * The list is stored and returned by reference, so the caller's later changes show through.
     * Until this is called, getActivityAndFragments returns null.
     */
    public static void saveActivityAndFragments(List<String> list) {
        activityAndFragments = list;
    }
}
