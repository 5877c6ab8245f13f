/*
 * Stand-in for the QQ (Tencent Open SDK) com.tencent.connect.common.Constants, which no registry
 * serves: the request code of a QQ share result.
 */
package com.tencent.connect.common;

public class Constants {

    public static final int REQUEST_QQ_SHARE = 10103;
}
