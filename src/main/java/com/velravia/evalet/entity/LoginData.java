package com.velravia.evalet.entity;

/**
 * 登录结果.
 */
public class LoginData {
    private long id;//user id
    private String token;
    private CheckTokenData user;//carries the stored deviceId

    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public CheckTokenData getUser() {
        return user;
    }
}
