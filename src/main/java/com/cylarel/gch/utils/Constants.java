/*
 * Central table of string constants: the keys and values used to read gateway responses,
 * entity-type letters, a broadcast action, and the server endpoint URLs the app calls. Every
 * endpoint field is built from Utils.getBaseUrl() once, when the class is first initialized, so a
 * base URL that changes after that is not seen by those fields. Only get_near_shop, get_detail and
 * search_community read the base URL again on each call. Most fields are public and not final, so
 * any class can reassign them at run time. Many URLs end in a path separator or an open query
 * parameter such as page=, token=, barcode= or yearMonth=, and the caller appends the id or value
 * itself.
 */
package com.cylarel.gch.utils;

public class Constants {

    /**
     * Process-wide flag that starts false; it is a plain non-final static, so any class can read
     * or flip it.
     */
    public static boolean isReloginShow = false;

    //网关返回的数据
    //code
    public static String code = "code";
    //message
    public static String message = "message";
    //OK
    public static String OK = "OK";
    //exception
    public static String exception = "exception";
    //unlogin
    public static String unlogin = "403";

    public static String PROVENCE_CITY_JUDGE = "all";

    /**
     * One-letter entity types for favorites. DynamicUtils.jumpToFouType tests the same letters B,
     * J, L and G as literals, so changing a value here does not change that routing.
     */
    public static String FavoriteProjectEntityType = "B";
    public static String FavoriteZhaopinEntityType = "J";
    public static String FavoriteTwoHandEntityType = "G";
    public static String FavoriteZhaoGEntityType = "L";

    //错误码表
    //ERR_USER_LOGIN_USER_OR_PASSWORD_WRONG
    public static String ERR_USER_LOGIN_USER_OR_PASSWORD_WRONG = "ERR_USER_LOGIN_USER_OR_PASSWORD_WRONG";
    //ERR_USER_RESET_CODE_WRONG
    public static String ERR_USER_RESET_CODE_WRONG = "ERR_USER_RESET_CODE_WRONG";
    //ERR_GLOBAL_USER_NOT_EXIST
    public static String ERR_GLOBAL_USER_NOT_EXIST = "ERR_GLOBAL_USER_NOT_EXIST";
    //ERR_USER_RESET_SMS_MOBILE_WRONG
    public static String ERR_USER_RESET_SMS_MOBILE_WRONG = "ERR_USER_RESET_SMS_MOBILE_WRONG";
    //ERR_GLOBAL_SESSION_EXPIRED
    public static String ERR_GLOBAL_SESSION_EXPIRED = "ERR_GLOBAL_SESSION_EXPIRED";

    // broadcast
    //重登录广播
    public static String RELOGIN = "com.cylarel.gch.relogin";

    /**
     * The stored key text differs from the constant's name, so reads and writes must both go
     * through this constant or use the exact string "first_login".
     */
    public static final String FIRST_OPEN = "first_login";

    /**
     * Holds the same string as hostIMName; like the other endpoint fields, it is fixed when the
     * class is initialized.
     */
    public static String hostname = Utils.getBaseUrl() + "/api/";
    public static String hostIMName = Utils.getBaseUrl() + "/api/";
    /**
     * Builds the nearby-shop query from the current base URL on each call, adding coverage only
     * when it is non-null. Example: longitude 116.4, latitude 39.9 and coverage null give base +
     * "/api//v1/shop/nearby?longitude=116.4&latitude=39.9". A null Double is concatenated as the
     * text "null".
     */
    public static String get_near_shop(Double longitude, Double latitude, String coverage) {
        if (coverage != null) {
            return Utils.getBaseUrl() + "/api//v1/shop/nearby?longitude=" + longitude + "&latitude=" + latitude + "&coverage=" + coverage;
        }
        return Utils.getBaseUrl() + "/api//v1/shop/nearby?longitude=" + longitude + "&latitude=" + latitude;
    }

    /**
     * The id becomes the value of the id query parameter and is read against the base URL at call
     * time.
     */
    public static String get_detail(String id) {
        return Utils.getBaseUrl() + "/api//v1/goods/show?id=" + id;
    }
    //搜索小区
    public static String search_community(String keyword) {
        // keyword is concatenated into the query string as given, after "keyword=".
        return Utils.getBaseUrl() + "/api//v1/community/search?keyword=" + keyword;
    }


