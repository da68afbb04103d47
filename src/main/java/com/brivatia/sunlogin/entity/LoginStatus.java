/*
 * Translates numeric login status codes into what the login UI shows. It offers three lookups
 * keyed by the same status value: a string resource id for the message, the label for a dialog's
 * button, and a web address to open. Each lookup uses its own switch, so a code can be known to
 * one lookup and not to another.
 */
package com.brivatia.sunlogin.entity;

import android.content.Context;

import com.brivatia.sunlogin.service.R;

public class LoginStatus {
	/**
	 * Returns -1 for any status with no case, so callers must check for it before using the result
	 * as a resource id. Status 1 picks between two messages by isKeyCodeLogin. -4 and 11 share one
	 * message, and so do -2 and 14.
	 */
	public static int getLoginStatusRes(int status,boolean isKeyCodeLogin){
		int resurl=-1;
		switch (status) {
		case -2:
			resurl = R.string.e_logon_result_nolicense;  
			break;
		case 1:
			if(isKeyCodeLogin){
				resurl = R.string.e_license_ret_auth_fail;
			}else{
				resurl = R.string.e_logon_result_er;
			}
			break;
		case 12:
			resurl = R.string.e_license_invalid;  
			break;
		case -7:
			resurl = R.string.e_not_allowed_account;  
			break;
		case 13:
			resurl = R.string.e_license_empty;  
			break;
		case 15:
			resurl = R.string.e_check_fail; 
			break;
		case -4:
		case 11:
			resurl = R.string.e_connectsrv_fail; 
			break;
		case -6:
			resurl = R.string.e_getlicense_fail;  
			break;
		case -5:
			resurl = R.string.e_addhost_fail;
			break;
		case 14:
			resurl = R.string.e_logon_result_nolicense; 
			break;
		case 1612:
			resurl = R.string.e_expire; 
			break;
		case 1613:
			resurl = R.string.permission_useless; 
			break;
		case 1614:
			resurl = R.string.switch_auth; 
			break;
		case 1611:
			resurl = R.string.e_useless_permission; 
			break;
		case 1204:
			resurl=R.string.host_not_exist;
			break;
		case 1213:
			resurl=R.string.g_status_1213_new;
			break;
		default:
		  break;
			
		}
		return resurl;
	}
	
	/**
	 * The string is resolved at once through context, so context must not be null. Any status
	 * other than 1612, 1613 or 1213 gets the Confirm label. For example, 1614 has a message and an
	 * address but still gets Confirm.
	 */
	public static String getdialogButtonRes(int status,Context context){
		String dialogstr=context.getString(R.string.Confirm);
		switch (status) {
		case 1612:
			 dialogstr =context.getString(R.string.e_renew_im);
			break;
		case 1613:
			 dialogstr = context.getString(R.string.buy_permission);
			break;
		case 1213:
			dialogstr=context.getString(R.string.e_update_im);
			break;
		default:
			dialogstr=context.getString(R.string.Confirm);
		  break;
			
		}
		return dialogstr;
	}
	
	/**
	 * Returns the empty string, never null, when the status has no address. 1612, 1613 and 1614
	 * share one address.
	 */
	public static String getBorwseRul(int status){
		String borwseResUrl="";
		switch (status) {
		case 1612:
			borwseResUrl="http://url.vendor.example/rsaGtc";
			break;
		case 1613:
			borwseResUrl="http://url.vendor.example/rsaGtc";
			break;
		case 1614:
			borwseResUrl="http://url.vendor.example/rsaGtc";
			break;
		case 1213:
			borwseResUrl="http://url.vendor.example/GHtYda";
			break;
		default:
		  break;
			
		}
		return borwseResUrl;
	}
	
}
