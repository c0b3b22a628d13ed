package com.hyphenate.common.model;

/**
 * 职位已关闭时返回的卡片
 */
public class ClosedCard extends ChatCard {
}
