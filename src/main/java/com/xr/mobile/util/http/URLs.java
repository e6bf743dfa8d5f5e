/*
 * Holds the HTTP endpoint addresses for the mobile client as static strings, along with a few
 * mutable global flags. The API host is read once from a system property, and most endpoints are
 * built by appending a path to it during class initialization. The remaining addresses are fixed
 * or separately overridable full URLs. Callers read the fields directly, and the non-final fields
 * act as shared global state that any code can change.
 */
package com.xr.mobile.util.http;

public class URLs {

    public static final String HTTP = "http://";

    /**
     * Not final and defaults to false, so any caller can flip it at runtime and every reader sees
     * the new value.
     */
    public static boolean NET = false;

    /**
     * Mutable like NET; it starts as true until some code assigns it.
     */
    public static boolean DEBUG = true;

    public static final String HOST = System.getProperty("xr.api.host", "203.0.113.10:8020");


    /**
     * A bare host name with no scheme; nothing in this class combines it with HTTP.
     */
    public static final String Bas = "www.189.cn";

    // 正式服务器地址
    public static final String URL_API_HOST = HTTP + HOST;

    /**
     * Has no scheme, and its default ends with "?", so text appended to it lands directly in the
     * query string; it can be overridden through xr.portal.
     */
    public final static String Portal = System.getProperty("xr.portal", "203.0.113.20:8080/wf.do?");

    // SIM卡校验服务
    public static final String CHECK_SERVICE = System.getProperty("xr.check.url", "http://auth.example:8080/consent");

    /**
     * Fixed at compile time; no system property can change it.
     */
    public static final String ScanCode = "http://192.168.3.55/cms_jdh/servlet/CheckService";


    //***********************更新***********************
    // 新版本
    public static final String NEWVERSION = URL_API_HOST + "/update/check";
    /**
     * This and DOWLOAD_URL are absolute and independent of HOST, so pointing xr.api.host elsewhere
     * does not move the update download addresses.
     */
    public static final String UPD_URL = "http://dl.example/ckUpd";
    public static final String DOWLOAD_URL = "http://dl.example/HBZD.apk";


    //***********************注册/登录***********************
    // 获取验证码
    public static final String GET_VCODE = URL_API_HOST + "/get_sms_code"; // 获取验证码
    // 校验验证码
    public static final String VALIDATE_VCODE = URL_API_HOST + "/validate_sms_code";
    // 登录校验
    public static final String LOGIN_VALIDATE_HTTP = URL_API_HOST + "/login_validate"; // 登录接口
    // 获取公钥
    public static final String PUBLIC_KEY = URL_API_HOST + "/public_key";  // 获取公钥
    // 注册
    public static final String REGISTER = URL_API_HOST + "/register";  // 注册
    // 修改密码
    public static final String REST_PASSWORD = URL_API_HOST + "/setPass"; // 修改密码

    //***********************大学***********************
    // 校园风采--大学列表
    public static final String UNIVERSITY_LIST = URL_API_HOST + "/university/list";  // 大学列表
    // 校园风采--大学社团列表
    public static final String UNIVERSITY_CLUB_LIST = URL_API_HOST + "/universityClub/list";  // 大学社团列表
    // 校园风采--校园活动列表
    public static final String CAMPUS_ACTION_LIST = URL_API_HOST + "/activity/list";  // 校园活动列表
    // 校园风采--同学列表
    public static final String FELLOW_LIST = URL_API_HOST + "/fellow/list";  // 同学列表
    // 校园风采--兼职信息列表
    public static final String PART_TIME_LIST = URL_API_HOST + "/partTime/list";  // 兼职信息列表

    public static final String AREA_LIST = URL_API_HOST + "/area/getJsonArea";  //  省份列表

    //***********************主页************************
    // 文章列表
    public static final String ARTICLE_LIST = URL_API_HOST + "/article/list";
    // 头条列表
    public static final String ARTICLE_LIST_TOP = URL_API_HOST + "/article/top";
    // 头条列表
    public static final String ARTICLE_LIST_TWO_TOP = URL_API_HOST + "/article/topTwo";
    // 分期购商品列表
    public static final String FQG_PRODUCT_LIST = URL_API_HOST + "/fqgProduct/list";

    // 岗位列表
    public static final String PRODUCT_LIST_TOP = URL_API_HOST + "/product/list";  // 岗位大全
    // 广告列表
    public static final String AD_LIST = URL_API_HOST + "/ad/list";




