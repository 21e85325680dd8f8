/*
 * Declares the calls of a session dispatcher that works on byte arrays. Session operations name
 * their session by an int ID and return an int. Buffer capacities and maximum entry counts are
 * passed as separate int arguments beside the arrays. testJNI, getWideCharSize and
 * clearRuntimeCaches take no arguments.
 */
package com.daltafen.dip.jvpms.runtime.base;

/**
 * This interface defines the different JNI level calls to the VPMS run-time.
 *
 */
interface IVpmsSessionDispatcher  {
	
		int testJNI ();
		
		int getWideCharSize();

		/**
		 * available and choice both take input and output attribute buffers, a result buffer with
		 * its size, and an arrayOk array bounded by maxNum; choice also takes returnedChoices,
		 * bounded by returnedChoicesMaxCount.
		 */
		int available (
        				  int m_nSessionId      ,
        				  byte []  attriBufferIn ,
		                  byte []  attriBufferOut,
						  byte []  resultBuffer,
						  int        bufferSize ,
						  byte []  arrayOk 	,
						  int	maxNum
						);
		
		int choice (
        				 int m_nSessionId ,
        				 byte []  attriBufferIn ,
		                 byte []  attriBufferOut,
						 byte []  resultBuffer,
						 int        bufferSize,
						 byte []  arrayOk ,
						 int	maxNum,
						 byte [] returnedChoices,
						 int returnedChoicesMaxCount
						);

		int cloneSession (int m_nSessionId );
		


		public void closeSession (int m_nSessionId);
		
		int compute (
        			  int m_nSessionId      ,
        			  byte []  attriBufferIn ,
		              byte []  attriBufferOut,
		              int        bufferSize ,
					  byte []  resultBuffer,
					  int        bufferSize1
					);


		int moreMessage (
				 		  int m_nSessionId        ,
				 		  byte []  resultBuffer  ,
				 		  int        bufferSize  ,
				 		  byte []  resultBuffer1 ,
				 		  int        bufferSize1
						);

		int loadSession (byte [] filename);
		
		int clearRuntimeCache(byte[] filename);

		int restoreSession (int m_nSessionId ,byte [] buffer);

		int reset  (
        			  int m_nSessionId
        			);

		int setVar   (
        			  int m_nSessionId      ,
        			  byte []  sAttributeBuffer ,
		        	  byte []  sValueBuffer
					);


		int sizeOfStoreSessionBuffer   ( int m_nSessionId );
	
		int storeSession (int m_nSessionId ,byte [] buffer);
		
		int setLibraryName(byte [] libraryName);
		
		int clearRuntimeCaches();

}
