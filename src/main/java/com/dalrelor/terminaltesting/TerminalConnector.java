/*
 * Connects to a vehicle terminal over TCP, frames outgoing commands and parses incoming replies in
 * a 0x7E-delimited binary protocol with byte escaping and an XOR check byte. Public send methods
 * build a message body and pass it to SendCommand, which adds the 12-byte header, the check byte
 * and the escaping, then queues the packet in mSendList. One RecvThread owns the socket: it
 * reconnects when needed, polls the input stream, cuts complete frames out of the receive buffer,
 * unescapes and dispatches them, and then drains the send queue. Parsed replies reach the UI as
 * Handler messages, and connection and command events reach the UI through the IStatusChange
 * callback. startConnect must run first, because until it does no thread exists to send what the
 * send methods queue.
 */
package com.dalrelor.terminaltesting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Public methods run on the caller's thread and only queue bytes. Socket I/O, frame parsing, the
 * Handler messages and most status callbacks run on RecvThread. mSendList is the only state that
 * is handed between the two under a lock.
 */
public class TerminalConnector
{
	//日志标签
	private static final String TAG="TerminalConnector";
	//IP地址
	private String m_strIP;          
	//端口
	private int    m_iPort;          

    //通信查询线程
	private RecvThread   mRecvThread;               
	
    //TCP连接套接字
	private Socket       m_tcpSock = null;
	//TCP连接输入流
	private InputStream  m_tcpIn   = null;
	//TCP连接输出流
	private OutputStream m_tcpOut  = null;
	
	//发送指令缓冲区
	private byte []      m_byCSSendbuf = new byte[2100];
	//发送指令临时缓冲区
	private byte []      m_byCSSendTemp = new byte[1050];
	//接收数据缓冲区
	private byte []      m_byCSRecvbuf = new byte[42000];
	//接收数据临时缓冲区
	private byte []      m_byCSRecvTemp= new byte[1050];
	//接收缓冲区中未处理的数据长度
	private int          m_iRecvHave = 0;
	
	//线程执行标志
	boolean m_bThreadRun = false;        
	//流水号
	private int         m_iSerial        = 0;
	//是否联网
	private boolean     m_bConnect       = false;   
	
	//发送命令队列
	private List<byte []> mSendList = new ArrayList<byte []>();
	
	//状态变更回调对象
	IStatusChange mStatusChange;
    /**
     * 设置状态变更回调对象
     * @param iStatusChange 状态变更回调对象
     */
	public void SetStatusChange(IStatusChange iStatusChange) {
		// RecvThread and the send methods read this field without a lock. Set it before
		// startConnect so the connected notice is not missed.
		mStatusChange = iStatusChange;
	}
		
	/**
	 * 初始化，并开始连接
	 * @param strIP IP地址
	 * @param iPort 端口号
	 * @return false 如果IP地址或端口号错误
	 */
    public boolean startConnect(String strIP, int iPort)
    {
    	// 判断是否为IP地址
    	if( !Utils.isIPAddress(strIP) )
    	{
    		//非有效IP地址格式：
    		return false;
    	}
    	//判断端口号
    	if( iPort <= 0 || iPort > 65535 )
    	{
    		//端口号必须在1到65535
    		return false;
    	}
    	
    	//缓存ip地址，端口
    	m_strIP = strIP;
    	// RecvThread reads these fields on every reconnect attempt, so they must be stored before
    	// the thread starts.
    	m_iPort = iPort;
		
    	// 先关闭
    	stopConnect();
    	
    	//设置线程的执行标志为可执行
    	m_bThreadRun=true;
    	
    	//开始查询线程
    	mRecvThread = new RecvThread();
    	// stopConnect above has already joined any earlier thread, so a sequential caller never
    	// has two receive loops sharing the buffers.
    	mRecvThread.start();
    	
    	// True only means the arguments passed validation. The connection itself is made later on
    	// RecvThread and is reported through OnConnectStatusChange and IsConnected.
    	return true;
    }
    
    /*
     * 停止连接
     */
    public void stopConnect()
    {
    	//设置线程标志为不执行
    	m_bThreadRun = false;
    	
    	//中断线程
    	if (mRecvThread != null)
    	{
    		// The interrupt wakes the 500 ms reconnect sleep, and closing the socket unblocks a
    		// pending read or connect. Only then can join return. Any exception from the close or
    		// the join is ignored.
    		mRecvThread.interrupt();
    		try { if (m_tcpSock != null) m_tcpSock.close(); mRecvThread.join(); } catch (Exception e) { }
    	}
    	// Cleared after the join, so the stopped thread cannot set the flag again afterwards.
    	m_bConnect = false;
    	
    	//清空数据
    	mRecvThread = null;
    	//通知连接状态
		if( mStatusChange != null )
		{
        	// Fires whether or not a connection existed. Because startConnect calls stopConnect,
        	// every start first reports the disconnected status.
        	mStatusChange.OnConnectStatusChange("连接已断开");
		}
    }
    
    /*
     * 检查线程是否执行
     */
    public boolean IsRunning()
    {
    	//返回线程标记
    	return m_bThreadRun;
    }
    
    /*
     * 是否已连接
     */
    public boolean IsConnected()
    {
    	//返回网络连接标记
    	return m_bConnect;
    }
    
    /*
     * 发送查询终端参数
     */
    public void sendGetTerminalParams()
    {
    	//发送命令
    	SendCommand( 0xA001,null,0,0 );
    }
    
    /*
     * 发送设置终端参数
     */
    public void sendSetTerminalParams(TerminalParamsInfo info)
    {
    	// A null info queues nothing and produces no status callback.
    	if( info == null )
    	{
    		return;
    	}
    	// The body is the parameter layout built by TerminalParamsInfo.getInfoBuffer, sent whole.
    	byte []buf = info.getInfoBuffer();
    	//发送命令
    	SendCommand( 0xA002,buf,0,buf.length );
    }
    
    /*
     * 发送读取驾驶证内容
     */
    public void sendReadDriverCard()
    {
    	// Read requests carry an empty body, so only the header and the check byte are framed.
    	SendCommand( 0xA003,null,0,0 );
    }
    
    /*
     * 发送写驾驶证内容
     */
    public void sendWriteDriverCard(DriverCardInfo info)
    {
    	if( info == null )
    	{
    		return;
    	}
    	byte []buf = info.getInfoBuffer();
    	// The body is the fixed 128-byte card block from DriverCardInfo.getInfoBuffer.
    	SendCommand( 0xA004,buf,0,buf.length );
    }
    
