// Stand-in for Capacitor's runtime.
package com.getcapacitor;

import org.json.JSONObject;

public class JSObject extends JSONObject {
 /**
  * Failures here rethrow as RuntimeException, while Capacitor's JSObject ignores them.
  */
 public JSObject put(String name,String value) {try {super.put(name,value);} catch(Exception error) {throw new RuntimeException(error);} return this;}
}
