/*
 * Declares no members, so it provides no constants to implementers.
 */
package com.rallerel.tazai.sys;

public interface JsonParamConst {
}