    /*
     * 请求视频回传
     */
    public void sendStartVideo(String ip,int port,int channle,int rate)
    {
    	// Null or empty IP strings are dropped without queuing anything.
    	if( ip == null || ip.length() == 0 )
    	{
    		return;
    	}
    	// Port and channel must each fit in a two-byte word (0 to 65535).
    	if( port < 0 || port > 65535 )
    	{
    		return;
    	}
    	if( channle < 0 || channle > 65535 )
    	{
    		return;
    	}
    	// Port and channel may not both be zero. A zero port with a nonzero channel, or the
    	// reverse, is accepted.
    	if( port == 0 && channle == 0 )
    	{
    		//通道或端口号必须有一个不为0
    		return;
    	}
    	// Body length is 1 + IP length + 2 + 2 + 1 + 1 + 1. For an IP string of 8 characters this
    	// gives 16 bytes.
    	int iDataLen = 0;
    	iDataLen ++;//IP地址长度
    	iDataLen += ip.length();     //IP地址内容
    	iDataLen += 2;               //端口号
    	iDataLen += 2;               //逻辑通道号
    	iDataLen += 1;               //音视频类型
    	iDataLen += 1;               //码流类型
    	iDataLen += 1;               //内存类型
    	byte []byData = new byte[iDataLen];
    	int iPos = 0;
    	// getBytes() uses the platform default charset. The size above counts characters, so the
    	// two agree only for single-byte characters such as the digits and dots of an IP string.
    	byte []buf = ip.getBytes();
    	// The IP is length-prefixed with one byte, so a longer IP string would lose the high bits
    	// of its length.
    	byData[iPos++] = (byte)buf.length;
    	for(int i=0;i<buf.length;++i)
    	{
    		byData[iPos++] = buf[i];
    	}
    	iPos = Utils.SetWord(port, byData, iPos);
    	iPos = Utils.SetWord(channle, byData, iPos);
    	// Only the low byte of rate is sent. The last two body bytes are fixed at 1.
    	byData[iPos++] = (byte)rate;
    	byData[iPos++] = 1;
    	byData[iPos++] = 1;
    	SendCommand( 0xA011,byData,0,byData.length );
    }
    /*
     * 请求停止视频回传
     */
    public void sendStopVideo(int channel)
    {
    	// Fixed 4-byte body: the channel's low byte, two zero bytes, then 1.
    	byte [] byData = new byte[4];
    	byData[0] = (byte)channel;
    	byData[1] = 0;
    	byData[2] = 0;
    	byData[3] = 1;
    	SendCommand( 0xA012,byData,0,byData.length );
    }
    
    
    /* 
     * 查询消息
     * p 数据头
     * cLen 数据长度
     * pos 查询出的位置
     */
    private boolean FindMessage(byte[] p,int cLen,MsgPos pos )
    {
    	// pos describes the last frame found. The search resumes just after it (iBeginPos + iLen),
    	// so each call returns the next frame. When pos runs past cLen nothing is searched.
    	if( p == null || cLen <= 0 || pos.iBeginPos+pos.iLen > cLen )
    	{
    		return false;
    	}
    	int iEndPos = pos.iBeginPos+pos.iLen;
    	// Keeps the positions of the two most recent 0x7E bytes seen in this scan.
    	int []iMsgEndPos  = new int[2];
    	iMsgEndPos[0] = 0;
    	iMsgEndPos[1] = 0;
    	int index = 0;
    	//查找7E结尾
    	for(int i=iEndPos;i<cLen;++i)
    	{
    		// Each flag becomes the new end candidate, and the previous end becomes the candidate
    		// start.
    		if( p[i] == (byte)0x7e )
    		{
    			iMsgEndPos[0] = iMsgEndPos[1];
    			iMsgEndPos[1] = i;
    			index ++;
    			if( index >= 2 )
    			{
    				// A span of 12 bytes or fewer between flags cannot hold a 12-byte header plus
    				// a check byte. The scan then slides on, treating this flag as the next start.
    				// For example, flags at 0 and 5 are skipped, and flags at 5 and 30 give
    				// iBeginPos 5 and iLen 26.
    				if( (iMsgEndPos[1]-iMsgEndPos[0]) > 12 )//只有大于12byte，才可能是有效数据
    				{
        				pos.iBeginPos = iMsgEndPos[0];
        				// iLen includes both flag bytes, so iBeginPos + iLen points just past the
        				// closing flag.
        				pos.iLen = iMsgEndPos[1]-iMsgEndPos[0]+1;
        				return true;
    				}
    			}
    		}
    	}
    	// When no frame is found, pos is left as it was. The receive loop depends on this to know
    	// how much of the buffer was consumed.
    	return false;
    }
    
    /*
     * 处理消息
     * p:数据缓冲指针
     * iLen:数据长度
     */
    private boolean DealMessage(byte p[],int iLen)
    {
        // p holds the unescaped frame without its flags, so iLen counts the header, the body and
        // the trailing check byte.
        if( p == null || iLen < 12 )
        {
        	return false;
        }
        String str="";//消息描述内容
        //打印原始数据
        Log.i(TAG,Utils.ToHexString(p, 0, iLen));
        //协议原始数据解释
        int iCmd = Utils.ByteToWord(p,  0);
        int iAtt = Utils.ByteToWord(p,  2);
        // The low 10 bits of the attribute give the body length, so it ranges from 0 to 1023.
        int iAttDataLen = iAtt&0x3ff;//去除附加标记，剩下的是数据长度
        int iSerial = Utils.ByteToWord(p,  10);
        int iHeadLen = 12;
        // Attribute bit 0x2000 marks a multi-packet message, which carries 4 more header bytes
        // before the body (16 instead of 12).
        if( (iAtt&0x2000) != 0 )
        {
        	//此行消息为多包数据
        	iHeadLen += 4;
        }
        //没有足够多的数据
        if( iLen - iHeadLen < iAttDataLen )
        {
        	return false;
        }
    	//数据格式化显示
        Log.i(TAG,"0x"+String.format("%04x", iCmd)+"  "+Utils.ToHexString(p, iHeadLen, iAttDataLen));
        //根据命令字，处理不同命令
        switch( iCmd )
        {
        // Each case passes the body offset (iHeadLen) and the body length from the attribute, not
        // iLen, to its handler.
        case 0x0001:
        	//处理通用回复
        	str = Deal0x0001CommonRet(iCmd,iSerial,p,iHeadLen,iAttDataLen);
        	str = "收到 通用应答";
        	break;
        case 0x2001:
        	//获取终端参数回复
        	Deal0x2001GetParamsRet(iCmd,iSerial,p,iHeadLen,iAttDataLen);
        	str = "收到 获取终端参数回复";
        	break;
        case 0x2003:
        	//读取IC卡内容回复
        	Deal0x2003ReadIcCardRet(iCmd,iSerial,p,iHeadLen,iAttDataLen);
        	str = "收到 读取IC卡内容回复";
        	break;
        case 0x2005:
        	//终端状态心跳
        	Deal0x2005TerminalStatus(iCmd,iSerial,p,iHeadLen,iAttDataLen);
        	str = "收到 终端状态";
        	break;
        // Unknown commands are logged above and otherwise ignored, but still count as handled
        // (true).
        default:
        	break;
        }
        if( str.length() > 0 )
        {
        	//如果字符串不为空，则说明对于的命令需要显示
        }
       // The return value only tells whether the header and length checks passed. The receive loop
       // does not use it.
       return true;
    }
    
    /*
     * 处理通用回复
     */
    private String Deal0x0001CommonRet(int iCmd,int iSerial,byte []buf,int iStart,int iLen)
    {
    	String str="";
    	// A common reply body is acknowledged serial (2), acknowledged command (2) and result (1).
    	// Anything shorter is ignored.
    	if( iLen < 5 )
    	{
    		return str;
    	}
    	int iRetSerial = Utils.ByteToWord(buf, iStart+0);
    	int iRetCmd = Utils.ByteToWord(buf, iStart+2);
    	byte bResult = buf[iStart+4];
    	// Only replies to the video start and stop commands (0xA011, 0xA012) reach the Handler.
    	// The Handler gets them with arg1 0x0001 and arg2 set to the reply's own serial.
    	if( iRetCmd == 0xA011 
    		|| iRetCmd == 0xA012 )
    	{
    		//需要通过主线程更新的消息提供回复数据
    		CommonReturnInfo info = new CommonReturnInfo();
    		info.setRetId(iRetCmd);
    		info.setRetSerial(iRetSerial);
    		// The result byte is 0 on success. The code below treats any other value as failure.
    		info.setResult(bResult);
    		SendToActivity(iCmd, iSerial, info);
    	}
    	switch( iRetCmd )
    	{
    	case 0xA001:
    		//获取终端参数
    		str = "获取终端参数";
    		break;
    	case 0xA002:
    		//设置终端参数
    		str = "设置终端参数";
    		break;
    	case 0xA003:
    		//读取IC卡内容
    		str = "读取IC卡内容";
    		break;
    	case 0xA004:
    		//设置IC卡内容
    		str = "设置IC卡内容";
    		break;
    	case 0xA011:
    		//视频开始命令
    		str = "视频开始命令";
    		break;
    	case 0xA012:
    		//视频停止命令
    		str = "视频停止命令";
    		break;
    	default:
    		break;
    	}
    	if( bResult == 0 )
    	{
    		str = str + " 成功";
    	}
    	else
    	{
    		str = str + " 失败";
    	}
    	return "";
    }
    
