/*
 * Keeps one loaded VP/MS runtime library per name in a shared map, storing its native handle and
 * the character size and charset it reports. The get methods map a null name to the platform
 * default, then load and cache the library on first use. dispose releases every native handle and
 * empties the map, so a later get loads the library again.
 */
package com.daltafen.dip.vpms.jni;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that encapsulates JVPMS native library
 * and is responsible for libraries disposal if needed. 
 *
 */
class VpmsLibrary {
  private static Map<String, VpmsLibrary> handleMap = new ConcurrentHashMap<String, VpmsLibrary>();

  long handle = 0;
  int charSize;
  Charset runtimeCharset;

  private VpmsLibrary(long handle) {
    this.handle  = handle;
    this.charSize = VpmsJNI.getcharacterbytes(this.handle);
    this.runtimeCharset = VpmsJNIImpl.runtimeCharset(charSize); 
  }

  synchronized static VpmsLibrary get() {
    return getHandle(VpmsJNI.getDefaultRuntimeName());
  }
  
  synchronized static VpmsLibrary get(String name) {
    return (name == null) ? getHandle(VpmsJNI.getDefaultRuntimeName()) : getHandle(name);
  }
  
  private static VpmsLibrary getHandle(String name) {
    VpmsLibrary result = handleMap.get(name);

    if (result == null) {
      long handle = VpmsJNI.getLibraryHandle(name);
      
      // A zero handle means loading failed: nothing is cached, null is returned, and the next call
      // tries again.
      if(handle != 0) {
        result = new VpmsLibrary(handle);
        handleMap.put(name, result);
        return result;
      }
    } 
    return result;
  }

  boolean isUnicodeRuntime() {
    // Single-byte (charSize 0 or 1) runtimes count as Unicode only when the jvpms.jni.unicode
    // system property is true.
    if (charSize <= 1 && !Boolean.getBoolean("jvpms.jni.unicode"))
      return false;

    return true;
  }
  

  public synchronized static void dispose() {
    Collection<VpmsLibrary> values = handleMap.values();
    for (VpmsLibrary vpmsLibrary : values) {
      if(vpmsLibrary.handle != 0) {
        VpmsJNI.disposeLibraryHandle(vpmsLibrary.handle);
        vpmsLibrary.handle = 0;
      }
    }
    
    handleMap.clear();

  }
}
