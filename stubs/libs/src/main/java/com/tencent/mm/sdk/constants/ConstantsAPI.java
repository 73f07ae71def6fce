// Stand-in for the old WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants): request/response type codes.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
