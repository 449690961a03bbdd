package com.branovik.apiservice.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.nio.charset.StandardCharsets;

/**
 * 应用token工具类
 * token为HS256签名的JWT，签名秘钥为应用秘钥（UTF-8字节），声明 appId 为应用ID
 */
public class JJWTUtil {

    private JJWTUtil() {
    }

    /**
     * 用应用秘钥校验token并取出其中的应用ID
     * @param token 应用token
     * @param secret 应用秘钥
     * @return 应用ID
     * @throws io.jsonwebtoken.SignatureException token不是由该秘钥签发
     */
    public static String getAppId(String token, String secret) {
        Claims claims = Jwts.parser()
                .setSigningKey(secret.getBytes(StandardCharsets.UTF_8))
                .parseClaimsJws(token)
                .getBody();
        return claims.get("appId", String.class);
    }
}
