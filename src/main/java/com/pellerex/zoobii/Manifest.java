package com.pellerex.zoobii;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name is prefixed with the application id, com.pellerex.zoobii.cw.
     */
    public static final String JPUSH_MESSAGE="com.pellerex.zoobii.cw.permission.JPUSH_MESSAGE";
  }
}
