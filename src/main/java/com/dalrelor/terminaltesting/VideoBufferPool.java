/*
 * Reassembles video frames from packets that start with a fixed header. InsertBuffer parses each
 * packet's header, copies the packet into a free unit from a preallocated pool, and links that
 * unit into a singly linked list ordered by timestamp and then by sequence number. GetFrame first
 * trims the list when too many packets or frames are buffered. It then drops head packets until
 * the head begins an unbroken run of sequence numbers that ends in a frame-end flag, and
 * concatenates those payloads into one shared buffer. The packet and frame counters are kept in
 * step by every insert, pop and deletion, and units return to the pool when their bUsed flag is
 * cleared.
 */
package com.dalrelor.terminaltesting;

import android.util.Log;

public class VideoBufferPool {

	/**
	 * Each pool unit holds a whole packet, so InsertBuffer rejects any packet longer than this.
	 */
	static final int PACKET_LENGTH = 2048;
	/**
	 * Size of the pool, which also caps how many packets the list can hold at once; FindAvailable
	 * scans it in index order.
	 */
	static final int PACKET_LIST_LENGTH = 1024;
	
	/**
	 * Filled by GetRtpHeader; Insert orders packets by ts and seq, datatype becomes the unit's
	 * byFrameType and subflag becomes its byFrameFlag.
	 */
	static class rtp_hdr_t {

		long iHeadValue = 0;
		public int pt = 0;
		public int seq = 0;
        public byte channel = 0;
		public int subflag = 0;   // low 4 bits of the data type byte
		public int datatype = 0;  // high 4 bits of the data type byte
		public long ts = 0;
		public int mediaType = 0;
        public int lastIFrmaeInterval = 0;
        public int lastFrmaeInterval = 0;
        public int datalen = 0;
        /**
         * GetContinousFrameFromFirst uses this to keep the first packet's header after that
         * packet's unit has been released back to the pool.
         */
        public void Copy(rtp_hdr_t other){
        	iHeadValue=other.iHeadValue;
        	pt=other.pt;
        	seq=other.seq;
        	channel=other.channel;
        	subflag=other.subflag;
        	datatype=other.datatype;
        	ts=other.ts;
        	lastIFrmaeInterval=other.lastIFrmaeInterval;
        	lastFrmaeInterval=other.lastFrmaeInterval;
        	datalen=other.datalen;
        	mediaType=other.mediaType;
        }
	}

	/**
	 * Mutable holder so GetContinousFrameFromFirst can pass a byte back through a parameter.
	 */
	static class MyByte {
		private byte m_byValue = 0;

		public MyByte(byte byValue) {
			m_byValue = byValue;
		}

		public void setByte(byte byValue) {
			m_byValue = byValue;
		}

		public byte getByte() {
			return m_byValue;
		}
	}

	/**
	 * Mutable holder so GetContinousFrameFromFirst can pass the frame length back through a
	 * parameter.
	 */
	static class MyInt {
		private int m_iValue = 0;

		public MyInt(int iValue) {
			m_iValue = iValue;
		}

		public void setInt(int iValue) {
			m_iValue = iValue;
		}

		public int getInt() {
			return m_iValue;
		}
	}

	/**
	 * byFrame points at the shared g_byFrameBuf, so only the first iFrameLen bytes are valid, and
	 * the next successful GetFrame overwrites them.
	 */
	public static class MyFrame {
		public byte[] byFrame = null;
		public byte byFrameType = 0;    // 0: I frame
		public int iFrameLen = 0;
		public long lTs = 0;
		public int mediaType = 0;
	};

	int m_iAVFrameRGBLength = 0;
	byte[] m_pTempBuffer = null;
	int m_iDecodeRGBWidth = 0;
	int m_iDecodeRGBHeight = 0;

	/**
	 * Frames are counted by packets whose flag is 0 or 2; packets are counted by units currently
	 * linked. GetFrame's thresholds read both values.
	 */
	int g_iRecFramCount = 0;
	int g_iRecPacketCount = 0;

