/*
 * Encodes and decodes the push protocol's login and push-message bodies in protobuf wire format,
 * and wraps them in small value classes. Encoders return raw bytes. Decoders return a text form of
 * name: value lines rather than objects, and the S2C value classes split that text and parse it
 * back into fields. The line layout written by callS2CLogin and callS2CPushMessage must therefore
 * match what those constructors read. Text in info is escaped on the way out and unescaped by
 * decodeUnicode on the way back.
 */
package com.elvano.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the encoders and decoders for the push packets, plus value classes built on them.
 * It has no instances.
 */
public final class Cs implements Serializable {

	private static final long serialVersionUID = -2843487350815116986L;

	private Cs() {
	}

	// -----------------------------------------------
	// API
	// -----------------------------------------------

	/**
	 * Bodies are protobuf wire format: C2S_Login 1 app_id, 2 user_id; S2C_Login 1 ret, 2 app_id;
	 * C2S_PushMessage 1 message_id, 2 app_id, 3 user_id, 4 state; S2C_PushMessage 1 message_id,
	 * 2 app_id, 3 info. Ints are int32, strings UTF-8; decoders skip unknown fields.
	 */
	public static byte[] callC2SLogin(final int app_id, final String user_id) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final CodedOutputStream out = CodedOutputStream.newInstance(bos);
		try {
			out.writeInt32(1, app_id);
			out.writeString(2, user_id);
			// flush moves CodedOutputStream's internal buffer into bos; without it toByteArray can
			// return fewer bytes than were written.
			out.flush();
		} catch (IOException e) {
			// ByteArrayOutputStream itself does not throw IOException, so the checked exception is
			// rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	public static String callS2CLogin(final byte[] p, final int size) {
		// A field missing from the packet keeps its 0 here.
		int ret = 0;
		int app_id = 0;
		// Only the first size bytes of p are read, so a buffer larger than the packet can be
		// passed.
		final CodedInputStream in = CodedInputStream.newInstance(p, 0, size);
		try {
			// A tag is the field number << 3 | the wire type (0 varint, 2 length-delimited).
			for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
				// 8 is field 1 as a varint (1 << 3 | 0) and 16 is field 2 as a varint (2 << 3 |
				// 0).
				if (tag == 8) {
					ret = in.readInt32();
				} else if (tag == 16) {
					app_id = in.readInt32();
				} else if (!in.skipField(tag)) {
					// skipField returns false on an end-group tag, which ends the loop here.
					break;
				}
			}
		} catch (IOException e) {
			// Truncated or malformed input surfaces as an unchecked IllegalArgumentException to
			// the caller.
			throw new IllegalArgumentException(e);
		}
		// Example: ret 1 and app_id 7 give the two lines ret: 1 and app_id: 7, which S2C_Login
		// splits on the newline.
		return "ret: " + ret + "\napp_id: " + app_id;
	}

	public static byte[] callC2SPushMessage(final int message_id,
			final int app_id, final String user_id, final int state) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final CodedOutputStream out = CodedOutputStream.newInstance(bos);
		try {
			out.writeInt32(1, message_id);
			out.writeInt32(2, app_id);
			out.writeString(3, user_id);
			out.writeInt32(4, state);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * info comes back in double quotes, escaped as S2C_PushMessage and decodeUnicode read it.
	 */
	public static String callS2CPushMessage(final byte[] p,
			final int size) {
		int message_id = 0;
		int app_id = 0;
		// info starts empty, so a packet without field 3 yields info: "" in the text.
		String info = "";
		final CodedInputStream in = CodedInputStream.newInstance(p, 0, size);
		try {
			for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
				if (tag == 8) {
					message_id = in.readInt32();
				} else if (tag == 16) {
					app_id = in.readInt32();
				} else if (tag == 26) {
					// 26 is field 3, length-delimited (3 << 3 | 2).
					info = in.readString();
				} else if (!in.skipField(tag)) {
					break;
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		final StringBuilder sb = new StringBuilder();
		for (char c : info.toCharArray()) {
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return "message_id: " + message_id + "\napp_id: " + app_id + "\ninfo: \"" + sb + "\"";
	}

	// -----------------------------------------------
	// Additional Classes
	// -----------------------------------------------

	@SuppressWarnings("unused")
	public enum ID {
		/**
		 * Each constant's value is its message id; the matching _VALUE fields repeat these numbers
		 * as compile-time int constants, usable for example as switch labels.
		 */
		ID_C2S_Login(1000), 
		ID_S2C_Login(1001), 
		ID_C2S_PushMessage(1002), 
		ID_S2C_PushMessage(1003), 
		ID_C2S_KeepAlive(1004),
		ID_S2C_KeepAlive(1005), 
		ID_S2C_BroadcastMessage(1006),
		ID_C2S_Logout(1007);

		ID(int value) {
			this.value = value;
		}

		public static final int ID_C2S_Login_VALUE = 1000;
		public static final int ID_S2C_Login_VALUE = 1001;
		public static final int ID_C2S_PushMessage_VALUE = 1002;
		public static final int ID_S2C_PushMessage_VALUE = 1003;
		public static final int ID_C2S_KeepAlive_VALUE = 1004;
		public static final int ID_S2C_KeepAlive_VALUE = 1005;
		public static final int ID_S2C_BroadcastMessage_VALUE = 1006;
		public static final int ID_C2S_Logout_VALUE = 1007;

		public int getValue() {
			return value;
		}

		public int value;
	};

	@SuppressWarnings("unused")
	public enum RET {
		/**
		 * Result codes 0 and 1; the _VALUE fields repeat them as int constants.
		 */
		RET_ERROR(0), 
		RET_OK(1);
		
		RET(int value) {
			this.value = value;
		}
		
		public int value;
		
		public static final int RET_ERROR_VALUE = 0;
		public static final int RET_OK_VALUE = 1;
	};

	public static final class C2S_Login implements Serializable {

		private static final long serialVersionUID = -4652912853444615919L;

		// -----------------------------------------------
		// Constructor
		// -----------------------------------------------

		private C2S_Login() {
		}

		/**
		 * Both constructors are private, so newBuild is the only way to get an instance from
		 * outside this class.
		 */
		private C2S_Login(final int app_id, final String user_id) {
			this.app_id = app_id;
			this.user_id = user_id;
		}

		// -----------------------------------------------
		// API
		// -----------------------------------------------

		public static C2S_Login newBuild(final int app_id,
				final String user_id) {
			return new C2S_Login(app_id, user_id);
		}

		public JSONObject toJson() {
			final JSONObject jo = new JSONObject();
			try {
				// A null user_id is left out of the JSON, since JSONObject.put removes the key
				// when the value is null.
				jo.put("app_id", app_id);
				jo.put("user_id", user_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public String toString() {
			return toJson().toString();
		}

		public byte[] toByteArray() {
			// Encodes through callC2SLogin, so the byte layout is defined there.
			return callC2SLogin(app_id, user_id);
		}

		// -----------------------------------------------
		// Member Fields
		// -----------------------------------------------

		private int app_id = 0;
		private String user_id = "";
	}

	public static final class S2C_Login implements Serializable {

		private static final long serialVersionUID = 3627604006779353962L;

		// -----------------------------------------------
		// Constructor
		// -----------------------------------------------

		private S2C_Login() {
		}

		private S2C_Login(final byte[] p) {
			// The packet is first rendered to text by callS2CLogin and then read back line by
			// line.
			final String s = callS2CLogin(p, p.length); // TODO 当乱包的时候，出错

			final String[] ss = s.split("\n");
			if (null != ss && ss.length >= 2) {
				// Example: the line ret: 1 loses its label and is trimmed to 1, which
				// Integer.valueOf parses; replaceFirst takes a regex, and the labels contain no
				// special characters.
				final String ret = ss[0].replaceFirst("ret:", "").trim();
				final String app_id = ss[1].replaceFirst("app_id:", "").trim();

				this.ret = Integer.valueOf(ret);
				this.app_id = Integer.valueOf(app_id);
			}
		}

		// -----------------------------------------------
		// API
		// -----------------------------------------------

		public static S2C_Login newBuild(byte[] p) {
			// p must be non-null because its length is read; decoding errors from callS2CLogin
			// reach the caller as IllegalArgumentException.
			return new S2C_Login(p);
		}

		public int getRet() {
			return this.ret;
		}

		public int getAppId() {
			return this.app_id;
		}

		public JSONObject toJson() {
			final JSONObject jo = new JSONObject();
			try {
				jo.put("ret", ret);
				jo.put("app_id", app_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public String toString() {
			return toJson().toString();
		}

		// -----------------------------------------------
		// Member Fields
		// -----------------------------------------------

		private int ret = 0;
		private int app_id = 0;
	}

	public static final class C2S_PushMessage implements Serializable {

		private static final long serialVersionUID = -3005097355426325613L;

		// -----------------------------------------------
		// Constructor
		// -----------------------------------------------

		private C2S_PushMessage() {
		}

		private C2S_PushMessage(final int message_id, final int app_id,
				final String user_id, int state) {
			this.message_id = message_id;
			this.app_id = app_id;
			this.user_id = user_id;
			this.state = state;
		}

		// -----------------------------------------------
		// API
		// -----------------------------------------------

		public static C2S_PushMessage newBuild(final int message_id,
				final int app_id, final String user_id, final int state) {
			return new C2S_PushMessage(message_id, app_id, user_id, state);
		}

		public byte[] toByteArray() {
			// Encodes through callC2SPushMessage as fields 1 to 4 in the order message_id, app_id,
			// user_id, state.
			return callC2SPushMessage(message_id, app_id, user_id, state);
		}

		public JSONObject toJson() {
			final JSONObject jo = new JSONObject();
			try {
				jo.put("message_id", message_id);
				jo.put("app_id", app_id);
				jo.put("user_id", user_id);
				jo.put("state", state);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public String toString() {
			return toJson().toString();
		}

		// -----------------------------------------------
		// Member Fields
		// -----------------------------------------------

		private int message_id = 0;
		private int app_id = 0;
		private String user_id = "";
		private int state = 0;
	}

	public static final class S2C_PushMessage implements Serializable {

		private static final long serialVersionUID = -1707639559019597941L;

		// -----------------------------------------------
		// Constructor
		// -----------------------------------------------

		private S2C_PushMessage() {
		}

		private S2C_PushMessage(final byte[] p) {
			// The three-line text from callS2CPushMessage is parsed back; splitting on newline
			// gives exactly three parts because that method escapes every newline inside info.
			final String s = callS2CPushMessage(p, p.length);
			final String[] ss = s.split("\n");
			if (null != ss && ss.length >= 3) {
				final String message_id = ss[0].replaceFirst("message_id:", "")
						.trim();
				final String app_id = ss[1].replaceFirst("app_id:", "").trim();
				final String info = ss[2].replaceFirst("info:", "").trim();

				this.message_id = Integer.valueOf(message_id);
				this.app_id = Integer.valueOf(app_id);
				// substring drops the quotes that callS2CPushMessage puts around info, e.g. "hi"
				// becomes hi.
				this.info = info.substring(1, info.length() - 1).replace(
						"\\\"", "\"").replace("\\\"", "\\\\\"");
				this.info = decodeUnicode(this.info);
			}
		}

		// -----------------------------------------------
		// API
		// -----------------------------------------------

		public static S2C_PushMessage newBuild(final byte[] p) {
			// Same rules as S2C_Login.newBuild: p must be non-null, and decoding errors propagate
			// as IllegalArgumentException.
			return new S2C_PushMessage(p);
		}


		public int getMessageId() {
			return this.message_id;
		}

		public int getAppId() {
			return this.app_id;
		}

		public String getInfo() {
			return this.info;
		}

		public JSONObject toJson() {
			final JSONObject jo = new JSONObject();
			try {
				jo.put("message_id", message_id);
				jo.put("app_id", app_id);
				jo.put("info", info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jo;
		}

		@Override
		public String toString() {
			return toJson().toString();
		}

		// -----------------------------------------------
		// Member Fields
		// -----------------------------------------------

		private int message_id = 0;
		private int app_id = 0;
		private String info = "";
	}

	public static final class C2S_KeepAlive implements Serializable {

		private static final long serialVersionUID = 268256822515471378L;

		// -----------------------------------------------
		// Constructor
		// -----------------------------------------------

		private C2S_KeepAlive() {
		}

		// -----------------------------------------------
		// API
		// -----------------------------------------------

		public static C2S_KeepAlive newBuild() {
			return new C2S_KeepAlive();
		}

		@Override
		public String toString() {
			// Keep-alive packets carry no fields, so the text form is empty and no encoder exists
			// for them.
			return "";
		}
	}

	public static final class S2C_KeepAlive implements Serializable {

		private static final long serialVersionUID = 3107127351486370038L;

		// -----------------------------------------------
		// Constructor
		// -----------------------------------------------

		private S2C_KeepAlive() {
		}

		// -----------------------------------------------
		// API
		// -----------------------------------------------

		public static S2C_KeepAlive newBuild() {
			return new S2C_KeepAlive();
		}

		@Override
		public String toString() {
			// Same empty body as C2S_KeepAlive.
			return "";
		}
	}

	// -----------------------------------------------
	// Supplementary Methods
	// -----------------------------------------------

	private static String byte2hex(byte[] b) {
		// Each byte is masked to 0-255 and written as two hex digits preceded by a space, e.g.
		// {0x0a, 0xff} gives " 0a ff".
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				stmp = "0" + stmp;
			hs = hs + " " + stmp;
		}
		return hs;
	}

	private static String decodeUnicode(String theString) {

		char aChar;
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len);
		for (int x = 0; x < len;) {
			aChar = theString.charAt(x++);
			if (aChar == '\\') {
				// The char after a backslash selects the escape, so a backslash is expected to be
				// followed by at least one char.
				aChar = theString.charAt(x++);
				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = theString.charAt(x++);
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Each hex digit shifts the running value left by 4 bits: for 00e9 the
							// value goes 0, 0, 14, then 14 * 16 + 9 = 233, which is é.
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						// Any non-hex char among the four digits stops decoding with this
						// exception.
						default:
							throw new IllegalArgumentException(
									"Malformed   \\uxxxx   encoding.");
						}

					}
					outBuffer.append((char) value);
				} else {
					// t, r, n and f map to their control chars; any other escaped char, such as \\
					// or \", is kept without its backslash.
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
				outBuffer.append(aChar);
		}
		return outBuffer.toString();

	}
}
