// Stand-in for Capacitor's runtime.
package com.getcapacitor;

public @interface PluginMethod {}