    /*
     * 处理获取终端参数回复
     */
    private void Deal0x2001GetParamsRet(int iCmd,int iSerial,byte []buf,int iStart,int iLen)
    {
    	// setInfo parses the body into a new object each time, so the Handler never receives an
    	// object this thread will change again.
    	TerminalParamsInfo info = new TerminalParamsInfo();
    	boolean bRet = info.setInfo(buf, iStart, iLen);
    	// A partly parsed body is still delivered, with succeed false, so the UI can tell the read
    	// failed.
    	info.setSucceed(bRet);
		SendToActivity(iCmd, iSerial, info);
    }
    
    /*
     * 处理读取IC卡内容回复
     */
    private void Deal0x2003ReadIcCardRet(int iCmd,int iSerial,byte []buf,int iStart,int iLen)
    {
    	DriverCardInfo info = new DriverCardInfo();
    	boolean bRet = true;
    	
    	// The body starts with a word and a result byte. Only a result byte equal to 1 counts as a
    	// successful card read.
    	int iNum = Utils.ByteToWord(buf, iStart+0);
    	int iResult = Utils.GetIntFromByte(buf[iStart+2]);
    	if( iResult != 1)
    	{
    		bRet = false;
    	}
        
    	if( bRet )
    	{
    		// The 128-byte card block starts 3 bytes into the body.
    		bRet &= info.setInfo(buf,iStart+3,iLen);
    	}
    	
    	// The Handler gets the object in both cases. On failure its fields keep their zeroed
    	// defaults.
    	info.setSucceed(bRet);
		SendToActivity(iCmd, iSerial, info);
    }
    
    /*
     * 处理终端状态消息
     */
    private void Deal0x2005TerminalStatus(int iCmd,int iSerial,byte []buf,int iStart,int iLen)
    {
    	// Status heartbeats are delivered only when all 7 status bytes parse.
    	TerminalStatusInfo info = new TerminalStatusInfo();
    	boolean bRet = info.setInfo(buf, iStart, iLen);
    	if( bRet )
    	{
    		// The terminal is acknowledged either way with result 0 (parsed) or 1 (too short),
    		// using the heartbeat's own command and serial.
    		SendToActivity(iCmd, iSerial, info);
    	}
    	//无论成功与否，都应答
    	SendCommonRet(iCmd,iSerial,(byte)(bRet?0:1));
    }
    
    /*
     * 发送命令
     * iCmd:命令字
     * p:数据域
     * iStart:数据域起始位置
     * iLen:数据域长度
     */
    void SendCommand(int iCmd,byte[] p,int iStart,int iLen )
    {
    	// Negative lengths or offsets, a null body with nonzero length, or a body range past the
    	// array end all return silently, with no queued packet and no status callback.
    	if( iLen < 0 || iStart < 0 )
    	{
    		return;
    	}
    	if( iLen != 0 )
    	{
            if( p == null )
            {
    	        return;
            }
            if( p.length < iStart+iLen )
            {
            	return;
            }
    	}
    	// An unescaped message needs 12 header bytes, iLen body bytes and 1 check byte, which is
    	// iLen + 13, within iLen + 30.
    	byte byData[] = new byte[iLen+30];
    	// Worst case, every byte is escaped to two plus two flags: 2 × (iLen + 13) + 2 = 2·iLen +
    	// 28, which fits in iLen·2 + 60.
    	byte byDataTemp[] = new byte[iLen*2+60];
    	int iPos = Utils.SetWord(iCmd,byData, 0);
    	// The attribute word carries only the body length. The multi-packet bit is never set on
    	// outgoing commands.
    	iPos = Utils.SetWord(iLen,byData, iPos);
    	// Six header bytes between the attribute and the serial are always sent as zero.
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	// Each command uses the next serial, taken under the lock in IncreaseSerial, so commands
    	// from different threads get distinct numbers.
    	iPos = Utils.SetWord(IncreaseSerial(),byData, iPos);
        for(int i=0;i<iLen;++i)
        {
        	byData[iPos++] = p[iStart+i];
        }
        //计算校验码，并且信息中添加校验码
        iPos = CalculateCheckCode(byData,iPos);
    	// Flags and escaping are applied into the temporary buffer. The result is then copied into
    	// an exactly sized array so the queue holds only real packet bytes.
    	iPos = ChangeToPkt(byData,iPos,byDataTemp);
    	if( iPos > 0 )//转化完成，把可以发送的放入发送队列
    	{
    		byte[]byDataTemp2 = new byte[iPos];
    		System.arraycopy(byDataTemp, 0, byDataTemp2, 0,iPos);
    		// The same lock guards RecvThread's drain, so a packet is either sent in this drain or
    		// kept for the next.
    		synchronized(mSendList)
    		{
    			mSendList.add(byDataTemp2);
    		}
    	}
    	// The command is only queued at this point, not sent. Unlisted command words report an
    	// empty string.
    	if( mStatusChange != null )
    	{
    		String str = "";
    		switch( iCmd )
    		{
        	case 0xA001:
        		//获取终端参数
        		str = "获取终端参数";
        		break;
        	case 0xA002:
        		//设置终端参数
        		str = "设置终端参数";
        		break;
        	case 0xA003:
        		//读取IC卡内容
        		str = "读取IC卡内容";
        		break;
        	case 0xA004:
        		//设置IC卡内容
        		str = "设置IC卡内容";
        		break;
        	case 0xA011:
        		//请求视频命令
        		str = "视频开始命令";
        		break;
        	case 0xA012:
        		//请求视频命令
        		str = "视频停止命令";
        		break;
        	default:
        		break;
    		}
    		mStatusChange.OnCommandStatusChange(str);
    	}
    }
    
    /*
     * 发送通用应答
     * iCmd:应答的命令字
     * iSerial:应答的流水
     * byResult:结果
     */
    private synchronized void SendCommonRet(int iCmd,int iSerial,byte byResult )
    {
    	// Builds a common reply (command 0x0001) with the 5-byte body: acknowledged serial,
    	// acknowledged command, result.
    	int iStart = 0, iLen=5;
    	byte byData[] = new byte[30];
    	byte byDataTemp[] = new byte[60];
    	int iPos = Utils.SetWord(0x0001,byData, iStart);
    	iPos = Utils.SetWord(iLen,byData, iPos);
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	byData[iPos ++] = 0;
    	// Writing m_iSerial and then calling IncreaseSerial uses the same value IncreaseSerial
    	// would return. The method's own lock on this object keeps another sender from taking that
    	// serial in between.
    	iPos = Utils.SetWord(m_iSerial,byData, iPos);
    	IncreaseSerial();
    	// This is the serial of the terminal message being answered, not this reply's own serial.
    	iPos = Utils.SetWord(iSerial,byData, iPos);
    	iPos = Utils.SetWord(iCmd,byData, iPos);
        byData[iPos ++] = byResult;
        //计算校验码，并且信息中添加校验码
        iPos = CalculateCheckCode(byData,iPos);
    	// Buffers of 30 and 60 bytes cover 18 message bytes, or 2 × 18 + 2 = 38 when fully
    	// escaped.
    	iPos = ChangeToPkt(byData,iPos,byDataTemp);
    	if( iPos > 0 )//转化完成，把可以发送的放入发送队列
    	{
    		byte[]byDataTemp2 = new byte[iPos];
    		System.arraycopy(byDataTemp, 0, byDataTemp2, 0,iPos);
    		synchronized(mSendList)
    		{
    			mSendList.add(byDataTemp2);
    		}
    	}
    }
    
    /*
     * 累加流水数 0-65535
     */
    private synchronized int IncreaseSerial()
    {
    	// Returns the value before the increment. From 65535 the field passes 65535 to the caller
    	// and then wraps to 0, so serials cycle through 0 to 65535.
    	int iRet=m_iSerial++;
    	if( m_iSerial < 0 || m_iSerial > 65535 )
    		m_iSerial = 0;
    	return iRet;
    }
    
