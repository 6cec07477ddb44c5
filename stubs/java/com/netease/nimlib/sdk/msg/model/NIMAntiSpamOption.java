// Stand-in for the IM SDK: a message option the client does not use, carried as is.
package com.netease.nimlib.sdk.msg.model;

public class NIMAntiSpamOption {
}
