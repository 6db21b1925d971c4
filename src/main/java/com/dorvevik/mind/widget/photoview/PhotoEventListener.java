/*
 * An empty interface that declares no methods.
 */
package com.dorvevik.mind.widget.photoview;

public interface PhotoEventListener {
}