    /*
     * 转化为数据包发送
     * src 数据缓冲区
     * iLen 数据长度
     * des 数据包缓冲区
     * return 数据包长度
     */
    private int ChangeToPkt(byte []src,int iLen,byte []des )
    {
    	// Returns -1 for an empty or missing buffer. SendCommand then queues nothing.
    	if( iLen <= 0 || src == null || des == null ) 
    	{
    		return -1;
    	}
    	int iPos = 0,iDes = 0;
    	// The packet is 0x7E, the escaped bytes, then 0x7E. For example, 01 7E 7D becomes 7E 01 7D
    	// 02 7D 01 7E.
    	des[iDes++] = 0x7e;
        for(iPos=0;iPos<iLen;++iPos)
        {
        	// 0x7D is escaped first as 7D 01, so a literal 7D can never be mistaken for the start
        	// of an escape when the packet is read back.
        	if( src[iPos] == 0x7d )//1 7d
        	{
        		des[iDes++] = 0x7d;
        		des[iDes++] = 0x01;
        	}
        	else if( src[iPos] == 0x7e )//2 7e
        	{
        		des[iDes++] = 0x7d;
        		des[iDes++] = 0x02;
        	}
        	else//不用转义
        	{
        		des[iDes++] = src[iPos];
        	}
        }
        // The result length counts both flags. des must hold up to 2·iLen + 2 bytes.
        des[iDes++] = 0x7e;
        return iDes;
    }
    
    /*
     * 计算校验码
     * buf 数据
     * len 数据长度
     */
    private int CalculateCheckCode(byte[] buf,int len)
    {
    	// Returns 0 for empty input, and 0 makes ChangeToPkt reject the message.
    	if( buf == null || len <= 0 )
    	{
    		return 0;
    	}
		byte bCheckCode=0;
		int i;
		for(i=0;i<len;++i)
		{
			// XOR of every byte. XOR over a whole message that includes this byte is therefore 0.
			bCheckCode ^= buf[i];
		}
		// buf must have room at index len. Returns the new length including the check byte.
		buf[len] = bCheckCode;
		return len+1;
    }
    
    /*
     * 数据包还原为消息
     * src 数据包缓冲区
     * iLen 数据长度
     * des 数据缓冲区
     * return 消息长度
     */
    private int ChangeToMsg(byte []src,int iLen,byte []des,MsgPos pos )
    {
    	int iPos = 0,iDes = 0;
    	// pos.iLen must exceed 2 so that at least one byte sits between the flags. iLen itself is
    	// only checked for being positive.
    	if( src == null || des == null || iLen <= 0 || pos.iLen <= 2
    		|| pos.iBeginPos < 0 ) 
    	{
    		return -1;
    	}
    	// The span from FindMessage must start and end on a flag, otherwise it is rejected.
    	if( src[pos.iBeginPos] != 0x7e || src[pos.iBeginPos+pos.iLen-1] != 0x7e )
    	{
    		return -1;
    	}
        // Walks only the bytes between the two flags.
        for(iPos=pos.iBeginPos+1;iPos<pos.iBeginPos+pos.iLen-1;++iPos)
        {
        	// Output is capped by des.length. With the 1050-byte m_byCSRecvTemp, any frame that
        	// unescapes to more is rejected.
        	if( iDes >= des.length )
        	{
        		return -1;
        	}
        	// A bare 0x7E inside the span means the span is not one frame, so it is rejected.
        	if( src[iPos] == 0x7e )
        	{
        		return -1;
        	}
        	if( src[iPos] == 0x7d )//1 7d
        	{
        		// Reverses ChangeToPkt: 7D 01 gives 7D and 7D 02 gives 7E. iPos skips the second
        		// escape byte.
        		if( src[iPos+1] == 0x01 )//转义 7d->1 7d
        		{
        			des[iDes++] = 0x7d;
        			iPos ++;
        		}
        		else if( src[iPos+1] == 0x02)//转义 7d->2 7e
        		{
        			des[iDes++] = 0x7e;
        			iPos ++;
        		}
        		else //非法
        		{
        			// Any other byte after 7D rejects the whole frame.
        			return -1;
        		}
        	}
        	else//不用转义
        	{
        		des[iDes++] = src[iPos];
        	}
        }
        // Returns the unescaped length, which still includes the trailing check byte.
        return iDes;
    }
    //--------------------------------------------终端通信处理部分开始---------------------------------
    
	
    //handler
    Handler mHandler;
    /************************************************************************************************                      
     	 方法名   ：setHandler                                                         
     	 功能描述 ：设置句柄
     	 参数说明 ：			     			     				     
     	 返回结果 ：无           
     	 备注     ：无      
    ************************************************************************************************/
    public void setHandler(Handler handler)
    {
    	// SendToActivity delivers to this Handler. Without a Handler, parsed replies are dropped.
    	mHandler = handler;
    }
    
    /**
     * Message.what value for every terminal message. arg1 holds the terminal's command word, arg2
     * its serial and obj the parsed object.
     */
    public static final int TER_MSG = 100;
    /************************************************************************************************                      
     	 方法名   ：SendToActivity                                                         
     	 功能描述 ：通过句柄把消息发送给界面                                           
     	 参数说明 ：				     			     
     	 返回结果 ：无              
     	 备注     ：无                    
    ************************************************************************************************/
    public void SendToActivity(int iCmd,int iSerial,Object obj)
    {
    	try
    	{
        	Message m ;
        	// Message.obtain takes a pooled Message instead of allocating one for each reply.
        	m = Message.obtain();
        	m.obj = obj;
            m.what = TER_MSG;
            m.arg1=iCmd;
            m.arg2 = iSerial;
            // Runs on RecvThread. With no Handler set, the NullPointerException here is swallowed
            // by the catch below.
            mHandler.sendMessage(m);
            m = null;                       
    	}
    	catch( Exception e )
    	{
    	}
    }
    
    /*
     * 通用返回
     */
    public static class CommonReturnInfo
    {
    	//回复流水号
    	int retSerial;
    	//回复ID
    	int retId;
    	//结果
    	byte result;
		
    	/**
    	 * Filled from a common reply body: retSerial and retId are the serial and command being
    	 * acknowledged, and result is the raw result byte.
    	 */
    	public int getRetSerial() {
			return retSerial;
		}


		public void setRetSerial(int retSerial) {
			this.retSerial = retSerial;
		}


		public int getRetId() {
			return retId;
		}


		public void setRetId(int retId) {
			this.retId = retId;
		}


		public byte getResult() {
			return result;
		}


		public void setResult(byte result) {
			this.result = result;
		}
    }
    

    //消息位置描述
    public static class MsgPos
    {
    	//消息开始位置
	    public int iBeginPos;
	    //消息长度
     	public int iLen;
     	
     	public MsgPos()
     	{
     		// A zero-length span at offset 0 makes the first FindMessage scan start at the
     		// buffer's beginning.
     		iBeginPos = 0;
     		iLen = 0;
     	}
    }
    
    
    /*
     * 终端状态
     */
    public static class TerminalStatusInfo
    {
    	//终端储存状态
    	byte storeStatus;
    	//GPS天线状态
    	byte gpsAntennaStatus;
    	//GPS定位状态
    	byte gpsLocationStatus;
    	//4G拨号状态
    	byte fourGDialupStatus;
    	//服务器连接状态
    	byte serverConnectStatus;
    	//摄像头存在状态
    	byte cameraExistStatus;
    	//摄像头状态
    	byte cameraStatus;
		
    	
    	/**
    	 * Each field holds one raw status byte from a 0x2005 heartbeat, in body order.
    	 */
    	public byte getStoreStatus() {
			return storeStatus;
		}


		public void setStoreStatus(byte storeStatus) {
			this.storeStatus = storeStatus;
		}


		public byte getGpsAntennaStatus() {
			return gpsAntennaStatus;
		}


		public void setGpsAntennaStatus(byte gpsAntennaStatus) {
			this.gpsAntennaStatus = gpsAntennaStatus;
		}


		public byte getGpsLocationStatus() {
			return gpsLocationStatus;
		}


		public void setGpsLocationStatus(byte gpsLocationStatus) {
			this.gpsLocationStatus = gpsLocationStatus;
		}