	/**
	 * A pool entry. bUsed is set by Insert and cleared whenever the unit leaves the list, which
	 * makes it available to FindAvailable again.
	 */
	static class PacketBufUnit {
		byte byFrameFlag;   // 0: single-packet frame, 1: frame continues, 2: last packet of a frame
		byte byFrameType;     // 0: I frame

		byte[] buf = new byte[PACKET_LENGTH];
		int iLength = 0; 

		boolean bUsed = false;
		rtp_hdr_t rtpAddr = new rtp_hdr_t();

		PacketBufUnit pNext = null;
	}

    PacketBufUnit[] g_PacketPool = new PacketBufUnit[PACKET_LIST_LENGTH];
	/**
	 * Reassembly target for GetFrame; a frame whose payloads exceed 1 MB is discarded as an
	 * overflow.
	 */
	byte[] g_byFrameBuf = new byte[1024 * 1024];


	boolean bIFramePlay = false;
	rtp_hdr_t lastPlay = new rtp_hdr_t();
	byte lastPlayType = 0;
	long lastIFrameTs = 0;

	/**
	 * Head of the ordered packet list; null means empty.
	 */
	PacketBufUnit g_pListHead = null;

	private int SIM_LEN = 6; // length of the SIM number field inside the RTP header
	/**
	 * GetRtpHeader reads 24 fixed bytes plus the SIM field: 4+1+1+2 before the SIM, then
	 * 1+1+8+2+2+2 after it. With the default SIM_LEN the header is 30 bytes.
	 */
	private int RTP_HDR_LEN = SIM_LEN + 24;

	public VideoBufferPool(){

		if (null == g_PacketPool)
			g_PacketPool = new PacketBufUnit[PACKET_LIST_LENGTH];

		// Every slot gets its own unit and 2048-byte buffer up front, so inserting a packet never
		// allocates.
		for (int i = 0; i < g_PacketPool.length; i++)
			g_PacketPool[i] = new PacketBufUnit();
	}

	public VideoBufferPool(int iSimLen){

		this();

		// this() has already built the pool; only the header length changes. For example, iSimLen
		// 10 gives RTP_HDR_LEN 34.
		SIM_LEN = iSimLen;
		RTP_HDR_LEN = SIM_LEN + 24;
	}

	public void Reset(){
		synchronized (this) {
			m_iAVFrameRGBLength = 0;
			m_pTempBuffer = null;
			m_iDecodeRGBWidth = 0;
			m_iDecodeRGBHeight = 0;

			g_iRecFramCount = 0;
			g_iRecPacketCount = 0;
			// Clearing bUsed and pNext on every unit releases the whole list at once, without
			// walking it.
			for (int i = 0; i < g_PacketPool.length; i++) {

				g_PacketPool[i].bUsed = false;
				g_PacketPool[i].pNext = null;
			}
			bIFramePlay = false;
			lastPlay = new rtp_hdr_t();
			lastPlayType = 0;
			lastIFrameTs = 0;

			g_pListHead = null;
		}
	}

