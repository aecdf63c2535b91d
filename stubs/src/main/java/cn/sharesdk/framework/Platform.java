// Stand-in for ShareSDK's Platform (a share target); only the type is used.
package cn.sharesdk.framework;

public abstract class Platform {
}
