/*
 * Keeps one socket connection to a push server, trying each configuration in order until one
 * connects. connectUsingConfiguration opens the socket, and initConnection creates or resets the
 * packet writer and reader, starts them and only then marks the connection connected. sendPacket
 * writes through the writer, then blocks on this object's monitor until the reader calls
 * receiveExpected or receiveError, or a timeout passes. onException and disconnectWithoutPresence
 * release the resources and null the references.
 */
package com.elvano.push.apollo;

import android.content.Context;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packet.ApolloError;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 实现阿波罗协议的长链接
 * 
 */
public class ApolloConnection extends Connection {
    /**
     * Package-visible so the reader can write acknowledgements directly through
     * connection.packetWriter.
     */
    ApolloPackageWriter packetWriter;
    ApolloPackageReader packetReader;
	private Context mContext;

    public byte version;

	public ApolloConnection(Context context, ArrayList<ConnectionConfiguration> configs) {
		super(configs);
		mContext = context;
	}

	ApolloPackageWriter createPacketWriter() {
		return new ApolloPackageWriter(this);
    }

	ApolloPackageReader createPacketReader() {
		return new ApolloPackageReader(this);
    }

	/**
	 * Reply flags for the pending send: reset before each write, set by the reader thread and
	 * checked under this object's lock.
	 */
	private boolean receiveExpected;
	/**
	 * Called by the reader for a successful login reply or a keepalive reply; notify wakes a
	 * sender blocked in sendPacket.
	 */
	void receiveExpected() {
        synchronized (this) {
        	receiveExpected = true;
            this.notify();
        }
    }
    private boolean receiveError;
    private String errorCode;
    private String errorMsg;
	/**
	 * Called by the reader when a login reply has a non-OK result, with that result as errorCode;
	 * the waiting sender then throws.
	 */
	void receiveError(String errorCode, String errorMsg) {
    	synchronized (this) {
    		receiveError = true;
    		this.errorCode = errorCode;
    		this.errorMsg = errorMsg;
            this.notify();
        }
    }

    String connectionID = null;

	public String getConnectionID() {
        if (!isConnected()) {
            return null;
        }
        return connectionID;
    }

    protected boolean connected = false;

	public boolean isConnected() {
        return connected;
    }

	/**
	 * connected is cleared first so sendPacket rejects new writes, and the socket is closed only
	 * after reader and writer are told to stop.
	 */
	protected void shutdownWithoutPresence() {
        connected = false;
        // Close down the readers and writers.
        try {
            packetReader.shutdown();
            packetWriter.shutdown();
        } catch (Exception e) {}
        
        // Wait 150 ms for processes to clean-up, then shutdown.
        try { Thread.sleep(150); } catch (Exception e) {}

        // Close down the socket.
        try { socket.close(); } catch (Exception e) {}

    }

    @Override
    public void disconnectWithoutPresence() {
    	if(packetReader == null || packetWriter == null)
    		return;
    	shutdownWithoutPresence();
    	
    	// Nulling both references makes the next initConnection create new ones.
    	packetWriter.cleanup();
        packetWriter = null;
    	packetReader.cleanup();
        packetReader = null;
    }

    public void sendPacket(AbstractApolloIOPacket packet) throws ApolloException {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        
        // Flags are reset before writing so a reply from an earlier exchange cannot satisfy this
        // one.
        receiveExpected = false;
        receiveError = false;
        packetWriter.sendPacket(packet);
        
        synchronized (this) {
        	// Checking inside the lock covers a reply that arrived between the write and this
        	// block; otherwise the thread waits up to 30 seconds, and an interrupt just ends the
        	// wait early.
        	if(!receiveExpected && !receiveError) {
        		try {
        			wait(30000);
        		} catch (InterruptedException e) {
        		}
        	}
        }
        // Throws when no reply came in time or the reply was an error, such as a non-OK login
        // result.
        if(!receiveExpected || receiveError)
        	throw new ApolloException("send failed!");
        
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
    }

    public void sendPacket(AbstractApolloIOPacket packet, boolean isNeedAck) throws ApolloException {
    	// Without ack the 30-second path above is used; with ack the same sequence waits at most
    	// 10 seconds.
    	if(!isNeedAck){
    		sendPacket(packet);
    		return;
    	}
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        
        receiveExpected = false;
        receiveError = false;
        packetWriter.sendPacket(packet);
        
        synchronized (this) {
        	if(!receiveExpected && !receiveError) {
        		try {
        			wait(10000);
        		} catch (InterruptedException e) {
        		}
        	}
        }
        if(!receiveExpected || receiveError)
        	throw new ApolloException("send failed!");
        
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
    }