	/**
	 * Returns 0 when the packet is queued and -1 when it is rejected; the packet must be between
	 * RTP_HDR_LEN and 2048 bytes long.
	 */
	public synchronized int InsertBuffer(byte[] pPacketBuf, int iBufferOffset, int iPacketLength) {
		PacketBufUnit pFind = null;

		if (null == pPacketBuf || iPacketLength < RTP_HDR_LEN || iPacketLength > PACKET_LENGTH ) {
			Log.e("VideoData", "null == pPacketBuf || iPacketLength < RTP_HDR_LEN || iPacketLength > PACKET_LENGTH");
			return -1;
		}

		if (null == (pFind = FindAvailable())){
			Log.e("VideoData", "pFind == null");
			return -1;
		}

		// The unit stays free until Insert marks it used, so an early return here leaves the pool
		// unchanged.
		int iPos = GetRtpHeader(pFind.rtpAddr, pPacketBuf, iBufferOffset, iPacketLength);
		if (iPos < 0){
			Log.e("VideoData", "iPos < 0");
			return -1;
		}
		// GetRtpHeader returns an absolute offset, so subtracting iBufferOffset yields the header
		// length.
		iPos -= iBufferOffset;
		// Header plus declared payload must fit both the received bytes and the unit buffer. For
		// example, a 30-byte header with datalen 1000 needs iPacketLength of at least 1030; any
		// bytes past that point are not copied.
		if (iPacketLength < iPos + pFind.rtpAddr.datalen || PACKET_LENGTH < iPos + pFind.rtpAddr.datalen){
			Log.e("VideoData", "PACKET_LENGTH < pFind.rtpAddr.datalen + iPos");
			return -1;
		}
		
		System.arraycopy(pPacketBuf, iBufferOffset, pFind.buf, 0, iPos + pFind.rtpAddr.datalen);
		pFind.iLength = iPos + pFind.rtpAddr.datalen;
		pFind.byFrameType = (byte) pFind.rtpAddr.datatype;
		pFind.byFrameFlag = (byte) pFind.rtpAddr.subflag;

		synchronized (this) {
			Insert(pFind);
		}


		g_iRecPacketCount++;

		return 0;
	}

	/**
	 * Returns null when the list is empty or no complete frame can be taken yet.
	 */
	public MyFrame GetFrame(){

		if (null == g_pListHead)
			return null;

		rtp_hdr_t rtpIFrame = new rtp_hdr_t();
		MyByte fType = new MyByte((byte) 0);
		MyInt fLen = new MyInt(0);

		synchronized (this) {
			// 824 of the 1024 pool units in use triggers packet-based trimming; otherwise more
			// than 10 buffered frames triggers frame-based trimming.
			if (g_iRecPacketCount > 824){
				DeletePacketsBeforeIOrEnd(50,30);
			}else if(g_iRecFramCount > 10){
				DeleteFrameBeforeIOrEnd(10,8);
			}
			
			// Extraction needs more than two frame ends buffered; with two or fewer, fLen stays 0
			// and null is returned. Each head packet that cannot start a complete frame is popped
			// until one can.
			while(g_iRecFramCount > 2) {
				if (FindContinousOneFrameFromFirst()) {
					GetContinousFrameFromFirst(g_byFrameBuf, fLen, rtpIFrame, fType);
					break;
		        } else {
		        	PopFirst();
		        }
			}
		}

		if ( fLen.getInt() <= 0 )
			return null;

		MyFrame frame = new MyFrame();
		frame.byFrame = g_byFrameBuf;
		frame.iFrameLen = fLen.getInt();
		frame.byFrameType = fType.getByte();
		frame.lTs = rtpIFrame.ts;
		frame.mediaType = rtpIFrame.mediaType;

		return frame;
	}

	/**
	 * Trims by packet count. nIFrameSeq is the index of the first I-frame packet, or the list
	 * length plus one when there is none.
	 */
	int DeletePacketsBeforeIOrEnd(int nIFrames, int nRest) {
		int nPackets = GetPacketNum();
		if (nPackets == 0) return -1;

		int nIFrameSeq = GetIFramePos();

		if (nIFrameSeq >= nPackets)  // no I frame in the list
		{
			if (nRest >= nPackets) {
				while (g_pListHead != null) {
					PopFirst();
				}
				return nPackets;
			}

			// The list is cut after the node at index nPackets - nRest. For example, 900 packets
			// with nRest 30 keeps the first 871 and frees the last 29.
			int nHalfD = nPackets - nRest;
			PacketBufUnit p2 = g_pListHead;
			for (int i = 0; i < nHalfD && p2 != null; i++) {
		        p2 = p2.pNext;
		    }

			if (null != p2) {
			    PacketBufUnit pD2 = p2.pNext;
			    p2.pNext = null;

			    PacketBufUnit pD2Next = null;
			    while (pD2 != null) {
			    	pD2Next = pD2.pNext;
			        if ( pD2.byFrameFlag == 0 || pD2.byFrameFlag == 2) g_iRecFramCount--;
			        g_iRecPacketCount--;
			        pD2.bUsed = false;
			        pD2 = pD2Next;
			    }

			} else{
				return 0;
			}

			return nRest;
		}

		if(nIFrames >= nIFrameSeq){   // drop everything before the first I frame
			while(true){
				if(this.g_pListHead == null)
					return nIFrameSeq;
				if(this.g_pListHead.byFrameType == 0){
					return nIFrameSeq;
				}

		        PopFirst();
		    }

		} else{

			int nHalfD = nIFrameSeq - nIFrames;
			PacketBufUnit p2 = g_pListHead;

			for (int i = 0; i < nHalfD && p2 != null; i++) {
		        p2 = p2.pNext;
			}

			if (null != p2) {
			    PacketBufUnit pD2 = p2.pNext;
			    p2.pNext = null;

			    PacketBufUnit pD2Next = null;
			    while (pD2 != null && pD2.byFrameType != 0){
			    	pD2Next = pD2.pNext;
			        if ( pD2.byFrameFlag == 0 || pD2.byFrameFlag == 2) g_iRecFramCount--;
			        g_iRecPacketCount--;
			        pD2.bUsed = false;
			        pD2 = pD2Next;
			    }

			    p2.pNext = pD2;
			} else{
				return 0;
			}

		    return nIFrames;
		}
	}

