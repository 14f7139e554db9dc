/** Stand-in for the App Inventor runtime, which no registry serves. */
package com.google.appinventor.components.runtime;

/** What every component is. */
public interface Component {
}
