/*
 * Comment type that takes every field and accessor of Post unchanged.
 */
package com.hyphenate.common.model.community;

public class Comments extends Post {
}
