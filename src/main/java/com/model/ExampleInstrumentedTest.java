package com.model;

/**
 * Parts of the store server's address for UpdateApi: a() to e() make up the base address and
 * f(), g(), h() name the result, tables and version endpoints. The base address is a setting: the
 * system property "store.url", by default the store stand-in (stubs/store-server) on this machine.
 */
public class ExampleInstrumentedTest {

    public static String a() {
        return System.getProperty("store.url", "http://127.0.0.1:8089/");
    }

    public static String b() {
        return "";
    }

    public static String c() {
        return "";
    }

    public static String d() {
        return "";
    }

    public static String e() {
        return "";
    }

    public static String f() {
        return "api/result";
    }

    public static String g() {
        return "api/tables";
    }

    public static String h() {
        return "api/version";
    }
}
