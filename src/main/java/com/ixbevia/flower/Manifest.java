package com.ixbevia.flower;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * A permission name built from the app package for C2D messages.
     */
    public static final String C2D_MESSAGE = "com.ixbevia.flower.permission.C2D_MESSAGE";
  }
}
