package com.daltafen.dip.vpms.jni;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * <h2>Unicode support</h2>
 * When you are going to use UNICODE runtime, be aware that parameters
 * encoding must match the runtime settings. Otherwise received data could be damaged.
 *  
 *  Two values define charset used to encode/decode strings passed/received 
 *  to/from runtime:
 * <ul>
 *  <li> size of <code>wchar_t</code>
 *  <li> and 'jvpms.charset' system parameter
 * </ul>
 * If you don't pass system parameter 'jvpms.charset', the charset is selected 
 * according to the character size and the native byte order: UTF-16 for 2 bytes,
 * UTF-32 for 4 bytes, and the default charset for single byte runtimes.
 *  
 *  If you don't know to what charset the default charset is related,
 *  "-Dfile.encoding=UTF-8" or another charset name can be passed to JVM.<br> 
 * 
 * See {@link com.daltafen.dip.vpms.jni.NativeBuffer NativeBuffer class} for 
 * peculiarities of parameters representation.
 *  
 */
public class VpmsJNIImpl implements IVpmsJNI{

  /**
   * Default number of native characters
   */
  public static int DEFAULT_CHAR_NUMBER = 256;
  
  private static final String UTF_16BE = "UTF-16BE";
  private static final String UTF_16LE = "UTF-16LE";
  private static final String UTF_32BE = "UTF-32BE";
  private static final String UTF_32LE = "UTF-32LE";

  /**
   * Define the runtime charset.
   * 
   * @param charSize
   * @return the charset named by 'jvpms.charset', otherwise the one matching the character size
   *         and native byte order, or <code>null</code> if the size is not supported.
   */
  public static Charset runtimeCharset(int charSize) {
    // An explicit 'jvpms.charset' overrides the size-based choice, including for a character size
    // of 0.
    String charsetName = System.getProperty("jvpms.charset");
    if (charsetName != null) {
      return Charset.forName(charsetName);
    }

    // A size of 0 means the runtime reported an error, so no charset is chosen.
    if (charSize == 0) {
      return null;
    } else if (charSize == 1) {
      // Single byte
      if (System.getProperty("os.name").equals("z/OS")) {
        // z/OS single-byte runtimes use the EBCDIC code page rather than the JVM default.
        return Charset.forName("IBM1047");
      }

      return Charset.defaultCharset();
    }

    // Multi byte
    boolean isPlatformBigEndian = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);

    // Sizes other than 2 and 4 fall through and give null.
    switch (charSize) {
      case 2:
        return (isPlatformBigEndian) ? Charset.forName(UTF_16BE) : Charset.forName(UTF_16LE);
      case 4:
        return (isPlatformBigEndian) ? Charset.forName(UTF_32BE) : Charset.forName(UTF_32LE);
    }

