package com.daltafen.dip.vpms.jni;

import java.io.PrintStream;
import java.nio.ByteBuffer;

/**
 * VP/MS runtime method wrapper.
 * 
 * This is the JNI layer for the VP/MS rules engine. It allows running VP/MS rule sets within the
 * JVM.
 * 
 * This class loads the native jvpmsnio library and provides a base layer of native and conversion
 * functions for calling the VP/MS libraries.
 */
public class VpmsJNI {
  private static Interceptor interceptor = null;

  private static boolean isLibraryLoaded = false;

  static
  {
    // The named library from 'jvpms.jni.library' wins; the default jvpmsnio library is tried only
    // when that property is absent or fails to load.
    isLibraryLoaded = loadDefinedNamed() || load();

    // Validate the JNI Version
    if(isLibraryLoaded) {
      // A loaded library that lacks getVersionString makes getJniVersionString return a text
      // starting with "ERROR" instead of throwing.
      String version = VpmsJNI.getJniVersionString();
      if(version.startsWith("ERROR")) {

        // New DLL not was loaded
        System.err.println("ERROR: J-VP/MS JNI Release 2012.2 needed.");
      }
    }
  }

  static String runtimeName;

  /**
   * The name is computed once and cached in runtimeName; later calls return the cached value even
   * if the system properties change.
   */
  public static String getDefaultRuntimeName() {
    if(runtimeName == null) {
      if (VpmsJNI.isWindows()) {
        if (VpmsJNI.isWin64())
          runtimeName = "vpmsdl64.dll";
        else
          runtimeName = "vpmsdl32.dll";
      } else if (VpmsJNI.isAIX()) {
        // AIX is tested before the generic Unix name, so it gets libvpms.a rather than libvpms.so.
        runtimeName = "libvpms.a";
      } else
        runtimeName = "libvpms.so";
    }

    return runtimeName;
  }


  public static synchronized Interceptor getInterceptor() {
    return interceptor;
  }

  public static synchronized void setInterceptor(Interceptor anInterceptor) {
    interceptor = anInterceptor;
  }


  public static boolean isWindows() {
    String os = System.getProperty("os.name").toLowerCase();
    return os.startsWith("win");
  }

  public static boolean isAIX() {
    String os = System.getProperty("os.name").toLowerCase();
    return os.startsWith("aix");
  }

  public static boolean isWin64() {
    if (isWindows()) {
      // Only the suffix of os.arch is checked, so any architecture name ending in "64" counts as
      // 64-bit on Windows.
      if (System.getProperty("os.arch").endsWith("64"))
        return true;
    }

    return false;
  }

  public static void dispose() {
    VpmsLibrary.dispose();
  }

  /**
   * All create variants return null when the runtime library cannot be opened; callers must check
   * for it.
   */
  public synchronized static IVpmsJNI create() {
    VpmsLibrary lib = VpmsLibrary.get();
    return (lib == null) ? null : create(lib, null);
  }

  public synchronized static IVpmsJNI create(boolean unicode) {
    VpmsLibrary lib = VpmsLibrary.get();
    return (lib == null) ? null : create(lib, null, unicode);
  }

  public synchronized static IVpmsJNI create(String runtime) {
    VpmsLibrary lib = VpmsLibrary.get(runtime);
    return (lib == null) ? null : create(lib, runtime);
  }

  public synchronized static IVpmsJNI create(String runtime, boolean unicode) {
    VpmsLibrary lib = VpmsLibrary.get(runtime);
    return (lib == null) ? null : create(lib, runtime, unicode);
  }

  private static IVpmsJNI create(VpmsLibrary lib, String runtime) {
    VpmsJNIImpl jni = new VpmsJNIImpl(lib);
    jni.setRuntimeName(runtime);
    // When an interceptor is set, the caller gets whatever it wraps around the new instance
    // instead of the instance itself.
    return (interceptor == null) ? jni : interceptor.create(jni);
  }

  private static IVpmsJNI create(VpmsLibrary lib, String runtime, boolean unicode) {
    VpmsJNIImpl jni = new VpmsJNIImpl(lib, unicode);
    jni.setRuntimeName(runtime);
    return (interceptor == null) ? jni : interceptor.create(jni);
  }



  private static boolean loadDefinedNamed() {
    String name = System.getProperty("jvpms.jni.library");
    if (name == null) {
      return false;
    }
    try {
      System.loadLibrary(name);
      // A failure here is silent; unlike load(), nothing is printed to System.err.
      isLibraryLoaded = true;
    } catch (Throwable e) {
      return false;
    }

    return true;
  }

  private static boolean load() {
    try {

      System.loadLibrary("jvpmsnio");
      // The library counts as loaded only when its JNI major version is at least 3.
      isLibraryLoaded = checkVersion();
      return isLibraryLoaded;

    } catch (Throwable t) {
      // Any Throwable, including UnsatisfiedLinkError, is reported along with the library path and
      // the platform file name, to help locate a missing library.
      System.err.println("Error loading VP/MS JNI library.");
      System.err.println(t);
      System.err.println("Library path is:");
      System.err.println(System.getProperty("java.library.path"));

      String name = System.mapLibraryName("jvpmsnio");
      System.err.println("System library name: " + name);

      return false;
    }

  }

