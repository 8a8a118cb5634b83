/*
 * Builds captcha text by producing random two-byte GB2312 codes and decoding each one into a
 * single character.
 */
package com.mimelor.listenxiaoyustory.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 解锁验证码工具类
 */
public class CodeUtil {
    private static final Random RANDOM = new Random();

    /**
     * Returns len random simplified Chinese characters, drawn from the first level of GB2312
     * (rows 0xB0-0xD6, cells 0xA1-0xFE), which holds only common characters that are easy to type.
     */
    public static String getRandomJianHan(int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            byte[] code = new byte[2];
            // nextInt(39) yields 0-38, so the row runs from 0xB0 to 0xD6 inclusive; the cast keeps
            // the bit pattern even though these values exceed a signed byte.
            code[0] = (byte) (0xB0 + RANDOM.nextInt(0xD6 - 0xB0 + 1));
            // nextInt(94) gives cells 0xA1 to 0xFE; a len of zero or less skips the loop and
            // yields "".
            code[1] = (byte) (0xA1 + RANDOM.nextInt(0xFE - 0xA1 + 1));
            try {
                builder.append(new String(code, "GB2312"));
            } catch (UnsupportedEncodingException e) {
                // Every Java and Android runtime has GB2312; fall back to 一 just in case.
                builder.append('\u4E00');
            }
        }
        return builder.toString();
    }
}
