/*
 * Exposes a native library named p2ptransdk to Java through static methods, loading it once when
 * the class is first initialized. Every declared method is static native and returns an int, so
 * the real work happens in native code. Many calls take an int handle produced by an earlier call
 * and pass it on, such as a client, session, reader, frame, decoder, AVI, MP4 or IP-set value.
 * Output usually comes back by filling a caller-supplied array whose length is passed separately.
 * Public constants hold fixed timeout, buffer-size and default-server values for callers.
 */
package renvirex.sdk;

//*******************************************************************
//  p2ptransdk.java : 定义了一组 调用sdk 功能的方法
//
//*******************************************************************
public class p2ptransdk {

	/**
	 * Constants are compile-time values, so 6*1000 here becomes 6000 and 10*1000 below becomes
	 * 10000.
	 */
	public static final int TIMEOUT_PUNCH = 6*1000; 
	public static final int TIMEOUT_RELAY = 10*1000; 
	public static final int BUFFERSIZE_SPEAKOUT = 40; 
	public static final int BUFFERSIZE_SPEAKIN = 1; 
	public static final int BUFFERSIZE_CMDIN = 200; 
	public static final int BUFFERSIZE_CMDOUT = 200; 
	public static final int BUFFERSIZE_STREAMOUT = 1; 
	/**
	 * The default server string joins host and port with a hyphen rather than a colon.
	 */
	public static final String DEFAULTSERVER = "203.0.113.10-6000"; 
	
	// 1 once the native library has been loaded, 0 otherwise
	private static int m_bLoaded = 0;
	static {
		// System.loadLibrary searches java.library.path for the platform form of this name, for
		// example libp2ptransdk.so on Linux or p2ptransdk.dll on Windows.
		try{
		System.loadLibrary("p2ptransdk");
		m_bLoaded = 1;
		}
		catch(UnsatisfiedLinkError e){
			// Catching the error keeps class initialization from failing, so the constants stay
			// usable without the library. Any native method called afterwards throws
			// UnsatisfiedLinkError. The trace goes to standard output, not standard error.
			e.printStackTrace(System.out);
			m_bLoaded = 0;
		}
	}



	/**
	 * JNI binds each native method by class and method name, so renaming the package, class or any
	 * method breaks the link to the library.
	 */
	public static native int P2PSetLocalAddr(String LocalAddr,int basePort); 

	public static native int InitP2P(String IniFileName); 

	/**
	 * tmStru is filled in by native code, so the caller must allocate it before the call.
	 */
	public static native int HL2Time(int UTCHighSec,int UTCLowSec,int []tmStru); 

	/**
	 * result is an out-array that the caller allocates, like tmStru above.
	 */
	public static native int Time2HL(int year,int month,int day,int hour,int minute,
			int second,int gmtOffset,int []result); 

	public static native int P2PSetYOffset(int sdkmode,int yOffset); 

	public static native int DeInitP2P(); 

	/**
	 * Param and LengthParam reach native code as separate arguments, so the length is not taken
	 * from the array itself.
	 */
	public static native int P2PCreateSession(int object,int SessionType,int Msg,byte Param[],
			int LengthParam,int SendPriority,int UnReliableDataMode); 

	public static native int P2PSessionSend(int sessionObj,byte packet[],int packetLen); 

	public static native int P2PDeleteObject(int objectId); 

	public static native int P2PCreateReader(); 

	public static native int P2PReaderFreeFrame(int frameObj); 

	/**
	 * Returns an int that other methods here accept as frameObj, such as P2PFrameGetData and
	 * P2PReaderFreeFrame.
	 */
	public static native int P2PReaderGetFrame(int readerObj); 

	public static native int P2PReaderGetSize(int readerObj); 

	public static native int P2PCreateClient(int maxSession,int maxFrameQueue,
			int refTime,int reserved1,int reserved2); 

	public static native int P2PClientLogin(int clientObj,String user,String pwd,String devID,
			String ServerAddr); 

	public static native int P2PClientReconnect(int obj,int Retry,int EachWaitTime); 

	public static native int P2PClientLogout(int clientObj); 

	public static native int P2PClientIsLogined(int obj); 

	public static native int P2PClientScan(); 

	public static native int P2PClientSend(int clientobj,int localRef,int PacketType,
			byte pContent[],int cLen); 

	public static native int Encrypt(String pKey,byte pContent[]); 

	public static native int Decrypt(String pKey,byte pContent[]); 

	public static native int P2PClientGetRemoteID(int clientObj,byte buf[],int size); 

	public static native int P2PClientSearch(int clientObj); 

	public static native int P2PClientSetAddr(int clientObj,String addr); 

	public static native int P2PFrameGetUserData(int frameObj); 

	public static native int P2PFrameGetObject(int frameObj); 

