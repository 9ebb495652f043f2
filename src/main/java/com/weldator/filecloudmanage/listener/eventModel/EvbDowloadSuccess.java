/*
 * Event object carrying one path string in a public, mutable field.
 */
package com.weldator.filecloudmanage.listener.eventModel;

public class EvbDowloadSuccess {
    public String path;

    public EvbDowloadSuccess(String path) {
        this.path = path;
    }
}
