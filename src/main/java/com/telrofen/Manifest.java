package com.telrofen;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application ID, com.telrofen.mobilelib.seu.
     */
    public static final String JPUSH_MESSAGE = "com.telrofen.mobilelib.seu.permission.JPUSH_MESSAGE";
  }
}
