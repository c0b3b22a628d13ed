/*
 * Callback handed the parsed receipt when a matching receipt message arrives.
 */
package com.hyphenate.chat;

import com.hyphenate.common.model.MessageReceipt;

public interface ReceiptCallback {
    void onReceipt(MessageReceipt receipt);
}
