// Stand-in for the Aliyun player's error codes (com.aliyun.player, served only by Aliyun's own
// repository).
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_UNKNOWN, ERROR_DECODE_VIDEO
}
