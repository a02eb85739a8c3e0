/*
 * Stateless static helpers used across screens. They cover device identity, locale-dependent
 * document links and account-binding rules, and they turn Bmob errors and passwords into storable
 * strings. Each helper reads only what it is given, or asks ThemeUtils.
 */
package com.zalvatra.anzenbokusu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.zalvatra.anzenbokusuxposed.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import cn.bmob.v3.exception.BmobException;

public class CommonUtils {
    /** 设备的 IMEI，读不到时抛出异常 */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Throws IllegalStateException when the telephony service returns null or an empty id, so
        // callers must be ready for that exception.
        String deviceId = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalStateException("no device id");
        }
        return deviceId;
    }

    /** 按系统语言打开中文或英文的文档 */
    public static void openDocument(Activity activity, String title, String chineseUrl, String englishUrl) {
        // Only the language code is compared, so zh-CN and zh-TW both open chineseUrl, and every
        // other language opens englishUrl.
        boolean chinese = Locale.CHINESE.getLanguage().equals(activity.getResources().getConfiguration().locale.getLanguage());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chinese ? chineseUrl : englishUrl));
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** 会员账户登录时要绑定设备 */
    public static boolean isDeviceBindingRequired() {
        // Binding is required exactly when a logged-in user has a vip level above 0.
        return ThemeUtils.canToggleSwitch();
    }

    public static String getBmobErrorMessage(Context context, BmobException e) {
        // The code and message are joined by a space into the single format argument, so code 101
        // gives "101 " followed by the message.
        return context.getString(R.string.kb, e.getErrorCode() + " " + e.getMessage());
    }

    /** 密码不存明文：随机盐的 PBKDF2 摘要，存为 "盐:摘要"（Base64） */
    public static String hashPassword(String password) {
        byte[] salt = new byte[16];
        // A fresh 16-byte salt on every call means the same password hashes differently each time.
        // A check must therefore split the stored value at ':' and rehash with the decoded salt.
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The algorithm name is fixed, so a failure here comes from the platform and not from
            // the input.
            throw new IllegalStateException(e);
        }
    }
}