    return null;
  }

  private static Charset getUnicodeEncoding(int wcharSize) {
    return Charset.forName(getUnicodeEncodingName(wcharSize));
  }

  /**
   * Unlike runtimeCharset, this ignores 'jvpms.charset' and returns null for sizes other than 2
   * and 4, which makes Charset.forName throw.
   */
  private static String getUnicodeEncodingName(int wcharSize) {
    boolean isPlatformBigEndian = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);

    switch (wcharSize) {
      case 2:
        return (isPlatformBigEndian) ? UTF_16BE : UTF_16LE;
      case 4:
        return (isPlatformBigEndian) ? UTF_32BE : UTF_32LE;
    }

    return null;
  }

  static IDirectByteBufferPool byteBufferPool = new DirectByteBufferPool();

  // The VP/MS session handle.
  private long handle;

  private int sessionID;

  private final NativeBuffer parameter1;

  private final NativeBuffer parameter2;

  private final NativeBuffer result;

  private final NativeBuffer field;

  private final NativeBuffer message;

  private final boolean isUnicode;

  private final Charset runtimeCharset;

  private String runtimeName;

  private String vpmName;



  VpmsJNIImpl(VpmsLibrary library) {
    // Unicode mode, character size and charset all come from what the library reported when it was
    // opened.
    this(getHandle(library), library.isUnicodeRuntime(), library.charSize, library.runtimeCharset, null);
  }

  /**
   * The caller forces the mode: wide calls use the wchar_t size and a UTF encoding in native byte
   * order, narrow calls use one byte and the default charset.
   */
  VpmsJNIImpl(VpmsLibrary library, boolean unicode) {
    this(library,
        unicode,
        unicode ? VpmsJNI.getSizeOfWChar() : 1,
        unicode ? getUnicodeEncoding(VpmsJNI.getSizeOfWChar()) : Charset.defaultCharset(),
        null);
  }

  private VpmsJNIImpl(VpmsLibrary libraryHandle, boolean isUnicode, int charSize, Charset charSet,
      List<File> vpmPath) {
    this(getHandle(libraryHandle), isUnicode, charSize, charSet, vpmPath);
  }

  private static long getHandle(VpmsLibrary libraryHandle) {
    if(libraryHandle == null || libraryHandle.handle == 0) {
      throw new IllegalArgumentException("LibraryHandle can't be null");
    } else {
      return VpmsJNI.getHandleForRuntimeLibrary(libraryHandle.handle);
    }
    
  }

  private VpmsJNIImpl(long handle, boolean isUnicode, int charSize, Charset charSet,
      List<File> vpmPath) {

    this.handle = handle;

    this.isUnicode = isUnicode;
    this.runtimeCharset = charSet;

    // Each buffer passes its current direct buffer to the native side through its update callback,
    // so the runtime always writes into the buffer that Java reads from.
    parameter1 = new NativeBuffer(byteBufferPool, DEFAULT_CHAR_NUMBER, charSet,
        charSize, new NativeBuffer.INativeBufferUpdate() {
          @Override
          public void update(ByteBuffer buffer) {
            VpmsJNI.setParameter1(handle, buffer);

          }
        });
    parameter2 = new NativeBuffer(byteBufferPool, DEFAULT_CHAR_NUMBER, charSet,
        charSize, new NativeBuffer.INativeBufferUpdate() {
          @Override
          public void update(ByteBuffer buffer) {
            VpmsJNI.setParameter2(handle, buffer);
          }
        });
    result = new NativeBuffer(byteBufferPool, DEFAULT_CHAR_NUMBER, charSet,
        charSize, new NativeBuffer.INativeBufferUpdate() {
          @Override
          public void update(ByteBuffer buffer) {
            // The native side gets the capacity in characters, not bytes; for example a 1024-byte
            // buffer with 4-byte characters gives 256.
            VpmsJNI.setResult(handle, buffer, buffer.capacity() / charSize);

          }
        });
    message = new NativeBuffer(byteBufferPool, DEFAULT_CHAR_NUMBER, charSet,
        charSize, new NativeBuffer.INativeBufferUpdate() {
          @Override
          public void update(ByteBuffer buffer) {
            VpmsJNI.setMessage(handle, buffer, buffer.capacity() / charSize);
          }
        });
    field = new NativeBuffer(byteBufferPool, DEFAULT_CHAR_NUMBER, charSet,
        charSize, new NativeBuffer.INativeBufferUpdate() {
          @Override
          public void update(ByteBuffer buffer) {
            VpmsJNI.setField(handle, buffer, buffer.capacity() / charSize);
          }
        });
  }


  public long getHandle() {
    return handle;
  }


  /**
   * Associates an existing VP/MS session with a VP/MS runtime instance.
   */
  @Override
  public void associate(int sessionId) {
    VpmsJNI.associate(handle, sessionId);
    sessionID = sessionId;
  }


  @Override
  public int available() {
    return (isUnicode) ? VpmsJNI.availableW(handle) : VpmsJNI.availableA(handle);
  }


  @Override
  public int choice() {
    int rc = (isUnicode) ? VpmsJNI.choiceW(handle) : VpmsJNI.choiceA(handle);
    // If any output buffer grew during the call, -42 is returned instead of the runtime code, and
    // choice is not repeated.
    return (isBufferCapacityIncreased()) ? -42 : rc;
  }

  @Override
  public int clonesession() {
    return VpmsJNI.cloneSession(handle);
  }

  /**
   * Closes the loaded session, if any.
   * 
   * @return the runtime result code, or <b>0</b> if no session is open.
   */
  @Override
  public int close() {
    synchronized (this) {

      // With no handle or no open session, nothing is closed and 0 is returned.
      if (handle == 0 || sessionID == 0)
        return 0;

      int rc = VpmsJNI.closesession(handle);

      sessionID = 0;
      vpmName = null;

      return rc;
    }
  }

  @Override
  public int commitsession(int newId) {
	  return VpmsJNI.commitsession(handle, newId);
  }

  @Override
  public int precompute() {
    int rc = 0;
    // The call is repeated while an output buffer grew, so the result is computed again into the
    // larger buffer.
    do {
      rc =  (isUnicode) ? VpmsJNI.precomputeW(handle) : VpmsJNI.precomputeA(handle);
    } while (isBufferCapacityIncreased());
    return rc;
  }

  @Override
  public int compute() {
    int rc = 0;
    do {
      rc = (isUnicode) ? VpmsJNI.computeW(handle) : VpmsJNI.computeA(handle);
    } while (isBufferCapacityIncreased());
    return rc;
  }

  @Override
  public int computeUsingDefaults() {
    int rc = 0;
    Set<String> set = new HashSet<String>();
    String name = getParameter1().getString();
    // A return code of -1 is taken to mean an attribute is unknown; the field buffer then names it
    // and a default is set for it before trying again.
    while ((rc = computeRC(name)) == -1)
      if ((rc = setUnknownDefault(getField().getString(), set)) != 0)
        break;
    return rc;
  }

  @Override
  public String computeUsingDefaults(String name) {
    getParameter1().setString(name);
    computeUsingDefaults();
    return getResult().getString();
  }

  private int setUnknownDefault(String attribute, Set<String> recursiveSet) {
    String attrib = attribute.toUpperCase();
    // Names are compared in upper case; an attribute met twice in one chain stops the recursion
    // with -1, which prevents endless loops on cyclic defaults.
    if (recursiveSet.contains(attrib))
      return -1;
    recursiveSet.add(attrib);
    int rc = 0;
    do {
      // The default is computed from the attribute "<name>.default"; if that itself needs an
      // unknown attribute, that one is resolved first and the default is tried again.
      if ((rc = computeRC(attribute + ".default")) != -1) {
        if (rc == 0) { // no error
          setVar(attribute, getResult().getString());
          return 0;
        }
        break;
      }
    } while (setUnknownDefault(getField().getString(), recursiveSet) == 0);
    return -1;
  }

  @Override
  public String compute(String name) {
    getParameter1().setString(name);
    compute();

    return getResult().getString();
  }

  private int computeRC(String name) {
    getParameter1().setString(name);
    return compute();
  }

  @Override
  public int loadsession() {
    sessionID = (isUnicode) ? VpmsJNI.loadsessionW(handle) : VpmsJNI.loadsessionA(handle);

    // The module name is recorded only when the runtime returned a non-zero session id.
    if (sessionID != 0)
      vpmName = getParameter1().getString();

    return sessionID;
  }

  @Override
  public int loadsession(String name) {
    getParameter1().setString(name);
    return loadsession();
  }

  @Override
  public int moremessage() {
    return (isUnicode) ? VpmsJNI.moremessageW(handle) : VpmsJNI.moremessageA(handle);
  }

  /**
   * Clear all attributes and their corresponding memory.
   * 
   * @return <b>1</b> on success or <b>0</b> in case of error.
   */
  @Override
  public int reset() {
    return (isUnicode) ? VpmsJNI.resetW(handle) : VpmsJNI.resetA(handle);
  }

  @Override
  public int resetVar() {
    return (isUnicode) ? VpmsJNI.resetvarW(handle) : VpmsJNI.resetvarA(handle);
  }

  /**
   * 
   * @param bytes
   *          - the array that hold the old session state. The bytes are considered as raw bytes
   *          and not as characters and are not changed.
   * @return the runtime result code
   */
  @Override
  public int restoresession(byte[] bytes) {
    return VpmsJNI.restoresession(handle, bytes);
  }

  @Override
  public int setVar() {
    return (isUnicode) ? VpmsJNI.setvarW(handle) : VpmsJNI.setvarA(handle);
  }

  @Override
  public boolean setVar(String name, String value) {
    int rc;
    // A null value resets: with a null name all variables, otherwise only the named one.
    if (value == null) {
      if (name == null)
        rc = reset();
      else {
        getParameter1().setString(name);
        rc = resetVar();
      }
    } else {
      getParameter1().setString(name);
      getParameter2().setString(value);

      rc = setVar();
    }
    // Only a runtime code of 1 counts as success.
    return (rc == 1) ? true : false;
  }

  @Override
  public int storesession(byte[] b) {
    return VpmsJNI.storesession(handle, b);
  }

  @Override
  public int storesessionx(int mode, byte[] b) {
    return VpmsJNI.storesessionx(handle, mode, b);
  }

  @Override
  public int storesessionSize() {
    // A null array asks the runtime for the size needed, so callers can allocate an array of the
    // right length first.
    return VpmsJNI.storesession(handle, null);
  }

  @Override
  public int storesessionxSize(int mode) {
    return VpmsJNI.storesessionx(handle, mode, null);
  }

  @Override
  public int unloadruntime() {
    return (isUnicode) ? VpmsJNI.unloadruntimeW(handle) : VpmsJNI.unloadruntimeA(handle);
  }

  @Override
  public int unloadruntime(String name) {
    getParameter1().setString(name);
    return unloadruntime();
  }
  
  @Override
  public int unloadall() {
    return VpmsJNI.unloadall(handle);
  }

  @Override
  public String getRuntimeName() {
    return runtimeName;
  }

  void setRuntimeName(String name) {
    runtimeName = name;
  }

  @Override
  public NativeBuffer getParameter1() {
    return parameter1;
  }

  @Override
  public NativeBuffer getParameter2() {
    return parameter2;
  }

  @Override
  public NativeBuffer getResult() {
    return result;
  }

  @Override
  public NativeBuffer getField() {
    return field;
  }

  @Override
  public NativeBuffer getMessage() {
    return message;
  }

  /**
   * Releases all resources allocated by this session.
   * 
   * <p>
   * Use this method when you wish to release all resources allocated by this session. Calling this
   * method, you can no longer use this runtime session.
   * </p>
   */
  @Override
  public synchronized void dispose() {
    // Buffers go back to the shared pool and are cleared so a second dispose does not return them
    // twice.
    if (parameter1.buffer != null) {
      byteBufferPool.put(parameter1.buffer);
      parameter1.buffer = null;
    }
    if (parameter2.buffer != null) {
      byteBufferPool.put(parameter2.buffer);
      parameter2.buffer = null;
    }
    if (result.buffer != null) {
      byteBufferPool.put(result.buffer);
      result.buffer = null;
    }
    if (message.buffer != null) {
      byteBufferPool.put(message.buffer);
      message.buffer = null;
    }
    if (field.buffer != null) {
      byteBufferPool.put(field.buffer);
      field.buffer = null;
    }

    // The handle is zeroed after release, so close and dispose become no-ops on later calls.
    if (handle != 0) {
      VpmsJNI.dispose(handle);
      handle = 0;
    }
  }

  @Override
  public int getVpmsSessionID() {
    return sessionID;
  }

  public Charset getRuntimeCharset() {
    return runtimeCharset;
  }

  public String getRuntimeVersion() {
    return compute("$version");
  }

  @Override
  public String getVpmName() {
    return vpmName;
  }

  public boolean isUnicode() {
    return isUnicode;
  }


  /**
   * Every buffer is checked with no short circuit, so each one's growth flag is read even when an
   * earlier buffer already grew.
   */
  private boolean isBufferCapacityIncreased() {
    boolean increased = false;
    increased = isBufferCapacityIncreased(result) || increased;
    increased = isBufferCapacityIncreased(message) || increased;
    increased = isBufferCapacityIncreased(field) || increased;

    return increased;
  }

  private boolean isBufferCapacityIncreased(NativeBuffer nativeBuffer) {
    if (nativeBuffer.isBufferCapacityIncreased())
      return true;

    return false;
  }

  @Override
  protected void finalize() throws Throwable {
    // Close runs before dispose because close needs the handle that dispose releases.
    close();
    dispose();
  }
}
