package com.cs.master.entity.user;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the user a channel login gave the game.
 */
public class CSMasterGotUserInfo {
    private final String channel;
    private final String token;

    public CSMasterGotUserInfo(String channel, String token) {
        this.channel = channel;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return channel + ":" + token;
    }
}
