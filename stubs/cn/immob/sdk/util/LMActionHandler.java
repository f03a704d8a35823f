/*
 * Stand-in for a class of the Lmmob offer-wall SDK (see cn.immob.sdk.ImmobView). The offer wall
 * only looks for it by name, to learn that the SDK is present.
 */
package cn.immob.sdk.util;

public class LMActionHandler {
}
