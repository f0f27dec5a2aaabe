/*
 * Plain lowercase string keys naming the purpose a verification code is requested for, such as
 * registration, password change or payment.
 */
package com.drarorel.usercenter.models.captcha;

public class Scene {
	/**
	 * 注册
	 */
	public static final String REGISTER = "register";
	/**
	 * 邮箱验证
	 */
	public static final String EMAIL_VERIFICATION = "email_verification";
	/**
	 * 修改绑定
	 */
	public static final String MODIFY_BIND = "modify_bind";
	/**
	 * 修改密码
	 */
	public static final String MODIFY_PASSWORD = "modify_password";
	/**
	 * 忘记密码
	 */
	public static final String FORGET_PASSWORD = "forget_password";
	/**
	 * 支付
	 */
	public static final String PAY = "pay";
	
}