		public byte getFourGDialupStatus() {
			return fourGDialupStatus;
		}


		public void setFourGDialupStatus(byte fourGDialupStatus) {
			this.fourGDialupStatus = fourGDialupStatus;
		}


		public byte getServerConnectStatus() {
			return serverConnectStatus;
		}


		public void setServerConnectStatus(byte serverConnectStatus) {
			this.serverConnectStatus = serverConnectStatus;
		}


		public byte getCameraExistStatus() {
			return cameraExistStatus;
		}


		public void setCameraExistStatus(byte cameraExistStatus) {
			this.cameraExistStatus = cameraExistStatus;
		}


		public byte getCameraStatus() {
			return cameraStatus;
		}


		public void setCameraStatus(byte cameraStatus) {
			this.cameraStatus = cameraStatus;
		}


		public boolean setInfo(byte []buf,int iStart,int iLen)
    	{
    		// The range must lie inside buf. At least 7 bytes are needed, one per field.
    		if( buf == null || iStart < 0 || iLen <= 0 ||  iStart+iLen > buf.length )
    		{
    			return false;
    		}
    		if( iLen - 0 < 7 )
    		{
    			return false;
    		}
    		// Body bytes 0 to 6 map in order to store, GPS antenna, GPS location, 4G dial-up,
    		// server connection, camera-exists mask and camera-status mask.
    		setStoreStatus(buf[iStart+0]);
    		setGpsAntennaStatus(buf[iStart+1]);
    		setGpsLocationStatus(buf[iStart+2]);
    		setFourGDialupStatus(buf[iStart+3]);
    		setServerConnectStatus(buf[iStart+4]);
    		setCameraExistStatus(buf[iStart+5]);
    		setCameraStatus(buf[iStart+6]);
    		return  true;
    	}
		/**
		 * 摄像头是否存在
		 * @param i 1至8
		 */
    	public int getCameraExist(int i)
    	{
    		// Channel i (1 to 8) is bit i−1 of the mask. For example, i = 3 tests 0x04.
    		int iData=0x01<<(i-1);
    		iData = Utils.GetIntFromByte(cameraExistStatus)&iData;
    		// A set bit gives 0 and a clear bit gives 8. With mask 0x05, channels 1 and 3 return 0
    		// and channel 2 returns 8.
    		if( iData != 0 )
    		{
    			return 0;
    		}
    		else
    		{
    			return 8;
    		}
    	}
		/**
		 * 摄像头状态
		 * @param i 1至8
		 */
    	public boolean getCamera(int i)
    	{
    		// Same bit mapping as getCameraExist. A set bit returns false and a clear bit returns
    		// true.
    		int iData=0x01<<(i-1);
    		iData = Utils.GetIntFromByte(cameraStatus)&iData;
    		if( iData != 0 )
    		{
    			return false;
    		}
    		else
    		{
    			return true;
    		}
    	}
    }
    
    /*
     * 终端参数
     */
    public static class TerminalParamsInfo
    {
    	//流水
    	private int retSerial;
    	//终端ID
    	private String ternimalId;
    	//手机号
    	byte []phoneNum = new byte[6];
    	//省ID
    	private int provinceId;
    	//市ID
    	private int cityId;
    	//车牌颜色
    	private int plateColor;
    	//车牌
    	private String plate;
    	//主服务器地址
    	private String mainServerAddress;
    	//备用服务器地址
    	private String subServerAddress;
    	//主服务器端口
    	private int mainServerPort;
    	//备用服务器端口
    	private int subServerPort;
    	//关闭外设时间
    	private int closePeripheralTime;
    	//关闭设备时间
    	private long closeDeviceTime;
    	//VIN码
    	private String vinCode;
    	//车辆类型
    	private String plateType;
    	//速度脉冲系数
    	private long speedPulseRatio;
    	//电池电压
    	private int batteryVoltage;   
    	/**
    	 * Set by the receive path from setInfo's result so the UI can tell a full parse from a
    	 * partial one.
    	 */
    	private boolean succeed;
		
    	
    	
    	public boolean isSucceed() {
			return succeed;
		}


		public void setSucceed(boolean succeed) {
			this.succeed = succeed;
		}


		public void setPhoneNum(String str)
    	{
    		// Left-pads with '0' to 12 digits. "12345" becomes "000000012345". Only the first 12
    		// characters are then used.
    		while( str.length() < 12 )
    		{
    			str = "0" + str;
    		}
    		for(int i=0;i<6;++i)
    		{
    			// Each pair of digits becomes one byte through Utils.bcdConvert. "000000012345"
    			// gives the pairs 00 00 00 01 23 45.
    			phoneNum[i] = Utils.bcdConvert(str.substring(i*2,i*2+2));
    		}
    	}
    	public String getPhoneNum()
    	{
    		// Rebuilds the digit string from the 6 bytes, leading zeros included.
    		StringBuilder strBu = new StringBuilder();
    		strBu.append(Utils.bcdRevert(phoneNum[0]))
    		.append(Utils.bcdRevert(phoneNum[1]))
    		.append(Utils.bcdRevert(phoneNum[2]))
    		.append(Utils.bcdRevert(phoneNum[3]))
    		.append(Utils.bcdRevert(phoneNum[4]))
    		.append(Utils.bcdRevert(phoneNum[5]))
    		;
    		return strBu.toString();
    	}
    	
    	public void setProvinceId(int provinceId)
    	{
    		this.provinceId = provinceId;
    	}
    	public void setCityId(int cityId)
    	{
    		this.cityId = cityId;
    	}
    	
    	public void setPlateColor(int plateColor)
    	{
    		this.plateColor = plateColor;
    	}
    	
    	public void setPlate(String plate)
    	{
    		this.plate = plate;
    	}
    	public void setMainServerAddress(String str)
    	{
    		this.mainServerAddress = str;
    	}
    	public void setSubServerAddress(String str)
    	{
    		this.subServerAddress = str;
    	}
    	public void setMainServerPort(int mainServerPort)
    	{
    		this.mainServerPort = mainServerPort;
    	}
    	public void setSubServerPort(int subServerPort)
    	{
    		this.subServerPort = subServerPort;
    	}
	
    	public int getClosePeripheralTime() {
			return closePeripheralTime;
		}


		public void setClosePeripheralTime(int time) {
			this.closePeripheralTime = time;
		}


		public long getCloseDeviceTime() {
			return closeDeviceTime;
		}


		public void setCloseDeviceTime(long time) {
			this.closeDeviceTime = time;
		}


		public String getVinCode() {
			return vinCode;
		}


		public void setVinCode(String vinCode) {
			this.vinCode = vinCode;
			// Null becomes an empty string, and the value is left-padded with '0' to 17
			// characters. "ABC" becomes fourteen zeros followed by ABC. Longer values are kept as
			// they are.
			if( vinCode == null )
			{
				this.vinCode = "";
			}
			while( this.vinCode.length() < 17 )
			{
				this.vinCode = "0" + this.vinCode;
			}
		}


		public String getPlateType() {
			return plateType;
		}


		public void setPlateType(String plateType) {
			this.plateType = plateType;
		}


		public long getSpeedPulseRatio() {
			return speedPulseRatio;
		}


		public void setSpeedPulseRatio(long speedPulseRatio) {
			this.speedPulseRatio = speedPulseRatio;
		}


		public int getBatteryVoltage() {
			return batteryVoltage;
		}


		public void setBatteryVoltage(int batteryVoltage) {
			this.batteryVoltage = batteryVoltage;
		}
		

