/*
 * Reads framed packets from the connection's socket on the reader thread and dispatches them by
 * protocol id. A login reply or keepalive reply signals the sender waiting in ApolloConnection; a
 * push message is acknowledged at once and then passed to processPacket. Every non-empty packet
 * refreshes lastAliveTime.
 */
package com.elvano.push.apollo;

import android.os.SystemClock;
import android.util.Log;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractIOPacketMetaData;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;
import com.elvano.push.apollo.io.FramedInputStream;
import com.elvano.push.apollo.packages.ApolloPushPacketC2S;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.nio.ByteBuffer;

class ApolloPackageReader extends IOPackageReader {
    private FramedInputStream _fin = null;

    // for getting the packet's metainfo
    private AbstractIOPacketMetaData metaData = new AbstractIOPacketMetaData() {
        // The frame length is the big-endian int at the start of the 16-byte header.
        @Override
        protected int decodeLength(ByteBuffer buffer) {
            buffer.rewind();
            buffer.position(0);
            return buffer.getInt();
        }

        @Override
        public int getHeaderSize() {
            return 16;
        }
    };

    protected ApolloPackageReader(ApolloConnection con) {
        super(con);
        init();
    }

    @Override
    public void init() {
        // A new stream on each init drops bytes buffered from a previous connection.
        _fin = new FramedInputStream(this.metaData, true);
        super.init();
    }

    @Override
    public void parsePackets(Thread thread) {
        try  {
            while (true)
            {
                
            	_fin.readPacket(connection.socket.getInputStream());
                
                byte[] data = new byte[_fin.available()];
            	_fin.read(data);
            	parsePacket(data);
                // done is checked after each packet, and an exception raised once done is set,
                // such as from the closed socket, is not reported as a connection error.
                if (this.done) {
                	break;
                }
            }
        } catch (Exception e) {
        	if (!done) {
                notifyConnectionError(e);
            }
        }
    }

	private void parsePacket(byte[] data) {
		LogUtils.printByte("read", data);
		if (data==null || data.length <= 0){
    		return;
    	}
    	// Packets with unhandled protocol ids still refresh this monotonic timestamp.
    	connection.lastAliveTime = SystemClock.elapsedRealtime();

    	int protocol = AvaterIOPacketBuffer.getProtocolType(data);
    	
    	switch (protocol) {
		case Cs.ID.ID_S2C_Login_VALUE:
			ApolloSetUserS2C login = new ApolloSetUserS2C();
			login.init(data);
			if(login.getS2CLogin().getRet() == Cs.RET.RET_OK_VALUE)
				this.connection.receiveExpected();
			else 
				this.connection.receiveError("" +login.getS2CLogin().getRet(), "");
      processPacket(login);
			break;

		case Cs.ID.ID_S2C_KeepAlive_VALUE:
			// expected reply to a sent packet
			this.connection.receiveExpected();
			break;

		case Cs.ID.ID_S2C_PushMessage_VALUE:
			Log.e("test", "ID_S2C_PushMessage_VALUE1");
			ApolloPushPacketS2C push = new ApolloPushPacketS2C();
			push.init(data);
			try {
				Cs.S2C_PushMessage msg = push.getS2CPushMessage();
				// The ack is written straight through packetWriter, not connection.sendPacket,
				// because that would block this reader thread waiting for a reply only this thread
				// can deliver. A failed ack is printed and the push is still processed.
				Cs.C2S_PushMessage ack = Cs.C2S_PushMessage.newBuild(msg.getMessageId(), msg.getAppId(), Tools.getUser(""
						+ msg.getAppId()), 1);
				ApolloPushPacketC2S ackPacket = new ApolloPushPacketC2S(ack);
				connection.packetWriter.sendPacket(ackPacket);
			} catch (Exception e) {
				e.printStackTrace();
			}
      processPacket(push);
			break;
		}
	}
}
