// Stand-in for the QQ SDK's user-info request (com.tencent.connect.UserInfo); the app only declares a field of it.
package com.tencent.connect;

public class UserInfo {
}
