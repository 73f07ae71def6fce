package com.dravidor.message;

/**
 * Receiver of what an IMHelper's chat room delivers (the danmaku layer). IMHelper only keeps
 * it; no member is called yet.
 */
public interface IDanmuFeedback {
}
