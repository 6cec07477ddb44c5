// Stand-in for the IM SDK: the codes a request is answered with.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    /** wrong account or token */
    int RES_EACCOUNT = 302;
    /** no such account or file */
    int RES_ENONEXIST = 404;
    /** not allowed: not the team's owner */
    int RES_EPERMISSION = 802;
    int RES_ETEAM_NOT_EXIST = 803;
    int RES_ENOT_TEAM_MEMBER = 804;
    /** not logged in */
    int RES_EUNLOGIN = 1000;
    int RES_EXCEPTION = 1001;
}
