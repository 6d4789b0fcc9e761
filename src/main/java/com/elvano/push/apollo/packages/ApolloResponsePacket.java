/*
 * Reads a JSON reply body. readBody decodes all remaining bytes as a string, logs it, and extracts
 * the required code and desc strings. Only when code equals "0" does the readLeftFields hook run,
 * so subclasses can pull further fields from the same object.
 */
package com.elvano.push.apollo.packages;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;
import com.elvano.push.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApolloResponsePacket extends AbstractApolloIOPacket{

    private static final long serialVersionUID = 2899348430118631216L;
    
    protected String code;
    
    protected String desc;
    
    protected String jsonStr;

    public ApolloResponsePacket(int protocolType) {
        this.protocolType = protocolType;
    }
    
    @Override
    protected void readBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        
        this.jsonStr = buf.readString(buf.remaining());
        
        LogUtils.print("receive:" + jsonStr);
        
        // 解析json串
        final JSONTokener jsonParser = new JSONTokener(jsonStr);
        JSONObject root;
        try {
            root = (JSONObject) jsonParser.nextValue();
            // getString throws JSONException when code or desc is missing, and that exception is
            // converted below.
            this.code = root.getString("code");
            this.desc = root.getString("desc");

            if (isSuccess()) {
                readLeftFields(root);
            }

        } catch (JSONException e) {
            // JSON errors are rethrown as UnsupportedEncodingException to match the readBody
            // signature, with the raw text included in the message.
            throw new UnsupportedEncodingException("payload parser error: " + jsonStr);
        }
    }
    
    public boolean isSuccess() {
        // Putting the constant first keeps this false instead of failing when code is still null.
        return "0".equals(code);
    }
    
    public String getCode() {
        return code;
    }
    
    public String getDesc() {
        return desc;
    }
    
    @Override
    protected void writeBody(AvaterIOPacketBuffer buf) throws UnsupportedEncodingException {
        
    }
    
    protected void readLeftFields(JSONObject root) throws JSONException {
        
    }

}