    //***********************个人中心******************
    public static final String MEMBER_EDIT_SEX = URL_API_HOST + "/member/edit_sex"; // 修改个人性别
    /**
     * Every MEMBER_* field shares the /member/ prefix on the same host, so moving the API host
     * relocates them all at once.
     */
    public static final String MEMBER_EDIT_MOON = URL_API_HOST + "/member/edit_moon"; // 修改个人生日
    public static final String MEMBER_EDIT_QQ = URL_API_HOST + "/member/edit_qq"; //  修改个人qq
    public static final String MEMBER_EDIT_NICKNAME = URL_API_HOST + "/member/edit_nickname"; // 修改个人nickname
    public static final String MEMBER_INFO = URL_API_HOST + "/member/info"; // 获取个人信息
    public static final String MEMBER_EDIT_LOGO = URL_API_HOST + "/member/edit_logo"; // 修改个人logo
    public static final String MEMBER_EDIT_UNIVERSITY = URL_API_HOST + "/member/edit_university"; // 修改个人大学
    public static final String MEMBER_EDIT_CLASS_LEVEL = URL_API_HOST + "/member/edit_class_level"; // 修改个人年级
    public static final String MEMBER_EDIT_CLASS_NAME = URL_API_HOST + "/member/edit_class_name"; // 修改个人班级
    public static final String MEMBER_EDIT_HOMETOWN = URL_API_HOST + "/member/edit_hometown"; // 修改个人hometown
    public static final String MEMBER_EDIT_CALL_SEE = URL_API_HOST + "/member/edit_can_see"; // 修改个人私密设置



    //***********************岗位大全***************************
    // 发布本地产品
    public static final String LOCAL_PRODUCT_SAVE = URL_API_HOST + "/localProduct/save"; // 发布本地产品
    // 我发布的岗位列表
    public static final String LOCAL_PRODUCT_ME = URL_API_HOST + "/localProduct/me";
    // 岗位列表：搜索
    public static final String LOCAL_PRODUCT_LIST = URL_API_HOST + "/localProduct/list";
    // 我发布的岗位转变状态
    public static final String LOCAL_PRODUCT_EDIT_MARKETABLE = URL_API_HOST + "/localProduct/edit_marketable";


    //***********************文件上传******************
    // 文件上传
    public static final String FILE_UPLOAD = URL_API_HOST + "/file/upload";  // 文件上传

    // ***********************协会***********************
    // 协会列表
    public static final String ASS_LIST = URL_API_HOST + "/associations/list";  // 协会列表
    // 协会详情
    public static final String ASS_DETAILE = URL_API_HOST + "/associations/get";  // 协会详情
    // 协会咨询列表
    public static final String ASS_MEMBER = URL_API_HOST + "/ass_member/list";  // 协会咨询列表
    // 添加协会咨询
    public static final String ASS_ADD_MEMBER = URL_API_HOST + "/ass_member/add";  // 添加协会咨询
    // 咨询列表
    public static final String ASS_ASS_MEMBER_GET = URL_API_HOST + "/ass_member/getAssMember";
    // 活动列表
    public static final String ASS_ACTIVITY_LIST = URL_API_HOST + "/ass_activity/list";
    // 热门活动列表
    public static final String ASS_ACTIVITY_HOT_LIST = URL_API_HOST + "/ass_activity/hot_list";
    // 加入需求内容
    public static final String ASS_ADD_ACTIVITY_MEMBER = URL_API_HOST + "/ass_activity_member/add";
    // 活动咨询列表
    public static final String ASS_ACTIVITY_MEMBER_LIST = URL_API_HOST + "/ass_activity_member/list";
    // 活动咨询数量
    public static final String ASS_ACTIVITY_MEMBER_LIST_COUNT = URL_API_HOST + "/ass_activity_member/list_count";

    // 新增/编辑活动
    public static final String ASS_ACTIVITY_ADD = URL_API_HOST + "/ass_activity/add";





    /**
     * Not final and has no initializer, so it is null until some code assigns it; all readers
     * share the one value.
     */
    public static String ZHANGHAO;

    /**
     * The qualified name URLs.URL_API_HOST allows a forward reference that the simple name would
     * not, but static fields initialize in textual order. This field works only because it sits
     * below URL_API_HOST. If it were moved above, it would read null and produce "null/hu.apk".
     */
    public static final String APP_SHARE_URL = URLs.URL_API_HOST + "/hu.apk";// app分享地址
}