	/*
     * 基础部分
	 */

    //收藏
    public static String favorite = Utils.getBaseUrl() + "/api/user/favorite";
    //登陆接口
    public static String login = Utils.getBaseUrl() + "/api/user/login";
    //修改密码
    public static String reset = Utils.getBaseUrl() + "/api//v2/user/reset?format=json";
    //短信
    public static String sendRegsms = Utils.getBaseUrl() + "/api/sms/";

    /**
     * Unlike most fields here these are final with literal values, so they are compile-time
     * constants that Java inlines into calling classes; changing one means recompiling those
     * callers.
     */
    public static final String METHOD = "method";
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String URL = "url";

    //又拍云Ramdon
    public static String upyun = Utils.getBaseUrl() + "/api/upyun";

    /*
     * 地区
     */
    public static String allCode = Utils.getBaseUrl() + "/api/code";
    public static String province = Utils.getBaseUrl() + "/api/code/province";


	/*
	 * 获得界面开头的宣传版
	 */
    //楼盘新增的接口
    public static String building = Utils.getBaseUrl() + "/api/building/new";
    //楼盘编辑接口
    public static String building_edit = Utils.getBaseUrl() + "/api/building/edit";
    //宣传版的接口
    public static String banner = Utils.getBaseUrl() + "/api/banner";


	/*
	 * 楼盘
	 */
    //楼盘
    public static String buildingList = Utils.getBaseUrl() + "/api/building";
    //楼盘详情接口
    public static String buildingDetail = Utils.getBaseUrl() + "/api/building/";

    //楼盘入住
    public static String building_settle = Utils.getBaseUrl() + "/api/building/settle-in/";

    // 用户详情接口
    public static String user = Utils.getBaseUrl() + "/api/user";

    /*
     * 招聘
     */
    //招聘 发布
    public static String labourNew = Utils.getBaseUrl() + "/api/labour/new";
    //求职 发布
    public static String jobNew = Utils.getBaseUrl() + "/api/job/new";

    //求职和招聘详情接口
    public static String job = Utils.getBaseUrl() + "/api/job";
    /**
     * Like job above, this path ends with no separator or query, so callers add any id segment or
     * parameters themselves.
     */
    public static String labour = Utils.getBaseUrl() + "/api/labour";

    // 二手 list
    public static String secondHand = Utils.getBaseUrl() + "/api/goods";
    // 二手 发布
    public static String SECONDHAND_PUBLISH = Utils.getBaseUrl() + "/api/goods/new";
    // 推荐招聘
    public static String psersonJob = Utils.getBaseUrl() + "/api/user/job";
    //获得简历完整度的接口
    public static String resumePercent = Utils.getBaseUrl() + "/api/resume";
    //获取简历基本信息的接口
    public static String resumeBasicInfo = Utils.getBaseUrl() + "/api/resume/basic";
    //保存简历基本信息的接口
    public static String saveResumeBasicInfo = Utils.getBaseUrl() + "/api/resume/basic";
    //取消订单
    public static String cancleOrder = Utils.getBaseUrl() + "/api//v2/order/cancel/";
    //我的订单列表
    public static String userOrder = Utils.getBaseUrl() + "/api//v2/order?format=json";
    //订单详情
    public static String orderDetail = Utils.getBaseUrl() + "/api//v2/order/";
    /**
     * This one carries no ?format=json, unlike the neighbouring v2 order URLs, so the first
     * parameter a caller adds has to start with "?".
     */
    public static String userProduct = Utils.getBaseUrl() + "/api//v2/goods";
    //搜索
    public static String search = Utils.getBaseUrl() + "/api//v2/goods/search";
    /**
     * These three already end in ?format=json, so any further parameter must be joined with "&".
     */
    public static String category = Utils.getBaseUrl() + "/api//v2/category?format=json";
    public static String reasons = Utils.getBaseUrl() + "/api//v2/order/reasons?format=json";
    public static String save = Utils.getBaseUrl() + "/api//v2/goods/save?format=json";
    //订单生成二维码接口
    public static String goods = Utils.getBaseUrl() + "/api//v2/goods/";
    //商品详情
    public static String productDetail = Utils.getBaseUrl() + "/api//v2/product/";
    //店铺消息列表
    public static String shopMessage = Utils.getBaseUrl() + "/api//v2/message?format=json";
    //店铺消息阅读
    public static String messageDetail = Utils.getBaseUrl() + "/api//v2/message/";
    //根据条形码查商品
    public static String product = Utils.getBaseUrl() + "/api//v2/product?format=json&barcode=";
    //确认送货
    public static String send = Utils.getBaseUrl() + "/api//v2/order/ship/";
    //我有多少条未读消息
    public static String messageCount = Utils.getBaseUrl() + "/api/message/new/count";

