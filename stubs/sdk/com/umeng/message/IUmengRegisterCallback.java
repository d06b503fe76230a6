/*
 * Stand-in for the Umeng push SDK's register callback: told the device token once registration
 * ends (the stand-in PushAgent never registers, so it is never called).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
