/*
 * Declares user account operations. Server-style actions take a ParamKeys map and an IAPICallback
 * and return nothing: login, auto login, one-key registration, password change, phone binding and
 * role creation. Stored-account helpers return directly: a user list, a password per userId, and a
 * password lock flag.
 */
package com.pelberen.inter.wrapers;

import com.pelberen.constants.ParamKeys;
import com.pelberen.inter.IAPICallback;
import com.pelberen.inter.IIkkCommon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @describe 用户相关接口
 */


public interface IUserWraper extends IIkkCommon {
    //登陆
    void login(HashMap<ParamKeys, String> params, IAPICallback cb);

    //自动登录
    void autoLogin(HashMap<ParamKeys, String> params, IAPICallback cb);

    //登出
    void logout();

    //获取用户列表
    ArrayList<String> getUserList();

    //获取用户密码
    String getPWD(String userId);

    //删除用户
    void delUser(String userId);

    //添加用户
    void setUser(String userName, String passWord);

    //获取是否上锁密码
    Boolean getPWDLock();

    //设置是否上锁密码
    void setPWDLock(Boolean bl);

    //快速注册创建游戏角色
    void oneKeyCreateRole(IAPICallback cb);

    //带参数的快速注册创建游戏角色
    void oneKeyCreateRole(HashMap<ParamKeys, String> params, IAPICallback cb);

    //修改密码
    void changePassword(HashMap<ParamKeys, String> params, IAPICallback cb);

    /**
     * Has the same map-plus-callback shape as changePassword, so its result comes only through cb.
     */
    void bindPhone(HashMap<ParamKeys, String> params, IAPICallback cb);

    void createRole(HashMap<ParamKeys, String> params, IAPICallback cb);
}
