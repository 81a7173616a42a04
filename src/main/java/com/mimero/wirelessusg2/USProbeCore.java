/*
 * Keeps three TCP links to the ultrasound probe: control, data and status. Each link is opened on
 * its own thread with its own Netty event loop group, and each sets a flag once connected.
 * setConnected reports to graphView when all three flags are set. Requested live, zoom and gain
 * values are packed into 4-byte blocks on the control link. They are sent only while they differ
 * from the values parsed from the status link. The data link is cut into 1400-byte frames and
 * handed to theProbe. Any link that ends calls closeChannel, which clears every flag and closes
 * all three links.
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

public class USProbeCore {

    /**
     * setConnected, the status handler and closeChannel call this without a null check, so it must
     * be set before any link connects; only initConnection checks it for null.
     */
    public OnProbeChanged  graphView;
    Context context;
    public int probeType;
    public boolean updateMiscsParam;
    public USProbe.MISCS_PARAM theMiscsParam;
    public USProbe.VGAIN theVGain;
    boolean updateVGain;

    public USProbe theProbe;


    WifiManager wifiManager;
    WifiInfo wifiInfo;
    int wifiChannel;
    String ssid;

    /**
     * Read once from the system property probe.host, with a built-in default when the property is
     * absent.
     */
    static final String HOST = System.getProperty("probe.host", "192.168.1.1");
    static final int PORT_CONTROL = 5001;
    static final int PORT_DATA = 5002;
    static final int PORT_STATUS = 5003;
    /**
     * Each flag turns true only after its own connect succeeds. closeChannel clears all three
     * together.
     */
    boolean  controlSocketConnected = false;
    boolean  dataSocketConnected = false;
    boolean  statSocketConnected = false;

    ChannelFuture futureControl;
    ChannelFuture futureData;
    ChannelFuture futureStatus;

    EventLoopGroup workerGroupControl ;
    EventLoopGroup workerGroupData;
    EventLoopGroup workerGroupStatus;

    public USProbeCore(Context context) {
        super();

        this.context = context;

        resumeProbe();

        theMiscsParam = new USProbe.MISCS_PARAM();
        theVGain = new USProbe.VGAIN();


    }

    public boolean isConnected() {
        return controlSocketConnected && statSocketConnected && dataSocketConnected;
    }

    /**
        Connect
     */
    void setConnected() {
        // Each link calls this when it connects, so links that finish early report false. The last
        // of the three to connect reports true.
        if (controlSocketConnected && statSocketConnected && dataSocketConnected)
            graphView.onProbeConnect(true);
        else
            graphView.onProbeConnect(false);
    }

    /**
     * Starts one thread only for each link whose flag is still false, so calling this again after
     * a partial failure retries just the missing links.
     */
    void initConnection() {
        if (controlSocketConnected && statSocketConnected && dataSocketConnected)
            return;

        if (graphView!= null) graphView.onProbeFind(ssid);

        if (!controlSocketConnected)
            new Thread(){ public void run() {initNettyControl();}}.start();
        if (!statSocketConnected)
            new Thread() {public void run() {  initNettyStatus();}}.start();
        if (!dataSocketConnected)
            new Thread() {public void run() { initNettyData();}}.start();

    }

    /**
    *** Control socket
     */
    void initNettyControl() {
        // A new event loop group is made for each attempt. The finally block shuts it down whether
        // the connect failed or the channel later closed.
        workerGroupControl = new NioEventLoopGroup();
        try {
            Bootstrap bootstrapControl = new Bootstrap();
            bootstrapControl.group(workerGroupControl);
            bootstrapControl.channel(NioSocketChannel.class);
            bootstrapControl.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrapControl.handler(new ChannelInitializer<SocketChannel>() {
                protected void initChannel(SocketChannel ch) throws Exception {
                    // Read timeout of 1000 seconds. Exceptions that reach this first handler close
                    // all three links through closeChannel, not only this one.
                    ch.pipeline().addLast("readTimeOut", new ReadTimeoutHandler(1000) {
                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                            super.exceptionCaught(ctx, cause);
                            closeChannel();
                        }
                    });
                    ch.pipeline().addLast(new ChannelHandlerAdapter() {
                        public void channelActive(ChannelHandlerContext ctx) throws Exception {

                        }
                        // Closes only this channel. That ends the closeFuture wait below, which
                        // then brings the other links down.
                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                                throws Exception {
                            cause.printStackTrace();
                            ctx.close();
                        }
                    });
                }
            });

            // sync throws when the connect fails, so the empty catch leaves controlSocketConnected
            // false, and a later initConnection tries again.
            futureControl = bootstrapControl.connect(HOST, PORT_CONTROL).sync();
            controlSocketConnected = futureControl.isSuccess();
            if (controlSocketConnected) {
                setConnected();
                // Only the control link becomes sendChannel, the target of sendControl and
                // setWifiChannel.
                sendChannel = futureControl;
            }
            // Keeps this thread and its event loop group alive for the life of the channel. A link
            // that the probe or an error closed takes the others down, so the next tick connects
            // again.
            futureControl.channel().closeFuture().sync();
            // Skipped when another link has already run closeChannel, since that cleared this flag
            // first.
            if (controlSocketConnected) closeChannel();
        }catch (Exception ex) {

        }
        finally {
            workerGroupControl.shutdownGracefully();
        }


    }



    /**
     * data socket
     */
    void initNettyData() {

        workerGroupData = new NioEventLoopGroup();
        try {
            Bootstrap bootstrapData = new Bootstrap();
            bootstrapData.group(workerGroupData);
            bootstrapData.channel(NioSocketChannel.class);
            bootstrapData.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrapData.handler(new ChannelInitializer<SocketChannel>() {
                protected void initChannel(SocketChannel ch) throws Exception {
                    // The data link uses a 1000-second write timeout where the other links use a
                    // read timeout. Exceptions reaching it still close all links.
                    ch.pipeline().addLast("writeTimeOut", new WriteTimeoutHandler(1000) {
                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                                throws Exception {
                            super.exceptionCaught(ctx, cause);
                            closeChannel();

                        }
                    });

                    // The decoder runs before the handler, so DataNettyHandler receives only whole
                    // 1400-byte frames.
                    ch.pipeline().addLast(new DataDecoder(), new DataNettyHandler());

                }
            });
            futureData = bootstrapData.connect(HOST, PORT_DATA).sync();
            dataSocketConnected = futureData.isSuccess();
            if (dataSocketConnected) setConnected();
            futureData.channel().closeFuture().sync();
            if (dataSocketConnected) closeChannel();
        }catch (Exception ex) {

        }
        finally {
            workerGroupData.shutdownGracefully();
        }



    }

    /**
     * status socket
     */
    void initNettyStatus() {

        workerGroupStatus = new NioEventLoopGroup();
        try {
            Bootstrap bootstrapStatus = new Bootstrap();
            bootstrapStatus.group(workerGroupStatus);
            bootstrapStatus.channel(NioSocketChannel.class);
            bootstrapStatus.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrapStatus.handler(new ChannelInitializer<SocketChannel>() {
                protected void initChannel(SocketChannel ch) throws Exception {
                    ch.pipeline().addLast("readTimeOut", new ReadTimeoutHandler(1000) {
                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                                throws Exception {
                            super.exceptionCaught(ctx, cause);
                            closeChannel();

                        }
                    });

                    ch.pipeline().addLast( new StatusNettyHandler());
                }
            });
            futureStatus = bootstrapStatus.connect(HOST, PORT_STATUS).sync();
            // Like the other two links, the status link reports the connection, so the probe
            // shows as connected whichever link finishes last.
            statSocketConnected = futureStatus.isSuccess();
            if (statSocketConnected) setConnected();
            futureStatus.channel().closeFuture().sync();
            if (statSocketConnected) closeChannel();
        }catch (Exception ex) {

        }
        finally {
            workerGroupStatus.shutdownGracefully();
        }

    }

    /**
     * Writes four zero bytes to the given link and does nothing when it is null. Write errors
     * thrown here are dropped.
     */
    void responseData(ChannelFuture channel)
        {
            byte[]  ctrlBlock = { 0, 0, 0,  0};
            if (channel != null) {
                ByteBuf byteBuf =  channel.channel().alloc().buffer(4);
                byteBuf.writeBytes(ctrlBlock);
                try {
                    channel.channel().writeAndFlush(byteBuf);
                }catch (Exception ex) {

                }
            }
        }

    /**
     * ****************
     * *  stSetting/stControl.high bit== 1xxxxxxb  On
     *                            0xxxxxxxb  off
     *              low two bit 00xxxxxxb  little
     *                          01xxxxxxb
     *                          10xxxxxxb
     *                          11xxxxxxb bigger
     *   stSetting.gain   0xxxxxxxb
     * @param channel
     */
    void sendControl(ChannelFuture channel)
        {
            if (channel == null) return;
            // No block is sent while the probe's reported live, gain and zoom already match the
            // requested ones.
            if ((ctrlLive == statLive) && (ctrlGain == statGain)  && ctrlZoom == statZoom) return;

            byte[]  ctrlBlock = { (byte)0x5A, (byte)0xA5, 0, 0};

            // toggleLive sets the counter to 8. Each call that gets this far lowers it by one,
            // holding the requested live state. Once it reaches 0, the next call resets ctrlLive
            // to the probe's reported state, ending the request.
            if (ctrlLiveIndex > 0) ctrlLiveIndex--;
            else ctrlLive = statLive;

            // Example: live on, zoom 2 and gain 90 give the bytes 0x5A 0xA5 0x82 0x5A. 0x80 is the
            // live bit, the low two bits hold the zoom, and gain is masked to 7 bits.
            if (ctrlLive) ctrlBlock[2] |= (byte) 0x80;
            ctrlBlock[2] |= (byte) (ctrlZoom & 3);
            ctrlBlock[3] |= (byte) (ctrlGain & 0x7f);
            if (channel != null) {
                ByteBuf byteBuf =  channel.channel().alloc().buffer(4);
                byteBuf.writeBytes(ctrlBlock);
                try {
                    channel.channel().writeAndFlush(byteBuf);
                }catch (Exception ex) {

                }
            }
        }


    /**
     * Sends the wifi channel (1..13) to the probe over the control channel.
     * @param channelNo
     */
    void setWifiChannel(int channelNo)
    {
        // A channel outside 1..13, or a control link not yet connected, sends nothing. The valid
        // number is written into both payload bytes.
        if (channelNo <= 0 || channelNo > 13) return;
        if (sendChannel == null) return;

        byte[]  ctrlBlock = { 0x5C, (byte)0xC5, (byte)channelNo, (byte)channelNo};

        if (sendChannel != null) {
            ByteBuf byteBuf =  sendChannel.channel().alloc().buffer(4);
            byteBuf.writeBytes(ctrlBlock);
            try {
                sendChannel.channel().writeAndFlush(byteBuf);
            }catch (Exception ex) {

            }
        }
    }



    ChannelFuture sendChannel;
    /**
     * The stat fields hold the last values the probe reported on the status link. sendControl
     * compares them with the ctrl fields.
     */
    public int statGain = 0;
    public int statZoom = 0;
    boolean statLive = false;
    /**
     *
     * @param gain 30 <= gain <= 105
     */
    public void setGain(int gain) {
        if (gain >= 30 && gain <= 105) {
            // Maps 30..105 linearly onto 0..127 with rounding. Example: 60 gives (30/75)*127+0.5 =
            // 51.3, so 51. Out-of-range values leave ctrlGain alone but still call sendControl.
            ctrlGain = (int) (((float)(gain - 30)/75.0)*127.0+0.5);

        }

        sendControl(sendChannel);
    }

    public int getGain() {
        // Inverse of setGain's mapping. 51 gives 51/127*75+30.5 ≈ 60.6, so 60. The default
        // ctrlGain of 90 reads back as 83.
        int gain = (int) (((float) ctrlGain / 127.0) * 75.0  + 30.0 + 0.5);
        return gain;
    }


    /**
     *
     * @param zoom 0 <= zoom <= 3
     */
    public void setZoom(int zoom) {
        // A zoom outside 0..3 is ignored, but the current state is still offered to sendControl.
        if (zoom >= 0 && zoom <= 3)
            ctrlZoom = zoom;

        sendControl(sendChannel);
    }

    public int getZoom() {
        return ctrlZoom;
    }

    /**
     * The ctrl fields hold the state requested from the probe. They are packed by sendControl and
     * stay in effect until the status link reports the same values.
     */
    int ctrlGain = 90;
    int ctrlZoom = 0;
    boolean  ctrlLive = false;
    int ctrlLiveIndex;


    public void toggleLive() {
        // Requests the opposite of the live state the probe last reported, not of ctrlLive.
        // Nothing happens until the control link is up.
        if (!controlSocketConnected)  return;
        ctrlLive = !statLive;
        ctrlLiveIndex = 8;
        sendControl(sendChannel);
    }



    class DataNettyHandler extends ChannelHandlerAdapter {

        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ByteBuf byteBuf = (ByteBuf)msg;
            // The bytes read are copied out before release, since the buffer may be reused once
            // released.
            byte[] infos = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(infos);
            byteBuf.release();

            // theProbe must be set through setTheProbe before data arrives. Each call receives
            // exactly one 1400-byte frame.
            theProbe.packData(infos);

        }

        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            cause.printStackTrace();
            ctx.close();
        }
    }

    /**
     * Splits the data stream into 1400-byte frames.
     */
    class DataDecoder extends ReplayingDecoder {

        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            // ReplayingDecoder replays this call until 1400 bytes are buffered. One network read
            // can yield several frames, and any remainder waits for more data.
            out.add(in.readBytes(1400));
        }
    }

    class StatusNettyHandler extends ChannelHandlerAdapter {
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
        }

        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ByteBuf buf = (ByteBuf)msg;
            byte infos[] = new byte[buf.readableBytes()];
            buf.readBytes(infos);
            buf.release();
            boolean bFind = false;
            byte[]  decodeStatus = new byte[infos.length];
            boolean prevStatLive = statLive;

            // A read of four bytes or fewer leaves the status unchanged.
            if (infos.length > 4) {
                int length = infos.length;
                // Scans backwards for a 0x5A 0xA5 header that still has two bytes after it, so the
                // newest complete block in the read wins. Example: with ten bytes and headers at 0
                // and 6, the block at 6 is used.
                for (int head = length - 4; head >= 0; head--) {
                    if (infos[head] == 0x5a && infos[head + 1] == (byte) 0xa5) {
                        bFind = true;
                        System.arraycopy(infos, head, decodeStatus, 0, length - head);
                        break;
                    }
                }

                if (bFind) {
                    // Unpacks the same layout that sendControl packs: bit 7 is live, the low two
                    // bits are zoom, and the low seven bits of the next byte are gain.
                    if ((decodeStatus[2] & 0x80) != 0) statLive = true;
                    else statLive = false;
                    statZoom = decodeStatus[2] & 3;
                    statGain = decodeStatus[3] & 0x7f;
                }
            }

            // graphView hears only of a change in the live state, not of every status block.
            if (statLive != prevStatLive) {
                graphView.onUSLive(statLive);
            }

        }

        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            cause.printStackTrace();
            ctx.close();
        }
    }

    /**
     * close channel
     */
    public void closeChannel() {

        // The flags are cleared first so that link threads woken by these closes skip their own
        // closeChannel call. setConnected then reports the loss.
        controlSocketConnected = false;
        dataSocketConnected = false;
        statSocketConnected = false;

        setConnected();

        if (dataTimer != null) dataTimer.cancel();
        if (controlTimer != null) controlTimer.cancel();

        // Only links that connected are closed. Each close is awaited, then its future is dropped,
        // so a second call skips it.
        if (futureControl != null && futureControl.isSuccess()) {

            futureControl.channel().disconnect();
            try {
                futureControl.channel().close().sync();
                futureControl.sync();
                futureControl = null;
            } catch (Exception e) {

            }
        }

        if (futureData != null && futureData.isSuccess() ){
            futureData.channel().disconnect();
            try {
                futureData.channel().close().sync();
                futureData.sync();
                futureData = null;
            } catch (Exception e) {
            }

        }

        if (futureStatus != null && futureStatus.isSuccess()) {
            futureStatus.channel().disconnect();
            try {
                futureStatus.channel().close().sync();
                futureStatus.sync();
                futureStatus = null;
            } catch (Exception e) {
            }

        }
        // Resets the live state so a new connection starts from not-live. A probe that was live
        // is reported frozen, since its answering status is cut off with the link.
        if (statLive) graphView.onUSLive(false);
        statLive = false;
        ctrlLive = false;
    }

    /**
     * Closes all three links. initConnection can open them again.
     */
    public void suspendProbe(){
        closeChannel();
    }

    void resumeProbe(){

    }



    Timer dataTimer;


    Timer controlTimer;
    boolean isLive;
    boolean isResuming;
    boolean isConnected = false;


    public void setGraphView(OnProbeChanged graphView){

        this.graphView = graphView;

    }

    public void setTheProbe(USProbe theProbe){

        this.theProbe = theProbe;

    }

    public void setProbeType(int type){
        this.probeType = type;
    }

    public void enableRFIDReader(boolean flag){


    }

    /**
     * Sets the updateVGain flag and copies version, revision and the first eight gain entries into
     * theVGain. VGain.nVGain must hold at least eight values. The flag is not cleared here.
     */
    public void updateVGain(USProbe.VGAIN VGain) {

        updateVGain = true;
        theVGain.ucVersion = VGain.ucVersion;
        theVGain.ucRevision = VGain.ucRevision;
        for(int i = 0; i < 8; i++ ){
            theVGain.nVGain[i] = VGain.nVGain[i];
        }

    }
    /**
     * Copies each field into the existing theMiscsParam rather than keeping newParam, and sets the
     * updateMiscsParam flag, which is not cleared here.
     */
    public void updateMiscsParam(USProbe.MISCS_PARAM newParam){

        updateMiscsParam = true;
        Log.d("xxx","updateMiscsParam");

        theMiscsParam.ucVersion = newParam.ucVersion;
        theMiscsParam.ucReserved = newParam.ucReserved;
        theMiscsParam.ucFrequency = newParam.ucFrequency;
        theMiscsParam.ucMapping = newParam.ucMapping;
        theMiscsParam.nDynamicRange = newParam.nDynamicRange;
        theMiscsParam.ucFrameMean = newParam.ucFrameMean;
        theMiscsParam.ucCompound = newParam.ucCompound;
        theMiscsParam.ucAcousticalPower = newParam.ucAcousticalPower;
        theMiscsParam.ucHarmonic = newParam.ucHarmonic;
        theMiscsParam.ucFocusPos = newParam.ucFocusPos;
        theMiscsParam.ucFocusCnt = newParam.ucFocusCnt;
        theMiscsParam.ucReserved = newParam.ucReserved;




    }

}