		/*
		 * 从缓冲转化数据
		 */
    	public boolean setInfo(byte []buf,int iStart,int iLen)
    	{
    		// Each field below is checked against the remaining length before it is read. The
    		// first short field returns false, and fields read before it keep their new values.
    		if( buf == null || iStart < 0 || iLen <= 0 ||  iStart+iLen > buf.length )
    		{
    			return false;
    		}
    		if( iLen - 0 < 2 )
    		{
    			return false;
    		}
    		// Fixed part: reply serial (2), terminal id (7), phone BCD (6), province (2), city (2)
    		// and plate colour (1), at offsets 0, 2, 9, 15, 17 and 19.
    		retSerial = Utils.ByteToWord(buf, iStart+0);
    		if( iLen - 2 < 7 )
    		{
    			return false;
    		}
    		// The terminal id is 7 bytes decoded as GB2312 with trailing zero bytes trimmed.
    		ternimalId = Utils.ToGB2312StringTrimEnd0(buf, iStart+2,7);
    		if( iLen - 9 < 6 )
    		{
    			return false;
    		}
    		for(int i=0;i<6;++i)
    		{
    			// Phone bytes are copied raw in BCD form. getPhoneNum turns them back into digits.
    			phoneNum[i] = buf[i+9+iStart];
    		}
    		if( iLen - 15 < 2 )
    		{
    			return false;
    		}
    		provinceId = Utils.ByteToWord(buf, iStart+15);
    		if( iLen - 17 < 2 )
    		{
    			return false;
    		}
    		cityId = Utils.ByteToWord(buf, iStart+17);
    		if( iLen - 19 < 1 )
    		{
    			return false;
    		}
    		plateColor = Utils.GetIntFromByte(buf[iStart+19]);
    		
    		//以下含变长字段，iPos为当前偏移
    		int iPos = 20;
    		// From here on, fields have variable offsets tracked in iPos. The smallest valid body,
    		// with every string empty, is 20 + 3 + 4 + 4 + 2 + 4 + 17 + 1 + 2 + 1 = 58 bytes.
    		if( iLen - iPos < 1 )
    		{
    			return false;
    		}
    		// Each string is prefixed by a one-byte length (0 to 255), and the check ensures that
    		// many bytes remain.
    		int iCurLen = Utils.GetIntFromByte(buf[iStart+iPos]);
    		iPos += 1;
    		if( iLen - iPos < iCurLen )
    		{
    			return false;
    		}
    		plate = Utils.ToGB2312StringTrimEnd0(buf, iStart+iPos, iCurLen);
    		iPos += iCurLen;
    		
    		if( iLen - iPos < 1 )
    		{
    			return false;
    		}
    		iCurLen = Utils.GetIntFromByte(buf[iStart+iPos]);
    		iPos += 1;
    		if( iLen - iPos < iCurLen )
    		{
    			return false;
    		}
    		mainServerAddress = Utils.ToGB2312StringTrimEnd0(buf, iStart+iPos, iCurLen);
    		iPos += iCurLen;

    		if( iLen - iPos < 1 )
    		{
    			return false;
    		}
    		iCurLen = Utils.GetIntFromByte(buf[iStart+iPos]);
    		iPos += 1;
    		if( iLen - iPos < iCurLen )
    		{
    			return false;
    		}
    		subServerAddress = Utils.ToGB2312StringTrimEnd0(buf, iStart+iPos, iCurLen);
    		iPos += iCurLen;
    		
    		if( iLen - iPos < 4 )
    		{
    			return false;
    		}
    		// Ports are read as four-byte values and narrowed to int.
    		mainServerPort = (int)Utils.ByteToDword(buf, iStart+iPos);
    		iPos += 4;

    		if( iLen - iPos < 4 )
    		{
    			return false;
    		}
    		subServerPort = (int)Utils.ByteToDword(buf, iStart+iPos);
    		iPos += 4;

    		if( iLen - iPos < 2 )
    		{
    			return false;
    		}
    		closePeripheralTime = Utils.ByteToWord(buf, iStart+iPos);
    		iPos += 2;

    		if( iLen - iPos < 4 )
    		{
    			return false;
    		}
    		closeDeviceTime = (int)Utils.ByteToDword(buf, iStart+iPos);
    		iPos += 4;

    		if( iLen - iPos < 17 )
    		{
    			return false;
    		}
    		// The VIN is a fixed 17-byte field, not length-prefixed.
    		vinCode = Utils.ToGB2312StringTrimEnd0(buf, iStart+iPos,17);
    		iPos += 17;

    		if( iLen - iPos < 1 )
    		{
    			return false;
    		}
    		iCurLen = Utils.GetIntFromByte(buf[iStart+iPos]);
    		iPos += 1;
    		if( iLen - iPos < iCurLen )
    		{
    			return false;
    		}
    		plateType = Utils.ToGB2312StringTrimEnd0(buf, iStart+iPos, iCurLen);
    		iPos += iCurLen;
    		
    		if( iLen - iPos < 2 )
    		{
    			return false;
    		}
    		speedPulseRatio = Utils.ByteToWord(buf, iStart+iPos);
    		iPos += 2;
    		
    		if( iLen - iPos < 1 )
    		{
    			return false;
    		}
    		// Battery voltage is the last byte. Any bytes after it are ignored.
    		batteryVoltage = Utils.GetIntFromByte(buf[iStart+iPos]);
    		return true;
    	}
    	
    	public byte[] getInfoBuffer()
    	{
    		int iCurLen=0;
    		// The size is a fixed-field total plus the GB2312 byte length of each of the four
    		// variable strings. Those same lengths are written as one-byte prefixes below.
    		byte [] buf=new byte[12+1+1+4+4+2+4+17+4+1+2+1
    		                     +Utils.GetGb2312StringLength(plate)
    		                     +Utils.GetGb2312StringLength(mainServerAddress)
    		                     +Utils.GetGb2312StringLength(subServerAddress)
    		                     +Utils.GetGb2312StringLength(plateType)];
    		int iPos=0;
    		// The outgoing layout starts at the phone number. It leaves out the reply serial and
    		// terminal id that setInfo reads first.
    		for(int i=0;i<6;++i)
    		{
    			buf[iPos++] = phoneNum[i];
    		}
    		iPos = Utils.SetWord(provinceId, buf, iPos);
    		iPos = Utils.SetWord(cityId, buf, iPos);
    		buf[iPos++] = (byte)plateColor;
    		iCurLen = Utils.GetGb2312StringLength(plate);
    		buf[iPos++] = (byte)iCurLen;
    		iPos = Utils.SetString(plate, buf, iPos);
    		iCurLen = Utils.GetGb2312StringLength(mainServerAddress);
    		buf[iPos++] = (byte)iCurLen;
    		iPos = Utils.SetString(mainServerAddress,buf,iPos);
    		iCurLen = Utils.GetGb2312StringLength(subServerAddress);
    		buf[iPos++] = (byte)iCurLen;
    		iPos = Utils.SetString(subServerAddress,buf,iPos);
    		
    		iPos = Utils.SetDword(mainServerPort, buf, iPos);
    		iPos = Utils.SetDword(subServerPort, buf, iPos);
    		iPos = Utils.SetWord(closePeripheralTime, buf, iPos);
    		iPos = Utils.SetDword(closeDeviceTime, buf, iPos);
    		// The VIN has no length prefix, so it must already be 17 characters, as setVinCode
    		// ensures, to keep later fields at their offsets.
    		iPos = Utils.SetString(vinCode, buf, iPos);

    		iCurLen = Utils.GetGb2312StringLength(plateType);
    		buf[iPos++] = (byte)iCurLen;
    		iPos = Utils.SetString(plateType,buf,iPos);
    		iPos = Utils.SetWord((int)speedPulseRatio, buf, iPos);
    		buf[iPos++] = (byte)batteryVoltage;
    		// Ports, the close-device time and the speed pulse ratio are written with the same
    		// widths setInfo reads: 4, 4, 4 and 2 bytes.
    		return buf;
    	}

    	public String getTernimalId()
    	{
    		return ternimalId;
    	}
    	public int getProvinceId()
    	{
    		return provinceId;
    	}
    	public int getCityId()
    	{
    		return cityId;
    	}
    	public int getPlateColor()
    	{
    		return plateColor;
    	}
    	
    	public String getPlate()
    	{
    		return plate;
    	}
    	
    	public String getMainServerAddress()
    	{
    		return mainServerAddress;
    	}
    	public String getSubServerAddress()
    	{
    		return subServerAddress;
    	}
    	public int getMainServerPort()
    	{
    		return mainServerPort;
    	}
    	public int getSubServerPort()
    	{
    		return subServerPort;
    	}
    	