    private void connectUsingConfiguration(ConnectionConfiguration config)
    		throws ApolloException {
        String host = config.getHost();
        int port = config.getPort();
        try {
            if (config.getSocketFactory() == null) {
            		this.socket = new Socket(host, port);
            } else {
            	this.socket = config.getSocketFactory().createSocket(host, port);
            }
        }
        catch (UnknownHostException uhe) {
        	String errMsg = "Could not connect to " + host + ":" + port + ".";
        	ApolloError apolloError = new ApolloError(ApolloError.Condition.remote_server_timeout, errMsg);
        	throw new ApolloException(errMsg, apolloError, uhe); 
        }
        catch (IOException ioe) {
        	String errMsg = "XMPPError connecting to " + host + ":" + port + ".";
        	ApolloError apolloError = new ApolloError(ApolloError.Condition.remote_server_error, errMsg);
        	throw new ApolloException(errMsg, apolloError, ioe);
        }
        catch (IllegalArgumentException iae)
        {
        	String errMsg = "IllegalArgument, Could not connect to " + host + ":" + port + ".";
        	ApolloError apolloError = new ApolloError(ApolloError.Condition.remote_server_error, errMsg);
        	throw new ApolloException(errMsg, apolloError, iae);
        }
    	
        // Initialize the connection
        initConnection();
    }

    protected void initConnection() throws ApolloException {
    	// If the reader or writer is missing, both are created anew; otherwise the existing pair
    	// is reset with init and reused.
    	boolean isFirstInitialization = packetReader == null || packetWriter == null;
        try {
        	// Set the reader and writer instance variables
        	if (isFirstInitialization) {
        		packetWriter = createPacketWriter();
                packetReader = createPacketReader();
            } else {
                packetWriter.init();
                packetReader.init();
            }
            
            // Start the packet writer.
            packetWriter.startup();
            
            // Start the packet reader.
            packetReader.startup();

            // Set only after both threads have started, so a failure in either leaves the
            // connection disconnected.
            this.connected = true;
        } catch (ApolloException exc) {
        	// An exception occurred in setting up the connection. make sure we release all
            // resources and then rethrow the exception
            onException(exc);
            throw exc;
        } catch (Exception xe) {
        	// Other failures are wrapped with undefined_condition after cleanup, so callers see
        	// only ApolloException.
        	onException(xe);
        	String errMsg = xe.getMessage();
			// unknow error
        	ApolloError apolloError = new ApolloError(ApolloError.Condition.undefined_condition, errMsg);
        	throw new ApolloException(errMsg, apolloError, xe);
        }
    }

    /**
     * Each shutdown failure is ignored so the remaining resources are still released.
     */
    protected void onException(Exception e) {
        if (packetWriter != null) {
            try { packetWriter.shutdown(); } catch (Throwable ignore) { /* ignore */ }
            packetWriter = null;
        }
        if (packetReader != null) {
            try { packetReader.shutdown(); } catch (Throwable ignore) { /* ignore */ }
            packetReader = null;
        }
        if (socket != null) {
            try { socket.close(); } catch (Exception ignore) { /* ignore */ }
            socket = null;
        }
        this.connected = false;
    }

    @Override
    public void connect() throws ApolloException {
    	// Returns at the first configuration that connects. With three configurations where the
    	// first two fail, the third is tried; if it also fails, Tools.setConnectIPPortFromPre runs
    	// and the third's exception is thrown. An empty list returns without exception, still
    	// disconnected.
    	for(int i=0;i<configArray.size();i++){
    		ApolloException err = null;
    		final ConnectionConfiguration config = configArray.get(i);
        	try {
        		connectUsingConfiguration(config);
        	} catch (ApolloException e) {
        		err = e;
        	} finally {
        		if (connected) {
        			return;
        		}
        		// 最后一个失败，设置成之前的，然后抛异常
        		else if (i == configArray.size() - 1) {
        			LogUtils.print("the " + i + "th connect failed , it is last. connect failed");
					Tools.setConnectIPPortFromPre(mContext);
        			if (err != null)
        				throw err;
        		}else {
        			LogUtils.print("the " + i + "th connect failed , retry next");
        		}
        	}
    	}
    }
}