	/**
	 * The native side gets both pBuf and nBufLen, so the stated length should not exceed
	 * pBuf.length.
	 */
	public static native int P2PFrameGetData(int frameObj,byte pBuf[],int nBufLen); 

	public static native int P2PFrameGetLength(int frameObj); 

	public static native int P2PFrameGetMsg(int frameObj); 

	public static native int P2PSClientSend(int sobj,int localref,int logicret,
			byte pContent[],int cLen); 

	public static native int P2PCreateSearchSession(int obj,String RemotePeerID); 

	public static native int P2PStartSearchClient(int clientObj,int searchTime); 

	public static native int P2PStartSearchServer(String localref,int delayTime); 

	public static native int P2PStopSearchServer(); 

	public static native int P2PStopSearchClient(); 

	public static native int P2PSStart(int maxSession); 

	public static native int P2PSStop(); 

	public static native int P2PSSessionSend(int obj,byte packet[],int packetLen); 

	public static native int P2PSSessionGetClient(int obj); 

	public static native int P2PCreateFrameDecoder(int Width,int Height,int PicFormat); 

	public static native int P2PDeleteFrameDecoder(int decoderObj); 

	public static native int P2PFrameDecode(int decoderObj,int frameObj); 

	/**
	 * The int[] and byte[] variants below fill the caller's array, and each takes a separate pixel
	 * or buffer count.
	 */
	public static native int P2PGetResultIntData(int decoderObj,int bnx[],int nPixelCount); 

	public static native int P2PGetResultByteData(int decoderObj,byte[] bnx,int nPixelCount); 

	public static native int P2PGetResultHeader(int decoderObj,byte[] bnx,int nBufLen); 

	public static native int P2PReleaseResultData(int decoderObj); 

	public static native int P2PGetResultHeaderLength(int decoderObj); 

	public static native int P2PGetObjectType(int obj); 

	public static native int InitFrameDecoderLib(); 

	public static native int DeInitFrameDecoderLib(); 

	public static native int PLCreate(); 

	public static native int PLDelete(int frameIndexObj); 

	public static native int AEInit(int bufferLen); 

	/**
	 * Both arrays are supplied by the caller, and pcmLen is passed explicitly rather than read
	 * from pcm.
	 */
	public static native int AEEncode(byte []pcm,byte []adpcm,int pcmLen); 

	public static native int AVIOpen(String fileName); 

	public static native int AVIClose(int avi); 

	public static native int MP4Open(String fileName,int w,int h); 

	public static native int MP4Close(int mp4); 

	public static native int MP4Flush(int mp4); 

	public static native int MP4AddFrame(int mp4,int frameObj); 

	public static native int MP4Tell(int mp4); 

	public static native int MP4SetFrameRate(int mp4,int frameRate); 

	public static native int PLLock(int plIndexObj); 

	public static native int PLUnLock(int plIndexObj); 

	public static native int P2PNATSetLocalAddr(String localIP); 

	public static native int P2PNATClientStart(int port); 

	public static native int P2PNATClientEnd(); 

	/**
	 * str_len is passed as a separate argument next to the two strings.
	 */
	public static native int P2PNATSetServerAddr(String server_addr,String server_port,
			int group_id,int str_len); 

	public static native int P2PNATDetect(); 

	public static native int P2PNATSetType(int Type); 

	public static native int P2PNATSetDetectParam(int localPort,int testCount); 

	public static native int P2PWakeup(String ServerAddr,String remoteID); 

	public static native int P2PGetLive(String ServerAddr,String remoteID); 

	public static native int GetIPSet(); 

	public static native int ReleaseIPSet(int IPSetObject); 

	public static native int IPSetGetCount(int IPSetObject); 

	/**
	 * IPSetGetFirst and IPSetGetNext both copy into pContent, limited by the nBufLen the caller
	 * passes.
	 */
	public static native int IPSetGetFirst(int IPSetObject,byte []pContent,
			int nBufLen); 

	public static native int IPSetGetNext(int IPSetObject,byte []pContent,
			int nBufLen); 

	/**
	 * The RGB output is an int[] rather than a byte[], and yuvLen and rgbLen are passed separately
	 * from the arrays.
	 */
	public static native int P2PYUV2RGB(byte[] pYUVData,int []pRGBData,int yuvLen,
			int rgbLen); 

	public static native int AVISetImageSize(int AviObj,int Width,int Height); 

	public static native int P2PGetReceiveRate(); 

	public static native int AVITell(int AviObj); 

	public static native int AVISetBitRate(int AviObj,int bitRate); 

	public static native int AVIAddAudio(int AviObj,byte[] pContent,int ContentLen); 

	/**
	 * isKeyFrame is an int, not a boolean, so any flag value goes to native code unchanged.
	 */
	public static native int AVIAddVideo(int AviObj,int isKeyFrame,byte[] pContent,
			int ContentLen); 

	public static native int AVIFlush(int AviObj); 
}
