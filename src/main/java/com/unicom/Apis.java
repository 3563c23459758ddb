/*
 * Builds the request URLs for the picture service's web methods by appending a method name and a
 * query string to the shared host prefix. Callers pass the returned string to a parser or a plain
 * URL connection, and no builder sends a request itself. Parameters are joined in the order each
 * method lists them. Only the user name, description, sex and search key go through EncodeChinese
 * first, and every other value is inserted exactly as given. Several builders also write the
 * finished URL to the verbose log.
 */
package com.unicom;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Apis {

	/**
	 * Base prefix, read at every call, so reassigning it redirects every builder except
	 * updateUserPic, which returns its own fixed address.
	 */
	public static String host = "http://203.0.113.10/unipic/api/iph.asmx/";
	// 上传图片和头像的服务器
	public static String uploadHost = "http://203.0.113.45/";

	/**
	 * Example: GetHotItems("3", "0", "20", "7") returns host +
	 * "GetHotItems?columnId=3&start=0&pagesize=20&userId=7". start and pagesize stay strings, so
	 * the caller chooses the paging numbers.
	 */
	public static String GetHotItems(String columnid, String start, String pagesize, String userId) {
		String url = Apis.host + "GetHotItems?columnId=" + columnid
				+ "&start=" + start + "&pagesize=" + pagesize + "&userId="
				+ userId;
		return url;
	}

	/**
	 * The query has the same shape as GetHotItems; the method name in the path is the only
	 * difference.
	 */
	public static String GetRankItems(String columnid, String start,
			String pagesize, String userId) {
		String url = Apis.host + "GetRankItems?columnId=" + columnid
				+ "&start=" + start + "&pagesize=" + pagesize + "&userId="
				+ userId;
		return url;
	}

	public static String GetExpertItems(String columnid, String start,
			String pagesize, String userId) {
		String url = Apis.host + "GetExpertItems?columnId=" + columnid
				+ "&start=" + start + "&pagesize=" + pagesize + "&userId="
				+ userId;
		return url;
	}

	public static String GetItemById(String id, String userid) {
		String url = Apis.host + "GetItemById?id=" + id + "&userId=" + userid;
		Log.v("GetItemById", url);
		return url;
	}

	public static String GetUserById(String id, String userid) {
		String url = Apis.host + "GetUserById?id=" + id + "&userId=" + userid;
		Log.v("GetUserById", url);
		return url;
	}

	public static String GetClientVersion() {
		String url = Apis.host + "GetClientVersion";
		return url;
	}

	public static String UploadPic() {
		String url = Apis.host + "UploadPic";
		Log.v("upload", url);
		return url;
	}

	/**
	 * The essay and the user name are encoded, while the password and email go in unchanged. A
	 * null name or essay throws from EncodeChinese's trim before any URL is built.
	 */
	public static String AddUser(String un, String pw, String email, String essay) {
		String s = EncodeChinese(essay);
		String url = Apis.host + "AddUser?userName=" + EncodeChinese(un) + "&password=" + pw
				+ "&email=" + email + "&userDesc=" + s;
		return url;
	}

	public static String Login(String un, String pw) {
		// Only the user name is encoded, and because it is trimmed first, leading or trailing
		// spaces are dropped from the sent name.
		String url = Apis.host + "Login?userName=" + EncodeChinese(un) + "&password=" + pw;
		return url;
	}

	public static String GetAddRequests(String userid) {
		String url = Apis.host + "GetAddRequests?userId=" + userid;
		Log.v("Login", url);
		return url;
	}

	public static String PassFriendAddRequest(String userId, String addFriendId) {
		String url = Apis.host + "PassFriendAddRequest?userId=" + userId
				+ "&addFriendId=" + addFriendId;
		Log.v("upload", url);
		return url;
	}

	public static String RefuseAddRequest(String userId, String addFriendId) {
		String url = Apis.host + "RefuseAddRequest?userId=" + userId
				+ "&addFriendId=" + addFriendId;
		Log.v("upload", url);
		return url;
	}

	public static String GetUser(String userId) {
		String url = Apis.host + "GetUser?userId=" + userId;
		Log.v("getuser", url);
		return url;
	}

	public static String GetFriends(String userId) {
		String url = Apis.host + "GetFriends?userId=" + userId;
		Log.v("getuser", url);
		return url;
	}

	/**
	 * ownerUserId and userId travel as two separate parameters, the first one first, followed by
	 * the same start/pagesize paging as the other list builders.
	 */
	public static String GetItemByUserId(String ownerUserId, String start,
			String pagesize, String userId) {
		String url = Apis.host + "GetItemByUserId?ownerUserId=" + ownerUserId
				+ "&start=" + start + "&pagesize=" + pagesize + "&userId="
				+ userId;
		Log.v("GetItemByUserId", url);
		return url;
	}

	public static String SearchUser(String key, String start, String pagesize,
			String userId) {
		// Reassigning the parameter means the URL gets the trimmed, encoded key; for example " cat
		// " becomes "cat".
		key = EncodeChinese(key);
		String url = Apis.host + "SearchUser?key=" + key + "&start=" + start
				+ "&pagesize=" + pagesize + "&userId=" + userId;
		Log.v("SearchUser", url);
		return url;
	}

	public static String AddFriend(String userId, String addFriendId) {
		String url = Apis.host + "AddFriend?userId=" + userId + "&addFriendId="
				+ addFriendId;
		Log.v("AddFriend", url);
		return url;
	}

	public static String GetIndexItems(String start, String pagesize,
			String userId) {
		String url = Apis.host + "GetIndexItems?&start=" + start + "&pagesize="
				+ pagesize + "&userId=" + userId;
		Log.v("GetIndexItemsGetIndexItems", url);
		return url;
	}

	public static String GetMessages(String start, String pagesize,
			String userId) {
		String url = Apis.host + "GetMessages?&start=" + start + "&pagesize="
				+ pagesize + "&userId=" + userId;
		return url;
	}

	public static String UserZanPic(String userId, String picId) {
		String url = Apis.host + "UserZanPic?&userId=" + userId + "&picId="
				+ picId;
		Log.v("UserZanPic", url);
		return url;
	}

	public static String UserVotePic(String userId, String picId) {
		String url = Apis.host + "UserVotePic?&userId=" + userId + "&picId="
				+ picId;
		return url;
	}

	public static String AddComments(String userId, String picId,
			String commentContent) {
		String url = Apis.host + "AddComments?&userId=" + userId + "&picId="
				+ picId + "&commentContent=" + commentContent;
		return url;
	}

	public static String GetCommentsById(String picId, String start,
			String pagesize, String userId) {
		String url = Apis.host + "GetCommentsById?&picId=" + picId
				+ "&start=" + start + "&pagesize=" + pagesize + "&userId="
				+ userId;
		return url;
	}

	public static String SendVerify(String userId, String mobile) {
		String url = Apis.host + "SendVerify?&userId=" + userId + "&mobile="
				+ mobile;
		return url;
	}

	public static String UpdateUser(String userId, String userName,
			String email, String sex, String realName, String userDesc) {
		// All three encoded values are also trimmed, so a value made only of spaces becomes an
		// empty parameter. email and realName are not encoded.
		sex = EncodeChinese(sex);
		userDesc = EncodeChinese(userDesc);
		userName = EncodeChinese(userName);

		String url = Apis.host + "UpdateUser?&userId=" + userId + "&userName="
				+ userName + "&email=" + email + "&sex=" + sex + "&realName="
				+ realName + "&userDesc=" + userDesc;
		Log.v("UpdateUser", url);
		return url;
	}

	public static String ChangePassword(String userId, String oldPass,
			String newPass) {
		String url = Apis.host + "ChangePassword?&userId=" + userId
				+ "&oldPass=" + oldPass + "&newPass=" + newPass;
		return url;
	}

	public static String BingUser(String userId, String mobile, String verifyCode) {
		String url = Apis.host + "BingUser?&userId=" + userId + "&mobile="
				+ mobile + "&verifyCode=" + verifyCode;
		Log.v("BingUser", url);
		return url;
	}

	public static String updateUserPic(String userId) {
		// The address is fixed and not built from host, and the userId argument does not appear in
		// it.
		String url = "http://203.0.113.10/unipic/api/updateUserPic.aspx";
		return url;
	}

	public static String GetSimpleItemById(String id, String userId) {
		String url = Apis.host + "GetSimpleItemById?&id=" + id + "&userId="
				+ userId;
		Log.v("BingUser", url);
		return url;
	}

	/**
	 * Trims, then percent-encodes in UTF-8 so that non-ASCII text such as Chinese names can sit in
	 * a query; for example "a b " becomes "a b" and then "a+b". A null argument throws
	 * NullPointerException at trim. If the charset were rejected, the method would return null,
	 * but UTF-8 is a charset every Java platform must support.
	 */
	public static String EncodeChinese(String str) {
		String s = str.trim();
		String encoded = null;
		try {
			encoded = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}
}
