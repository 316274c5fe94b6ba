package com.cs.master.entity.user;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the role data a game submits.
 */
public class CSMasterPlatformSubUserInfo {
    private String roleId, roleName, zoneId, gameLevel, vipLevel, balance, guildName, guildTitleName;
    private int guildId, guildTitleId;

    public CSMasterPlatformSubUserInfo(String roleId, String roleName, String zoneId, String gameLevel,
                                       String vipLevel, String balance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.gameLevel = gameLevel;
        this.vipLevel = vipLevel;
        this.balance = balance;
    }

    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
    public String getZoneId() { return zoneId; }
    public String getGameLevel() { return gameLevel; }
    public String getVipLevel() { return vipLevel; }
    public String getBalance() { return balance; }
    public String getGuildName() { return guildName; }
    public int getGuildId() { return guildId; }
    public int getGuildTitleId() { return guildTitleId; }
    public String getGuildTitleName() { return guildTitleName; }
}
