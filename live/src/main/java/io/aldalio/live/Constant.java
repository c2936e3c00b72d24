/*
 * Holds two shared constants: a service base address and a version string.
 */
package io.aldalio.live;

public class Constant {

    public static final String DNS = "http://live-service.example/interface/";   // 网址
    public static final String VES = "1.3.1";// 版本号
}