	/**
	 * Returns the offset just past the header, or -1 when the buffer is null or too short. The SIM
	 * field is skipped, not stored.
	 */
	int GetRtpHeader(rtp_hdr_t rtpHeader, byte[] bBuffer, int iBufferOffset, int buflen ) {
		if (bBuffer == null || rtpHeader == null) {
			return -1;
		}

		if (bBuffer.length < (iBufferOffset + buflen)) {
			return -1;
		}

		if (buflen < RTP_HDR_LEN) {
			return -1;
		}

		rtpHeader.iHeadValue = Utils.ByteToDword(bBuffer, iBufferOffset);
		iBufferOffset += 5;	// the byte after the 4-byte head value is skipped
		// The top bit of this byte is masked off.
		rtpHeader.mediaType = 0x7F & bBuffer[iBufferOffset++];
		rtpHeader.seq = Utils.ByteToWord(bBuffer, iBufferOffset);
		iBufferOffset += 2;
		iBufferOffset += SIM_LEN;
		rtpHeader.channel = bBuffer[iBufferOffset++];
		int DataType = Utils.GetIntFromByte(bBuffer[iBufferOffset++]);
		rtpHeader.datatype = (DataType >> 4) & 0x0F;
		rtpHeader.subflag = (DataType >> 0) & 0x0F;
		rtpHeader.ts = Utils.ByteToQword(bBuffer, iBufferOffset);
		iBufferOffset += 8;
		rtpHeader.lastIFrmaeInterval = Utils.ByteToWord(bBuffer, iBufferOffset);
		iBufferOffset += 2;
		rtpHeader.lastFrmaeInterval = Utils.ByteToWord(bBuffer, iBufferOffset);
		iBufferOffset += 2;
		rtpHeader.datalen = Utils.ByteToWord(bBuffer, iBufferOffset);
		iBufferOffset += 2;
		
		return iBufferOffset;
	}

