/*
 * Declares a single no-argument callback, textTypeDone, that implementers must provide.
 */
package com.Renvano.SimulationApp.Utils;

public interface TextTypeListener {
    void textTypeDone();
}
