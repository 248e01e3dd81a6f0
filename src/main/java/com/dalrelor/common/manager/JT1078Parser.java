/*
 * Splits a byte stream into packets that start with a fixed four-byte marker and carry a payload
 * length in the last two bytes of a 30-byte header. Each packet goes to a buffer pool, and any
 * frame the pool completes goes to the registered player. Bytes after the last whole packet are
 * kept and put in front of the next chunk, so packets split across calls are joined. init must run
 * before anaVideoData, because it creates the pool and the 1 MiB work buffer.
 */
package com.dalrelor.common.manager;

import android.util.Log;

import com.dalrelor.terminaltesting.IVideoPlay;
import com.dalrelor.terminaltesting.TerminalConnector;
import com.dalrelor.terminaltesting.Utils;
import com.dalrelor.terminaltesting.VideoBufferPool;

import java.util.Arrays;

public class JT1078Parser {
	private int SIM_LEN = 6;
	VideoBufferPool	m_bufferPool = null;
    private IVideoPlay m_IVideoPlay ;
    
	public void init() {
		m_bufferPool = new VideoBufferPool(SIM_LEN);
		remainBuffer = new byte[1048576];
		leftBuffer = null;
		remainLen = 0;
	}
		
	public void release() {
		m_bufferPool = null;		
		remainBuffer = null;
		leftBuffer = null;
		remainLen = 0;		
	}
	
	public void setIVideoPlay(IVideoPlay iVidePlay) {
		m_IVideoPlay = iVidePlay;
	}
	
	byte[] remainBuffer = null;
	byte[] leftBuffer = null;
	int remainLen = 0;
    public void anaVideoData(byte[] buffer, int len)
    {
        int i = 0;
        TerminalConnector.MsgPos pos = new TerminalConnector.MsgPos();
        byte[] tmp;
        
        if(len <= 0 || buffer == null)
        {
            return;
        }
        
        if(buffer.length < len)
        {
            Log.e("VideoData", "buffer.length < len");
            return;
        }

        // remainLen is taken again from leftBuffer on each call. If the carried bytes plus the new
        // chunk would not fit, the carried bytes are dropped and the new chunk is kept.
        remainLen = 0;
        if(leftBuffer != null){
            remainLen = leftBuffer.length;
        }
        
        if(remainLen > remainBuffer.length){
        	remainLen = 0;
            Log.e("VideoData", "remainLen > remainBuffer.length");
        }
        
        if((remainLen + len) > remainBuffer.length){
        	remainLen = 0;
            Log.e("VideoData", "remainLen + len > remainBuffer.length");
        }
        
        if(len > remainBuffer.length){
            Log.e("VideoData", "len > remainBuffer.length");
            Log.e("VideoData", "len : " + len);
            return;
        }
        
        if(remainLen > 0){
            System.arraycopy(leftBuffer, 0, remainBuffer, 0, remainLen);
        }
        System.arraycopy(buffer, 0, remainBuffer, remainLen, len);
        
        len = len + remainLen;

        // pos starts at zero, and each match moves it forward, so packets are read in order. When
        // no more packets are found, pos still marks the end of the last one.
        while(findMessage(remainBuffer, len, pos))
        {
            tmp = Arrays.copyOfRange(remainBuffer, pos.iBeginPos, pos.iBeginPos + pos.iLen);


            m_bufferPool.InsertBuffer(tmp, 0, tmp.length);
            
            VideoBufferPool.MyFrame frame = m_bufferPool.GetFrame();
            // The pool may need several packets before it returns a frame.
            if(frame == null)
            	continue;
            
            if(m_IVideoPlay != null)
            	m_IVideoPlay.onFrame(frame.byFrame, 0, frame.iFrameLen, frame.lTs, frame.byFrameType, frame.mediaType);
        }
        
        // If no packet was found, i is 0 and the whole buffer is carried forward.
        i = pos.iBeginPos + pos.iLen;
       
        
        if(i < len)
        {
            leftBuffer = Arrays.copyOfRange(remainBuffer, i, len);
        }
        else
        {
            leftBuffer = null;
        }
    }
	
    private boolean findMessage(byte[] buffer, int iLen, TerminalConnector.MsgPos pos)
    {
        boolean bRes = false;
        // The search resumes right after the previous packet.
        int iBeginPos = pos.iBeginPos + pos.iLen;
        int[] iMsg = {-1, -1};
        int i = 0;

        // The loop stops four bytes short of iLen so that buffer[i + 3] stays in range.
        for(i = iBeginPos; i < iLen - 4; i++)
        {
            if((buffer[i] == this.byHeadFlag[0])
            		&& (buffer[i + 1] == this.byHeadFlag[1])
            		&& (buffer[i + 2] == this.byHeadFlag[2])
            		&& (buffer[i + 3] == this.byHeadFlag[3]))
            {
                iMsg[0] = i;
                if(i + RTP_HDR_LEN <= iLen)
                {
                    // For example, a marker at 10 with a length of 100 needs iLen of at least 140.
                    // The packet then spans bytes 10 to 139, so pos.iLen becomes 130.
                    int frameLen = Utils.ByteToWord(buffer, iMsg[0] + RTP_HDR_LEN - 2);
                    if(i + RTP_HDR_LEN + frameLen <= iLen)
                    {
                        iMsg[1] = i + RTP_HDR_LEN + (frameLen - 1);
                        bRes = true;
                        break;
                    }
                }
                // incomplete packet: stop and wait for more data
                break;
            }
        }

        if(bRes == true)
        {
            pos.iBeginPos = iMsg[0];
            pos.iLen = iMsg[1] - iMsg[0] + 1;
        }
        return bRes;
    }
    
    private int RTP_HDR_LEN = 6 + 24;
    private byte[] byHeadFlag = {(byte) 0x30, (byte) 0x31, (byte) 0x63, (byte) 0x64};
}
