package com.rallerel.tazai.vo;

/**
 * TV apk
 * 
 *
 */
public class TVapk {
}
