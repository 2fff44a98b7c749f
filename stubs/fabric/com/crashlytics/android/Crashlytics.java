/*
 * Stand-in for Crashlytics, which no registry here serves (see README, stubs/): a kit that
 * reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