    // 新动态红点
    public static String allMessageCount = Utils.getBaseUrl() + "/api/event/new/count";

    //跟关闭状态的job_name
    public static String closed = Utils.getBaseUrl() + "/api//v2/user/closed/";

    //店铺确认完成接口
    public static String finishorder = Utils.getBaseUrl() + "/api//v2/order/ticket/";
    /**
     * 商品的评论
     */
    public static String commentorder = Utils.getBaseUrl() + "/api//v1/order/comment";

    //检查版本更新
    public static final String checkupdate = Utils.getBaseUrl() + "/api//v2/version?format=json";

    //心跳
    public static final String heartbeat = Utils.getBaseUrl() + "/api//v2/user/heartbeat?format=json";

    //获取IM的token
    public static String imToken = Utils.getBaseUrl() + "/api/im/token";
    //IM登陆
    public static String imLogin = Utils.getBaseUrl() + "/api/login?format=json&token=";

    //获取附近IM官方用户

    public static String imMember = Utils.getBaseUrl() + "/api/user/imNeedInfo";


    //获取品牌商品
    public static String tradeBrandGoods = Utils.getBaseUrl()+"/api//v2/trade/goods/listGoods?format=json";
    //获取产品分类
    public static String tradeProductCategory = Utils.getBaseUrl()+"/api//v2/trade/category/list?format=json";
    //品牌列表
    public static String tradeBrand = Utils.getBaseUrl()+"/api//v2/trade/goods/listBrands?format=json&page=";
    //订单取消理由列表
    public static String tradeReasons = Utils.getBaseUrl()+"/api//v2/trade/order/reasons?format=json";
    //根据商品ID获取商品详情
    public static String tradeGoodsDetail = Utils.getBaseUrl()+"/api//v2/trade/goods/detail/";
    //获取零售商的商品详情
    public static String tradeGoodsTraderId = Utils.getBaseUrl()+"/api//v2/trade/goods";
    //搜索商品
    public static String tradeGoods = Utils.getBaseUrl()+"/api//v2/trade/goods?format=json";
    //创建订单
    public static String tradeNewOrder = Utils.getBaseUrl()+"/api//v2/trade/order/new?format=json";
    //我的订单
    public static String tradeOrder = Utils.getBaseUrl()+"/api//v2/trade/order?format=json";
    //取消订单
    public static String cancleTradeOrder = Utils.getBaseUrl()+"/api//v2/trade/order/cancel/";
    //确认收货
    public static String confirmTradeOrder = Utils.getBaseUrl()+"/api//v2/trade/order/confirm/";
    //订单评论
    public static String tradeOrderComment = Utils.getBaseUrl()+"/api//v2/trade/order/comment/";
    //订单详情
    public static String tradeOrderDetail = Utils.getBaseUrl()+"/api//v2/trade/order/";
    //订单跟踪
    public static String orderStatus = Utils.getBaseUrl()+"/api//v2/trade/order/orderStatus/";
    //送货
    public static String delivery = Utils.getBaseUrl()+"/api//v2/trade/delivery/";
    //获取附近大区
    public static String community = Utils.getBaseUrl()+"/api//v2/community/nearby?format=json";
    //注册获取小区
    public static String registerCommunity = Utils.getBaseUrl()+"/api//v2/register/community/nearby?format=json";
    //送货说明
    public static String shipExplaining = Utils.getBaseUrl()+"/api//v2/trade/order/ship/explaining?format=json";
    //资金流水记录
    public static String statistics = Utils.getBaseUrl()+"/api//v2/trade/statistics/order/category?format=json&yearMonth=";
    //检查微信支付结果
    public static String checkWxPay = Utils.getBaseUrl()+"/api//v2/trade/order/ship/explaining?format=json";
    //请求微信支付
    public static String prepaid = Utils.getBaseUrl()+"/api//v2/playOnline/tenpay/prepaid/";
    //检查微信支付结果
    public static String query = Utils.getBaseUrl()+"/api//v2/playOnline/tenpay/query/";