	/**
	 * Formats bytes as upper-case two-digit hex, each followed by a space; bytes 0x0A and 0xFF
	 * give "0A FF ".
	 */
	private String getHexString(byte[] bBuffer, int iBufferOffset, int buflen) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buflen; i++) {
			int intTmp = bBuffer[iBufferOffset + i] & 0xFF;
			String str = Integer.toHexString(intTmp);
			if (str.length() == 1) {
				str = "0" + str;
			}
			sb.append(str.toUpperCase() + " ");
		}
		return sb.toString();
	}

	/**
	 * Returns the first free unit in index order, or null when all 1024 are in use. pNext is
	 * cleared so a stale link cannot be spliced into the list.
	 */
	PacketBufUnit FindAvailable() {
		for (int i = 0; i < PACKET_LIST_LENGTH; i++) {
			if (!g_PacketPool[i].bUsed) {

				g_PacketPool[i].pNext = null;

				return g_PacketPool[i];
			}
		}
		return null;
	}

	/**
	 * IsBigger(a, b) means a sorts after b. The new unit goes before the head if the head sorts
	 * after it; otherwise it goes after the last node that does not, so equal keys keep arrival
	 * order.
	 */
	void Insert(PacketBufUnit pDestBuffer) {

		pDestBuffer.bUsed = true;

		if (null == g_pListHead) {
			g_pListHead = pDestBuffer;
		}
		else {
			if (IsBigger(g_pListHead, pDestBuffer)) {
				pDestBuffer.pNext = g_pListHead;
				g_pListHead = pDestBuffer;
			}else {
					// find the last node that is not bigger than the new one and insert after it
					PacketBufUnit pPrev = g_pListHead;
					while (pPrev.pNext != null && !IsBigger(pPrev.pNext, pDestBuffer)) {
						pPrev = pPrev.pNext;
					}
					pDestBuffer.pNext = pPrev.pNext;
					pPrev.pNext = pDestBuffer;
			}
				
		}

		if (pDestBuffer.byFrameFlag == 0 || pDestBuffer.byFrameFlag == 2)
			g_iRecFramCount++;
	}

	/**
	 * Timestamps that differ by less than 1,000,000 compare normally; a wider gap counts the
	 * smaller value as later. Sequence numbers work the same way with 10,000. For example, seq 3
	 * sorts after seq 65530.
	 */
	boolean IsBigger(PacketBufUnit Buf1, PacketBufUnit Buf2) {

	        // compares by timestamp, then by sequence number, allowing for wrap-around
	        if ((Buf1.rtpAddr.ts > Buf2.rtpAddr.ts) && Buf1.rtpAddr.ts - Buf2.rtpAddr.ts < 1000000
	                || ((Buf1.rtpAddr.ts <= Buf2.rtpAddr.ts) && (Buf1.rtpAddr.ts >= Buf2.rtpAddr.ts || Buf2.rtpAddr.ts - Buf1.rtpAddr.ts >= 1000000) &&
	                (Buf1.rtpAddr.ts < Buf2.rtpAddr.ts || (Buf1.rtpAddr.ts == Buf2.rtpAddr.ts && ((Buf1.rtpAddr.seq > Buf2.rtpAddr.seq && Buf1.rtpAddr.seq - Buf2.rtpAddr.seq < 10000) ||
	                (Buf1.rtpAddr.seq <= Buf2.rtpAddr.seq && (Buf1.rtpAddr.seq >= Buf2.rtpAddr.seq || Buf2.rtpAddr.seq - Buf1.rtpAddr.seq >= 10000) &&
	                Buf1.rtpAddr.seq < Buf2.rtpAddr.seq)))))) {

	        return true;
	    } else {

	        return false;
	    }
	}

	/**
	 * Same shape as DeletePacketsBeforeIOrEnd, but counts frame ends instead of packets, and the
	 * forward walk also stops at an I-frame packet.
	 */
	int DeleteFrameBeforeIOrEnd(int nIFrames, int nRest) {

		int nFrames = GetFrameNum();

		if (nFrames == 0) return -1;

		int nIFrameSeq = GetIFrameSeq();

		if (nIFrameSeq >= nFrames)  // no I frame in the list
		{
			if (nRest >= nFrames) {
				while (g_pListHead != null) {
					PopFirst();
				}
				return nFrames;
			}

			int nHalfD = nFrames - nRest;
			PacketBufUnit p2 = g_pListHead;
			// i counts frame-end packets passed, so p2 stops on the node after the nHalfD-th frame
			// end. With 12 frames and nRest 8, that is the node after the fourth frame end.
			for (int i = 0; i < nHalfD && p2 != null && p2.byFrameType != 0; ) {
		        if ((p2.byFrameFlag == 0 || p2.byFrameFlag == 2))
		            i++;
		        p2 = p2.pNext;
		    }

		    if (null != p2) {
		        PacketBufUnit pD2 = p2.pNext;

		        p2.pNext = null;
		        PacketBufUnit pD2Next = null;
		        while (pD2 != null) {

		        	pD2Next = pD2.pNext;

		            if ( pD2.byFrameFlag == 0 || pD2.byFrameFlag == 2)
		            	g_iRecFramCount--;
		            g_iRecPacketCount--;

		            pD2.bUsed = false;

		            pD2 = pD2Next;
		        }
		    }
		    else{
		    	return 0;
		    }
		    return nRest;
		}

		if(nIFrames >= nIFrameSeq){   // drop everything before the first I frame
			while(true){
				if(this.g_pListHead == null)
					return nIFrameSeq;
				if(this.g_pListHead.byFrameType == 0){
					return nIFrameSeq;
				}

		        PopFirst();
		    }

		} else{

			int nHalfD = nIFrameSeq - nIFrames;
			PacketBufUnit p2 = g_pListHead;

			for (int i = 0; i < nHalfD && p2 != null && p2.byFrameType != 0; ) {
		        if ((p2.byFrameFlag == 0 || p2.byFrameFlag == 2))
		            i++;
		        p2 = p2.pNext;
			}

			if (null != p2) {
			    PacketBufUnit pD2 = p2.pNext;
			    p2.pNext = null;

			    PacketBufUnit pD2Next = null;
			    while (pD2 != null && pD2.byFrameType != 0){

			    	pD2Next = pD2.pNext;

			        if ( pD2.byFrameFlag == 0 || pD2.byFrameFlag == 2)
			        	g_iRecFramCount--;
			        g_iRecPacketCount--;

			        pD2.bUsed = false;
			        pD2 = pD2Next;
			    }

			    p2.pNext = pD2;
			} else{
				return 0;
			}

		    return nIFrames;
		}
	}

	 /**
	  * Does nothing on an empty list; otherwise releases the head and keeps both counters in step.
	  */
	 void PopFirst() {
		if (null != g_pListHead)
		{
			if ( g_pListHead.byFrameFlag == 0||g_pListHead.byFrameFlag == 2)
				g_iRecFramCount--;
			g_iRecPacketCount--;

			g_pListHead.bUsed = false;
			g_pListHead = g_pListHead.pNext;
		}
	}

	int GetPacketNum() {
		int nNum = 0;
		PacketBufUnit pNode = g_pListHead;
		while (pNode != null) {
			pNode = pNode.pNext;
			nNum++;
		}
		return nNum;
	}

	/**
	 * Index of the first I-frame packet. When there is none the result is the length plus one, so
	 * 5 packets give 6, and callers test result >= length.
	 */
	int GetIFramePos() {
		int iSequence = 0;
		PacketBufUnit pNode = g_pListHead;

		while (pNode != null && pNode.byFrameType != 0) { // I frame
			pNode = pNode.pNext;
			iSequence++;
		}

		if (pNode == null) {
			iSequence++;
		}
		else {
			return iSequence;
		}
		return iSequence;
	}

	/**
	 * Walks the list; this should match g_iRecFramCount.
	 */
	int GetFrameNum() {
		int iSequence = 0;
		PacketBufUnit pNode = g_pListHead;
		while (pNode != null) {
			if (pNode.byFrameFlag == 0 || pNode.byFrameFlag == 2)
				iSequence++;
			pNode = pNode.pNext;
		}
		return iSequence;
	}

	/**
	 * Frame ends before the first I-frame packet, plus one when there is no I-frame packet.
	 */
	int GetIFrameSeq() {
		int iSequence = 0;
		PacketBufUnit pNode = g_pListHead;

		while (pNode != null && pNode.byFrameType != 0 ) { // I frame
			if ((pNode.byFrameFlag == 0 || pNode.byFrameFlag == 2))
			{
				iSequence++;
			}
			pNode = pNode.pNext;

		}

		return (pNode != null) ? iSequence : ++iSequence;
	}

	/**
	 * A head with any flag other than 0 or 1 ends a frame whose start is missing, so false is
	 * returned. Otherwise the walk needs each next seq to be the previous one plus one, modulo
	 * 65536, so 65535 followed by 0 counts as consecutive; a gap before a frame end gives false.
	 */
	boolean FindContinousOneFrameFromFirst(){
	    PacketBufUnit thisNode = null;
	    PacketBufUnit nextNode = g_pListHead;

	    int nSeq = 0;

	    if(null == nextNode)
	    	return false;

    	if (nextNode.byFrameFlag == 0)
    	{ // I frame found
    		return true;
    	}
    	else if(nextNode.byFrameFlag != 0 && nextNode.byFrameFlag != 1){
    		return false;
    	}

        boolean	 bSuccess = false;

    	long nTsPrev = nextNode.rtpAddr.ts;
    	nSeq = nextNode.rtpAddr.seq;

    	// follow consecutive sequence numbers until a frame end is found
    	while(nextNode != null){
    	  thisNode = nextNode;
    	  nextNode = thisNode.pNext;
    	  if (nextNode == null) break;

    	  if ((thisNode.rtpAddr.seq + 1)%(65536) != nextNode.rtpAddr.seq){
    	    break;
    	  }
    	  nSeq = nextNode.rtpAddr.seq;

		  if (nextNode.byFrameFlag == 0||nextNode.byFrameFlag == 2)
		  {
			  bSuccess = true;
		      break;
		  }
		}

    	return bSuccess;
	}

	/**
	 * Copies from the head through the first packet flagged 0 or 2 without rechecking sequence
	 * numbers, so it relies on FindContinousOneFrameFromFirst having returned true. Each consumed
	 * unit is released as it is copied.
	 */
	boolean  GetContinousFrameFromFirst(byte[] byRetBuf, MyInt iLen, rtp_hdr_t rtpFirst, MyByte byFrameType)
	{
		if (g_pListHead == null || byRetBuf == null || rtpFirst == null || byFrameType == null){
			return false;
		}

	    PacketBufUnit pCurrListHead = g_pListHead;
	    boolean result = false;
	    long nTsPrev = pCurrListHead.rtpAddr.ts;
	    rtpFirst.Copy(pCurrListHead.rtpAddr);
	    byFrameType.setByte(pCurrListHead.byFrameType);

	    int pos = 0;
	    boolean bOverflow = false;
	    while(pCurrListHead != null){
	        // The stored unit includes the header, so a 1030-byte unit with a 30-byte header
	        // yields 1000 payload bytes.
	        int iPayloadLen = pCurrListHead.iLength - RTP_HDR_LEN;
	        if (!bOverflow && iPayloadLen >= 0 && iPayloadLen <= byRetBuf.length - pos) {
	            System.arraycopy(pCurrListHead.buf, RTP_HDR_LEN, byRetBuf, pos, iPayloadLen);
	            pos += iPayloadLen;
	        } else {
	            bOverflow = true;
	        }

	        pCurrListHead.bUsed = false;

	        if (pCurrListHead.byFrameFlag == 0) {
	            g_iRecFramCount--;
	            result = true;
	            break;
	        }else if(pCurrListHead.byFrameFlag == 2){
	        	g_iRecFramCount--;
	        	result = true;
	        	break;
	        }

	        pCurrListHead = pCurrListHead.pNext;
	    }

	    // After an overflow the units are still released and the walk still reaches the frame end,
	    // but a length of 0 is reported.
	    if (bOverflow) {
	        Log.e("VideoData", "frame length exceeds frame buffer");
	        pos = 0;
	        result = false;
	    }
	    iLen.setInt(pos);

	    // unlink the packets that were consumed
	    PacketBufUnit pCurrNext = g_pListHead;
	    // Released units form the head run, so this unlinks them and counts each one off; their
	    // frame count was already decremented in the loop above.
	    while (pCurrNext != null && !pCurrNext.bUsed) {
	        pCurrNext = pCurrNext.pNext;

	        g_iRecPacketCount--;
	    }

	    g_pListHead = pCurrNext;
	    return result;
	}

}
