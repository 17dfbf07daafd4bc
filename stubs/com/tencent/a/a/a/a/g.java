package com.tencent.a.a.a.a;

/**
 * Stand-in for the class of WeChat's older stats build that held a static reference in field V
 * (that build is not served). WXFunction.CleanWeixinResource clears V by reflection.
 */
public class g {
    static Object V;
}