    	public void setRetSerial(int retSerial) {
			this.retSerial = retSerial;
		}
    }
    
    /*
     * 驾驶员IC卡信息
     */
    public static class DriverCardInfo
    {
		//操作结果
		private boolean succeed;
    	//驾驶证号码
    	public byte []driverLicence = new byte[18+1];
    	//驾驶证有效期
    	public byte []driverLicenceValidity = new byte[4];
    	//从业资格证ID号
    	public byte []seniorityId = new byte[20+1];
    	//从业资格证有效期
    	public byte []seniorityValidity = new byte[5];
    	//驾驶员姓名(GB2312)
    	public byte []driverName = new byte[10+1];
    	//发证机关名称
    	public byte []issuingAuthorityName = new byte[40+1];
		
    	public boolean isSucceed() {
			return succeed;
		}


		public void setSucceed(boolean succeed) {
			this.succeed = succeed;
		}


		public String getDriverLicence()
    	{
    		// Decodes the whole 19-byte array. trim() removes the zero padding, since zero counts
    		// as whitespace for String.trim.
    		String str = new String(driverLicence,Charset.forName("US-ASCII"));
    		return str.trim();
    	}
    	
    	public void setDriverLicence(String str)
    	{
    		// Copies up to 19 bytes and zero-fills the rest. Only the first 18 reach the card
    		// block in getInfoBuffer.
    		byte [] buf = str.getBytes(Charset.forName("US-ASCII"));
    		for(int i=0;i<driverLicence.length;++i)
    		{
    			if( i < buf.length )
    			{
        			driverLicence[i] = buf[i];
    			}
    			else
    			{
    				driverLicence[i] = 0;
    			}
    		}
    	}
    	
    	public Date getDriverLicenceValidity()
    	{
    		Date date=new Date();
    		Calendar cal=Calendar.getInstance();
    		// The stored bytes are two-digit year, month and day. The year gets 2000 added, and
    		// the month is lowered by one for Calendar's zero-based months, so a month byte of 12
    		// becomes index 11.
    		cal.set(Utils.GetIntFromByte(driverLicenceValidity[0])+2000,
    				Utils.GetIntFromByte(driverLicenceValidity[1])-1,
    				Utils.GetIntFromByte(driverLicenceValidity[2])
    				);
    		// The three-argument set keeps the current time of day from getInstance.
    		date = cal.getTime();
    		return date;
    	}
    	
    	public void setDriverLicenceValidity(Date date)
    	{
    		Calendar cal=Calendar.getInstance();
    		cal.setTime(date);
    		// Stores only the last two digits of the year, so the getter can only return years
    		// from 2000 to 2255.
    		driverLicenceValidity[0] = (byte)(cal.get(Calendar.YEAR)%100);
    		driverLicenceValidity[1] = (byte)(cal.get(Calendar.MONTH)+1);
    		driverLicenceValidity[2] = (byte)cal.get(Calendar.DAY_OF_MONTH);
    	}
    	
    	public String getSeniorityId()
    	{
    		String str = new String(seniorityId,Charset.forName("US-ASCII"));
    		return str.trim();
    	}
    	
    	public void setSeniorityId(String str)
    	{
    		byte [] buf = str.getBytes(Charset.forName("US-ASCII"));
    		for(int i=0;i<seniorityId.length;++i)
    		{
    			if( i < buf.length )
    			{
        			seniorityId[i] = buf[i];
    			}
    			else
    			{
    				seniorityId[i] = 0;
    			}
    		}
    	}
    	
    	public Date getSeniorityValidity()
    	{
    		Date date=new Date();
    		Calendar cal=Calendar.getInstance();
    		// The year is rebuilt from a century byte and a year byte. Century 20 and year 31 give
    		// 2031.
    		cal.set(Utils.GetIntFromByte(seniorityValidity[0])*100+Utils.GetIntFromByte(seniorityValidity[1]),
    				Utils.GetIntFromByte(seniorityValidity[2])-1,
    				Utils.GetIntFromByte(seniorityValidity[3])
    				);
    		date = cal.getTime();
    		return date;
    	}
    	
    	public void setSeniorityValidity(Date date)
    	{
    		Calendar cal=Calendar.getInstance();
    		cal.setTime(date);
    		// Splits the year into century and two-digit year, the reverse of
    		// getSeniorityValidity.
    		seniorityValidity[0] = (byte)(cal.get(Calendar.YEAR)/100);
    		seniorityValidity[1] = (byte)(cal.get(Calendar.YEAR)%100);
    		seniorityValidity[2] = (byte)(cal.get(Calendar.MONTH)+1);
    		seniorityValidity[3] = (byte)(cal.get(Calendar.DAY_OF_MONTH));
    	}
    	
    	public String getDriverName()
    	{
    		// Decodes only the leading bytes counted by Utils.getStringLength as GB2312, so
    		// padding after the name is not decoded.
    		String str = new String(driverName,0, Utils.getStringLength(driverName),
    				Charset.forName("GB2312"));
    		return str.trim();
    	}
    	
    	public void setDriverName(String str)
    	{
    		// Names longer than the array in GB2312 bytes are cut at 11 bytes, and only 10 are
    		// written to the card. A cut can fall inside a two-byte character.
    		byte [] buf = str.getBytes(Charset.forName("GB2312"));
    		for(int i=0;i<driverName.length;++i)
    		{
    			if( i < buf.length )
    			{
        			driverName[i] = buf[i];
    			}
    			else
    			{
    				driverName[i] = 0;
    			}
    		}
    	}

    	public String getIssuingAuthorityName()
    	{
    		String str = new String(issuingAuthorityName,0, Utils.getStringLength(issuingAuthorityName),
    				Charset.forName("GB2312"));
    		return str.trim();
    	}
    	
    	public void setIssuingAuthorityName(String str)
    	{
    		byte [] buf = str.getBytes(Charset.forName("GB2312"));
    		for(int i=0;i<issuingAuthorityName.length;++i)
    		{
    			if( i < buf.length )
    			{
        			issuingAuthorityName[i] = buf[i];
    			}
    			else
    			{
    				issuingAuthorityName[i] = 0;
    			}
    		}
    	}

    	/*
    	 * 从数据包中读取数据
    	 */
    	public boolean setInfo(byte []buf,int iStart,int iLen)
    	{
    		int iPos = 0;
    		// The block must lie inside buf and be at least 128 bytes long.
    		if( buf == null || iStart < 0 || iLen <= 0 ||  iStart+iLen > buf.length )
    		{
    			return false;
    		}
    		if( iLen < 128 )
    		{
    			return false;
    		}
            // XOR over all 128 bytes must be 0 because byte 127 holds the XOR of bytes 0 to 126,
            // as getInfoBuffer writes it.
            if(Utils.getXor(buf, iStart, 128)!=0)//校验错误
            {
            	return false;
            }
    		// Card layout: licence at 32 (18 bytes), licence validity at 50 (3 BCD), qualification
    		// id at 53 (20), its validity at 73 (4 BCD), name at 77 (10), authority at 87 (40).
    		// Bytes 0 to 31 are not read.
    		for(int i=0;i<18;++i)
    		{
    			driverLicence[i] = buf[i+iStart+32];
    		}
    		// Validity bytes arrive in BCD and are converted to plain values, for example 0x25 to
    		// 25. iPos is always 0 here.
    		driverLicenceValidity[0] = Utils.BCDToByte(buf[iStart+50+iPos+0]);
    		driverLicenceValidity[1] = Utils.BCDToByte(buf[iStart+50+iPos+1]);
    		driverLicenceValidity[2] = Utils.BCDToByte(buf[iStart+50+iPos+2]);
    		
    		for(int i=0;i<20;++i)
    		{
    			seniorityId[i] = buf[i+iStart+53];
    		}
    		
    		seniorityValidity[0] = Utils.BCDToByte(buf[iStart+73+iPos+0]);
    		seniorityValidity[1] = Utils.BCDToByte(buf[iStart+73+iPos+1]);
    		seniorityValidity[2] = Utils.BCDToByte(buf[iStart+73+iPos+2]);
    		seniorityValidity[3] = Utils.BCDToByte(buf[iStart+73+iPos+3]);
    		
    		// The trailing extra byte of each array is never written by setInfo and stays 0 after
    		// construction.
    		for(int i=0;i<10;++i)
    		{
    			driverName[i] = buf[i+iStart+77];
    		}
    		
    		for(int i=0;i<40;++i)
    		{
    			issuingAuthorityName[i] = buf[i+iStart+87];
    		}
    		
    		return true;
    	}
    	
