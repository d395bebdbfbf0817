/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidu.superphone.voiceengine;

public class UnusedPlaceholder {}
