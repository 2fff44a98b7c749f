/*
 * Stand-in for Fabric, which no registry here serves (see README, stubs/): a crash-reporting kit.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
