package com.syteria.proxy.feedcomponent.model;

import java.io.Serializable;

/**
 * Stand-in for the host's user model: an account number and a nickname.
 */
public class User implements Serializable {

    public long uin;
    public String nickName;

    public User(long uin, String nickName) {
        this.uin = uin;
        this.nickName = nickName;
    }
}