    	public byte[] getInfoBuffer()
    	{
    		// Builds the same 128-byte layout that setInfo reads, with the validity values
    		// converted back to BCD.
    		byte [] buf=new byte[128];
    		// Bytes 0 to 31 are filled with 0xFF on write.
    		for(int i=0;i<32;++i)
    		{
    			buf[i] = (byte)0xff;
    		}
    		for(int i=0;i<18;++i)
    		{
    			buf[32+i] = driverLicence[i];
    		}
    		for(int i=0;i<3;++i)
    		{
    			buf[50+i] = Utils.byteToBCD(driverLicenceValidity[i]);
    		}
    		
    		for(int i=0;i<20;++i)
    		{
    			buf[53+i] = seniorityId[i];
    		}
    		for(int i=0;i<4;++i)
    		{
    			buf[73+i] = Utils.byteToBCD(seniorityValidity[i]);
    		}
    		
    		for(int i=0;i<10;++i)
    		{
    			buf[77+i] = driverName[i];
    		}

    		for(int i=0;i<40;++i)
    		{
    			buf[87+i] = issuingAuthorityName[i];
    		}
    		// The check byte makes the XOR of the whole block 0, which setInfo verifies.
    		buf[127] = Utils.getXor(buf,0,127);
    		return buf;
    	}
    }
	
	//接收线程
	public class RecvThread extends Thread 
	{	
		public void run()
		{
			try
			{
	            // The loop runs until stopConnect clears the flag. Each pass reconnects if needed,
	            // reads once, dispatches complete frames and drains the send queue.
	            while(m_bThreadRun)//主循环
	            {
	            	try
	            	{
	    				// Reconnects whenever the flag is false, including after a read returns -1
	    				// or a write fails. Connect errors are swallowed and retried on a later
	    				// pass.
	    				if( !m_bConnect )
	    				{
	    					m_tcpSock = new Socket();
	    					InetSocketAddress socAddress = new InetSocketAddress(m_strIP, m_iPort);
	    					// connect blocks for up to 3 seconds. stopConnect closing the socket
	    					// ends the wait early.
	    					m_tcpSock.connect(socAddress,3000);//连接超时时间3秒
	    					// The 20 ms read timeout turns the blocking read into a poll. The
	    					// timeout raises an IOException, caught below, so queued commands
	    					// still go out about every 20 ms when nothing arrives.
	    					m_tcpSock.setSoTimeout(20);//接收超时时间20ms
	    					m_tcpOut = m_tcpSock.getOutputStream();
	    					m_tcpIn  = m_tcpSock.getInputStream ();
	    					m_tcpIn  = m_tcpSock. getInputStream();
	    					// Leftover bytes from an earlier connection are discarded so frames
	    					// never mix across sockets.
	    					m_iRecvHave = 0;
	    					m_bConnect = true;
	    					if( mStatusChange != null )
	    					{
	    						mStatusChange.OnConnectStatusChange("连接已连接");
	    					}
	    				}
	            	}
	            	catch( Exception e)
	            	{
	            	}
					
					//连接前的连接断开中，等待。以防止频繁尝试连接
					if ((m_tcpSock == null) || (m_tcpOut == null) || (m_tcpIn == null))
					{//已经断开
						// Waits 500 ms while the socket or either stream field is null, as happens
						// before the first successful connect. An interrupt from stopConnect ends
						// this sleep with an exception that ends run().
						Thread.sleep(500);
						if( !m_bThreadRun )
						{
							return;
						}
						continue;
					}
					
					if(!m_bThreadRun)//线程结束标记
					{
						return;
					}
					try
					{
						// New bytes are appended after the m_iRecvHave bytes kept from earlier
						// reads.
						int iRecvLen = m_tcpIn.read(m_byCSRecvbuf, m_iRecvHave, m_byCSRecvbuf.length - m_iRecvHave);
						// -1 means the peer closed the stream. The next pass reconnects.
						if( iRecvLen == -1 )//连接已断开
						{
							m_bConnect = false;						
							try { m_tcpSock.close(); } catch (IOException ce) { }
						}
						else
						{
							if(!m_bThreadRun)//线程结束标记
							{
								return;
							}
							// From here iRecvLen is the total number of valid bytes in the buffer,
							// old and new.
							iRecvLen += m_iRecvHave;
							MsgPos pos = new MsgPos();
							int iRet=0;
            	            // Each successful FindMessage advances pos, so frames are handled in
            	            // arrival order. The loop stops at the first incomplete or missing
            	            // frame.
            	            while( FindMessage(m_byCSRecvbuf,iRecvLen,pos) )
            	            {
            	                // A frame that fails unescaping is skipped, and the scan continues
            	                // after it.
            	                iRet = ChangeToMsg(m_byCSRecvbuf,iRecvLen,m_byCSRecvTemp,pos);
            	                if( iRet < 0 )
            	                {//不是有效数据包，解析过滤掉7e
            	                }
            	                else
            	                {//获得有效数据包，进行处理
            	                	DealMessage(m_byCSRecvTemp,iRet);
            	                }
            	            }
							//保留未完整的数据，与下次接收的数据拼接
							int iUsed = pos.iBeginPos+pos.iLen;
							// Bytes after the last frame found are kept. If no frame was found,
							// pos is still (0,0) and the whole buffer is kept.
							m_iRecvHave = iRecvLen - iUsed;
							// Shifts the unconsumed bytes to the front so the next read appends
							// after them.
							System.arraycopy(m_byCSRecvbuf, iUsed, m_byCSRecvbuf, 0, m_iRecvHave);
							// When the 42000-byte buffer fills up with no complete frame, the data
							// is dropped rather than left to block all further reads.
							if( m_iRecvHave >= m_byCSRecvbuf.length )
							{
								m_iRecvHave = 0;
							}
							Date date= new Date();
						}
	            	}
					catch (IOException e)
	    			{
	    			}
	            	
					//发送数据队列里面的数据
					synchronized( mSendList )
					{
	            		// Sends every queued packet under the lock, so callers enqueuing at the
	            		// same time wait until the drain ends.
	            		int iLen=0;
						byte[] p=null;
	            		for(int i=0;i<mSendList.size();++i)
	            		{
	            			p = mSendList.get(i);
	            			if( p == null )
	            				continue;
	            			// While disconnected, packets are skipped, and the clear below then
	            			// discards them. Commands queued before a connection is up are not
	            			// sent later.
	            			if( !m_bConnect )
	            				continue;
	            			iLen = p.length;
	            			try
	            			{
	            				if (m_tcpOut != null) 
	            				{
	            					m_tcpOut.write(p, 0, iLen);
	            				}
	            				Log.i(TAG,"SendCommand "+Utils.ToHexString(p, 0, iLen));
	            			} 
	            			catch (IOException e)
	            			{
	            				e.printStackTrace();
	            				// A write failure marks the connection down. The rest of this
	            				// batch is then skipped, and the next pass reconnects.
	            				m_bConnect  = false;
	            				continue;
	            			}
	            		}
	            		// The queue is emptied after each pass whether or not its packets were
	            		// written.
	            		mSendList.clear();
					}
	            }
			}
            catch (Exception e)
            {
            	// Any exception outside the inner handlers, such as the interrupt during the
            	// reconnect sleep, ends the thread here. m_bThreadRun is not cleared at this
            	// point.
            	e.printStackTrace();
            }
		}
	}
}
