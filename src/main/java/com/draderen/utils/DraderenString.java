/*
 * Holds user-facing message texts as public static fields with no initial value, so each is null
 * until other code assigns it. The class only implements the empty NotProguard marker interface
 * and has no methods; callers read the fields directly.
 */
package com.draderen.utils;

public class DraderenString implements NotProguard {
    /**
     * Input validation texts: blank, badly formatted and hint messages for username, password,
     * email and display name.
     */
    public static String username_blank;
    public static String username_format_incorrect;
    public static String username_hint;
    public static String password_blank;
    public static String password_format_incorrect;
    public static String password_hint;
    public static String email_blank;
    public static String email_format_incorrect;
    public static String email_hint;
    public static String displayname_blank;
    public static String displayname_format_incorrect;
    /**
     * Account and registration outcome texts, followed by texts for request, authorisation, token
     * and client errors.
     */
    public static String account_f_n_legal;
    public static String pass_f_n_legal;
    public static String bind_muchaccount;
    public static String canot_regist;
    public static String upgrade_success;
    public static String bound_email_already ;
    public static String bound_account_already;
    public static String reigst_error;




    public static String alreay_upgrade;
    public static String interfece_unauthorized_access;
    public static String request_parameter_error;
    public static String unauthorized_access;
    public static String request_notrecognized;
    public static String forbidden_regist;
    public static String forbidden_login;
    public static String token_invalid;
    public static String client_error;
    public static String client_request_appid_error;
    public static String email_not_registered;
    public static String tp_number_already_bind;
    public static String tp_token_invalid;
    /**
     * Network failure and loading texts used while a login or payment is in progress.
     */
    public static String network_not_available;
    public static String network_timed_out;
    public static String network_unknown_error;
    /**
     * Payment verification and order texts, then login, registration and email binding errors,
     * including the agreement prompt and the third-party configuration message.
     */
    public static String pay_verify_order_timed_out;
    public static String pay_verify_order_failed;
    public static String pay_timed_out;
    public static String pay_orderid_not_exists;
    public static String network_login_password_incorrect;
    public static String network_register_username_exists;
    public static String email__inconsistent;
    public static String network_email_not_exists;
    public static String please_accept_agreement;
    public static String network_invalid_relogin;
    public static String network_loading_pay;
    public static String network_loading_loading;
    public static String network_loading_login;
    public static String account_dispear;
    public static String vertify_thiredplatform_error;
    public static String account_vertify_error;
    public static String network_email_has_been_bound;
    public static String notset_twitter_conf;
}
