/*
 * Holds the integer result codes carried by Response.Result. Values 1 to 7 name outcomes the
 * clients detect themselves. The clients pass the server's "ret" unchanged as the code, so server
 * values such as the negatives below share the same int space. PARAMS_ERROR and
 * REQUEST_PARAMETER_ERROR are both -5, and SERVER_ERROR and CLIENT_ERROR are both -10, so no
 * switch can list both names of a pair.
 */
package com.draderen.network;

import com.draderen.utils.NotProguard;

public class NetworkCode implements NotProguard {
	
	/**
	 * The URLConnection client delivers NETWORK_TIMED_OUT instead when it does not retry an
	 * offline request.
	 */
	public final static int NETWORK_NOT_AVAILABLE = 1;
	public final static int NETWORK_TIMED_OUT     = 2;
	public final static int NETWORK_INTERRUPTED    =3;
	
	/**
	 * Also the code a reply with "ret" of 0 produces, since "ret" passes through unchanged.
	 */
	public final static int NO_ERROR              = 0;
	public final static int UNKNOWN_SERVER_ERROR  = 4;
	public final static int UNKNOWN_HOST_ERROR    = 5;
	/**
	 * Set when a successful reply is not JSON or lacks an integer "ret".
	 */
	public final static int PARSE_JSON_ERROR      = 6;
	/**
	 * Set by the OkHttp client when a successful reply has no body.
	 */
	public final static int RESPONSE_ERROR        = 7;
    public final static int UNAUTHORIZED_ACCESS    = -8;
	public final static int PARAMS_ERROR = -5;
	public final static int REQUEST_PARAMETER_ERROR = -5;// 请求参数错误(缺参数，不合法)
	public final static int SERVER_ERROR = -10;
	public final static int CLIENT_ERROR = -10; // 服务端错误
    public final static int CLIENT_REQUEST_APPID_ERROR = -6; // 客户端传的appid不能识别
    public final static int INTERFECE_UNAUTHORIZED_ACCESS = -15;//去接口未授权

	public final static int REQUEST_NOTRECOGNIZED=-17;//无法识别请求
	/**
	 * These three payment codes are consecutive, from -19032 to -19034.
	 */
	public final static int PAY_ORDERID_NOT_EXISTS=-19032;  //订单号不存在
	public final static int PAY_VERIFY_ORDER_FAILED=-19033;  //验证支付失败
	public final static int PAY_VERIFY_ORDER_TIMED_OUT=-19034;  //支付验证超时

	public final static int PAY_TIMED_OUT=-23002;  //支付超时

	//用户
	public final static int BIND_MUCHACCOUNT=-30002;//多个用户向同账号绑定
	public final static int NOTSET_TWITTER_CONF=-30000;//未设置twitter

	//user
	public final static int ACCOUNT_F_N_LEGAL = -100;
	public final static int PASS_F_N_LEGAL = -101;
	public final static int ACCOUNT_DISPEAR = -103;
	public final static int ACCOUNT_VERTIFY_ERROR = -108;  //用户名验证错误
	public final static int USERNAME_PASSWORD_ERROR = -104;
	public final static int CANOT_REGIST = -105;
	public final static int REIGST_ERROR = -106; // 注册失败
	public final static int USERNAME_EXISTS = -107;
	//绑定邮箱错误码
	public final static int EMAIL_FORMAT_INCORRECT = -116;  //email格式不合法
	public final static int EMAIL_HAS_BEEN_BOUND = -117;  //邮箱已经绑定
	public final static int EMAIL_NOT_REGISTERED = -118;  //邮箱未注册
	public final static int BOUND_EMAIL_ALREADY = -120;  //账号已经绑定了邮箱

	//封禁
	public static final int FORBIDDEN_REGIST =-50001;//禁止注册
	public static final int FORBIDDEN_LOGIN =-50002;//禁止登录

	//整个账户封号
	public final static int TOKEN_INVALID = -16;

	//验证第三方账号错误码
	public final static int TP_TOKEN_INVALID = -28001;  //授权码无效
	public final static int VERTIFY_THIREDPLATFORM_ERROR = -28002;
	public final static int TP_NUMBER_ALREADY_BIND = -28003;  //该账号已经其他账号绑定

	public final static int SEVENGA_ERROR_ALREADY_IS_FORMAL_USER = -8001;//账号已经是正式用户不能绑定
}
