/*
 * Talks to a probe over two TCP links: a status link that carries outgoing control frames and
 * incoming status and RFID frames, and a data link whose stream is cut into 1400-byte frames and
 * handed to theProbe. initConnection starts each missing link on its own thread, and that thread
 * blocks until its channel closes and then calls closeChannel, which drops both links and both
 * timers. Once the status link connects, a 100 ms timer sends a control frame on every tick, plus
 * gain-curve and misc-parameter frames when they are flagged; once the data link connects, a
 * second 100 ms timer sends a 4-byte reply on it. Status replies update statLive, statZoom and
 * statGain, and graphView is told of connects, live changes and RFID reads. The fields are shared
 * between caller threads, the two timer threads and the Netty event-loop threads, and graphView
 * must be set before any link connects or closes, because setConnected calls it without a null
 * check.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ReplayingDecoder;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class USProbeCore01 extends USProbeCore{
    /**
     * The address can be overridden with the probe.host JVM system property; otherwise the default
     * is used.
     */
    static final String HOST = System.getProperty("probe.host", "192.168.1.1");
    static final int PORT_CONTROL   = 5001;
    static final int PORT_DATA      = 5002;
    static final int PORT_STATUS    = 5003;

    /**
     * Set by the connect threads once their link is up and cleared together by closeChannel;
     * isConnected needs both.
     */
    boolean dataSocketConnected = false;
    boolean statSocketConnected = false;

    /**
     * Values last decoded from a status frame, as opposed to the ctrl fields below that
     * sendControl writes out.
     */
    public int statGain = 0;
    public int statZoom = 0;
    boolean statLive = false;

    /**
     * Gain on the device's 7-bit scale (0..127), not the 30..105 scale of setGain and getGain. For
     * example, the initial 0x5a (90) reads back through getGain as 90/127*75+30.5 = 83.65, so 83.
     */
    int ctrlGain = 0x5a;
    int ctrlZoom = 0;
    boolean ctrlLive = false;
    boolean ctrlRFIDEnable = false;

    /**
     * Number of control ticks left during which ctrlLive keeps the requested state instead of
     * following statLive; toggleLive sets it to 12, about 1.2 s at 100 ms per tick.
     */
    int ctrlLiveIndex;

    Timer statusTimer;
    Timer dataTimer;
    EventLoopGroup workerGroupStatus;
    EventLoopGroup workerGroupData;
    boolean isConnected = false;
    public OnProbeChanged graphView;
    ChannelFuture futureStatus;
    ChannelFuture futureData;
    /**
     * Aliases the status future: control, gain, misc and Wi-Fi channel frames all go out on the
     * status link.
     */
    ChannelFuture sendChannel;
    String ssid;
    int wifiChannel;

    WifiInfo wifiInfo;
    WifiManager wifiManager;

    boolean isResuming;
    Context context;

    public int probeType;
    public USProbe theProbe;

    /**
     * resumeProbe does nothing here, so no link opens until initConnection is called.
     */
    public USProbeCore01(Context context){
        super(context);
        this.context = context;
        resumeProbe();
    }

    @Override
    public boolean isConnected() {
        return statSocketConnected && dataSocketConnected;
    }

    @Override
    void setConnected() {
        if(statSocketConnected && dataSocketConnected) {
            graphView.onProbeConnect(true);
        }else {
            graphView.onProbeConnect(false);
        }
    }

    @Override
    void initConnection(){
        if(!statSocketConnected || !dataSocketConnected) {
            if(graphView != null)
                graphView.onProbeFind(ssid);

            if(!statSocketConnected){
                new Thread(){
                    public void run() {
                        initNettyStatus();
                    }
                }.start();
            }

            if(!dataSocketConnected){
                new Thread(){
                    public void run(){
                        initNettyData();
                    }
                }.start();
            }
        }
    }

    @Override
    void initNettyData(){
        // A new event loop group is made on each attempt and shut down in finally, so repeated
        // reconnects do not pile up loop threads.
        workerGroupData = new NioEventLoopGroup();
        try{
            Bootstrap bootstrapData = new Bootstrap();
            bootstrapData.group(workerGroupData);
            bootstrapData.channel(NioSocketChannel.class);
            bootstrapData.option(ChannelOption.SO_KEEPALIVE,true);
            bootstrapData.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    // WriteTimeoutHandler counts in seconds. Any exception that reaches this
                    // handler is passed on and then both links are closed through closeChannel.
                    ch.pipeline().addLast("writeTimeOut", new WriteTimeoutHandler(1000){
                        @Override
                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                            super.exceptionCaught(ctx, cause);
                            closeChannel();
                        }
                    });
                    // DataDecoder first cuts the stream into 1400-byte frames, and
                    // DataNettyHandler then receives one frame per read.
                    ch.pipeline().addLast(new DataDecoder(),new DataNettyHandler());

                }
            });
            // sync() rethrows a failed connect, which lands in the empty catch. The flag stays
            // false and finally releases the group, so a later initConnection tries again.
            futureData = bootstrapData.connect(HOST,PORT_DATA).sync();
            dataSocketConnected = futureData.isSuccess();
            if(dataSocketConnected){
                setConnected();
                dataResponseTimer();
            }
            // Blocks this thread until the channel closes. The event loop group is then released
            // in finally. A link that the probe or an error closed takes the other one down, so
            // the next tick connects again.
            futureData.channel().closeFuture().sync();
            if (dataSocketConnected) closeChannel();
        }catch (Exception e){

        }finally {
            workerGroupData.shutdownGracefully();
        }
    }

    @Override
    void initNettyStatus(){
        workerGroupStatus = new NioEventLoopGroup();
        try {

            Bootstrap bootstrapStatus = new Bootstrap();
            bootstrapStatus.group(workerGroupStatus);
            bootstrapStatus.channel(NioSocketChannel.class);
            bootstrapStatus.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrapStatus.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    ch.pipeline().addLast("writeTimeOut",new WriteTimeoutHandler(1000));
                    // Unlike the plain write timeout above, a read gap of 1000 s closes the
                    // channel (the handler after this one), and closeChannel then drops the data
                    // socket too.
                    ch.pipeline().addLast("readTimeOut", new ReadTimeoutHandler(1000){
                        @Override
                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                            super.exceptionCaught(ctx, cause);
                            closeChannel();
                        }
                    });
                    // The status link has no frame decoder, so StatusNettyHandler sees raw reads
                    // that may hold several frames or only part of one.
                    ch.pipeline().addLast(new StatusNettyHandler());
                }
            });
            futureStatus = bootstrapStatus.connect(HOST, PORT_STATUS).sync();
            statSocketConnected = futureStatus.isSuccess();
            if (statSocketConnected){
                setConnected();
                // The control timer writes to sendChannel, so it must be set before letGetStarted
                // starts that timer.
                sendChannel = futureStatus;
                letGetStarted();
            }
            // Blocks this thread until the status channel closes, in the same way as the data
            // link.
            futureStatus.channel().closeFuture().sync();
            if (statSocketConnected) closeChannel();
        }catch(Exception e){

        }finally{
            workerGroupStatus.shutdownGracefully();
        }

    }

    /**
     * readBytes(1400) inside a ReplayingDecoder replays the decode call until 1400 bytes are
     * buffered. Each output is exactly 1400 bytes, and surplus bytes stay for the next frame.
     */
    class DataDecoder extends ReplayingDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            out.add(in.readBytes(1400));
        }
    }

    class DataNettyHandler extends ChannelHandlerAdapter{
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // readBytes(1400) in the decoder gave a new buffer, so it is copied to an array and
            // released here; packData gets only the array.
            ByteBuf byteBuf =(ByteBuf) msg;
            byte[] infos = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(infos);
            byteBuf.release();
            theProbe.packData(infos);
        }
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            cause.printStackTrace();
            ctx.close();
        }
    }

    @Override
    void responseData(ChannelFuture channel){
        byte[] ctrlBlock = new byte[]{0,0,0,0};
        if( channel != null) {
            ByteBuf byteBuf = channel.channel().alloc().buffer(4);
            byteBuf.writeBytes(ctrlBlock);
            try {
                channel.channel().writeAndFlush(byteBuf);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends only while updateMiscsParam is true, and clears it first, so one request gives one
     * frame. The 16 bytes are a two-byte header, twelve parameter bytes, a zero and a checksum.
     */
    void sendMiscsParam(ChannelFuture channel){
        if(channel == null)
            return;
        if(!updateMiscsParam)
            return;

        Log.d("xxx","sendMiscsParam");

        updateMiscsParam = false;
        int msgLen = 16;

        // Only the low 8 bits of nDynamicRange fit in its byte.
        byte[] ctrlBlock = new byte[]{0x5f,(byte)0xf5,theMiscsParam.ucVersion,theMiscsParam.ucReserved,
                theMiscsParam.ucFrequency, theMiscsParam.ucMapping, (byte)(theMiscsParam.nDynamicRange & 0xff),theMiscsParam.ucFrameMean, theMiscsParam.ucCompound,
                theMiscsParam.ucAcousticalPower, theMiscsParam.ucHarmonic, theMiscsParam.ucFocusPos, theMiscsParam.ucFocusCnt,
                theMiscsParam.ucReserved ,0,0 };
        // The last byte is still 0 here, so the sum covers the other 15 bytes. Negating its low
        // byte makes all 16 bytes add up to 0 modulo 256: for a sum of 0x1A3 the low byte is 0xA3,
        // the checksum is 0x5D, and 0xA3+0x5D = 0x100.
        int sum = 0;
        for(int k = 0; k<=(msgLen - 1); k++) {
            sum += (ctrlBlock[k] & 0xff);
        }
        sum = sum & 0xff;
        ctrlBlock[15] = (byte) ((0 - sum) & 0xff);

        ByteBuf byteBuf = channel.channel().alloc().buffer(16);
        byteBuf.writeBytes(ctrlBlock);
        try {
            channel.channel().writeAndFlush(byteBuf);
        } catch (Exception e){

        }
    }

    /**
     * Sent only when updateVGain is set, and cleared first. The frame holds a header, version,
     * revision, the low bytes of eight gain values, padding and the same kind of checksum as
     * sendMiscsParam.
     */
    void sendVGain(ChannelFuture channel){
        if(channel == null)
            return;

        if(!updateVGain)
            return;

        updateVGain = false;
        int msgLen = 16;
        byte[] ctrlBlock = new byte[16];
        ctrlBlock[0] = 0x5e; ctrlBlock[1] = (byte)0xe5; ctrlBlock[2] = theVGain.ucVersion; ctrlBlock[3] = theVGain.ucRevision;
        for(int k = 0; k<8; k++){
            ctrlBlock[4+k] = (byte)(theVGain.nVGain[k] & 0xff);
        }
        // Bytes 12..15 are zeroed; byte 15 must be 0 before summing because it becomes the
        // checksum slot.
        ctrlBlock[12] = 0;
        ctrlBlock[13] = 0;
        ctrlBlock[14] = 0;
        ctrlBlock[15] = 0;

        int sum = 0;
        for(int k = 0; k<=(msgLen - 1); k++) {
            sum += (ctrlBlock[k] & 0xff);
        }
        sum = sum &0xff;
        ctrlBlock[15] = (byte) ((0 - sum) & 0xff);

        ByteBuf byteBuf = channel.channel().alloc().buffer(16);
        byteBuf.writeBytes(ctrlBlock);
        try {
            channel.channel().writeAndFlush(byteBuf);
        } catch (Exception e) {

        }

    }

    @Override
    void sendControl(ChannelFuture channel){
        int lowerIDRead = 0;
        if(channel == null)
            return;
        if(ctrlRFIDEnable){
            if(lowerIDRead > 0){
                lowerIDRead++;
                if(lowerIDRead > 10)
                    lowerIDRead = 0;
                return;
            }
            lowerIDRead++;
        }
        byte[] ctrlBlock = new byte[]{ 0x5a,(byte)0xa5,0,0 };

        // While a toggle is pending, ctrlLive keeps the requested state and 0x20 stays clear. Once
        // the count reaches 0, ctrlLive follows the probe's reported statLive again and 0x20 is
        // set. For example, after toggleLive sets 12, twelve ticks send the request and the
        // thirteenth resyncs.
        if(ctrlLiveIndex > 0){
            ctrlLiveIndex --;
        }else {
            ctrlLive = statLive;
            ctrlBlock[2] |= (byte) (0x20);
        }

        if(ctrlLive)
            ctrlBlock[2] |= (byte)(0x80);
        if(ctrlRFIDEnable)
            ctrlBlock[2] |= (byte)(0x40);

        // Zoom is masked to 2 bits (0..3) and gain to 7 bits (0..127), the same fields the status
        // decoder reads back.
        ctrlBlock[2] |= (byte)(ctrlZoom & 0x3);
        ctrlBlock[3] |= (byte)(ctrlGain & 0x7f);

        if( channel != null) {
            ByteBuf byteBuf = channel.channel().alloc().buffer(4);
            byteBuf.writeBytes(ctrlBlock);
            try {
                channel.channel().writeAndFlush(byteBuf);
            } catch (Exception e) {

            }
        }
    }

    @Override
    void setWifiChannel(int channel){
        if(channel <= 0 || channel >13)
            return;
        if(sendChannel == null)
            return;
        byte[] ctrlBlock = new byte[]{ 0x5c,(byte)0xc5,(byte)channel,(byte)channel};
        ByteBuf byteBuf = sendChannel.channel().alloc().buffer(4);
        byteBuf.writeBytes(ctrlBlock);
        try {
            sendChannel.channel().writeAndFlush(byteBuf);
        } catch (Exception e) {

        }
    }

    @Override
    public void setGain(int gain){
        if(gain >= 30 && gain <= 105) {
            ctrlGain = (int)(((float) (gain - 30)) / 75.0 * 127.0+0.5);
        }
    }

    @Override
    public int  getGain(){
         int gain = (int)(((float)ctrlGain)/127.0 * 75.0+30.0+0.5 );
        return gain;
    }

    @Override
    public void setZoom(int zoom){
        if(zoom >= 0 && zoom <= 3){
            ctrlZoom = zoom;
        }
    }

    @Override
    public int getZoom(){
        return ctrlZoom;
    }

    @Override
    public void toggleLive(){
        if(statSocketConnected && ctrlLiveIndex <= 0) {
            ctrlLive = !statLive;
            ctrlLiveIndex = 12;
        }
    }

    void dataResponseTimer(){
        // A new Timer is made for each connect, because closeChannel cancels the old one and a
        // cancelled Timer cannot be reused.
        dataTimer = new Timer();
        dataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                responseData( futureData );
            }
        },100,100);
    }

    void letGetStarted(){
        statusTimer = new Timer();
        statusTimer.schedule(new TimerTask() {
            int nIndex = 0;
            @Override
            public void run() {
                // nIndex cycles 1..99 then 0. Gain curves go on every 10th tick (once a second)
                // and misc parameters on every even tick (every 200 ms), each only if its update
                // flag is set.
                nIndex = (nIndex+1)%100;
                sendControl( sendChannel );
                if( (nIndex%10) == 0 )
                    sendVGain( sendChannel );
                if( (nIndex%2) == 0 )
                    sendMiscsParam( sendChannel);

            }
        },100,100);
    }

    class StatusNettyHandler extends ChannelHandlerAdapter{

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // The buffer is copied and released at once; all parsing below works on the array.
            ByteBuf buf = (ByteBuf) msg;
            byte[] statusBytes = new byte[buf.readableBytes()];
            buf.readBytes(statusBytes);
            buf.release();

            boolean bFind = false;
            byte[] decodeStatus = new byte[statusBytes.length];

            boolean prevStatLive = statLive;
            // The scan starts at nLen-12 so that a full 12-byte RFID frame fits after the header,
            // and going backwards finds the latest one in the read.
            if(ctrlRFIDEnable && statusBytes.length >= 12){
                Log.d("RFIDMODE",""+ctrlRFIDEnable);
                int nLen = statusBytes.length;
                int i = nLen - 12;
                for(; i >= 0; i -- ){
                    if( statusBytes[i] == 0x5c &&  statusBytes[i+1] == (byte)0xc5){
                        bFind = true;
                        break;
                    }
                }
                if( bFind ){
                    // The copy shifts the frame to index 0, so bytes 3..11 below are offsets from
                    // the RFID header.
                    byte[] temp = new byte[nLen];
                    System.arraycopy(statusBytes,i,temp,0,statusBytes.length-i);
                    statusBytes = temp;
                    //先 低位，后高位; 例如： 30 00 ==》 0x1e ，对应数字为30
                    long unCID = (0xffL & statusBytes[5]) * 256 + (0xffL &statusBytes[3]);//在buf 前面添加0补足3位，然后截取后3位
                    // Three digits are kept: 30 becomes "00030" and then "030", and a CID of 1234
                    // would keep "234".
                    String strCID = "000"+ unCID;
                    int nCIDLen = strCID.length();
                    strCID = strCID.substring(nCIDLen-3);

                    // Built big-endian from bytes 11, 10, 9, 7 and 6 (byte 8 is not used), and
                    // then padded or cut to its last 12 digits.
                    long ullNID = 0;
                    ullNID = (0xffL &statusBytes[11]);
                    ullNID <<= 8;    //多个byte对位操作
                    ullNID = (ullNID|(0xffL &statusBytes[10]));
                    ullNID <<= 8;
                    ullNID = (ullNID|(0xffL &statusBytes[9]));
                    ullNID <<= 8;
                    ullNID = (ullNID|(0xffL &statusBytes[7]));
                    ullNID <<= 8;
                    ullNID = (ullNID|(0xffL &statusBytes[6]));
                    String strNID ="000000000000"+ullNID ;
                    strNID = strNID.substring(strNID.length()-12);
                    String strRFID = strCID+"-"+strNID;
                    graphView.onRFIDReceived(strRFID);
                }
            }

            // Needs at least 64 bytes, and scans back from nLen-4 for the last 0x5a 0xa5 header.
            // After an RFID match, this runs on the shifted copy that starts at the RFID header.
            if(statusBytes.length >= 64){
                bFind = false;
                int nLen = statusBytes.length;
                int i = nLen - 4;
                for(; i >= 0; i -- ){
                    if( statusBytes[i] == 0x5a &&  statusBytes[i+1] == (byte)0xa5){
                        bFind = true;
                        System.arraycopy(statusBytes,i,decodeStatus,0,nLen-i);
                        break;
                    }
                }
                if( bFind ){
                    // Bits are decoded as in the control frame: 0x80 live, low two bits zoom, and
                    // byte 3 gain.
                    if( (decodeStatus[2]&0x80)!=0 ){
                        statLive = true;
                    }else{
                        statLive = false;
                    }
                    statZoom = decodeStatus[2] & 0x3;
                    statGain = decodeStatus[3] & 0x7f;
                }
            }
            // graphView hears about live only when it changes within one read.
            if(statLive != prevStatLive){
                graphView.onUSLive(statLive);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            // Closing ends the closeFuture wait in initNettyStatus, which then closes both links.
            cause.printStackTrace();
            ctx.close();
        }

    }

    @Override
    public void closeChannel(){
        dataSocketConnected = false;
        statSocketConnected = false;
        setConnected();

        if(dataTimer != null){
            dataTimer.cancel();
        }

        if(statusTimer != null){
            statusTimer.cancel();
        }

        if(futureData != null && futureData.isSuccess()){
            futureData.channel().disconnect();
            try{
                // The futures are set to null only if closing completes without an exception.
                futureData.channel().close().sync();
                futureData.sync();
                futureData= null;
            }catch (Exception e){

            }
        }

        if(futureStatus != null && futureStatus.isSuccess()){
            futureStatus.channel().disconnect();
            try{
                futureStatus.channel().close().sync();
                futureStatus.sync();
                futureStatus= null;
            }catch (Exception e){

            }
        }
        // A probe that was live is reported frozen, since its answering status is cut off with
        // the link.
        if (statLive) graphView.onUSLive(false);
        statLive = false;
        ctrlLive = false;
    }

    @Override
    public void suspendProbe(){
        // A live request still waiting for the 100 ms timer goes out before the link closes.
        if (ctrlLiveIndex > 0) sendControl(sendChannel);
        closeChannel();
    }

    @Override
    void resumeProbe(){

    }

    @Override
    public void setGraphView(OnProbeChanged graphView){
        this.graphView = graphView;
    }

    @Override
    public void setTheProbe(USProbe probe){
        theProbe = probe;
    }

    @Override
    public void setProbeType(int type){
        probeType = type;
    }

    @Override
    public void enableRFIDReader(boolean enable){
        ctrlRFIDEnable = enable;
    }
}
