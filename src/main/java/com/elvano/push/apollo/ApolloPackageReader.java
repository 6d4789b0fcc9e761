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
        _fin = new FramedInputStream(this.metaData, true);
        super.init();
    }

    @Override
    public void parsePackets(Thread thread) {
        try  {
            while (true)
            {
                
            	_fin.readPacket(((ApolloConnection)connection).socket.getInputStream());
                
                byte[] data = new byte[_fin.available()];
            	_fin.read(data);
            	parsePacket(data);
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
    	connection.lastAliveTime = SystemClock.elapsedRealtime();

    	int protocol = AvaterIOPacketBuffer.getProtocolType(data);
    	
    	switch (protocol) {
		case 1001:
			ApolloSetUserS2C aprotocol1 = new ApolloSetUserS2C();
			aprotocol1.init(data);
			if(aprotocol1.getS2CLogin().getRet() == 1)
				this.connection.receiveExpected();
			else 
				this.connection.receiveError("" +aprotocol1.getS2CLogin().getRet(), "");
      processPacket(aprotocol1);
			break;

		case 1005:
			// expected reply to a sent packet
			this.connection.receiveExpected();
			break;

		case 1003:
			Log.e("test", "ID_S2C_PushMessage_VALUE1");
			ApolloPushPacketS2C ret = new ApolloPushPacketS2C();
			ret.init(data);
			try {
				Cs.S2C_PushMessage msg = ret.getS2CPushMessage();
				Cs.C2S_PushMessage msg1 = Cs.C2S_PushMessage.newBuild(msg.getMessageId(), msg.getAppId(), Tools.getUser(""
						+ msg.getAppId()), 1);
				ApolloPushPacketC2S pushMsg1 = new ApolloPushPacketC2S(msg1);
				connection.packetWriter.sendPacket(pushMsg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
      processPacket(ret);
			break;
		}
	}
}