  /** This method is implemented in libjvpmsnio and has to be in synch with the correct <code>wchar_t</code> 
   * sizeof on native side
   * @return size of wchar_t
   */
  static native int getSizeOfWChar();
  
  public static native String getLastDlError();

  static native void disposeLibraryHandle(long libraryHandle);

  static native long getLibraryHandle(String name);
  

  /**
   * Returns the VPMS interpreter character byte number.
   * 
   * @param handle -
   *          library handle.
   * @return the VPMS interpreter character byte number. 1 - ANSI, 2 - Win16(16-bit Windows), 4 -
   *         Win32, Win64 or Unix, 0 in case of error.
   */
  static native int getcharacterbytes(long handle);

  /**
   * Associates an existing VP/MS session with a VP/MS runtime instance.
   */
  static native void associate(long handle, int sessionId);

  static native int availableA(long handle);

  static native int availableW(long handle);

  static native int choiceA(long handle);

  static native int choiceW(long handle);
  
  static native int cloneSession(long handle);

  static native int closesession(long handle);

  static native int commitsession(long handle, int newId);

  static native int computeA(long handle);

  static native int computeW(long handle);

  
  static native int precomputeA(long handle);
  
  static native int precomputeW(long handle);
  
  /**
   * Release the resources allocated by {@link #getHandle()}.
   * 
   * @param handle
   *          [in] VP/MS session handle.
   */
  static native void dispose(long handle);

  static native long getHandle();

  static native long getHandleForRuntimeLibrary(long runtimeHandle);

  public static int getJniVersionMajor() {
    // The version is encoded as major * 100 + minor; for example 302 gives major 3 and minor 2.
    return getJniVersion() / 100;
  }

  public static int getJniVersionMinor() {
    return getJniVersion() % 100;
  }

  static native int getJniVersion();

  static native String getVersionString();
  public static String getJniVersionString() {
    try {
      return getVersionString();
    } catch (UnsatisfiedLinkError e) { // Exception thrown with old DLL.
      // getJniVersion is assumed to exist in the older library, so its numbers can still be
      // reported.
      return "ERROR -Old JNI version:" + getJniVersionMajor() + "." + getJniVersionMinor();
    }
  }

  /**
   * Load a one direction session that is already imported by a VPMS module. See the manual
   * for the import attribute for details about loadsession and imported sessions.
   */
  static native int loadsessionA(long handle);

  static native int loadsessionW(long handle);

  static native int moremessageA(long handle);

  static native int moremessageW(long handle);

  /**
   * Clear all attributes and their corresponding memory.
   * 
   * @param handle
   *          [in] VP/MS session handle.
   * 
   * @return <b>1</b> on success or <b>0</b> in case of error.
   */
  static native int resetA(long handle);

  static native int resetW(long handle);

  static native int resetvarA(long handle);

  static native int resetvarW(long handle);

  /**
   * Reload a session that has been saved before and associate it with this runtime instance. The
   * session is a stream of chars with the current physical encoding. Care should be taken that the
   * stream may contain illegal byte values or shifts if the physical and logical encoding are
   * different. The alternative restoresessionBB() allows to control the charset used.
   */
  static native int restoresession(long handle, byte[] b);

  static native int restoresessionBB(long handle, ByteBuffer bytes);

  static native void setField(long handle, ByteBuffer bytes, int bytesCapacity);

  static native void setMessage(long handle, ByteBuffer bytes, int bytesCapacity);

  static native void setParameter1(long handle, ByteBuffer bytes);

  static native void setParameter2(long handle, ByteBuffer bytes);

  static native void setResult(long handle, ByteBuffer bytes, int bytesCapacity);

  static native int setvarA(long handle);
  static native int setvarW(long handle);

  /**
   * Save the state of the current session.
   */
  static native int storesession(long handle, byte[] b);

  /**
   * Save a session that only contains all attributes of the specified level.
   */
  static native int storesessionx(long handle, int mode, byte[] b);

  static native int unloadruntimeA(long handle);

  static native int unloadruntimeW(long handle);

  static native int unloadall(long handle);

  private static boolean checkVersion() {
    // Major versions below 3 are rejected and the PATH is printed to help find which library was
    // picked up.
    if (getJniVersionMajor() < 3) {
      System.err.println("Invalid JNI Version: " + getJniVersionMajor() + "." + getJniVersionMinor() + " (3.00 needed)");
      printPathOn(System.err);

      return false;
    }

    return true;
  }

  private static void printPathOn(PrintStream out) {
    String path = System.getenv("PATH");
    out.println("PATH: " + path);
  }

  private VpmsJNI() {
  }

  private static long getHandle(VpmsLibrary libraryHandle) {
    if(libraryHandle == null || libraryHandle.handle == 0) {
      throw new IllegalArgumentException("LibraryHandle can't be null");
    } else {
      // A null library or a zero handle is refused before the native call, so a disposed library
      // cannot yield a session handle.
      return VpmsJNI.getHandleForRuntimeLibrary(libraryHandle.handle);
    }
    
  }

}