    //检查支付宝支付结果
    public static String queryAlipay = Utils.getBaseUrl()+"/api//v2/playOnline/alipay/query/";
    //请求支付宝
    public static String prepareParams = Utils.getBaseUrl()+"/api//v2/playOnline/alipay/prepareParams/";
    //查看赊欠列表
    public static String loan = Utils.getBaseUrl()+"/api//v2/loan?format=json&page=";
    //新增赊欠
    public static String loanNew = Utils.getBaseUrl()+"/api//v2/loan/new?format=json";
    //新增赊欠(搜索) 是否是osm用户
    public static String canBeAdd = Utils.getBaseUrl()+"/api//v2/loan/can_be_add?format=json";
    //赊欠详情
    public static String loanDetail = Utils.getBaseUrl()+"/api//v2/loan/";
    //修改赊欠
    public static String loanUpdate = Utils.getBaseUrl()+"/api//v2/loan/update?format=json";
    //删除赊欠
    public static String loanDelete = Utils.getBaseUrl()+"/api//v2/loan/delete/";
    //收藏列表
    public static String listCollection = Utils.getBaseUrl()+"/api//v2/trade/goods/listCollection?format=json&page=";
    //买过列表
    public static String listBoughtGoods = Utils.getBaseUrl()+"/api//v2/trade/goods/listBoughtGoods?format=json&page=";
    //收藏
    public static String collection = Utils.getBaseUrl()+"/api//v2/trade/goods/collection/";
    //取消收藏
    public static String uncollection = Utils.getBaseUrl()+"/api//v2/trade/goods/uncollection";
    /*
	 * 收藏 的接口
	 */
    public static final String myFavorites = Utils.getBaseUrl() + "/api/user/myFavorite";

    /*
     * 招聘 的列表接口
     */
    public static final String myRecruitments = Utils.getBaseUrl() + "/api/user/labour";

    /*
     * 招聘刷新的列表
     */
    public static final String refreshRecruitements = Utils.getBaseUrl() + "/api/labour/refresh";

    /*
     * 浏览记录 的列表接口
     */
    public static final String myHistory = Utils.getBaseUrl() + "/api/user/myHistory";

    /*
   * 二手 的列表接口
   */
    public static final String mySecondhands = Utils.getBaseUrl() + "/api/user/goods";

    /*
   * 二手 刷新列表接口
   */
    public static final String refreshGoods = Utils.getBaseUrl() + "/api/goods/refresh";


    /*
   * 楼盘 的列表接口
   */
    public static final String myProjects = Utils.getBaseUrl() + "/api/user/building";

    /*
   * 就业 的列表接口
   */
    public static final String myEmployments = Utils.getBaseUrl() + "/api/user/myJob";
    /*
     * 就业 刷新的列表接口
     */
    public static final String refreshEmployments = Utils.getBaseUrl() + "/api/job/refresh";

    /*
     * 管理所有的简历
     */
    public static final String employmentResumes = Utils.getBaseUrl() + "/api/job/application";

    /*
     * 修改二手 的列表接口
     */
    public static final String updateSecondhand = Utils.getBaseUrl() + "/api/goods/edit";

    /*
   * 修改招聘 的列表接口
   */
    public static final String updateRecruitment = Utils.getBaseUrl() + "/api/labour/edit";

    /*
   * 修改就业 的列表接口
   */
    public static final String updateEmployment = Utils.getBaseUrl() + "/api/job/edit";

    /*
   * 修改项目 的列表接口
   */
    public static final String updateProject = Utils.getBaseUrl() + "/api/building/edit";

    /**
     * Fallback reply in the gateway's shape: its keys match the code and message fields, and its
     * code equals the exception field, so it reads as a server-side error.
     */
    public static String ERROR = "{'message':'服务端网络异常','code':'exception'}";
    /**
     * Same shape, with code "403", the value of unlogin, for a login that has timed out.
     */
    public static String ERRORSESSIONTIME = "{'message':'登录超时','code':'403'}";

    //获取@我的消息数的接口
    public static String aboutMeMsg = Utils.getBaseUrl() + "/api/event/tweet/badge";

    //添加好友
    public static String requestAddFriend = Utils.getBaseUrl() + "/api/friend/askings/new";

}
