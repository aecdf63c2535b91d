/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.cybezo;

public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application package, not this class's package.
     */
    public static final String JPUSH_MESSAGE="com.chezubao.permission.JPUSH_MESSAGE";
  }
}
